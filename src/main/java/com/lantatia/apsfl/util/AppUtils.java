package com.lantatia.apsfl.util;

import android.util.Log;

/**
 * The type App utils: static helpers shared by the screens, services and receivers.
 */
public class AppUtils {

    // ---- logging ----

    public static void writeErrorLog(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void writeDebugLog(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void writeInfoLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void Logs(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    // ---- preferences, permissions, backups and clean-ups ----

    // ---- packages, APKs and install ----

    // ---- app store: key colours, child lock, JSON, layout, ads and AMS ----

    // ---- media player and music ----

    // ---- pvr and usb ----
}
