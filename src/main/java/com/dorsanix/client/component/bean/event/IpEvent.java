package com.dorsanix.client.component.bean.event;

/**
 * 页面关闭通知 (value "system" when an external-system page closes)
 */
public class IpEvent {
    public final String value;

    public IpEvent(String value) {
        this.value = value;
    }
}
