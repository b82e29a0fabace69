/*
 * Stand-in for Tencent IM's V2TIMOfflinePushManager (see V2TIMManager): keeps the logged-in user's vendor push
 * token. Nothing is pushed: this host has no vendor push service.
 */
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.ERR_INVALID_PARAMETERS;
import static com.tencent.imsdk.v2.V2TIMManager.check;
import static com.tencent.imsdk.v2.V2TIMManager.empty;

public class V2TIMOfflinePushManager {

    V2TIMOfflinePushManager() {
    }

    public void setOfflinePushConfig(V2TIMOfflinePushConfig config, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            String self = im.self();
            check(config != null && !empty(config.token), ERR_INVALID_PARAMETERS, "token is empty");
            im.pushConfigs.put(self, config);
            return null;
        });
    }
}
