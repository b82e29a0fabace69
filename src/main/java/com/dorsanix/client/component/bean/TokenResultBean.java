package com.dorsanix.client.component.bean;

import java.io.Serializable;

/**
 * 登录结果: the token and the message to show. serviceResult of the login answers.
 */
public class TokenResultBean implements Serializable {
    private String token;
    private String msg;

    public String getToken() {
        return token;
    }

    public String getMsg() {
        return msg;
    }
}
