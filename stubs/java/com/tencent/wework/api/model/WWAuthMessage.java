/*
 * Stand-in for the WeCom (enterprise WeChat) open SDK (com.tencent.wework.api), which hands requests to the
 * WeCom app; there is none on this device.
 * Single sign-on: the request names the app, the answer carries errCode (0 ok, -1 cancelled, 1 failed) and code.
 */
package com.tencent.wework.api.model;

import android.text.TextUtils;

public class WWAuthMessage {

    public static class Req extends BaseMessage {
        public String sch;
        public String appId;
        public String agentId;
        public String state;

        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(sch) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(agentId);
        }
    }

    public static class Resp extends BaseMessage {
        public int errCode;
        public String code;
        public String state;

        @Override
        public boolean checkArgs() {
            return true;
        }
    }
}
