/*
 * Handles account creation, profile updates, login lookups and password hashing on top of the
 * user, folder and user-folder DAOs. createNewUser inserts the user first, then three folders,
 * then one link per folder, which gives every account the DJ_ROOT_RECENT and DJ_ROOT_FAVORITES
 * folders that FileService looks up by path. Lookups return null when no row matches. hashPwd is
 * static and needs no instance.
 */
package com.caltemex.dj_ofd_reader.db.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.caltemex.dj_ofd_reader.db.DBResult;
import com.caltemex.dj_ofd_reader.db.bean.FolderBean;
import com.caltemex.dj_ofd_reader.db.bean.UserBean;
import com.caltemex.dj_ofd_reader.db.dao.FolderDao;
import com.caltemex.dj_ofd_reader.db.dao.UserDao;
import com.caltemex.dj_ofd_reader.db.dao.UserFolderDao;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.Constant;
import com.caltemex.dj_ofd_reader.utils.SnowflakeIdWorker;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserService {
    private Context mContext;
    private UserDao userDao;
    private FolderDao folderDao;
    private UserFolderDao userFolderDao;

    public UserService(Context context) {
        mContext = context;
        userDao = new UserDao(mContext);
        folderDao = new FolderDao(mContext);
        userFolderDao = new UserFolderDao(mContext);
    }

    /**
     * @description 创建新用户
     */
    public DBResult createNewUser(UserBean user) {
        // The defaults overwrite any id, avatar, name and status the caller set; account and
        // password come from the caller.
        user.setId(SnowflakeIdWorker.getInstance().nextId());
        user.setAvatar(Constant.avatar);
        user.setName(Constant.userName);
        user.setStatus(0);
        // An account that looks like an email address also fills the email field, replacing any
        // email that was supplied.
        if (ClfUtil.isEmail(user.getAccount())) {
            user.setEmail(user.getAccount());
        }
        userDao.add(user);
        // 创建文件夹
        FolderBean recent_dir = new FolderBean();
        recent_dir.setId(SnowflakeIdWorker.getInstance().nextId());
        recent_dir.setName("最近浏览");
        recent_dir.setDirPath("DJ_ROOT_RECENT");
        // Creation times are whole seconds since the epoch, taken separately for each folder.
        recent_dir.setCreateTime((int) (System.currentTimeMillis() / 1000));
        recent_dir.setStatus(0);

        FolderBean favorites_dir = new FolderBean();
        favorites_dir.setId(SnowflakeIdWorker.getInstance().nextId());
        favorites_dir.setName("收藏");
        favorites_dir.setDirPath("DJ_ROOT_FAVORITES");
        favorites_dir.setCreateTime((int) (System.currentTimeMillis() / 1000));
        favorites_dir.setStatus(0);

        FolderBean local_dir = new FolderBean();
        local_dir.setId(SnowflakeIdWorker.getInstance().nextId());
        local_dir.setName("本地文件夹");
        local_dir.setDirPath(Constant.DJ_ROOT_LOCAL);
        local_dir.setCreateTime((int) (System.currentTimeMillis() / 1000));
        local_dir.setStatus(0);

        folderDao.add(recent_dir);
        folderDao.add(favorites_dir);
        folderDao.add(local_dir);
        // 文件夹_用户关联
        userFolderDao.add(SnowflakeIdWorker.getInstance().nextId(), user.getId(), recent_dir.getId());
        userFolderDao.add(SnowflakeIdWorker.getInstance().nextId(), user.getId(), favorites_dir.getId());
        userFolderDao.add(SnowflakeIdWorker.getInstance().nextId(), user.getId(), local_dir.getId());

        // The result is always code 0; nothing in this method produces another code.
        return new DBResult(0, "成功");
    }

    /**
     * @description 更新用户 - 根据账号
     */
    public void updateByAccount(UserBean user){
        // An empty password leaves the stored one unchanged, because UserDao.updateByAccount
        // chooses its statement that way.
        userDao.updateByAccount(user);
    }

    /**
     * @description 查询用户
     */
    public UserBean queryUser(String account, String pwd){
        // The password is compared as stored, so it must be in the same form that was saved at
        // sign-up.
        return userDao.queryByAccountAndPwd(account, pwd);
    }

    /**
     * @description 根据账号查询用户
     */
    public UserBean queryUser(String account){
        return userDao.queryByAccount(account);
    }

    /**
     * @description 密码只以加盐哈希保存(PBKDF2, 以账号为盐); 空密码原样返回
     */
    public static String hashPwd(String account, String pwd) {
        // Null or empty input comes back unchanged, which UserDao.updateByAccount reads as keeping
        // the current password.
        if (TextUtils.isEmpty(pwd)) {
            return pwd;
        }
        try {
            // The salt is the fixed prefix plus the account, so the same password under two
            // accounts gives different hashes. The spec uses 10000 iterations and a 256-bit
            // output.
            PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), ("dj_ofd_reader:" + account).getBytes(StandardCharsets.UTF_8), 10000, 256);
            // 256 bits is 32 bytes, which Base64 without line wraps turns into a 44-character
            // string.
            return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a bad key spec becomes an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
