/*
 * Decides the yfc variant from the app config's APP_TYPE_FOR_ERROR_CODE.
 */
package com.dorsanix.union.utils;

import android.text.TextUtils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppConfigDataBean;

/**
 * 当前app版本类型
 */
public class AppUtil {

    private static final String YFC = "yfc";

    private AppUtil() {
    }

    /**
     * yfc版（APP_TYPE_FOR_ERROR_CODE 为 yfc 或未配置）：有引导页，登录前须勾选协议
     */
    public static boolean isYfc() {
        AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
        // A missing config or an empty value counts as yfc; any other value, such as "abc", gives
        // false.
        return config == null || TextUtils.isEmpty(config.APP_TYPE_FOR_ERROR_CODE) || YFC.equals(config.APP_TYPE_FOR_ERROR_CODE);
    }
}
