/*
 * Plain holder for the text and userId arguments; both stay null until they are set or filled from
 * JSON.
 */
package com.dorsanix.client.component.bean;

/**
 * sendC2CTextMessage的参数 {text, userId}
 */
public class ArgsSendCtcMsg {
    private String text;
    private String userId;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
