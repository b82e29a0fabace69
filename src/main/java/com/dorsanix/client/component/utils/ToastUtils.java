/*
 * Shows toasts from any thread. Each toast is built with the application context, either right
 * away on the main thread or posted through the application's shared handler from other threads.
 * Only showTextLogin centers the toast.
 */
package com.dorsanix.client.component.utils;

import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.dorsanix.client.component.DorsanixCloudApplication;

/**
 * Toast，可在任意线程调用
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showText(String text) {
        show(text, Toast.LENGTH_SHORT, false);
    }

    public static void showLongText(String text) {
        show(text, Toast.LENGTH_LONG, false);
    }

    /**
     * 登录相关页面的提示，居中显示
     */
    public static void showTextLogin(String text) {
        show(text, Toast.LENGTH_SHORT, true);
    }

    static void show(String text, int duration, boolean center) {
        Runnable runnable = () -> {
            Toast toast = Toast.makeText(DorsanixCloudApplication.getApplicationsContext(), text, duration);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        };
        // A Toast needs a Looper thread, so off the main thread the work goes to
        // DorsanixCloudApplication.handler instead of running on the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            DorsanixCloudApplication.handler.post(runnable);
        }
    }
}
