/*
 * Shows a splash ad at launch and then moves on to MainActivity. onCreate sets the layout and
 * finds the container before loadSplashAd asks the ad SDK for an ad, passing AD_TIME_OUT as the
 * request timeout. An error, a timeout, a null ad, or an ad with no view or a finishing activity
 * all lead to goMain. So do the user skipping the ad and the ad's countdown ending. goMain starts
 * MainActivity and finishes this screen, so Back from the main screen does not return here.
 */
package com.caltemex.dj_ofd_reader.activity.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.caltemex.dj_ofd_reader.MainActivity;
import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.bases.BaseActivity;
import com.caltemex.dj_ofd_reader.config.TTAdManagerHolder;

public class SplashActivity extends BaseActivity {
    private FrameLayout splash_container;

    private String mCodeId = "YOUR_AD_CODE_ID";
    private TTAdNative mTTAdNative = null;
    /**
     * Timeout passed to loadSplashAd; if no ad arrives within it, onTimeout sends the user on to
     * the main screen.
     */
    private int AD_TIME_OUT = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splash_container = findViewById(R.id.splash_container);
        loadSplashAd();
    }


    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        //创建TTAdNative对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String message) {
                goMain();
            }

            @Override
            public void onTimeout() {
                goMain();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (ad == null) {
                    goMain();
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // The ad view is attached only while the activity is not finishing, so a late
                // callback does not add it to a closing screen. Old children are removed first so
                // that only one ad is shown.
                if (view != null && splash_container != null && !SplashActivity.this.isFinishing()) {
                    splash_container.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    splash_container.addView(view);
                } else {
                    goMain();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        goMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        goMain();
                    }

                });
                //下载类广告
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }


            }
        }, AD_TIME_OUT);
    }

    /**
     * Finishes after starting MainActivity, so the splash screen leaves the back stack.
     */
    private void goMain() {
        Intent mIntent = new Intent(this, MainActivity.class);
        startActivity(mIntent);
        finish();
    }
}
