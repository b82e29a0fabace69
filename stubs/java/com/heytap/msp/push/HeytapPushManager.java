/*
 * Stand-in for the OPPO/Heytap push SDK (com.heytap.msp.push); this device has no Heytap push service.
 * Push is not supported here; a registration answers a failure code.
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    public static final int NOT_SUPPORTED = -2;

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(NOT_SUPPORTED, null);
        }
    }
}
