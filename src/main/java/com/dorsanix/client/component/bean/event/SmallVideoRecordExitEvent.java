package com.dorsanix.client.component.bean.event;

/**
 * 退出小视频录制
 */
public class SmallVideoRecordExitEvent {
}
