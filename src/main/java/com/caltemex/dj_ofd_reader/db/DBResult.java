/*
 * Pairs an int result code with a message; only the code has a getter.
 */
package com.caltemex.dj_ofd_reader.db;

/**
 * 数据库操作结果
 */
public class DBResult {
    private int code;
    private String msg;

    public DBResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }
}
