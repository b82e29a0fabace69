/*
 * Fetches a speech recognition token from the server and keeps it in MMKV, then builds the JSON
 * parameter strings from the stored values. getToken must succeed at least once before the gen
 * methods have a token and app key to include. genParams reads only the app config.
 */
package com.dorsanix.client.component.oss;

import android.provider.Settings;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;

/**
 * 语音识别(NUI)的token与参数. The token is fetched from the server and kept in MMKV:
 * "ossToken" -> token, &lt;token&gt; -> fetch time (ms), "ossAppKey" -> app key.
 */
public class OssNui {
    private static final String TAG = "OssNui";
    public static final String KEY_TOKEN = "ossToken";
    public static final String KEY_APP_KEY = "ossAppKey";
    private static final OssNui INSTANCE = new OssNui();

    /**
     * Declares no methods of its own, so it has the same onSuccess and onFailure as
     * OkHttpUtil.HttpCallBack.
     */
    public interface HttpCallBack extends OkHttpUtil.HttpCallBack {
    }

    public static OssNui getInstance() {
        return INSTANCE;
    }

    /**
     * 获取token; the callback runs on an io thread with the serviceResult JSON.
     */
    public void getToken(HttpCallBack callBack) {
        // The server call is authorised with the login token stored in SpUtils.
        String token = (String) SpUtils.get("token", "");
        Http.getInstance().getApiService(BaseModel.HttpService.class)
                .nlsToken(token, RequestBody.create(Http.JSON, "{}"))
                .subscribeOn(Schedulers.io())
                .subscribe(bean -> {
                    Map<String, String> result = bean.getServiceResult();
                    // Failure is reported when opFlag is false, serviceResult is missing or it has
                    // no token, and nothing is then written to MMKV.
                    if (!bean.isOpFlag() || result == null || result.get("token") == null) {
                        callBack.onFailure();
                        return;
                    }
                    MMKV mmkv = MMKV.defaultMMKV();
                    mmkv.encode(KEY_TOKEN, result.get("token"));
                    // The token string itself is the key for its fetch time, so a caller holding
                    // the token can look up its age.
                    mmkv.encode(result.get("token"), System.currentTimeMillis());
                    mmkv.encode(KEY_APP_KEY, result.get("appKey"));
                    // onSuccess gets the whole result map as JSON, for example
                    // {"token":…,"appKey":…}.
                    callBack.onSuccess(new Gson().toJson(result));
                }, e -> {
                    Log.e(TAG, "getToken:" + e.getMessage());
                    callBack.onFailure();
                });
    }

    /**
     * 初始化参数
     */
    public String genInitParams(String workspace, String debugPath) {
        MMKV mmkv = MMKV.defaultMMKV();
        JSONObject object = new JSONObject();
        // The app key and token come from the last successful getToken.
        object.put("app_key", mmkv.decodeString(KEY_APP_KEY));
        object.put("token", mmkv.decodeString(KEY_TOKEN));
        // The device id is the same ANDROID_ID used in the log and device reports.
        object.put("device_id", Settings.Secure.getString(DorsanixCloudApplication.getApplicationsContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
        object.put("workspace", workspace);
        object.put("debug_path", debugPath);
        return object.toString();
    }

    /**
     * 识别参数
     */
    public String genParams() {
        JSONObject config = new JSONObject();
        config.put("enable_intermediate_result", true);
        config.put("enable_punctuation_prediction", true);
        // The sample rate comes from the app config, and the two flags are fixed.
        config.put("sample_rate", DorsanixCloudApplication.getAppConfigDataBean().SAMPLE_RATE);
        JSONObject object = new JSONObject();
        object.put("nls_config", config);
        return object.toString();
    }

    /**
     * 单次识别参数: the current token
     */
    public String genDialogParams() {
        JSONObject object = new JSONObject();
        // Carries only the token stored by the last successful getToken.
        object.put("token", MMKV.defaultMMKV().decodeString(KEY_TOKEN));
        return object.toString();
    }
}
