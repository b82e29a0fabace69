/*
 * Reports the active network's legacy ConnectivityManager type, or -1 when nothing is connected;
 * isNetWorkError is that -1 test.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetWorkInfoUtils {

    private NetWorkInfoUtils() {
    }

    /**
     * 当前网络类型（ConnectivityManager.TYPE_*），无网络返回 -1
     */
    @SuppressWarnings("deprecation")
    public static int verify(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network that is still connecting
        // all give -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static boolean isNetWorkError(Context context) {
        return verify(context) == -1;
    }
}
