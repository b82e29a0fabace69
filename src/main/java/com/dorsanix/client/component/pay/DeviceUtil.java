/*
 * Static helpers for payment screens. They check whether WeChat or Alipay is installed by looking
 * up their package names and report the device model and display metrics.
 */
package com.dorsanix.client.component.pay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 支付相关的设备信息
 */
public class DeviceUtil {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private DeviceUtil() {
    }

    public static boolean checkWeiXinInstalled(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE);
    }

    public static boolean checkAliPayInstalled(Context context) {
        return isInstalled(context, ALIPAY_PACKAGE);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, which is then
     * reported as not installed. On newer Android versions, package visibility rules can also make
     * this false.
     */
    @SuppressWarnings("deprecation")
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
