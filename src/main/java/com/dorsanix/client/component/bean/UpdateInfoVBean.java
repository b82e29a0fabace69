package com.dorsanix.client.component.bean;

/**
 * 上报H5包版本返回; only the envelope is read.
 */
public class UpdateInfoVBean extends BaseResultBean<Object> {
}
