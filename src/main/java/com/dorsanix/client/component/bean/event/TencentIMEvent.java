package com.dorsanix.client.component.bean.event;

/**
 * 腾讯IM状态. Offline: 2000 init failed, 2001 kicked offline, 2003 init done, 2004 log in again;
 * online: 200 app went to the background, anything else to the foreground.
 */
public class TencentIMEvent {
    private final boolean onLine;
    private final int status;

    public TencentIMEvent(boolean onLine, int status) {
        this.onLine = onLine;
        this.status = status;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public int getStatus() {
        return status;
    }
}
