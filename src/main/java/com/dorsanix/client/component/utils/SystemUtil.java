/*
 * Returns the device's ANDROID_ID and the app version name.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 系统信息
 */
public class SystemUtil {

    private SystemUtil() {
    }

    public static String getAndroidDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null value becomes "", so callers can compare or concatenate without a null check.
        return id == null ? "" : id;
    }

    public static String getAppVersionName(Context context) {
        return HeaderUtils.getAppVersion();
    }
}
