/*
 * Detects the ZVT conference screen by looking for "ZVT" in the manufacturer, model or brand
 * string.
 */
package com.dorsanix.client.component.utils;

import android.os.Build;

/**
 * 设备类型
 */
public class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /**
     * ZVT 会议大屏
     */
    public static boolean isZVTDevice() {
        return contains(Build.MANUFACTURER) || contains(Build.MODEL) || contains(Build.BRAND);
    }

    private static boolean contains(String value) {
        // Upper-casing makes the check case-insensitive, so "zvt" also matches; a null field
        // counts as no match.
        return value != null && value.toUpperCase().contains("ZVT");
    }
}
