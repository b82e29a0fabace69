/*
 * Returns true only when primary external storage is mounted read-write; a read-only mount gives
 * false.
 */
package com.dorsanix.client.component.utils;

import android.os.Environment;

/**
 * 外部存储
 */
public class SDCardUtil {

    private SDCardUtil() {
    }

    public static boolean isSDCardEnableByEnvironment() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
