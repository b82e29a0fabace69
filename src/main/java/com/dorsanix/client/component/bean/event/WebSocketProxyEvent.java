package com.dorsanix.client.component.bean.event;

import com.dorsanix.client.component.bean.v2.BaseArgsV2;

/**
 * 请求经websocket代理发送; from identifies the page that waits for the answer
 */
public class WebSocketProxyEvent {
    public String from;
    public BaseArgsV2 argsV2;

    public WebSocketProxyEvent(String from, BaseArgsV2 argsV2) {
        this.from = from;
        this.argsV2 = argsV2;
    }
}
