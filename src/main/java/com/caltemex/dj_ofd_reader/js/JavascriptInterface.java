package com.caltemex.dj_ofd_reader.js;

/**
 * The object HomeFragment hands to its WebView as "DJClient". The home page calls no methods on
 * it, so it exposes none.
 */
public class JavascriptInterface {
}
