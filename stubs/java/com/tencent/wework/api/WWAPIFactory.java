/*
 * Stand-in for the WeCom (enterprise WeChat) open SDK (com.tencent.wework.api), which hands requests to the
 * WeCom app; there is none on this device.
 * The WeCom app is played here: an auth request registered under the app's schema is answered with
 * errCode 0 and a fresh one-time code "wwcode:<appId>:<agentId>:<n>" (the server stand-in turns it into a
 * user); share messages are accepted when they carry their content.
 */
package com.tencent.wework.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

import java.util.UUID;

public class WWAPIFactory {

    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            private String schema;

            @Override
            public boolean registerApp(String schema) {
                this.schema = schema;
                return !TextUtils.isEmpty(schema);
            }

            @Override
            public void unregisterApp() {
                schema = null;
            }

            @Override
            public boolean sendMessage(BaseMessage message) {
                return sendMessage(message, null);
            }

            @Override
            public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) {
                if (schema == null || message == null || !message.checkArgs()) {
                    return false;
                }
                if (message instanceof WWAuthMessage.Req && handler != null) {
                    WWAuthMessage.Req req = (WWAuthMessage.Req) message;
                    WWAuthMessage.Resp resp = new WWAuthMessage.Resp();
                    resp.errCode = 0;
                    resp.state = req.state;
                    resp.code = "wwcode:" + req.appId + ":" + req.agentId + ":" + UUID.randomUUID();
                    new Handler(Looper.getMainLooper()).post(() -> handler.onResponse(resp));
                }
                return true;
            }
        };
    }
}
