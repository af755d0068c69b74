/*
 * Records which folder belongs to which user by inserting one link row per call into
 * user_folder_table, opening and closing its own database handle each time.
 */
package com.caltemex.dj_ofd_reader.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caltemex.dj_ofd_reader.db.OFDSqliteOpenHelper;

public class UserFolderDao {
    private Context mContext;
    private OFDSqliteOpenHelper helper;

    public UserFolderDao(Context context) {
        mContext = context;
        helper = new OFDSqliteOpenHelper(mContext);
    }

    /**
     * 添加关联关系
     * @param f_id 关联ID
     * @param user_id 用户ID
     * @param folder_id 文件夹ID
     */
    public void add(long f_id, long user_id, long folder_id){
        SQLiteDatabase db = helper.getWritableDatabase();
        // Values are positional: link id, user id, then folder id, with the fourth column always
        // written as 0. UserDao.query later finds a folder's owner through these rows.
        db.execSQL("insert into user_folder_table values(?,?,?,0);", new Object[]{f_id, user_id, folder_id});
        db.close();
    }

}
