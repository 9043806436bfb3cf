package com.lantatia.apsfl;

import android.graphics.Color;
import android.os.CountDownTimer;

/**
 * Stops playback once millisInFuture has elapsed. The tick interval has no effect because onTick
 * does nothing.
 */
class StopPlaybackCountdownTimer extends CountDownTimer {

    final   JavaScriptInterface javaScriptInterface;
    public  StopPlaybackCountdownTimer(JavaScriptInterface curJavaScriptInterface, long millisInFuture,
                                       long countDownInterval) {
        super(millisInFuture, countDownInterval);
        javaScriptInterface     = curJavaScriptInterface;
    }

    /**
     * Ticks are ignored. Only the end of the countdown matters.
     */
    @Override
    public void onTick(long arg0) {

    }

    @Override
    public void onFinish() {
        //after countdown timer over, stop playback on the UI thread
        javaScriptInterface.mainActivity.runOnUiThread(() -> {
            //stop playback and blank the video view
            javaScriptInterface.Stop();
            javaScriptInterface.mainActivity.corpusVideoView.setBackgroundColor(Color.BLACK);
        });

    }

}
