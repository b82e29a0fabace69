/*
 * Central network entry point, where all requests go through the shared OkHttpClient.
 * getApiService returns Retrofit service proxies built on the configured SERVICE_URL and rebuilds
 * Retrofit when that URL changes. post sends a JSON body and reports back either the response text
 * or a failure. sendLog puts phone information and the request and error details into a log record
 * and sends it to the log URL when logging is enabled.
 */
package com.dorsanix.client.component.http;

import android.text.TextUtils;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.http.utils.OkHttpUtil;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求入口: Retrofit services on SERVICE_URL, plain JSON posts and the error log upload.
 */
public class Http {
    /** 请求头里的登录凭证 */
    public static final String TOKEN_HEADER = "token";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final Http INSTANCE = new Http();
    /**
     * Cached together with baseUrl; both fields are written only inside the synchronized
     * getApiService.
     */
    private Retrofit retrofit;
    private String baseUrl;

    private Http() {
    }

    public static Http getInstance() {
        return INSTANCE;
    }

    /**
     * 服务接口; built on the current SERVICE_URL.
     */
    public synchronized <T> T getApiService(Class<T> service) {
        String url = DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL;
        // Rebuilds only when the URL differs from the one the cached instance was built with.
        // After SERVICE_URL switches hosts, the next call builds a new Retrofit, while proxies
        // created earlier keep the old host. Retrofit requires the base URL to end in '/'.
        if (retrofit == null || !url.equals(baseUrl)) {
            baseUrl = url;
            retrofit = new Retrofit.Builder()
                    .client(OkHttpClientUtil.getInstance())
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(service);
    }

    /**
     * POST params as JSON to url; the callback runs on OkHttp's thread.
     */
    public static void post(String url, JSONObject params, OkHttpUtil.HttpCallBack callBack) {
        // params.toString() gives the compact JSON text, which is sent with the JSON media type.
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, params.toString())).build();
        OkHttpClientUtil.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status or a missing body goes to onFailure, the same callback a
                // network error reaches.
                if (response.isSuccessful() && response.body() != null) {
                    callBack.onSuccess(response.body().string());
                } else {
                    callBack.onFailure();
                }
                // Closing releases the connection; on the success path string() has already read
                // the body.
                response.close();
            }
        });
    }

    public static void sendLog(String reqUrl, String reqParam, String errMsg, String errCode) {
        sendLog(reqUrl, reqParam, errMsg, errCode, "error");
    }

    /**
     * 上报日志 to SERVICE_LOG_URL when isSendLog is on.
     */
    public static void sendLog(String reqUrl, String reqParam, String errMsg, String errCode, String errLevel) {
        AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
        // Returns without sending when there is no config, logging is switched off, or the log URL
        // is empty.
        if (config == null || !config.isSendLog || TextUtils.isEmpty(config.SERVICE_LOG_URL)) {
            return;
        }
        AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
        appLog.setReqUrl(reqUrl);
        appLog.setReqParam(reqParam);
        appLog.setErrMsg(errMsg);
        appLog.setErrCode(errCode);
        appLog.setErrLevel(errLevel);
        appLog.setRemark("app");
        OkHttpUtil.getInstance().sendPostRequest(config.SERVICE_LOG_URL, appLog);
    }
}
