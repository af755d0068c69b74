// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): only what this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static TTAdManager sAdManager;

    public static void init(Context context) {
        sAdManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        if (sAdManager == null) {
            throw new IllegalStateException("TTAdSdk is not initialised");
        }
        return sAdManager;
    }
}
