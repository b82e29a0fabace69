/*
 * Checks whether a service with a given fully qualified class name appears in the system's list of
 * running services.
 */
package com.dorsanix.client.component.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用状态
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * 该类名的Service是否在运行
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for the full list; since Android 8.0 this call only returns the
        // caller's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // The comparison is exact and case-sensitive, so a simple class name without its
            // package does not match.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
