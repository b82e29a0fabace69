/*
 * Treats null, empty and whitespace-only strings as empty; isNotEmpty is its negation.
 */
package com.dorsanix.cloudbutler.utils;

/**
 * 字符串判空
 */
public class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
