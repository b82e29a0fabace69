/*
 * Sends small one-off HTTP calls through the shared OkHttp client and caches two of the answers in
 * SpUtils. Every call is enqueued asynchronously. The private post builds a JSON POST with an
 * optional token header, and ResultCallback parses each answer, passing the "serviceResult"
 * element to a handler only when the body's "opFlag" is true. getPhoneInfo reads the "netIp" value
 * that getNetIp stores, so a log record built before that call has finished carries an empty ip.
 * Failures are only logged, and callers get no signal.
 */
package com.dorsanix.client.component.http.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.OkHttpClientUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 零散的OkHttp请求: device info for logs, log upload, client ip, accelerated link, Sunmi sn report.
 */
public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    /** SpUtils keys written here */
    public static final String KEY_NET_IP = "netIp";
    public static final String KEY_ACCELERATED_LINK = "acceleratedLink";

    /**
     * Eager singleton, so the Gson instance below is shared by every caller.
     */
    private static final OkHttpUtil INSTANCE = new OkHttpUtil();
    private final Gson gson = new Gson();

    /**
     * OssNui.HttpCallBack extends this interface, so OssNui's token callback has the same two
     * methods.
     */
    public interface HttpCallBack {
        void onSuccess(String result);

        void onFailure();
    }

    public static OkHttpUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 设备信息, the common part of every log record.
     */
    public AppLog getPhoneInfo(Context context) {
        // These defaults are kept when the lookup below throws.
        String appVersion = "";
        String deviceId = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
            // This read sits in the same try, after the package lookup, so a failed lookup also
            // leaves deviceId empty.
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.e(TAG, "getPhoneInfo:" + e.getMessage());
        }
        // AppId, netIp and token are read at call time, and the casts need them to be stored as
        // Strings.
        return new AppLog(appVersion, Build.VERSION.RELEASE, Build.MODEL, Build.MANUFACTURER, deviceId,
                (String) SpUtils.get("AppId", ""), (String) SpUtils.get(KEY_NET_IP, ""), (String) SpUtils.get("token", ""));
    }

    /**
     * 上传日志 (asynchronous; the answer is not used).
     */
    public void sendPostRequest(String url, AppLog appLog) {
        // There is no token header and no handler, so ResultCallback closes the answer without
        // parsing it.
        post(url, null, gson.toJson(appLog), null);
    }

    /**
     * 获取本机外网ip into SpUtils "netIp".
     */
    public void getNetIp() {
        // This is a GET with no token header, and unlike post() it does not skip an empty URL.
        Request request = new Request.Builder().url(serviceUrl() + "app/netIp").get().build();
        OkHttpClientUtil.getInstance().newCall(request).enqueue(new ResultCallback(result -> {
            // get("ip") only runs once serviceResult is present, is a JSON object and has the "ip"
            // key. Any other answer leaves the cached ip unchanged.
            if (result != null && result.isJsonObject() && result.getAsJsonObject().has("ip")) {
                SpUtils.put(KEY_NET_IP, result.getAsJsonObject().get("ip").getAsString());
            }
        }));
    }

    /**
     * 获取加速下载地址 into SpUtils "acceleratedLink".
     */
    public void getAcceleratedLink(String token) {
        // The body is an empty JSON object, and the token header is added only when token is
        // non-null.
        post(serviceUrl() + "app/acceleratedLink", token, "{}", result -> {
            // Only a primitive is stored, so an object or array result leaves the cached link
            // unchanged. A numeric primitive is stored as its text.
            if (result != null && result.isJsonPrimitive()) {
                SpUtils.put(KEY_ACCELERATED_LINK, result.getAsString());
            }
        });
    }

    /**
     * 上报商米设备sn
     */
    public void reportSunMiSn(String sn) {
        // The body is a one-key object, for example {"sn":"ABC123"} for sn "ABC123".
        post(serviceUrl() + "app/device/sunmiSn", null, gson.toJson(Collections.singletonMap("sn", sn)), null);
    }

    private static String serviceUrl() {
        return DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL;
    }

    private void post(String url, String token, String json, ResultHandler handler) {
        // A URL built from serviceUrl() plus a path is never empty, so this check only matters for
        // URLs passed to sendPostRequest.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // This uses the OkHttp 3 overload that takes the media type first.
        Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(Http.JSON, json));
        if (token != null) {
            builder.header(Http.TOKEN_HEADER, token);
        }
        OkHttpClientUtil.getInstance().newCall(builder.build()).enqueue(new ResultCallback(handler));
    }

    private interface ResultHandler {
        /** serviceResult of a successful answer */
        void handle(JsonElement serviceResult);
    }

    /**
     * OkHttp runs these callbacks on its own background threads, so every handler runs off the
     * main thread.
     */
    private static final class ResultCallback implements Callback {
        private final ResultHandler handler;

        ResultCallback(ResultHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, call.request().url() + " failed:" + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                // Returning here still passes through finally, so a response nobody reads is
                // closed too.
                if (handler == null || !response.isSuccessful() || response.body() == null) {
                    return;
                }
                // The body can be read only once. Text that is not a JSON object throws a
                // RuntimeException, which the catch below logs.
                JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
                if (body.has("opFlag") && body.get("opFlag").getAsBoolean()) {
                    // get returns null when "serviceResult" is absent, so handlers must accept
                    // null, as both handlers here do.
                    handler.handle(body.get("serviceResult"));
                }
            } catch (RuntimeException e) {
                Log.e(TAG, call.request().url() + " bad answer:" + e.getMessage());
            } finally {
                // Closing in finally releases the connection on every path, including the early
                // returns.
                response.close();
            }
        }
    }
}
