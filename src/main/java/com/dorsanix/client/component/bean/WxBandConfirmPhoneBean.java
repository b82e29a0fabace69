package com.dorsanix.client.component.bean;

/**
 * 确认绑定返回: serviceResult {token, msg}
 */
public class WxBandConfirmPhoneBean extends BaseResultBean<TokenResultBean> {
}
