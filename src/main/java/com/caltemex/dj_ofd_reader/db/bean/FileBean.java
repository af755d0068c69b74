/*
 * Plain holder for one stored file row: a long id, the name, the path in data, a length, star and
 * status values, the last read position and two int times. It is Serializable, so a whole row can
 * be passed as an Intent or Bundle extra. Its setters do no checking.
 */
package com.caltemex.dj_ofd_reader.db.bean;

import java.io.Serializable;

/**
 * file_table 的一行，data 为文件路径，lastOpenTime 对应 last_read_time
 */
public class FileBean implements Serializable {
    /**
     * A long id, wider than RecordBean's int id.
     */
    private long id;
    private String name;
    private String data;
    private int length;
    private int star;
    private int lastReadPosition;
    /**
     * Both time fields are int, so any timestamp stored in them must fit in 32 bits.
     */
    private int lastOpenTime;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getLastReadPosition() {
        return lastReadPosition;
    }

    public void setLastReadPosition(int lastReadPosition) {
        this.lastReadPosition = lastReadPosition;
    }

    public int getLastOpenTime() {
        return lastOpenTime;
    }

    public void setLastOpenTime(int lastOpenTime) {
        this.lastOpenTime = lastOpenTime;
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
