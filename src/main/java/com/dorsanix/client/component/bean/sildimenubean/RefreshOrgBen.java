package com.dorsanix.client.component.bean.sildimenubean;

import com.dorsanix.client.component.bean.BaseResultBean;

/**
 * 刷新token(切换机构)返回: serviceResult is the new token.
 */
public class RefreshOrgBen extends BaseResultBean<String> {
}
