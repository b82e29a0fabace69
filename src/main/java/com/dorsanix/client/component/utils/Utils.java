/*
 * Assorted helpers for the app and its H5 bridge: permission and camera checks, time arithmetic,
 * APK install intents, reading stored H5 package descriptions through FileUtils, the JSON
 * envelopes and reports sent to H5, recording protocol answers in the local database, and logout.
 * Several methods rely on DorsanixCloudApplication's static context. lastClickTime is the only
 * mutable state, and only the synchronized isFastDoubleClick touches it.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.databases.bean.JSProtocolExecuteResultEntity;
import com.dorsanix.client.component.databases.tabutils.JsProtocolExecuteResultUtils;
import com.dorsanix.client.component.utils.print.AppActivityManager;
import com.dorsanix.union.MyApplication;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用工具
 */
public class Utils {

    private static final String TAG = "Utils";
    /** app主动推送给H5的事件（不是H5请求的应答） */
    private static final List<String> APP_CALL_WEB_EVENTS = Arrays.asList("keyboardChange", "recivedCustomMessage", "appSendDataToH5",
            "recivedScanResult", "appNoticeBaseDataChanged");
    private static final long FAST_CLICK_MILLIS = 500;
    /**
     * The value starts at 0, so the first click is never treated as a repeat.
     */
    private static long lastClickTime;

    private Utils() {
    }

    public static boolean checkSinglePermission(String permission) {
        return ContextCompat.checkSelfPermission(DorsanixCloudApplication.getApplicationsContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 两个毫秒时间相差的整小时数
     */
    public static long differHours(long fromMillis, long toMillis) {
        // Integer division truncates toward zero: a 90-minute span gives 1, and a negative span
        // gives a negative count.
        return (toMillis - fromMillis) / (60 * 60 * 1000L);
    }

    /**
     * 当前时间加 days 天的毫秒数（字符串）
     */
    public static String getDate(int days) {
        // For example, days = 1 adds 86400000 ms, and a negative count gives a past time.
        return String.valueOf(System.currentTimeMillis() + days * 24 * 60 * 60 * 1000L);
    }

    /**
     * 安装apk的Intent（7.0以上通过FileProvider授权）
     */
    public static Intent getInstallApkIntent(Context context, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, DorsanixCloudApplication.getAppConfigDataBean().FILE_PROVIDER, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * 本地保存的H5资源包描述，没有时返回null
     */
    public static PlistPackageBean getPackageBean(String softwareId) {
        String json = FileUtils.getDatafromFile(softwareId);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // A malformed stored file makes Gson throw JsonSyntaxException instead of returning null.
        return GsonUtils.getInstance().fromJson(json, PlistPackageBean.class);
    }

    /**
     * 请求参数json中的sid，没有时返回""
     */
    public static String getParamSid(String reqParam) {
        try {
            // Malformed JSON, non-object JSON or a missing sid all give ""; for example,
            // {"sid":"a1"} gives "a1".
            JSONObject jsonObject = JSON.parseObject(reqParam);
            String sid = jsonObject == null ? null : jsonObject.getString("sid");
            return sid == null ? "" : sid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设备序列号
     */
    @SuppressWarnings("deprecation")
    public static String getSN(Context context) {
        try {
            // From Android 8.0 reading the serial needs a phone-state permission. If it is denied,
            // the SecurityException is logged and the deprecated Build.SERIAL is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getSN error:" + e.getMessage());
        }
        return Build.SERIAL;
    }

    /**
     * sn是否为app主动推送给H5的事件名
     */
    public static boolean isAppCallWeb(String sn) {
        // The match is exact and case-sensitive. A V2 "sn,command" string is not split here, so it
        // never matches.
        return APP_CALL_WEB_EVENTS.contains(sn);
    }

    public static boolean isCameraCanUse(Context context) {
        // A null context gives false. This checks only that the device has some camera, not that
        // it is free or permitted.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * 两次点击间隔小于 FAST_CLICK_MILLIS 视为重复点击
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        // The time is updated even on a rejected click, so taps every 400 ms stay blocked after
        // the first.
        boolean fast = now - lastClickTime < FAST_CLICK_MILLIS;
        lastClickTime = now;
        return fast;
    }

    /**
     * 清除登录信息，关闭所有页面并回到登录页
     */
    public static void reStartLogin() {
        SpUtils.remove("token");
        SpUtils.remove("queryCurrentLoginHumanInfoByToken");
        SpUtils.clearH5Cache();
        if (AppActivityManager.instance() != null) {
            AppActivityManager.instance().finishAllActivity();
        }
        Context context = DorsanixCloudApplication.getApplicationsContext();
        Intent intent = new Intent(context, MyApplication.getLoginActivityClass());
        // NEW_TASK is required when starting from the application context, and CLEAR_TASK leaves
        // the login screen alone in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 记录H5协议的应答（按sn，V2的 "sn,command" 取sn），返回要发给H5的内容
     */
    public static String reportDataForProtocol(String sn, String msg) {
        if (!isAppCallWeb(sn)) {
            JSProtocolExecuteResultEntity entity = new JSProtocolExecuteResultEntity();
            // A V2 sn such as "abc,open" is stored as "abc", a plain sn is kept whole, and a null
            // sn throws NullPointerException.
            entity.setSn(sn.split(",")[0]);
            entity.setResultData(msg);
            entity.setEndTime(System.currentTimeMillis());
            try {
                JsProtocolExecuteResultUtils.getInstance().save(entity);
            } catch (Exception e) {
                // 记录失败不影响给H5的应答
                Log.e(TAG, "reportDataForProtocol save error:" + e.getMessage());
            }
        }
        // msg is returned unchanged whether or not it was recorded.
        return msg;
    }

    /**
     * 记录一次代理接口的耗时
     */
    public static void saveApiResponse(String url, int success, long costMillis) {
        // Only logs the call; nothing is stored.
        Log.i(TAG, "api response url:" + url + " success:" + success + " cost:" + costMillis);
    }

    public static String setAppErrorData(String error) {
        // LinkedHashMap keeps the key order in the JSON; for example, "timeout" gives
        // {"opFlag":false,"error":"timeout","serviceResult":{}}.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("opFlag", false);
        result.put("error", error);
        result.put("serviceResult", new HashMap<>());
        return GsonUtils.getInstance().toJson(result);
    }

    public static String setAppWebData(Map<String, Object> serviceResult) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("opFlag", true);
        result.put("error", "");
        result.put("serviceResult", serviceResult);
        return GsonUtils.getInstance().toJson(result);
    }

    /**
     * 用户行为上报数据
     */
    public static String setReportDataApp(String event, String id, List<String> args) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("event", event);
        data.put("id", id);
        data.put("args", args);
        // time is the current epoch milliseconds, written as a JSON number.
        data.put("time", System.currentTimeMillis());
        return GsonUtils.getInstance().toJson(data);
    }
}
