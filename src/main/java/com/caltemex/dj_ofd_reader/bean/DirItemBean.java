/*
 * A name and path pair, set once in the constructor and exposed only through getters.
 */
package com.caltemex.dj_ofd_reader.bean;

public class DirItemBean {
    private String name;
    private String path;

    public DirItemBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
