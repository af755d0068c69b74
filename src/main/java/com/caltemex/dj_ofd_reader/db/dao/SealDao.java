/*
 * Reads seal rows joined to their owning user and inserts new seals. Both queries select the same
 * eleven columns in the order handleCursor reads them by index. That order is the nine seal
 * columns, then the user's name as uname and the account. Each call opens and closes the database
 * from its own helper.
 */
package com.caltemex.dj_ofd_reader.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltemex.dj_ofd_reader.db.OFDSqliteOpenHelper;
import com.caltemex.dj_ofd_reader.db.bean.SealBean;

import java.util.ArrayList;
import java.util.List;

public class SealDao {
    private static final String TABLE_NAME = "seal_table";
    private OFDSqliteOpenHelper helper;

    private Context mContext;

    public SealDao(Context context) {

        mContext = context;
        helper = new OFDSqliteOpenHelper(context);

    }

    public List<SealBean> queryByAccount(String account) {

        SQLiteDatabase db = helper.getReadableDatabase();

        // The a. prefixes are needed because both tables have id and name columns. The inner join
        // drops any seal whose uid has no user row.
        Cursor cursor = db.rawQuery("select a.id, uid, a.name, type, data, source, create_time, update_time, version, b.name uname, account from seal_table a, user_table b where a.uid=b.id and b.account=?", new String[]{account});

        List<SealBean> list = handleCursor(cursor);
        cursor.close();
        db.close();
        System.out.println(list);

        return list;
    }

    public List<SealBean> queryAll() {

        SQLiteDatabase db = helper.getReadableDatabase();

        // Same column list as queryByAccount without the account filter, so every seal with an
        // existing owner is returned.
        Cursor cursor = db.rawQuery("select a.id, uid, a.name, type, data, source, create_time, update_time, version, b.name uname, account from seal_table a, user_table b where a.uid=b.id", null);

        List<SealBean> list = handleCursor(cursor);
        cursor.close();
        db.close();
        System.out.println(list);

        return list;
    }

    /**
     * Binds id, uid, name, type, data and source. create_time and update_time both become the
     * current epoch seconds, and version starts at 0.
     */
    public void insertSeal(SealBean sealBean) {

        SQLiteDatabase db = helper.getReadableDatabase();

        db.execSQL("insert into seal_table values(?, ?, ?, ?, ?, ?,"
                + " strftime('%s','now'),"
                + " strftime('%s','now'),"
                + " 0);", new Object[]{sealBean.getId(), sealBean.getUid(), sealBean.getName(),
                sealBean.getType(), sealBean.getData(), sealBean.getSource()});

        db.close();
    }

    /**
     * Column 4 is the clob data column, read as a string. Columns 9 and 10 are the joined user's
     * name and account.
     */
    private List<SealBean> handleCursor(Cursor cursor) {

        List<SealBean> list = new ArrayList<SealBean>();

        while (cursor.moveToNext()) {
            SealBean sealBean = new SealBean();
            sealBean.setId(cursor.getLong(0));
            sealBean.setUid(cursor.getLong(1));
            sealBean.setName(cursor.getString(2));
            sealBean.setType(cursor.getInt(3));
            sealBean.setData(cursor.getString(4));
            sealBean.setSource(cursor.getString(5));
            sealBean.setCreateTime(cursor.getInt(6));
            sealBean.setUpdateTime(cursor.getInt(7));
            sealBean.setVersion(cursor.getInt(8));
            sealBean.setuName(cursor.getString(9));
            sealBean.setAccount(cursor.getString(10));

            list.add(sealBean);
        }
        return list;
    }
}
