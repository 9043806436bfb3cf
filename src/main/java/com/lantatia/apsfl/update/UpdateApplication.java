/*
 * Static holder for the MainActivity, so code without a Context can reach it through getContext;
 * it returns null until setContext runs.
 */
package com.lantatia.apsfl.update;

import android.annotation.SuppressLint;
import android.content.Context;

import com.lantatia.apsfl.MainActivity;

public class UpdateApplication {

    @SuppressLint("StaticFieldLeak")
    private static MainActivity mContext = null;

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(MainActivity context) {
        mContext = context;
    }
}
