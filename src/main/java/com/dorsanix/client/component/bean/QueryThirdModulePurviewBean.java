package com.dorsanix.client.component.bean;

/**
 * 第三方模块权限查询返回
 */
public class QueryThirdModulePurviewBean extends BaseResultBean<Object> {
}
