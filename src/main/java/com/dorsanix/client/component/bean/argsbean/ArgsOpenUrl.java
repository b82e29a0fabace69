/*
 * Holds cmdAppOpenUrl's arguments: the target url, a title and an optional config. A page that
 * omits config leaves getConfig null, while a config that omits a flag reads that flag as false.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * cmdAppOpenUrl的参数 {url, title, config:{type, animated, backTitleBar}}
 */
public class ArgsOpenUrl {
    private String url;
    private String title;
    private ConfigBean config;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public static class ConfigBean {
        private String type;
        /**
         * Primitive booleans, so an absent flag and false look the same.
         */
        private boolean animated;
        private boolean backTitleBar;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isAnimated() {
            return animated;
        }

        public void setAnimated(boolean animated) {
            this.animated = animated;
        }

        public boolean isBackTitleBar() {
            return backTitleBar;
        }

        public void setBackTitleBar(boolean backTitleBar) {
            this.backTitleBar = backTitleBar;
        }
    }
}
