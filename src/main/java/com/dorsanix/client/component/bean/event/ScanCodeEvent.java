/*
 * Carries a notification type and its text payload as immutable public fields.
 */
package com.dorsanix.client.component.bean.event;

/**
 * 扫码结果或H5通知 (type "recivedScanResult", "appNoticeBaseDataChanged")
 */
public class ScanCodeEvent {
    public final String type;
    public final String result;

    public ScanCodeEvent(String type, String result) {
        this.type = type;
        this.result = result;
    }
}
