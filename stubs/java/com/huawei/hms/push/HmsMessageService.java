/*
 * Stand-in for Huawei Mobile Services push (HMS Core); this device has no HMS Core, so there is no push.
 * The base of the app's push service: HMS Core would bind it and hand it new tokens; here nobody does.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    /** A new push token for this app. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
