/*
 * Holds an interval value that is fixed at construction.
 */
package com.caltemex.dj_ofd_reader.filemanager.util;

public class IntervalTimer {
    private final long interval;

    public IntervalTimer(long interval) {
        this.interval = interval;
    }
}
