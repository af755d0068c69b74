/*
 * Auto play is a single self-reposting Runnable on a main-thread Handler. setAutoPlay clears any
 * pending run before posting a new one, so repeated calls never stack two timers.
 */
package com.caltemex.dj_ofd_reader.index;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that, with auto play on, moves to the next page every INTERVAL ms and wraps to the
 * first page after the last. Auto play stops when the view is detached.
 */
public class AutoScrollViewPager<T extends PagerAdapter> extends ViewPager {
    private static final long INTERVAL = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                // Wraps around with modulo: with 3 pages, page 2 moves to page 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposts even when there are no pages, so auto play resumes once the adapter has
            // items.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoPlay(boolean autoPlay) {
        handler.removeCallbacks(next);
        if (autoPlay) {
            handler.postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After the view is reattached, auto play stays off until setAutoPlay(true) is called
        // again.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
