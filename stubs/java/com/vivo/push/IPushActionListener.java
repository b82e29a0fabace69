/*
 * Stand-in for the vivo push SDK (com.vivo.push); this device has no vivo push service, so there is no push.
 */
package com.vivo.push;

public interface IPushActionListener {
    /** 0 = done; anything else is a failure code. */
    void onStateChanged(int state);
}
