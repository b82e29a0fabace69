package com.dorsanix.client.component.bean.event;

/**
 * 定时检查app版本更新
 */
public class AppUpdateEvent {
}
