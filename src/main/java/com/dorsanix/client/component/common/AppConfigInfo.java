/*
 * Eager singleton that reports whether the build is a non-production one.
 */
package com.dorsanix.client.component.common;

import com.dorsanix.union.BuildConfig;

/**
 * 运行环境
 */
public class AppConfigInfo {

    private static final AppConfigInfo INSTANCE = new AppConfigInfo();

    private AppConfigInfo() {
    }

    public static AppConfigInfo getInstance() {
        return INSTANCE;
    }

    /**
     * 非正式环境
     */
    public boolean isDebug() {
        // ENVIRONMENT is true for production builds, so a false flag means debug.
        return !BuildConfig.ENVIRONMENT;
    }
}
