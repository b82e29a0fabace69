/*
 * Token-revocation reply: the base envelope plus a msg string, read by getMsg.
 */
package com.dorsanix.union.bean;

import com.dorsanix.client.component.bean.BaseResultBean;

/**
 * 注销用户所有token返回: {opFlag, msg}
 */
public class LoseLoginToken extends BaseResultBean<Object> {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
