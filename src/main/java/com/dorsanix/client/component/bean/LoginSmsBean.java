package com.dorsanix.client.component.bean;

/**
 * 重置密码返回: serviceResult {token, msg}
 */
public class LoginSmsBean extends BaseResultBean<TokenResultBean> {
}
