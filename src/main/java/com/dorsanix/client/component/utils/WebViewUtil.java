/*
 * Returns the system WebView package's version name, or an empty string when it cannot be read.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

/**
 * WebView信息
 */
public class WebViewUtil {

    private WebViewUtil() {
    }

    /**
     * 系统WebView的版本号，取不到时返回""
     */
    public static String getWebViewVersion(Context context) {
        // getCurrentWebViewPackage needs API 26. On older releases, or when the package or its
        // versionName is null, the result is "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInfo info = WebView.getCurrentWebViewPackage();
            if (info != null && info.versionName != null) {
                return info.versionName;
            }
        }
        return "";
    }
}
