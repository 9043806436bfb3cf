/*
 * Turns screen broadcasts into a standby flag for one listener: ACTION_SCREEN_OFF reports standby
 * as true and any other action reports false. The listener has to be set before broadcasts arrive,
 * otherwise they are only logged.
 */
package com.lantatia.apsfl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantatia.apsfl.util.AppUtils;

public class StandbyStateReceiver extends BroadcastReceiver {
    /**
     * Holds a single listener; a later set call replaces it.
     */
    StandbyStateListener standbyStateListener;

    public void setStandbyStateListener(StandbyStateListener standbyStateListener) {
        this.standbyStateListener = standbyStateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            AppUtils.writeErrorLog("StandbyStateReceiver", intent.getAction() + " ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any action other than screen off, including a null action, is reported as leaving
        // standby.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (standbyStateListener != null) {
                standbyStateListener.standByStateChanged(true);
            }
        } else {
            if (standbyStateListener != null) {
                standbyStateListener.standByStateChanged(false);
            }
        }

    }

    public interface StandbyStateListener {
        void standByStateChanged(boolean standbyState);
    }
}
