/*
 * Wraps one matching File that SearchEngine hands out through onFind.
 */
package com.caltemex.dj_ofd_reader.filemanager.searchengine;

import java.io.File;

public class FileItem {
    private File file;

    public FileItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
