/*
 * Holds the two string arguments for the mini-program jump, path and userName, with plain
 * accessors and no checks; both are null until set.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * 微信小程序支付/跳转的参数 {path, userName}
 */
public class ArgsAppPayWeixin {
    private String path;
    private String userName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
