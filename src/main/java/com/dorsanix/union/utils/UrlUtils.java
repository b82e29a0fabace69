/*
 * Reads the agreement and privacy URLs from the app config bean on every call, so they follow
 * whatever config is loaded.
 */
package com.dorsanix.union.utils;

import com.dorsanix.client.component.DorsanixCloudApplication;

/**
 * 协议页面地址（app_config.json）
 */
public class UrlUtils {

    private UrlUtils() {
    }

    public static String getUserAgreement() {
        return DorsanixCloudApplication.getAppConfigDataBean().USER_AGREEMENT_URL;
    }

    public static String getPrivacyPolicy() {
        return DorsanixCloudApplication.getAppConfigDataBean().PRIVACY_POLICY_URL;
    }
}
