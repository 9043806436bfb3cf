/*
 * Turns the system's hotspot state broadcast into an app broadcast "WIFI_HOTSPOT_STATE_ACTION"
 * with a boolean "WIFI_HOTSPOT_STATE" extra. The extra is true when the hotspot is enabled and
 * false when it is disabled or has failed. The transitional enabling and disabling states send
 * nothing.
 */
package com.lantatia.apsfl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lantatia.apsfl.util.AppUtils;

public class WifiAPReceiver extends BroadcastReceiver {

    /**
     * Values compared with the "wifi_state" extra; only enabled, disabled and failed lead to a
     * broadcast.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
            // A missing extra yields 0, which matches none of the states, so nothing is sent.
            int state = intent.getIntExtra("wifi_state", 0);
            AppUtils.writeErrorLog("WifiAPReceiver", state + " ");
            if (state == WIFI_AP_STATE_ENABLED) {
                Log.e("Hot Spot Broadcast", "ON");
                try {
                    Intent flagStateIntent = new Intent();
                    flagStateIntent.setAction("WIFI_HOTSPOT_STATE_ACTION");
                    flagStateIntent.putExtra("WIFI_HOTSPOT_STATE", true);
                    // Send failures are printed and swallowed, so the receiver never throws from
                    // here.
                    context.sendBroadcast(flagStateIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state == WIFI_AP_STATE_DISABLED || state == WIFI_AP_STATE_FAILED) {
                Log.e("Hot Spot Broadcast", "OFF");
                try {
                    Intent flagStateIntent = new Intent();
                    flagStateIntent.setAction("WIFI_HOTSPOT_STATE_ACTION");
                    flagStateIntent.putExtra("WIFI_HOTSPOT_STATE", false);
                    context.sendBroadcast(flagStateIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
