/*
 * Holds the single userId whose C2C conversation is marked read.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * markC2CMessageAsRead的参数 {userId}
 */
public class ArgsMsgRead {
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
