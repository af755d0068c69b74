/*
 * Application object that starts the ad SDK when the process starts. It also holds the current
 * account and password, which stay null until they are set and again after signOut.
 */
package com.caltemex.dj_ofd_reader.application;

import android.app.Application;

import com.caltemex.dj_ofd_reader.config.TTAdManagerHolder;

/**
 * Keeps the signed-in account and password in memory only; MyApp reads and writes them.
 */
public class MyApplication extends Application {

    private String account;
    private String pwd;

    @Override
    public void onCreate() {
        super.onCreate();
        TTAdManagerHolder.init(this);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * Clears both fields together, so both getters return null afterwards.
     */
    public void signOut() {
        account = null;
        pwd = null;
    }
}
