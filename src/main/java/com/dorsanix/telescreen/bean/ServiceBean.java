package com.dorsanix.telescreen.bean;

import com.dorsanix.client.component.bean.BaseResultBean;

/**
 * 推送回执返回; only the envelope.
 */
public class ServiceBean extends BaseResultBean<Object> {
}
