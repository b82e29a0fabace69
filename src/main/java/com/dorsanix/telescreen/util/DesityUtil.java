/*
 * Treats null, empty and whitespace-only strings as empty.
 */
package com.dorsanix.telescreen.util;

/**
 * 字符串判空
 */
public class DesityUtil {

    private DesityUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
