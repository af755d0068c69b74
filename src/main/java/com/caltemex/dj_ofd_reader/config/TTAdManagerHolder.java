/*
 * Static pass-throughs to the ad SDK that keep no state of their own; MyApplication.onCreate calls
 * init when the process starts.
 */
package com.caltemex.dj_ofd_reader.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Initialises the ad SDK once, from MyApplication, and hands out its manager.
 */
public class TTAdManagerHolder {

    public static void init(Context context) {
        TTAdSdk.init(context);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
