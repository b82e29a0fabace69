package com.dorsanix.union.bean;

import com.dorsanix.client.component.bean.BaseResultBean;
import com.dorsanix.client.component.bean.TokenResultBean;

/**
 * 本机号码一键登录返回: serviceResult {token, msg}
 */
public class JuangLoginBean extends BaseResultBean<TokenResultBean> {
}
