/*
 * Detects Huawei and vivo devices from Build.BRAND and Build.MANUFACTURER, ignoring case.
 */
package com.dorsanix.client.component.utils.ImUtils;

import android.os.Build;

/**
 * 手机品牌（用于选择厂商推送）
 */
public class BrandUtil {

    private BrandUtil() {
    }

    public static boolean isBrandHuawei() {
        // Honor-branded devices count as Huawei, so updateBadge treats them the same way.
        return "huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND)
                || "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isBrandVivo() {
        return "vivo".equalsIgnoreCase(Build.BRAND) || "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
