/*
 * Reads and writes rows of user_table through OFDSqliteOpenHelper and maps each row to a UserBean.
 * Every public method opens its own database handle and closes it before returning, so calls share
 * no open connection. All reads go through handleCursor, which maps columns by position, so every
 * query must return id, name, account, password, email, avatar and status first, in that order.
 * The single-user lookups return the first matching row or null, and query(dir_id) joins
 * user_folder_table to find the owner of a folder.
 */
package com.caltemex.dj_ofd_reader.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.caltemex.dj_ofd_reader.db.OFDSqliteOpenHelper;
import com.caltemex.dj_ofd_reader.db.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
    private Context mContext;
    private OFDSqliteOpenHelper helper;
    private static final String TABLE_NAME = "user_table";

    public UserDao(Context context) {
        mContext = context;
        helper = new OFDSqliteOpenHelper(mContext);
    }

    /**
     * @description 添加用户
     */
    public void add(UserBean user){
        SQLiteDatabase db = helper.getWritableDatabase();
        // The insert has no column list, so the seven values must follow the table's own column
        // order: id, name, account, password, email, avatar, status. The selects below read them
        // back in the same order.
        db.execSQL("insert into "+TABLE_NAME+" values(?,?,?,?,?,?,?)",
                new Object[]{user.getId(),user.getName(),user.getAccount(),user.getPassword(),user.getEmail(),user.getAvatar(),user.getStatus()});
        db.close();
    }

    /**
     * @description 更新用户
     */
    public void updateByAccount(UserBean user){
        String sql = "update "+TABLE_NAME+" set name=?,email=? where account=?";
        // A null or empty password switches to the shorter statement, which changes only name and
        // email and leaves the stored password as it is. With password "x", the longer form also
        // writes the password column.
        if(!TextUtils.isEmpty(user.getPassword())){
            sql = "update "+TABLE_NAME+" set name=?,email=?,password=? where account=?";
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        // The argument array must match whichever statement was chosen: three values for the short
        // form and four for the long one. The account always comes last, for the where clause.
        db.execSQL(sql,TextUtils.isEmpty(user.getPassword()) ? new Object[]{user.getName(),user.getEmail(),user.getAccount()} :
                new Object[]{user.getName(),user.getEmail(),user.getPassword(),user.getAccount()});
        db.close();
    }

    /**
     * @description 根据ID查询用户
     */
    public UserBean queryById(long id){
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select a.id, a.name, a.account, a.password, a.email, a.avatar, a.status from "+TABLE_NAME+" a where a.id=?",
                new String[]{""+id});
        List<UserBean> dataList = handleCursor(cursor);
        cursor.close();
        db.close();
        if(dataList!=null && dataList.size()>0){
            return dataList.get(0);
        }
        return null;
    }

    /**
     * @description 根据账号和密码查询用户
     */
    public UserBean queryByAccountAndPwd(String account, String pwd){
        SQLiteDatabase db = helper.getReadableDatabase();
        // The password is compared exactly as stored, so the caller must pass it in the same form
        // it was saved in. A wrong or null pair matches no row, and the method returns null.
        Cursor cursor = db.rawQuery("select a.id, a.name, a.account, a.password, a.email, a.avatar, a.status from "+TABLE_NAME+" a where a.account=? and a.password=?",
                new String[]{account,pwd});
        List<UserBean> dataList = handleCursor(cursor);
        cursor.close();
        db.close();
        if(dataList!=null && dataList.size()>0){
            return dataList.get(0);
        }
        return null;
    }

    /**
     * @description 根据账号查询用户
     */
    public UserBean queryByAccount(String account){
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select a.id, a.name, a.account, a.password, a.email, a.avatar, a.status from "+TABLE_NAME+" a where a.account=?",
                new String[]{account});
        List<UserBean> dataList = handleCursor(cursor);
        cursor.close();
        db.close();
        if(dataList!=null && dataList.size()>0){
            return dataList.get(0);
        }
        return null;
    }

    /**
     * @description 根据文件夹ID查询用户
     */
    public UserBean query(long dir_id){
        SQLiteDatabase db = helper.getReadableDatabase();
        // The trailing b.uid column is ignored, because handleCursor reads only positions 0 to 6.
        // If several links point at the same folder, only the first user returned is used.
        Cursor cursor = db.rawQuery("select a.id, a.name, a.account, a.password, a.email, a.avatar, a.status, b.uid"
                        +" from "+TABLE_NAME+" a, user_folder_table b where a.id == b.uid and b.did==?",
                new String[]{dir_id+""});
        List<UserBean> dataList = handleCursor(cursor);
        cursor.close();
        db.close();
        if(dataList!=null && dataList.size()>0){
            return dataList.get(0);
        }
        return null;
    }

    /**
     * @description 查询所有用户
     */
    public List<UserBean> queryAll(){
        SQLiteDatabase db = helper.getReadableDatabase();
        // All-null arguments select every column, so this relies on the table's column order
        // matching the positions that handleCursor reads. The list is empty, never null, when the
        // table has no rows.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        List<UserBean> dataList = handleCursor(cursor);
        cursor.close();
        db.close();
        System.out.println(dataList);
        return dataList;
    }

    /**
     * @description 处理查询返回值
     */
    private List<UserBean> handleCursor(Cursor cursor){
        // The list starts empty and gains one UserBean per row. Callers close the cursor
        // afterwards; this method does not.
        List<UserBean> dataList = new ArrayList<>();
        while(cursor.moveToNext()){
            UserBean user = new UserBean();
            user.setId(cursor.getLong(0));
            user.setName(cursor.getString(1));
            user.setAccount(cursor.getString(2));
            user.setPassword(cursor.getString(3));
            user.setEmail(cursor.getString(4));
            user.setAvatar(cursor.getString(5));
            // Any reordering of a select list would put wrong values into every field, since
            // nothing here checks column names.
            user.setStatus(cursor.getInt(6));
            dataList.add(user);
        }
        return dataList;
    }

}
