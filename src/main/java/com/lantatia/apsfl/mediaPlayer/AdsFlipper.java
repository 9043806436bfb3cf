package com.lantatia.apsfl.mediaPlayer;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The type Ads flipper: a ViewPager that moves to the next ad by itself, wrapping to the first.
 * Each setFlipperDuration call restarts the timer; a duration of 0 or less uses five seconds.
 */
public class AdsFlipper extends ViewPager {

    private static final int DEFAULT_SECONDS = 5;
    private final Handler handler = new Handler();
    private int durationMillis = DEFAULT_SECONDS * 1000;

    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            handler.postDelayed(this, durationMillis);
        }
    };

    public AdsFlipper(Context context) {
        super(context);
    }

    public AdsFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlipperDuration(int seconds) {
        durationMillis = (seconds > 0 ? seconds : DEFAULT_SECONDS) * 1000;
        handler.removeCallbacks(flip);
        handler.postDelayed(flip, durationMillis);
    }

    public void stopFliper() {
        handler.removeCallbacks(flip);
    }
}
