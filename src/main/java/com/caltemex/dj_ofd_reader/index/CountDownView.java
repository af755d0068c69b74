/*
 * A text view that counts down with a platform CountDownTimer ticking each second, showing the
 * remaining seconds followed by "s". onStart shows 3s at once, calls onStartCount and then starts
 * the timer. When time runs out, it shows 0s and calls onFinishCount.
 */
package com.caltemex.dj_ofd_reader.index;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the seconds left of a COUNT_SECONDS countdown. The timer is static so the activity can
 * cancel it directly; onStart replaces it. The listener must be set before onStart.
 */
public class CountDownView extends TextView {
    private static final int COUNT_SECONDS = 3;

    public static CountDownTimer countDownTimer;

    private CountDownTimerListener listener;

    public interface CountDownTimerListener {
        void onStartCount();

        void onFinishCount();
    }

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountDownTimerListener(CountDownTimerListener listener) {
        this.listener = listener;
    }

    public void onStart() {
        showSeconds(COUNT_SECONDS);
        // Assigned before onStartCount runs, so a listener that reads countDownTimer already sees
        // the new timer.
        countDownTimer = new CountDownTimer(COUNT_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so 2400 ms left shows 3.
                showSeconds((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // The last tick can land above zero, so 0s is set here before the listener is
                // told.
                showSeconds(0);
                listener.onFinishCount();
            }
        };
        listener.onStartCount();
        countDownTimer.start();
    }

    private void showSeconds(int seconds) {
        setText(seconds + "s");
    }
}
