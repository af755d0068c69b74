/*
 * Stores plain name strings in record_table, whose ids SQLite assigns in increasing order. Names
 * can be added, deleted one name at a time or all at once, looked up exactly, or searched by
 * substring newest first. Each call opens and closes the database from its own helper.
 */
package com.caltemex.dj_ofd_reader.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltemex.dj_ofd_reader.db.OFDSqliteOpenHelper;
import com.caltemex.dj_ofd_reader.db.bean.RecordBean;

import java.util.ArrayList;
import java.util.List;

public class RecordDao {

    private static final String TABLE_NAME = "record_table";
    private OFDSqliteOpenHelper helper;

    private Context mContext;

    public RecordDao(Context context) {

        mContext = context;
        helper = new OFDSqliteOpenHelper(context);
    }

    /**
     * No duplicate check is made, so adding the same name twice stores two rows with different
     * ids.
     */
    public void add(String name) {

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into record_table(name) values(?)", new Object[]{name});
        db.close();

    }

    /**
     * Deletes every row with this exact name, including duplicates.
     */
    public void del(String name) {

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from record_table where name=?", new Object[]{name});
        db.close();

    }

    public void delAll() {

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from record_table");
        db.close();
    }

    /**
     * Without an ORDER BY, when duplicates exist the returned row is whichever SQLite yields
     * first. The method returns null if there is no match.
     */
    public RecordBean queryByName(String name) {

        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "select id, name from record_table where name=?";

        Cursor cursor = db.rawQuery(sql, new String[]{name});
        List<RecordBean> list = handleCursor(cursor);
        cursor.close();
        db.close();

        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public List<RecordBean> queryData(String name) {

        // LIKE with surrounding % matches the name anywhere and ignores ASCII case, and any % or _
        // inside name acts as a wildcard. Ordering by id desc lists the latest inserts first.
        String sql = "select id, name from record_table where name like ? order by id desc";

        SQLiteDatabase db = helper.getReadableDatabase();

        // Java concatenation turns a null name into the pattern %null%, and an empty name into %%,
        // which matches every row.
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + name + "%"});

        List<RecordBean> list = handleCursor(cursor);
        cursor.close();
        db.close();

        return list;
    }

    /**
     * No ORDER BY is given, so rows come back in SQLite's scan order.
     */
    public List<RecordBean> queryAll() {

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        List<RecordBean> list = handleCursor(cursor);
        cursor.close();
        db.close();
        System.out.println(list);

        return list;
    }

    private List<RecordBean> handleCursor(Cursor cursor) {

        List<RecordBean> list = new ArrayList<RecordBean>();

        while (cursor.moveToNext()) {
            RecordBean bean = new RecordBean();
            bean.setId(cursor.getInt(0));
            bean.setName(cursor.getString(1));

            list.add(bean);
        }

        return list;
    }
}
