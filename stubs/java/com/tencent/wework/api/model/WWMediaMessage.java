/*
 * Stand-in for the WeCom (enterprise WeChat) open SDK (com.tencent.wework.api), which hands requests to the
 * WeCom app; there is none on this device.
 * A share to WeCom: text, link or image.
 */
package com.tencent.wework.api.model;

import android.text.TextUtils;

public abstract class WWMediaMessage extends BaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;

    public static class WWMediaText extends WWMediaMessage {
        public String text;

        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(text);
        }
    }

    public static class WWMediaLink extends WWMediaMessage {
        public String webpageUrl;
        public String title;
        public String description;
        public String thumbUrl;

        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(webpageUrl);
        }
    }

    public static class WWMediaImage extends WWMediaMessage {
        public String fileName;
        public String filePath;

        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(filePath) && new java.io.File(filePath).isFile();
        }
    }
}
