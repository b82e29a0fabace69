/*
 * Stand-in for the WeCom (enterprise WeChat) open SDK (com.tencent.wework.api), which hands requests to the
 * WeCom app; there is none on this device.
 */
package com.tencent.wework.api.model;

public abstract class BaseMessage {
    /** Whether the message carries what it needs. */
    public abstract boolean checkArgs();
}
