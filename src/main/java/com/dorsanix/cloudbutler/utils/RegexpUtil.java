/*
 * Checks mobile-number format by delegating to the shared StringUtils.isMobileNO.
 */
package com.dorsanix.cloudbutler.utils;

import com.dorsanix.client.component.utils.StringUtils;

/**
 * 正则校验
 */
public class RegexpUtil {

    private RegexpUtil() {
    }

    public static boolean isMobileNO(String mobile) {
        return StringUtils.isMobileNO(mobile);
    }
}
