/*
 * Holds the single token argument of cmdAppQrLogin; it is null until set.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * cmdAppQrLogin的参数 {token}
 */
public class ArgsAppQrLogin {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
