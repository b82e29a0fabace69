/*
 * Stand-in for the WeCom (enterprise WeChat) open SDK (com.tencent.wework.api), which hands requests to the
 * WeCom app; there is none on this device.
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
    void onResponse(BaseMessage resp);
}
