/*
 * Splash screen: an auto-playing pager runs while CountDownView counts down. The app moves on to
 * MainActivity when the count finishes, when the countdown view is tapped, or when either
 * agreement-dialog button is pressed. intentToMain starts MainActivity and finishes this activity,
 * so the back key does not return here. Every path that leaves or pauses the flow cancels the
 * timer reached through the static CountDownView.countDownTimer, and onDestroy cancels it once
 * more. If UpdateApp reports a newer version, the timer is stopped and the update flow takes over.
 */
package com.caltemex.dj_ofd_reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.caltemex.dj_ofd_reader.bases.BaseActivity;
import com.caltemex.dj_ofd_reader.customviews.AgreementDialog;
import com.caltemex.dj_ofd_reader.index.AutoScrollViewPager;
import com.caltemex.dj_ofd_reader.index.CountDownView;
import com.caltemex.dj_ofd_reader.index.ViewPagerAdapter;
import com.caltemex.dj_ofd_reader.utils.UpdateApp;

public class IndexActivity extends BaseActivity {
    private Context context;
    private AutoScrollViewPager<PagerAdapter> autoViewPager;
    private TextView text_agreement;
    private ViewPagerAdapter mViewPagerAdapter;
    private CountDownView count_down_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        context = this;

        initView();
        initViewPager();
    }
    private void initViewPager(){
        UpdateApp updateApp = new UpdateApp();
        mViewPagerAdapter = new ViewPagerAdapter(context);
        autoViewPager.setAdapter(mViewPagerAdapter);
        //开启
        autoViewPager.setAutoPlay(true);

        count_down_view = findViewById(R.id.countDownView);
        count_down_view.setCountDownTimerListener(new CountDownView.CountDownTimerListener() {

            @Override
            public void onStartCount() {
                Log.d("caltemex", "倒计时开始");
            }

            @Override
            public void onFinishCount() {
                Log.d("caltemex", "倒计时结束");
                intentToMain();
            }
        });
        // The listener is registered before the count starts so both the start and the finish
        // callbacks reach it.
        count_down_view.onStart();
        count_down_view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Cancelling first keeps onFinishCount from calling intentToMain a second time
                // after this tap.
                CountDownView.countDownTimer.cancel();
                intentToMain();
            }
        });
        // The check runs after the countdown has begun, so the timer is cancelled here to keep the
        // screen open for the update flow.
        if(updateApp.isUpdateApk(this)){
            CountDownView.countDownTimer.cancel();
            updateApp.doNewVersionUpdate(this, 1);
        }
    }

    private void initView(){
        autoViewPager = findViewById(R.id.auto_viewpager);
        text_agreement = findViewById(R.id.text_agreement);
        text_agreement.setOnClickListener(view -> {
            // Pauses the countdown while the dialog is open; both buttons lead to MainActivity, so
            // agreeing and declining end the same way.
            CountDownView.countDownTimer.cancel();
            AgreementDialog agreementDialog =  new AgreementDialog(IndexActivity.this);
            agreementDialog.show();
            agreementDialog.unagree_but.setOnClickListener(v -> {
                agreementDialog.dismiss();
                intentToMain();
            });
            agreementDialog.agree_but.setOnClickListener(v -> {
                agreementDialog.dismiss();
                intentToMain();
            });
        });
    }

    void intentToMain(){
        Intent intent =new Intent(IndexActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancelling again covers exits where no other path stopped the shared timer.
        CountDownView.countDownTimer.cancel();
    }

}
