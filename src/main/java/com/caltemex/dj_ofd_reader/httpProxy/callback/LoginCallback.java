/*
 * PostJsonCallback subtype taken by login; it adds no methods.
 */
package com.caltemex.dj_ofd_reader.httpProxy.callback;

public interface LoginCallback extends PostJsonCallback {
}
