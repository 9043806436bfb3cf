package com.lantatia.apsfl.mediaPlayer;

import android.content.Context;
import android.util.AttributeSet;

import com.lantatia.apsfl.util.CorpusAdViewFlipper;

/**
 * The type Ads flipper: the media hub's self-flipping ad pager, the app store's
 * {@link CorpusAdViewFlipper} under the names the hub calls.
 */
public class AdsFlipper extends CorpusAdViewFlipper {

    public AdsFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlipperDuration(int seconds) {
        setFlipInterval(seconds);
    }

    public void stopFliper() {
        removeCallbacks(flip);
    }
}
