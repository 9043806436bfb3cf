package com.lantatia.apsfl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The type Network util: the box's connection state.
 */
public class NetworkUtil {

    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_ETHERNET = 3;

    /**
     * Gets the type of the active, connected network.
     *
     * @param context the context
     * @return TYPE_WIFI, TYPE_MOBILE, TYPE_ETHERNET, or TYPE_NOT_CONNECTED (0)
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return TYPE_MOBILE;
            default:
                return TYPE_ETHERNET;
        }
    }

    /**
     * Gets the network status handed to the page: the same codes as getConnectivityStatus,
     * 0 when not connected.
     *
     * @param context the context
     * @return the network status
     */
    public static int getConnectivityStatusString(Context context) {
        return getConnectivityStatus(context);
    }
}
