/*
 * Stand-in for the JiGuang carrier one-tap sign-in SDK (cn.jiguang.verifysdk), which needs the carrier network.
 * There is no auth page: loginAuth reports the page as opened (event 1) and, as if the user confirmed,
 * answers code 6000 with the token "jverify:<phone number>", the number read from the telephony service
 * (its digits, the last 11 kept; the server stand-in turns it into a user). Without a number it answers 6001. Answers come on the main thread.
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class JVerificationInterface {
    public static final String TOKEN_PREFIX = "jverify:";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean initialized;
    private static boolean debug;
    private static JVerifyUIConfig portraitConfig;
    private static JVerifyUIConfig landscapeConfig;

    public static void init(Context context, RequestCallback<String> callback) {
        initialized = true;
        MAIN.post(() -> callback.onResult(8000, "init success"));
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /** Verification needs a ready SIM card. */
    public static boolean checkVerifyEnable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        setCustomUIWithConfig(config, config);
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portrait, JVerifyUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (!initialized) {
            MAIN.post(() -> listener.onResult(6001, "sdk not initialized", null, null));
            return;
        }
        String phone = phoneNumber(context);
        if (debug) {
            Log.d("JVerification", "loginAuth phone=" + phone);
        }
        MAIN.post(() -> {
            if (TextUtils.isEmpty(phone)) {
                listener.onResult(6001, "fetch loginToken failed: no phone number", null, null);
                return;
            }
            if (settings != null && settings.authPageEventListener != null) {
                settings.authPageEventListener.onEvent(1, "auth page opened");
            }
            listener.onResult(6000, TOKEN_PREFIX + phone, "CM", null);
        });
    }

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        if (callback != null) {
            MAIN.post(() -> callback.onResult(0, "dismissed"));
        }
    }

    private static String phoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String digits = tm == null || tm.getLine1Number() == null ? "" : tm.getLine1Number().replaceAll("\\D", "");
            return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
        } catch (SecurityException e) {
            return null;
        }
    }
}
