/*
 * Receives OPPO push registration results and hands a successful registerID to ThirdPushTokenMgr,
 * storing it before asking IM to use it. createNotificationChannel separately sets up the channel
 * that pushed notifications appear in.
 */
package com.dorsanix.client.component.thirdpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * OPPO 推送注册回调：注册成功的 registerID 作为推送 token 交给 IM；createNotificationChannel 建立推送通知渠道。
 */
public class OPPOPushImpl implements ICallBackResultService {
    private static final String CHANNEL_ID = "oppo_push";

    @Override
    public void onRegister(int responseCode, String registerID) {
        // Only response code 0 counts as success; any other code leaves the previously stored
        // token as it was.
        if (responseCode == 0) {
            ThirdPushTokenMgr.getInstance().setThirdPushToken(registerID);
            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        }
    }

    public void createNotificationChannel(Context context) {
        // Notification channels exist only from Android 8.0, so on older versions nothing is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息推送", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
