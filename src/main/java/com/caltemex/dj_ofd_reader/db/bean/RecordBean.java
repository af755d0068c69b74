/*
 * One saved search term with an int id. RecordAdapter shows and acts on its name only.
 */
package com.caltemex.dj_ofd_reader.db.bean;

import java.io.Serializable;

/**
 * record_table 的一行（搜索记录）
 */
public class RecordBean implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
