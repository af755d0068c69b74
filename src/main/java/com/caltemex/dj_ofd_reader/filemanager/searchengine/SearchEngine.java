/*
 * Depth-first file search. A background thread pops directories from a stack and runs each listing
 * through the FileFilter, pushing subdirectories that pass and gathering the passing files per
 * directory. Every callback goes through post, which hops to the main looper and drops the call
 * once stop has set the volatile flag. The callback must be set before start.
 */
package com.caltemex.dj_ofd_reader.filemanager.searchengine;

import android.os.Handler;
import android.os.Looper;

import com.caltemex.dj_ofd_reader.filemanager.filter.FileFilter;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Walks the tree under root on a worker thread. Each directory is reported with
 * onSearchDirectory, the files it holds that pass the filter with one onFind, and the end with
 * onFinish, all on the main thread. After stop() nothing more is delivered.
 */
public class SearchEngine {
    private final File root;
    private final FileFilter filter;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SearchEngineCallback callback;
    private volatile boolean stopped = false;

    public interface SearchEngineCallback {
        void onFind(List<FileItem> items);

        void onSearchDirectory(File path);

        void onFinish();
    }

    public SearchEngine(File root, FileFilter filter) {
        this.root = root;
        this.filter = filter;
    }

    public void setCallback(SearchEngineCallback callback) {
        this.callback = callback;
    }

    public void start() {
        new Thread(this::search).start();
    }

    public void stop() {
        stopped = true;
    }

    private void search() {
        Deque<File> dirs = new ArrayDeque<>();
        // The root is pushed without going through the filter, so it is always listed, even if it
        // is hidden.
        dirs.push(root);
        while (!stopped && !dirs.isEmpty()) {
            File dir = dirs.pop();
            post(() -> callback.onSearchDirectory(dir));
            File[] children = dir.listFiles();
            // listFiles returns null for an unreadable or vanished directory; it has already been
            // reported above and is skipped.
            if (children == null) {
                continue;
            }
            // A fresh list for each directory, so the main thread never shares a list that the
            // worker is still filling.
            List<FileItem> items = new ArrayList<>();
            for (File child : children) {
                if (!filter.accept(child)) {
                    continue;
                }
                if (child.isDirectory()) {
                    dirs.push(child);
                } else {
                    items.add(new FileItem(child));
                }
            }
            if (!items.isEmpty()) {
                post(() -> callback.onFind(items));
            }
        }
        // Posted even after stop, but post then drops it, so a stopped search never gets onFinish.
        post(() -> callback.onFinish());
    }

    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (!stopped) {
                r.run();
            }
        });
    }
}
