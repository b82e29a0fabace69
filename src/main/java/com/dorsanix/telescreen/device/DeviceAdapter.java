/*
 * Routes device-specific queries to utilities. The serial number is the MAC address from MacUtils,
 * and cloud-screen detection is DisplayUtil.isS1.
 */
package com.dorsanix.telescreen.device;

import android.content.Context;

import com.dorsanix.telescreen.util.DisplayUtil;
import com.dorsanix.telescreen.util.MacUtils;

/**
 * 设备差异适配
 */
public class DeviceAdapter {

    private DeviceAdapter() {
    }

    /**
     * 设备序列号（mac地址）
     */
    public static String getSn(Context context) {
        return MacUtils.getMobileMAC(context);
    }

    /**
     * 是否云屏设备
     */
    public static boolean isCloudScreenDevice() {
        return DisplayUtil.isS1();
    }
}
