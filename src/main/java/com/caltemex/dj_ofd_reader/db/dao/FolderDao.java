/*
 * Reads and writes folder rows and finds the folders linked to a user account through
 * user_folder_table. Like the other DAOs, it opens and closes the database around each statement.
 * handleCursor turns each row into an EFileBean wrapping a FolderBean, reading only the first five
 * columns.
 */
package com.caltemex.dj_ofd_reader.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.db.OFDSqliteOpenHelper;
import com.caltemex.dj_ofd_reader.db.bean.FolderBean;

import java.util.ArrayList;
import java.util.List;

public class FolderDao {

    private static final String TABLE_NAME = "folder_table";
    private OFDSqliteOpenHelper helper;

    private Context mContext;

    public FolderDao(Context context) {

        mContext = context;
        helper = new OFDSqliteOpenHelper(context);
    }

    /**
     * The caller supplies all five values, create_time included, unlike the seed rows, which use
     * strftime.
     */
    public void add(FolderBean bean) {

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into folder_table values(?,?,?,?,?)", new Object[]{bean.getId(), bean.getName(), bean.getDirPath(), bean.getCreateTime(), bean.getStatus()});
        db.close();

    }

    /**
     * 一次性查询所有数据
     */
    public List<EFileBean> queryAll() {

        SQLiteDatabase db = helper.getReadableDatabase();
        // Selecting all columns returns id, name, dir_path, create_time and status, the order
        // handleCursor reads.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        List<EFileBean> list = handleCursor(cursor);
        cursor.close();
        db.close();
        System.out.println(list);

        return list;
    }

    public List<EFileBean> queryByAccount(String account) {

        SQLiteDatabase db = helper.getReadableDatabase();

        // uname and account are selected after the five folder columns, but handleCursor ignores
        // them.
        Cursor cursor = db.rawQuery("select a.id, a.name, a.dir_path, a.create_time, a.status, c.name uname, c.account from folder_table a, user_folder_table b," +
                " user_table c where a.id == b.did and b.uid==c.id and c.account == ?", new String[]{account});

        List<EFileBean> list = handleCursor(cursor);
        cursor.close();
        db.close();
        System.out.println(list);

        return list;
    }

    /**
     * Narrows the account join to one dir_path. If several folders match, the first row in
     * unspecified order is returned, and null if none match.
     */
    public EFileBean queryByAccountAndDirPath(String account, String dirPath) {

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery("select a.id, a.name, a.dir_path, a.create_time, a.status, c.name uname, c.account from folder_table a, user_folder_table b," +
                " user_table c where a.id == b.did and b.uid==c.id and c.account == ? and a.dir_path == ?", new String[]{account, dirPath});

        List<EFileBean> list = handleCursor(cursor);
        cursor.close();
        db.close();
        System.out.println(list);

        if (list!=null && list.size()>0){
            return list.get(0);
        }else {
            return null;
        }
    }

    private List<EFileBean> handleCursor(Cursor cursor) {

        List<EFileBean> list = new ArrayList<EFileBean>();

        while (cursor.moveToNext()) {
            FolderBean bean = new FolderBean();
            bean.setId(cursor.getLong(0));
            bean.setName(cursor.getString(1));
            bean.setDirPath(cursor.getString(2));
            bean.setCreateTime(cursor.getInt(3));
            bean.setStatus(cursor.getInt(4));

            EFileBean eFileBean = new EFileBean(bean);
            eFileBean.setStar(0);

            list.add(eFileBean);
        }
        return list;
    }
}
