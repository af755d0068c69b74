/*
 * Plain holder for a stored seal row together with details of its owner. It carries the ids, a
 * name, an int type, a data string, a source, int creation and update times and a version. It can
 * be built empty and filled through setters, or built in one step with every field passed to the
 * full constructor. It is Serializable, so it can go in an Intent or Bundle extra.
 */
package com.caltemex.dj_ofd_reader.db.bean;

import java.io.Serializable;

/**
 * seal_table 的一行，加上所属用户的 name（uName）和 account
 */
public class SealBean implements Serializable {
    private long id;
    /**
     * Id of the owning user, the same user that uName and account describe.
     */
    private long uid;
    private String name;
    private int type;
    private String data;
    private String source;
    private int createTime;
    private int updateTime;
    private int version;
    private String uName;
    private String account;

    public SealBean() {
    }

    /**
     * The arguments follow field declaration order. Because the two long ids sit side by side, as
     * do the three int fields, swapping two of them compiles without error.
     */
    public SealBean(long id, long uid, String name, int type, String data, String source, int createTime, int updateTime, int version, String uName, String account) {
        this.id = id;
        this.uid = uid;
        this.name = name;
        this.type = type;
        this.data = data;
        this.source = source;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.version = version;
        this.uName = uName;
        this.account = account;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The accessor names follow the field name uName directly, which is why the u is lowercase.
     */
    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
