/*
 * Wraps the share arguments an H5 page sent, fixed at construction and read through getMsg.
 */
package com.dorsanix.client.component.bean.event;

import com.dorsanix.client.component.bean.argsbean.ArgsShareView;

/**
 * H5请求分享
 */
public class ShareEvent {
    private final ArgsShareView msg;

    public ShareEvent(ArgsShareView msg) {
        this.msg = msg;
    }

    public ArgsShareView getMsg() {
        return msg;
    }
}
