/*
 * Stand-in for Tencent IM's V2TIMSDKListener (see V2TIMManager): connection events, called on the main thread.
 * initSDK answers onConnectSuccess (or onConnectFailed for an invalid SDKAppID); a login of the same user
 * elsewhere (V2TIMStandIn.kickOffline) answers onKickedOffline. Signatures never expire here, so
 * onUserSigExpired is never called.
 */
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
    public void onConnectSuccess() {
    }

    public void onConnectFailed(int code, String error) {
    }

    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
