package com.dorsanix.client.component.bean.event;

import com.dorsanix.client.component.bean.v2.BaseArgsV2;

/**
 * websocket代理请求的结果: the reply text (or error JSON) for the page "from", or, when sending failed,
 * the original arguments in failedArgsV2 for the page to send again over HTTP.
 */
public class WebSocketProxyResultEvent {
    public String from;
    public String responseStr;
    public String sn;
    public String oriSn;
    public String version;
    public BaseArgsV2 failedArgsV2;

    public WebSocketProxyResultEvent(String from, String responseStr, String sn, String oriSn, String version) {
        this.from = from;
        this.responseStr = responseStr;
        this.sn = sn;
        this.oriSn = oriSn;
        this.version = version;
    }

    public WebSocketProxyResultEvent(String from, BaseArgsV2 failedArgsV2) {
        this.from = from;
        this.failedArgsV2 = failedArgsV2;
    }
}
