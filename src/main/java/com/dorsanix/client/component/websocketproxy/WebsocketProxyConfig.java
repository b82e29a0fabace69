/*
 * Immutable settings read by RxWebSocketProxy, created only through Builder. The fields are
 * package-private, so the proxy reads them directly.
 */
package com.dorsanix.client.component.websocketproxy;

import java.util.concurrent.TimeUnit;

/**
 * websocket连接配置: whether the connection logs its events, and how long to wait before
 * connecting again (default 1 s).
 */
public class WebsocketProxyConfig {
    final boolean showLog;
    final long reconnectInterval;
    final TimeUnit reconnectIntervalUnit;

    /**
     * Copies the builder's values, so later changes to the builder leave configs already built
     * unchanged.
     */
    private WebsocketProxyConfig(Builder builder) {
        showLog = builder.showLog;
        reconnectInterval = builder.reconnectInterval;
        reconnectIntervalUnit = builder.reconnectIntervalUnit;
    }

    public static class Builder {
        private boolean showLog;
        /**
         * Defaults are no logging and a one-second wait. setReconnectInterval(500,
         * TimeUnit.MILLISECONDS) replaces both the value and the unit together.
         */
        private long reconnectInterval = 1;
        private TimeUnit reconnectIntervalUnit = TimeUnit.SECONDS;

        public Builder setShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder setReconnectInterval(long reconnectInterval, TimeUnit unit) {
            this.reconnectInterval = reconnectInterval;
            this.reconnectIntervalUnit = unit;
            return this;
        }

        public WebsocketProxyConfig build() {
            return new WebsocketProxyConfig(this);
        }
    }
}
