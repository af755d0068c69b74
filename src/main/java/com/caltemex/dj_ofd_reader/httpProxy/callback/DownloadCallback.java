/*
 * Receives download outcome: percentage progress while loading, then success or error.
 */
package com.caltemex.dj_ofd_reader.httpProxy.callback;

public interface DownloadCallback {
    void onSuccess(String msg);
    void onError(Exception e);
    void onLoading(int progress);
}
