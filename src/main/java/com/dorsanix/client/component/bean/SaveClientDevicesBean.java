package com.dorsanix.client.component.bean;

/**
 * 保存设备信息返回; only the envelope is read.
 */
public class SaveClientDevicesBean extends BaseResultBean<Object> {
}
