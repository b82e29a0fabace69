/*
 * Handles HMS push callbacks and sets the Huawei launcher badge. A new token is stored in the
 * ThirdPushTokenMgr singleton and offered to IM at once, which only takes effect if IM is already
 * logged in. updateBadge is static and can be called with any Context; on other brands it returns
 * without doing anything.
 */
package com.dorsanix.client.component.thirdpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dorsanix.client.component.utils.ImUtils.BrandUtil;
import com.huawei.hms.push.HmsMessageService;

/**
 * 华为推送服务：收到新 token 时交给 ThirdPushTokenMgr；updateBadge 设置华为桌面图标角标。
 */
public class HUAWEIHmsMessageService extends HmsMessageService {
    private static final String TAG = "HUAWEIHmsMessageService";
    private static final Uri BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

    @Override
    public void onNewToken(String token) {
        ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
        // The token must be stored first, because setPushTokenToTIM reads it back from the
        // manager.
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }

    /** 华为桌面角标；其他品牌没有这个接口，不处理。 */
    public static void updateBadge(Context context, int number) {
        if (!BrandUtil.isBrandHuawei()) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launch.getComponent().getClassName());
        extra.putInt("badgenumber", number);
        // Exceptions from the launcher provider, for example when it does not exist, are logged
        // and swallowed instead of reaching the caller.
        try {
            context.getContentResolver().call(BADGE_URI, "change_badge", null, extra);
        } catch (Exception e) {
            Log.w(TAG, "updateBadge failed: " + e.getMessage());
        }
    }
}
