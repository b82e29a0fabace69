package com.dorsanix.client.component.bean;

/**
 * 验证码登录返回: serviceResult {token, msg}
 */
public class LoginCodebean extends BaseResultBean<TokenResultBean> {
}
