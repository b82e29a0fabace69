/*
 * Validates mainland 11-digit mobile numbers.
 */
package com.dorsanix.client.component.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    /** 大陆11位手机号 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private StringUtils() {
    }

    public static boolean isMobileNO(String mobile) {
        // The whole string must match, so a +86 prefix or spaces fail. A number starting with 13
        // passes, and one starting with 12 fails.
        return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
    }
}
