/*
 * Plain holder for one stored user row: a long id, a display name, an account, a password, an
 * email, an avatar string and an int status, each with an unchecked getter and setter. It is
 * Serializable, so it can be passed as an Intent or Bundle extra, and the password field travels
 * with it.
 */
package com.caltemex.dj_ofd_reader.db.bean;

import java.io.Serializable;

/**
 * user_table 的一行
 */
public class UserBean implements Serializable {
    private long id;
    private String name;
    private String account;
    /**
     * Held as the String it was set to; nothing here hashes or clears it.
     */
    private String password;
    private String email;
    private String avatar;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
