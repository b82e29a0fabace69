/*
 * Holds the outcome of a WeChat mini-program payment, a success flag and a message text, filled in
 * through setters after construction.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 微信支付(小程序)结果
 */
public class PayWxEvent {
    private String msg;
    private String type;
    /**
     * Defaults to false until setOpFlag is called.
     */
    private boolean opFlag;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public boolean isOpFlag() {
        return opFlag;
    }

    public void setOpFlag(boolean opFlag) {
        this.opFlag = opFlag;
    }
}
