package com.dorsanix.client.component.bean.event;

/**
 * 刷新未读消息数
 */
public class UnReadCountEvent {
}
