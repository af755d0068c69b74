/*
 * Creates and upgrades the app's SQLite database, which each DAO opens through its own instance of
 * this helper. On first open, onCreate builds seven tables and then seeds a guest user, three root
 * folders and their link rows. onUpgrade rewrites stored passwords in place. Users, folders and
 * files relate only through the link tables user_folder_table and folder_file_table, and seals
 * point to users by uid.
 */
package com.caltemex.dj_ofd_reader.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltemex.dj_ofd_reader.db.service.UserService;
import com.caltemex.dj_ofd_reader.utils.Constant;

/**
 * 数据库帮助类，主要用于创建数据库以及表结构
 */

public class OFDSqliteOpenHelper extends SQLiteOpenHelper {

    private Context context;

    public OFDSqliteOpenHelper(Context context) {
        // The database file is named dj_ofd.db, now at version 2. onCreate runs only when the file
        // does not exist yet; onUpgrade hashes the plain passwords that version 1 stored. A schema
        // change needs a higher version and upgrade steps, or existing installs keep the old tables.
        super(context, "dj_ofd.db", null, 2);

        this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction when the file is first created. Tables must
     * exist before insertData runs, so a failure in either step rolls back the whole creation.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        createTable(sqLiteDatabase);

        insertData(sqLiteDatabase);

    }

    /**
     * Builds each CREATE statement as a string and runs them in turn. The columns are listed in
     * the order the DAOs' positional inserts and index-based cursor reads expect, so reordering a
     * column here breaks those reads.
     */
    void createTable(SQLiteDatabase sqLiteDatabase) {

        StringBuilder userSql = new StringBuilder("create table user_table");
        userSql.append("(");
        // A bigint primary key is not SQLite's INTEGER PRIMARY KEY rowid alias, so no id is
        // generated. Every insert, here and in the DAOs, must supply its own id, and a repeated id
        // fails with a constraint error.
        userSql.append("id bigint primary key,");
        userSql.append("name varchar(32),");
        // The unique constraint keeps one row per account. onUpgrade and the account-based joins
        // in the DAOs depend on that, and a second insert with the same account fails.
        userSql.append("account varchar(32) unique,");
        userSql.append("password varchar(128),");
        userSql.append("email varchar(128),");
        userSql.append("avatar varchar(128),");
        userSql.append("status int");
        userSql.append(");");

        StringBuilder folderSql = new StringBuilder("create table folder_table");
        folderSql.append("(");
        folderSql.append("id bigint primary key,");
        folderSql.append("name varchar(32),");
        folderSql.append("dir_path varchar(128),");
        // Holds strftime('%s','now') results, which are epoch seconds as text. The int affinity
        // stores them as integers.
        folderSql.append("create_time int,");
        folderSql.append("status int");
        folderSql.append(");");

        StringBuilder fileSql = new StringBuilder("create table file_table");
        fileSql.append("(");
        fileSql.append("id bigint primary key,");
        fileSql.append("name varchar(64),");
        fileSql.append("data varchar(128),");
        fileSql.append("length int,");
        fileSql.append("star int,");
        // Declared without a type, so the column has no affinity and keeps values exactly as
        // bound.
        fileSql.append("last_read_position,");
        fileSql.append("last_read_time int,");
        fileSql.append("create_time int,");
        fileSql.append("status int");
        fileSql.append(");");

        StringBuilder sealSql = new StringBuilder("create table seal_table");
        sealSql.append("(");
        sealSql.append("id bigint primary key,");
        sealSql.append("uid bigint REFERENCES user_table(id),");
        sealSql.append("name varchar(64),");
        sealSql.append("type int,");
        sealSql.append("data clob,");
        sealSql.append("source varchar(64),");
        sealSql.append("create_time int,");
        sealSql.append("update_time int,");
        sealSql.append("version int");
        sealSql.append(");");

        StringBuilder userFolderSql = new StringBuilder("create table user_folder_table");
        userFolderSql.append("(");
        userFolderSql.append("id bigint primary key,");
        userFolderSql.append("uid bigint REFERENCES user_table(id),");
        userFolderSql.append("did bigint REFERENCES folder_table(id),");
        userFolderSql.append("status int");
        userFolderSql.append(");");

        StringBuilder folderFileSql = new StringBuilder("create table folder_file_table");
        folderFileSql.append("(");
        folderFileSql.append("id bigint primary key,");
        folderFileSql.append("did bigint REFERENCES folder_table(id),");
        folderFileSql.append("fid bigint REFERENCES file_table(id),");
        folderFileSql.append("status int");
        folderFileSql.append(");");

        // Runs user, folder and file first, then the tables whose REFERENCES name them.
        sqLiteDatabase.execSQL(userSql.toString());
        sqLiteDatabase.execSQL(folderSql.toString());
        sqLiteDatabase.execSQL(fileSql.toString());
        sqLiteDatabase.execSQL(sealSql.toString());
        sqLiteDatabase.execSQL(userFolderSql.toString());
        sqLiteDatabase.execSQL(folderFileSql.toString());

        StringBuilder recordSql = new StringBuilder("create table record_table");
        recordSql.append("(");
        // Unlike the other tables, SQLite assigns these ids itself: they increase and are not
        // reused. RecordDao's newest-first ordering relies on that.
        recordSql.append("id integer primary key autoincrement,");
        recordSql.append("name varchar(200)");
        recordSql.append(");");
        sqLiteDatabase.execSQL(recordSql.toString());
    }

    /**
     * Seeds the rows the app starts with: user 1, folders 1 to 3 with fixed dir_path markers, and
     * the links between them. The ids are hard-coded, so later inserts by callers must avoid 1 to
     * 3 in these tables.
     */
    void insertData(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL("insert into user_table values(1,'游客用户','HWSEALDEMO',''," +
                "'guest@mail.example'," +
                "'https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=3638811114,2165036508&fm=26&gp=0.jpg'," +
                "0);");

        sqLiteDatabase.execSQL("insert into folder_table values(1,'最近浏览','DJ_ROOT_RECENT', strftime('%s','now'),0);");
        sqLiteDatabase.execSQL("insert into folder_table values(2,'收藏','DJ_ROOT_FAVORITES', strftime('%s','now'),0);");
        sqLiteDatabase.execSQL("insert into folder_table values(3,'本地文件夹','" + Constant.DJ_ROOT_LOCAL + "', strftime('%s','now'),0);");

        // Rows are (id, uid, did, status), linking user 1 to each of the three folders.
        sqLiteDatabase.execSQL("insert into user_folder_table values(1,1,1, 0);");
        sqLiteDatabase.execSQL("insert into user_folder_table values(2,1,2, 0);");
        sqLiteDatabase.execSQL("insert into user_folder_table values(3,1,3, 0);");

        // Rows are (id, did, fid, status): folder 1 is linked to file ids 1 to 4 and folder 2 to
        // file ids 5 to 7. No file_table rows are inserted here.
        sqLiteDatabase.execSQL("insert into folder_file_table values(1,1,1,0);");
        sqLiteDatabase.execSQL("insert into folder_file_table values(2,1,2,0);");
        sqLiteDatabase.execSQL("insert into folder_file_table values(3,1,3,0);");
        sqLiteDatabase.execSQL("insert into folder_file_table values(4,1,4,0);");
        sqLiteDatabase.execSQL("insert into folder_file_table values(5,2,5,0);");
        sqLiteDatabase.execSQL("insert into folder_file_table values(6,2,6,0);");
        sqLiteDatabase.execSQL("insert into folder_file_table values(7,2,7,0);");

    }

    /**
     * oldVersion and newVersion are not consulted. Whatever version bump triggers this, the steps
     * below run over the passwords currently stored.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // version 1 kept passwords in plain text; from version 2 on only their salted hash is kept
        Cursor cursor = sqLiteDatabase.rawQuery("select account, password from user_table where password != ''", null);
        // Each row is updated by its account. Because account is unique, each update touches
        // exactly the row just read.
        while (cursor.moveToNext()) {
            sqLiteDatabase.execSQL("update user_table set password=? where account=?",
                    new Object[]{UserService.hashPwd(cursor.getString(0), cursor.getString(1)), cursor.getString(0)});
        }
        cursor.close();
    }
}
