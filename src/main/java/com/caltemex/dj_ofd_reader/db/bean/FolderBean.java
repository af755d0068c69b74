/*
 * Plain holder for one stored folder row: a long id, a name, the directory path, an int creation
 * time and a status value, with unchecked getters and setters. It is Serializable, so it can
 * travel as an Intent or Bundle extra.
 */
package com.caltemex.dj_ofd_reader.db.bean;

import java.io.Serializable;

/**
 * folder_table 的一行
 */
public class FolderBean implements Serializable {
    private long id;
    private String name;
    /**
     * The folder's path string, kept exactly as set.
     */
    private String dirPath;
    private int createTime;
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

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
