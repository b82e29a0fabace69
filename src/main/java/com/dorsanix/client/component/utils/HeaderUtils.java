/*
 * Gathers values for request headers and device reports: the MD5 of text (with a lowercase hex
 * encoder that FileUtils also uses), the app's version code and name, the MAC address, system
 * memory info and the Android release. Failed lookups return 0, "" or null instead of throwing.
 */
package com.dorsanix.client.component.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.telescreen.util.MacUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求头、设备及版本信息
 */
public class HeaderUtils {

    private HeaderUtils() {
    }

    /**
     * 32位小写md5
     */
    public static String md5(String text) {
        try {
            // Hashing the UTF-8 bytes makes non-ASCII text hash the same whatever the device's
            // default charset.
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is wrapped rather
            // than declared.
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff maps a negative byte into 0-255, and %02x pads to two digits: -1
            // gives ff and 10 gives 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersion() {
        PackageInfo info = getPackageInfo(DorsanixCloudApplication.getApplicationsContext());
        return info == null ? "" : info.versionName;
    }

    public static String getMacAddress(Context context) {
        return MacUtils.getMobileMAC(context);
    }

    public static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager am = (ActivityManager) DorsanixCloudApplication.getApplicationsContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static String getSysVersion() {
        // No separator is added, so release 10 gives "Android10".
        return "Android" + Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
