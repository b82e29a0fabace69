/*
 * Static helpers that show a short or long toast through ToastUtils.show, passing false as the
 * third argument in both.
 */
package com.dorsanix.client.component.utils;

import android.widget.Toast;

/**
 * 云管家等页面使用的Toast
 */
public class ZYToastUtils {

    private ZYToastUtils() {
    }

    public static void showShortToast(String text) {
        ToastUtils.show(text, Toast.LENGTH_SHORT, false);
    }

    public static void showLongToast(String text) {
        ToastUtils.show(text, Toast.LENGTH_LONG, false);
    }
}
