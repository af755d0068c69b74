// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): a blank view that times out after 3 s.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {

    private static final long SHOW_TIME = 3000;
    private View mView;

    TTSplashAd(Context context) {
        mView = new View(context);
    }

    public View getSplashView() {
        return mView;
    }

    /**
     * Reports the ad shown, then onAdTimeOver once SHOW_TIME has passed.
     */
    public void setSplashInteractionListener(AdInteractionListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.onAdShow(mView, getInteractionType()));
        handler.postDelayed(listener::onAdTimeOver, SHOW_TIME);
    }

    /**
     * 2: a plain (browser) ad, never a download ad (4).
     */
    public int getInteractionType() {
        return 2;
    }

    /**
     * The body is empty, so no download events ever arrive, whereas the SDK reports progress for
     * download ads.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
