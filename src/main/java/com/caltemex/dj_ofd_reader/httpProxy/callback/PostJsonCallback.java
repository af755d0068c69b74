/*
 * Receives a POST's response body text, or the exception on failure.
 */
package com.caltemex.dj_ofd_reader.httpProxy.callback;

public interface PostJsonCallback {
    void onSuccess(String msg);
    void onError(Exception e);
}
