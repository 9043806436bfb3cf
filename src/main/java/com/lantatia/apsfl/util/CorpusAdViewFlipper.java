package com.lantatia.apsfl.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The type Corpus ad view flipper: a ViewPager of ads that moves to the next ad by itself, wrapping
 * to the first, only while it is shown (a covered screen's ads are not flipped, so not counted as
 * seen). Each setFlipInterval call restarts the timer; 0 seconds or less uses five seconds.
 */
public class CorpusAdViewFlipper extends ViewPager {

    private static final int DEFAULT_SECONDS = 5;
    private int intervalMillis = DEFAULT_SECONDS * 1000;

    protected final Runnable flip = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1 && isShown()) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, intervalMillis);
        }
    };

    public CorpusAdViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlipInterval(int seconds) {
        intervalMillis = (seconds > 0 ? seconds : DEFAULT_SECONDS) * 1000;
        removeCallbacks(flip);
        postDelayed(flip, intervalMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(flip);
        super.onDetachedFromWindow();
    }
}
