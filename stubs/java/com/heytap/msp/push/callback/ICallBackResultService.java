/*
 * Stand-in for the OPPO/Heytap push SDK (com.heytap.msp.push); this device has no Heytap push service.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    /** responseCode 0 with the registration id, else a failure code and null. */
    void onRegister(int responseCode, String registerID);
}
