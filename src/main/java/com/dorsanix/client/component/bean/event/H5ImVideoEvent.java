/*
 * Carries an invitation's IM custom element with its message time and sender nickname in public
 * final fields, read directly without getters.
 */
package com.dorsanix.client.component.bean.event;

import com.tencent.imsdk.v2.V2TIMCustomElem;

/**
 * 收到IM音视频通话邀请
 */
public class H5ImVideoEvent {
    public final V2TIMCustomElem customElem;
    public final long messageTime;
    public final String nickName;

    public H5ImVideoEvent(V2TIMCustomElem customElem, long messageTime, String nickName) {
        this.customElem = customElem;
        this.messageTime = messageTime;
        this.nickName = nickName;
    }
}
