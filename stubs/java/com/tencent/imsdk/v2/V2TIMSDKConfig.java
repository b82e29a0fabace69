/* Stand-in for Tencent IM's V2TIMSDKConfig (see V2TIMManager): at V2TIM_LOG_DEBUG the stand-in logs every failed call. */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    public static final int V2TIM_LOG_DEBUG = 3;

    int logLevel = 4;

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
