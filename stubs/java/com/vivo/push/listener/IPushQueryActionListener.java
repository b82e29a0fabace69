/*
 * Stand-in for the vivo push SDK (com.vivo.push); this device has no vivo push service, so there is no push.
 */
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String result);

    void onFail(Integer errorCode);
}
