/*
 * Reads and writes file records, either through the folder_file_table links to one folder or
 * across the whole table. Each method opens the database from its own helper, runs one statement
 * and closes it again. Queries return EFileBean wrappers built by handleCursor, which reads
 * columns by position. Every select must therefore put the nine file columns first and a folder
 * path tenth.
 */
package com.caltemex.dj_ofd_reader.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.db.OFDSqliteOpenHelper;
import com.caltemex.dj_ofd_reader.db.bean.FileBean;

import java.util.ArrayList;
import java.util.List;

public class FileDao {
    private static final String TABLE_NAME = "file_table";
    private OFDSqliteOpenHelper helper;

    private Context mContext;

    public FileDao(Context context) {

        mContext = context;
        helper = new OFDSqliteOpenHelper(context);

    }

    /**
     * Returns the files linked to folder did by joining folder_table, folder_file_table and
     * file_table. If the folder has no links, the list is empty.
     */
    public List<EFileBean> queryFiles(long did) {

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery("select c.id, c.name, c.data, c.length, c.star, c.last_read_position," +
                " c.last_read_time, c.create_time, b.did did, a.dir_path from folder_table a," +
                " folder_file_table b, file_table c" +
                " where a.id == b.did and b.fid == c.id and b.did==?", new String[]{did + ""});

        List<EFileBean> list = handleCursor(cursor);
        cursor.close();
        db.close();
        System.out.println(list);

        return list;
    }

    /**
     * Overwrites every column except id with the bean's values, including create_time. A bean
     * holding a zero create time replaces the stored one, and an unknown id changes nothing.
     */
    public void updateFile(FileBean fileBean) {

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("update file_table set name=?, data=?, length=?, star=?, last_read_position=?, last_read_time=?, create_time=?, status=? " +
                "where id=?", new Object[]{fileBean.getName(), fileBean.getData(), fileBean.getLength(),
                fileBean.getStar(), fileBean.getLastReadPosition(), fileBean.getLastOpenTime(), fileBean.getCreateTime(),
                fileBean.getStatus(), fileBean.getId()});
        db.close();

    }

    /**
     * Binds six values. last_read_time and create_time both become the current epoch seconds, and
     * status becomes 0. A reused id makes execSQL throw.
     */
    public void add(FileBean bean) {

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into file_table values(?,?,?,?,?,?, strftime('%s','now'), strftime('%s','now'), 0)", new Object[]{bean.getId(), bean.getName(), bean.getData(), bean.getLength(),
                bean.getStar(), bean.getLastReadPosition()});
        db.close();

    }

    /**
     * Deletes only the file_table row. Any folder_file_table links to this id stay until
     * FolderFileDao removes them.
     */
    public void del(long id) {

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from file_table where id=?", new Object[]{id});
        db.close();

    }

    /**
     * 一次性查询所有数据
     */
    public List<EFileBean> queryAll() {

        SQLiteDatabase db = helper.getReadableDatabase();

        // file_table has nine columns; handleCursor also reads a tenth, the folder path, here none
        Cursor cursor = db.rawQuery("select *, null from " + TABLE_NAME, null);

        List<EFileBean> list = handleCursor(cursor);
        cursor.close();
        db.close();
        System.out.println(list);

        return list;
    }

    /**
     * Maps columns 0 to 8 onto FileBean fields and column 9 onto the folder path passed to
     * EFileBean. The wrapper's star is then set to 0, while the row's star stays on the FileBean.
     */
    private List<EFileBean> handleCursor(Cursor cursor) {

        List<EFileBean> list = new ArrayList<EFileBean>();

        while (cursor.moveToNext()) {
            FileBean bean = new FileBean();
            bean.setId(cursor.getLong(0));
            bean.setName(cursor.getString(1));
            bean.setData(cursor.getString(2));
            bean.setLength(cursor.getInt(3));
            bean.setStar(cursor.getInt(4));
            bean.setLastReadPosition(cursor.getInt(5));
            bean.setLastOpenTime(cursor.getInt(6));
            bean.setCreateTime(cursor.getInt(7));
            bean.setStatus(cursor.getInt(8));

            String folderPath = cursor.getString(9);

            EFileBean eFileBean = new EFileBean(bean, folderPath);
            eFileBean.setStar(0);

            list.add(eFileBean);
        }
        return list;
    }
}
