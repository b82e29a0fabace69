package com.dorsanix.client.component.bean;

/**
 * 发送验证码返回; only the envelope is read.
 */
public class SendSmsBean extends BaseResultBean<Object> {
}
