/*
 * Static helpers that keep the account and password hash on the MyApplication instance reached
 * from any Activity, and also write them through ClfUtil.
 */
package com.caltemex.dj_ofd_reader.application;

import android.app.Activity;
import android.text.TextUtils;

import com.caltemex.dj_ofd_reader.db.service.UserService;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;

public class MyApp {
    public final static String  TOURIST="HWSEALDEMO";

    public static MyApplication getMyApplication(Activity activity){
        // Every helper depends on this cast, which throws ClassCastException unless the app's
        // Application class is MyApplication.
        return (MyApplication) activity.getApplication();
    }

    public static void setAccount(Activity activity, String account){
        getMyApplication(activity).setAccount(account);
    }

    public static String getAccount(Activity activity){
        return getMyApplication(activity).getAccount();
    }

    public static void setPwd(Activity activity, String pwd){
        getMyApplication(activity).setPwd(pwd);
    }

    public static String getPwd(Activity activity){
        return getMyApplication(activity).getPwd();
    }

    public static void signIn(Activity activity, String account, String pwd){
        // 密码只保存哈希(内存、本地数据和数据库中一致)
        pwd = UserService.hashPwd(account, pwd);
        // Only the replaced pwd is stored, so getPwd returns the hash, not the typed text.
        getMyApplication(activity).setAccount(account);
        getMyApplication(activity).setPwd(pwd);

        // 本地保存数据
        ClfUtil.addSP(activity,"LOGIN_NAME",account);
        ClfUtil.addSP(activity,"LOGIN_PWD",pwd);
    }

    public static void signOut(Activity activity){
        getMyApplication(activity).signOut();
    }

    public static String getCurrAccount(Activity activity){
        String account=getMyApplication(activity).getAccount();
        // A null or empty account falls back to TOURIST, so callers always get a non-empty name.
        if(TextUtils.isEmpty(account)) account=TOURIST;
        return account;
    }

    public static boolean isLogin(Activity activity){
        // Reads only the LOGIN_FLAG value, which defaults to false; signIn above never writes it,
        // and the in-memory account is not checked.
        return  ClfUtil.getSPBoolean(activity,"LOGIN_FLAG",false);
    }
}
