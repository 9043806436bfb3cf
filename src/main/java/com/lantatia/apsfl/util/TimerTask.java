/*
 * Schedules a runnable on an Android Handler: start posts it once after repeatInterval
 * milliseconds, and cancel removes it if it is still pending. The Handler takes the looper of the
 * constructing thread, so the object must be built on a thread that has one, such as the main
 * thread.
 */
package com.lantatia.apsfl.util;

import android.os.Handler;

public class TimerTask {

    private Handler handler = new Handler();
    private long repeatInterval;
    private long totalInterval;

    public TimerTask(long totalInterval, long repeatInterval) {
        this.totalInterval = totalInterval;
        this.repeatInterval = repeatInterval;
    }

    public void start() {
        try {
            handler.postDelayed(runnable, repeatInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        try {
            handler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

        }
    };


    public static interface TimerStateListener {
        public void onTick();
        public void onFinish();
    }
}
