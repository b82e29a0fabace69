package com.dorsanix.cloudbutler.bean;

/**
 * 本机号码一键登录返回: serviceResult {token, msg}
 */
public class JuangLoginBean extends com.dorsanix.union.bean.JuangLoginBean {
}
