/*
 * Receives the raw response text of a GET sent by getJsonString.
 */
package com.caltemex.dj_ofd_reader.httpProxy.callback;

public interface JsonStringCallback {
    static String errorCode="";
    void callback(String msg);
}
