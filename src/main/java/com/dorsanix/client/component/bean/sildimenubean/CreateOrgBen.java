package com.dorsanix.client.component.bean.sildimenubean;

import com.dorsanix.client.component.bean.BaseResultBean;

/**
 * 创建机构返回
 */
public class CreateOrgBen extends BaseResultBean<Object> {
}
