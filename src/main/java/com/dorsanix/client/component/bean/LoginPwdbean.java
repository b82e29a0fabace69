package com.dorsanix.client.component.bean;

/**
 * 密码登录返回: serviceResult {token, msg}
 */
public class LoginPwdbean extends BaseResultBean<TokenResultBean> {
}
