/*
 * Immutable carrier of an sn and a message, both fixed at construction; nulls are stored as given.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 让当前H5页面收到一条appCallWeb(sn, msg)
 */
public class AppCallWebEvent {
    private final String sn;
    private final String msg;

    public AppCallWebEvent(String sn, String msg) {
        this.sn = sn;
        this.msg = msg;
    }

    public String getSn() {
        return sn;
    }

    public String getMsg() {
        return msg;
    }
}
