/*
 * Maintains folder_file_table, the link rows that place a file id in a folder id. It adds links
 * with status 0, removes them by folder and file or by file alone, and checks whether any link to
 * a file remains. Each call opens and closes the database from its own helper.
 */
package com.caltemex.dj_ofd_reader.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.caltemex.dj_ofd_reader.db.OFDSqliteOpenHelper;

public class FolderFileDao {
    private static final String TABLE_NAME = "folder_file_table";
    private OFDSqliteOpenHelper helper;

    private Context mContext;

    public FolderFileDao(Context context) {

        mContext = context;
        helper = new OFDSqliteOpenHelper(context);
    }

    /**
     * The link id is supplied by the caller, because the table's bigint key is not generated. A
     * repeated id throws.
     */
    public void add(long id, long did, long fid) {

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into folder_file_table values(?,?,?,0);", new Object[]{id, did, fid});
        db.close();

    }

    public void del(long did, long fid) {

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from folder_file_table where did=? and fid=?", new Object[]{did, fid});
        db.close();

    }

    /**
     * Removes the file's links from every folder at once, whereas del removes only one folder's
     * link.
     */
    public void delByFid(long fid) {

        Log.d("caltemex","fid="+fid);

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from folder_file_table where fid=?", new Object[]{fid});
        db.close();

    }

    /**
     * Returns true as soon as the first link row for fid is read, and false when the cursor is
     * empty.
     */
    public boolean hasRelated(long fid) {
        SQLiteDatabase db = helper.getReadableDatabase();
        boolean related = false;
        Cursor cursor = db.rawQuery("select * from folder_file_table where fid = ?", new String[]{fid + ""});
        while (cursor.moveToNext()) {
            related = true;
            break;
        }
        cursor.close();
        db.close();

        return related;

    }
}
