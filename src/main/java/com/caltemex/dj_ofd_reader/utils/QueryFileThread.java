/*
 * Searches a folder tree on its own thread and hands the matches to the handler's thread. run()
 * walks the tree depth-first, collecting into the private found list, then posts the hand-over.
 * stopT() is the other way to hand over, and the stopped flag makes sure only one of the two
 * copies found into results. walk() reads the same flag to end early.
 */
package com.caltemex.dj_ofd_reader.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Walks rootPath for supported files whose name contains key. It sends MSG_WHAT with arg1 0 when
 * it starts; at the end it adds what it found to results and delivers MSG_WHAT with arg1 1, both
 * in one step on the handler's thread, so a list view never sees the list change unnotified.
 * results is only touched on the handler's thread.
 */
public class QueryFileThread extends Thread {
    public static final int MSG_WHAT = 0x1101;

    private final String rootPath;
    private final String key;
    private final List<String> results;
    private final Handler handler;
    /**
     * Filled by walk on this thread and read on the handler's thread; both sides lock on it.
     */
    private final List<String> found = new ArrayList<>();
    /**
     * volatile so that walk sees a stop set on the handler's thread without taking the lock.
     */
    private volatile boolean stopped = false;

    public QueryFileThread(String rootPath, String key, List<String> results, Handler handler) {
        this.rootPath = rootPath;
        this.key = key;
        this.results = results;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Sent before the walk starts, so the start notice arrives ahead of any result.
        handler.obtainMessage(MSG_WHAT, 0, 0).sendToTarget();
        walk(new File(rootPath));
        handler.post(() -> {
            synchronized (found) {
                // If stopT already handed over the partial list, neither a second copy nor the end
                // message happens.
                if (stopped) {
                    return;
                }
                stopped = true;
                results.addAll(found);
            }
            // dispatchMessage calls the handler directly inside this runnable instead of queuing,
            // so the end message is handled right after addAll with nothing in between.
            handler.dispatchMessage(Message.obtain(handler, MSG_WHAT, 1, 0));
        });
    }

    private void walk(File dir) {
        File[] children = dir.listFiles();
        // listFiles returns null for unreadable folders and for plain files; both are skipped.
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Checked before each child at every depth, so a stop unwinds the whole recursion.
            if (stopped) {
                return;
            }
            if (child.isDirectory()) {
                walk(child);
            } else if (child.getName().contains(key) && CommonUtil.checkFileType(child.getPath())) {
                synchronized (found) {
                    found.add(child.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Ends the walk early. Called on the handler's thread: the files found so far are added to
     * results, and no end message follows.
     */
    public void stopT() {
        synchronized (found) {
            // The flag makes the copy happen once, whichever of stopT and the end step comes
            // first.
            if (!stopped) {
                stopped = true;
                results.addAll(found);
            }
        }
    }
}
