/*
 * A builder-style filter: each with method sets one rule and returns this, so calls chain before
 * the filter is handed to a SearchEngine. accept checks the rules in order (hidden, directory,
 * keyword, extension, size) and stops at the first that fails.
 */
package com.caltemex.dj_ofd_reader.filemanager.filter;

import java.io.File;
import java.util.Locale;

/**
 * Decides which entries a SearchEngine reports. Directories pass (to be walked) unless hidden
 * ones are excluded; files must also match the keyword, an extension and the size range.
 */
public class FileFilter {
    private String keyword = "";
    private String[] extensions = new String[0];
    private long minSize = 0;
    private long maxSize = -1;
    private boolean showHidden = false;

    public FileFilter withKeyword(String keyword) {
        // Lowercased with Locale.ROOT, the same way accept lowercases names, so matching ignores
        // case in every locale.
        this.keyword = keyword.toLowerCase(Locale.ROOT);
        return this;
    }

    /**
     * Extensions without dots, separated by ';', e.g. "pdf;aip;ofd". None given accepts any.
     */
    public FileFilter withExtension(String extensions) {
        // "PDF;ofd" becomes {"pdf", "ofd"}, so "Report.OFD" matches through its lowercased name.
        this.extensions = extensions.toLowerCase(Locale.ROOT).split(";");
        return this;
    }

    /**
     * Sizes in bytes; a negative max means no upper limit.
     */
    public FileFilter withSizeLimit(long min, long max) {
        this.minSize = min;
        this.maxSize = max;
        return this;
    }

    public FileFilter showHidden(boolean showHidden) {
        this.showHidden = showHidden;
        return this;
    }

    public boolean accept(File file) {
        if (!showHidden && file.isHidden()) {
            return false;
        }
        // Directories return here, before the name checks, so they are walked whatever their
        // names; only the hidden check above can exclude them.
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (!name.contains(keyword)) {
            return false;
        }
        if (extensions.length > 0) {
            boolean matched = false;
            for (String ext : extensions) {
                if (name.endsWith("." + ext)) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        long size = file.length();
        // withSizeLimit(1024, -1) accepts files of 1024 bytes or more, and the defaults of 0 and
        // -1 accept any size.
        return size >= minSize && (maxSize < 0 || size <= maxSize);
    }
}
