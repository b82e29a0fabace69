/*
 * Stand-in for the WeCom (enterprise WeChat) open SDK (com.tencent.wework.api), which hands requests to the
 * WeCom app; there is none on this device.
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
    boolean registerApp(String schema);

    void unregisterApp();

    /** Sends a share message; true when it was accepted. */
    boolean sendMessage(BaseMessage message);

    /** Sends a request whose answer comes to the handler on the main thread. */
    boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler);
}
