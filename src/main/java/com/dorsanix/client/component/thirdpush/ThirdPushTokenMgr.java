/*
 * Process-wide singleton that keeps the latest vendor push token and registers it with the Tencent
 * IM offline push service. Vendor callbacks store the token and then call setPushTokenToTIM. The
 * upload is skipped while IM is not logged in, so setPushTokenToTIM must be called again after
 * login for a stored token to reach IM.
 */
package com.dorsanix.client.component.thirdpush;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;

/**
 * 厂商推送 token 管理：保存厂商（华为/vivo/OPPO）下发的推送 token，并在 IM 登录后上报给 IM 的离线推送。
 */
public class ThirdPushTokenMgr {
    private static final String TAG = "ThirdPushTokenMgr";
    /** 离线推送证书 ID；本应用没有配置厂商证书。 */
    private static final long BUSINESS_ID = 0;
    private static final ThirdPushTokenMgr INSTANCE = new ThirdPushTokenMgr();
    private volatile String thirdPushToken;

    public static ThirdPushTokenMgr getInstance() {
        return INSTANCE;
    }

    public void setThirdPushToken(String token) {
        thirdPushToken = token;
    }

    /** 把已有的 token 交给 IM；还没有 token 或 IM 未登录时什么也不做。 */
    public void setPushTokenToTIM() {
        // Reading the volatile field once keeps the emptiness check and the upload on the same
        // value, even if another thread stores a new token in between.
        String token = thirdPushToken;
        if (TextUtils.isEmpty(token) || V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
            return;
        }
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(new V2TIMOfflinePushConfig(BUSINESS_ID, token), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "push token set to IM");
            }

            @Override
            public void onError(int code, String desc) {
                Log.w(TAG, "setOfflinePushConfig failed " + code + " " + desc);
            }
        });
    }
}
