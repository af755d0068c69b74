// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): serves a blank splash ad at once.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdNative {

    private Context mContext;

    TTAdNative(Context context) {
        this.mContext = context;
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        // Always loads a blank ad and never calls onError or onTimeout, unlike the SDK's network
        // request.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSplashAdLoad(new TTSplashAd(mContext)));
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
