/*
 * Immutable wrapper around one pushed frame's text, passed on unparsed.
 */
package com.dorsanix.client.component.bean.event;

/**
 * websocket服务端推送的应用消息 ("forward":"down"), the frame's whole text
 */
public class AppWebSocketMessageEvent {
    private final String msg;

    public AppWebSocketMessageEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
