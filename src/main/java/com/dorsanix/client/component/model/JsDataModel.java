/*
 * Turns request descriptions sent from the JavaScript side into HTTP calls through a Retrofit
 * service, and reports each outcome to the JS view under the request's serial number. getJsData
 * handles the older request shape. getJsDataV2 handles the 2.0 shape and can hand a request to the
 * websocket proxy over EventBus. getJsDataV2ForPortalMainPage is a variant without token checks,
 * and refreshToken makes a dedicated token call. The HTTP paths of the three data methods each
 * build a query string or body, pick GET, multipart or JSON POST, and enqueue the call; their
 * callbacks then record timing with Utils.saveApiResponse and failures with sendLog. The query
 * buffer and header map are fields shared by all calls, and callbacks read requestHeaders when the
 * response arrives, so they see whatever map the most recent call stored.
 */
package com.dorsanix.client.component.model;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.ApiResult;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.FromJsBeanRefreshToken;
import com.dorsanix.client.component.bean.event.WebSocketProxyEvent;
import com.dorsanix.client.component.bean.v2.ApiResultV2;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.http.HttpJsService;
import com.dorsanix.client.component.http.OkHttpClientUtil;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class JsDataModel {
    /**
     * Key whose false or missing value makes a 2xx reply get logged, since fastjson's
     * getBooleanValue returns false for an absent key.
     */
    public static final String OP_FLAG = "opFlag";
    public static final String JSON_URL_PART = "json";
    public static final String TOKEN_NAME = "token";
    public static final String FORM_DATA = "FormData";
    public static final String DATA_TYPE_JSON = "JSON";
    public static final String POST = "POST";
    public static final String GET= "GET";
    /**
     * Literals matched against responses to spot the case that shows the access-token error toast
     * and may restart login. The body is still forwarded to JS as a success.
     */
    public static final String SERGTW_1201100003 = "SERGTW1201100003";
    public static final String SERGTW_1201100006 = "SERGTW1201100006";
    /**
     * The value is kept exactly as written. getJsData matches it against the errorCode field with
     * a case-sensitive contains, next to two other literals written the same mixed-case way.
     */
    public static final String SERGTW_1201100010 = "SERgtw1201100010";
    /**
     * Keys read from the 2.0 args.data object. HEADERS is also the key looked up inside config for
     * both request shapes.
     */
    public static final String DATA_TYPE = "dataType";
    public static final String HEADERS = "headers";
    public static final String METHOD = "method";
    public static final String PARAMETERS = "parameters";
    public static final String YFC = "yfc";
    /**
     * Placed after "AND" and the app type (or "yfc") to form the network error code that
     * setResponseErrorData sets. With no app type configured the result is "ANDyfc0001000001".
     */
    public static final String NET_ERROR_NUMBER = "0001000001";
    public static final String AND = "AND";
    public static final String WARN = "warn";
    /**
     * Joined straight onto the error body with no separator, so body "Bad Gateway" with status 502
     * becomes "Bad Gatewayresponse code:502".
     */
    public static final String RESPONSE_CODE = "response code:";
    public static final String SID = "sid";
    public static final String MANAGE_PRODUCT_ID = "manageProductId";
    public static final String URL = "url";
    public static final String EQUALS_SIGN = "=";
    public static final String AMPERSAND = "&";
    public static final String QUESTION_MARK = "?";

    /**
     * Receives every result, keyed by the request serial number. Successes pass the raw body,
     * failures pass the JSON envelope from setResponseErrorData, except in refreshToken's
     * HTTP-error branch.
     */
    JsDataContract.JsGetDataView responseJSData;
    private final HttpJsService httpService;
    /**
     * getJsData and getJsDataV2 overwrite this from preferences before each request.
     * getJsDataV2ForPortalMainPage and refreshToken use whatever it holds at that moment, starting
     * with the constructor argument.
     */
    private String token;
    /**
     * When true, getJsData and getJsDataV2 do not send while the stored token is empty and report
     * a failure instead. refreshToken checks for an empty token whatever this flag says.
     */
    private boolean isNeedToken;
    /**
     * Only passed on inside WebSocketProxyEvent when a 2.0 request is routed to the websocket
     * proxy.
     */
    private String from;

    /**
     * Defaults isNeedToken to true, so the data methods report a failure rather than send when no
     * token is stored.
     */
    public JsDataModel(JsDataContract.JsGetDataView responseJSData, String token,String from) {
        this(responseJSData, token, from, true);
    }
    public JsDataModel(JsDataContract.JsGetDataView responseJSData, String token,String from, boolean isNeedToken) {
        this.responseJSData = responseJSData;
        this.token = token;
        this.isNeedToken = isNeedToken;
        this.from=from;
        // Each model builds its own Retrofit instance over OkHttpClientUtil's client and the
        // configured SERVICE_URL. The service methods return Call<ResponseBody>, so the callbacks
        // read bodies as raw strings and parse them with fastjson themselves.
        httpService = new Retrofit .Builder()
                .client(OkHttpClientUtil.getInstance())
                .baseUrl(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(HttpJsService.class);
    }

    /**
     * Only changes the empty-token guard for later calls to getJsData and getJsDataV2.
     */
    public void setNeedToken(boolean needToken) {
        this.isNeedToken = needToken;
    }

    /**
     * Reused query-string buffer. Each GET path empties it before appending, and its text is
     * copied into the url string before the method returns.
     */
    private StringBuilder stringBuilder;

    /**
     * Headers of the most recent request, as a raw Map handed to the service. setResponseErrorData
     * checks it for protocol-version and the five-argument sendLog checks it for sid; both run
     * inside callbacks, so they read the value current at response time.
     */
    private Map requestHeaders;

    /**
     * Handles the older request shape: args.parameters as a Gson JsonObject, plus args.url,
     * args.method, args.dataType and an optional config string. A method other than GET or POST,
     * or a POST dataType other than FormData or JSON, returns without any callback to JS.
     */
    public void getJsData(FromJsBean fromJsBean) {

        JsonObject params = fromJsBean.getArgs().getParameters();
        String url = fromJsBean.getArgs().getUrl();
        // The Gson object is round-tripped through its string form into fastjson so its entries
        // can be walked as a plain Map.
        JSONObject jsonObject = JSON.parseObject(params.toString());
        Map map = JSONObject.toJavaObject(jsonObject, Map.class);
        if (stringBuilder == null) {
            stringBuilder = new StringBuilder();
        } else {
            stringBuilder.delete(0, stringBuilder.length());
        }
        // Each kept entry becomes key=encodedValue followed by &, leaving a trailing &. For
        // {"a":"1 2","manageProductId":"9"} the buffer holds "a=1%202&". Keys containing
        // manageProductId are left out of the query only; the JSON body still carries them.
        for (Object e : map.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            String key = (String) entry.getKey();
            if (!key.contains(MANAGE_PRODUCT_ID)) {
                stringBuilder.append((String) entry.getKey()).append(EQUALS_SIGN).append(Uri.encode(String.valueOf(entry.getValue()))).append(AMPERSAND);
            }
        }
        String callback = fromJsBean.getSn();
        // Raw JSON text of the parameters, reused as the JSON POST body, in error envelopes (for
        // sid) and in log entries.
        final String reqParam=params.toString();
        // Built up front from the same text, but only a JSON POST sends it.
        RequestBody body = RequestBody.create(MediaType.parse(""),params.toString() );
        final String method = fromJsBean.getArgs().getMethod();
        String config = fromJsBean.getArgs().getConfig();
        // config is a JSON string and only its headers object is used. Without config, or without
        // headers inside it, the request goes out with an empty header map.
        if (!TextUtils.isEmpty(config)) {
            //拿到config字段
            JSONObject configJsonObject = JSONObject.parseObject(config);
            //拿到headers值
            if (requestHeaders != null) {
                // Empties the previous request's map before the field is replaced with the new
                // one.
                requestHeaders.clear();
            }
            JSONObject headers = configJsonObject.getJSONObject(HEADERS);
            requestHeaders = headers == null ? new HashMap<>() : JSONObject.toJavaObject(headers, Map.class);
        } else {
            requestHeaders = new HashMap<>();
        }
        //每次请求接口时，保证token为最新的
        token = (String) SpUtils.get("token", "");

        Map<String, RequestBody> fileParams;
        final Call<ResponseBody> call;
        // GET appends the query string: "/list" becomes "/list?a=1%202&", while "/list?x=1"
        // becomes "/list?x=1&a=1%202&". POST sends either multipart text parts or the raw JSON
        // text.
        if (method.equals(GET)) {//GET
            if (!url.contains(QUESTION_MARK)) {
                url = url + QUESTION_MARK + stringBuilder;
            } else {
                url = url + AMPERSAND + stringBuilder;
            }
            call = httpService.jsGetGetData(url, token, requestHeaders);
        } else if (method.equals(POST)) {//POST
            // FormData re-reads the parameters as a string-valued map, and generateRequestBody
            // turns it into one multipart part per key.
            if (fromJsBean.getArgs().getDataType().equals(FORM_DATA)) {//FormData
                fileParams = generateRequestBody(JSONObject.parseObject(params.toString(), new TypeReference<Map<String, String>>() {
                }));
                call = httpService.jsMultipart(url, token, requestHeaders, fileParams);
            } else if (fromJsBean.getArgs().getDataType().equals(DATA_TYPE_JSON)) {//JSON
                call = httpService.jsGetData(url, token, requestHeaders, body);
            } else {
                return;
            }
        } else {
            return;
        }
        if (call == null) {
            return;
        }

        // The guard runs after the call is built but before it is enqueued, so the built call is
        // discarded unsent. The failure is logged at warn level with zero time and returned to JS
        // inside the error envelope.
        if (isNeedToken && TextUtils.isEmpty(token)) {
            final String failedData = DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_token_null_error);
            sendLog(url,reqParam, failedData, WARN, 0L);
            responseJSData.onResponseFailed(callback, setResponseErrorData(failedData, reqParam));
            return;
        }
        // Timing starts at enqueue. Each callback reports the elapsed milliseconds to both sendLog
        // and Utils.saveApiResponse.
        final long startTime = System.currentTimeMillis();
        final String finalUrl = url;
        // Callbacks capture callback, reqParam, finalUrl and startTime as final copies, but read
        // requestHeaders from the field when they run.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // A response body can be read only once, so the string is kept and reused
                        // for parsing, logging and the JS callback.
                        String success = response.body().string();
                        // Only the top-level errorCode field is checked, and with contains, so any
                        // code that embeds one of the five literals matches. A match is logged at
                        // warn level; then, if the app config asks for it, a toast is shown and
                        // login restarts. A body that is not JSON throws here and ends in the
                        // catch block.
                        String errorCode = JSON.parseObject(success).getString("errorCode");
                        if (errorCode != null && (errorCode.contains(SERGTW_1201100003)
                                || errorCode.contains(SERGTW_1201100006) || errorCode.contains("SERgtw1201100003")
                                || errorCode.contains(SERGTW_1201100010) || errorCode.contains("SERgtw1201100006"))) {
                            sendLog(finalUrl, reqParam, success, WARN, System.currentTimeMillis() - startTime);
                            if (DorsanixCloudApplication.getAppConfigDataBean().isTokenExpiredAutoRestartAppWhileJSProxyRequest) {//需要自动退出登录
                                ToastUtils.showLongText(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_access_token_error2));
                                Utils.reStartLogin();
                            }
                            responseJSData.onResponseSuccess(callback, success, false);
                        } else {
                            JSONObject jsonObject1 = JSONObject.parseObject(success);
                            // Any other body is forwarded as a success. It is logged first when it
                            // parses to null or its opFlag is false or missing, so {"data":1} gets
                            // logged.
                            if ((jsonObject1 == null ? true : !jsonObject1.getBooleanValue(OP_FLAG))) {
                                if (jsonObject1 == null) {
                                    sendLog(finalUrl,reqParam, "jsonObject1 is null ," +
                                            success, System.currentTimeMillis() - startTime);
                                } else {
                                    sendLog(finalUrl,reqParam, success, System.currentTimeMillis() - startTime);
                                }
                            }
                            responseJSData.onResponseSuccess(callback, success, false);
                        }
                        //保存性能埋点
                        Utils.saveApiResponse(finalUrl, 1,  System.currentTimeMillis() - startTime);
                    } else {
                        //接口连接失败情况
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            // For "Bad Gateway" with 502 the text contains "gateway", so
                            // setResponseErrorData swaps in the generic network message and
                            // sendLog files it at warn level. A 500 with body "{}" keeps its text
                            // and is logged as an error. With no error body, JS gets no callback;
                            // only the timing record is written.
                            String errorMsg = errorBody.string() + RESPONSE_CODE + response.code();
                            responseJSData.onResponseFailed(callback, setResponseErrorData(errorMsg, reqParam));
                            if (requestHeaders != null) {
                                sendLog(finalUrl,reqParam, errorMsg, System.currentTimeMillis() - startTime);
                            }
                        }
                        //保存性能埋点
                        Utils.saveApiResponse(finalUrl, 0,  System.currentTimeMillis() - startTime);
                    }
                } catch (Exception e) {
                    //保存性能埋点
                    Utils.saveApiResponse(finalUrl, 0,  System.currentTimeMillis() - startTime);

                    // For urls containing "json", an exception while handling the response ends
                    // here. The timing is recorded, but JS receives no callback and nothing is
                    // logged.
                    if (finalUrl.contains(JSON_URL_PART)) {
                        return;
                    }
                    // Reached by parse failures of a success body and by errors reading a body.
                    // The exception message is wrapped in the error envelope.
                    responseJSData.onResponseFailed(callback, setResponseErrorData(e.getMessage(),reqParam));
                    if (requestHeaders != null) {
                        sendLog(finalUrl, reqParam, e.getMessage(), System.currentTimeMillis() - startTime);
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    // A transport failure message can be null, which isWarningErrorMsg counts as a
                    // network problem. JS then receives the generic network message and code, and
                    // sendLog files a warn entry.
                    responseJSData.onResponseFailed(callback, setResponseErrorData(t.getMessage(), reqParam));
                    if (requestHeaders != null) {
                        sendLog(finalUrl, reqParam, t.getMessage(),  System.currentTimeMillis() - startTime);
                    }
                    //保存性能埋点
                    Utils.saveApiResponse(finalUrl, 0,  System.currentTimeMillis() - startTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理2.0 api 请求
     *
     * @param baseArgs
     */
    public void getJsDataV2(BaseArgsV2 baseArgs) {
        // Same as the two-argument form with websocket routing allowed.
        getJsDataV2(baseArgs, false);
    }

    /**
     * 处理2.0 api 请求
     *
     * @param baseArgs
     * @param isForceHttp 是否强制使用Http请求，不走websocket代理
     */
    public void getJsDataV2(BaseArgsV2 baseArgs, boolean isForceHttp) {
        // Reads url, method, parameters and dataType from args.data, and headers plus gateway.type
        // from args.config. When HTTP is used, the request is built as in getJsData, except that
        // every parameter key goes into the query string and the token-expiry literals are
        // searched in the whole body.
        JSONObject data = baseArgs.getArgs().getData();
        String url = data.getString(URL);
        String method = data.getString(METHOD);
        JSONObject parameters = data.getJSONObject(PARAMETERS);
        String version = baseArgs.getVersion();
        // An absent or unparseable version leaves 0, which never selects the websocket path. "3"
        // and "3.0" both parse to 3.0 and do select it.
        double versionDouble = 0;
        if (!TextUtils.isEmpty(version)) {
            try {
                versionDouble = Double.parseDouble(version);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        JSONObject configObj = baseArgs.getArgs().getConfig();
        String type = null;
        if (null != configObj) {
            JSONObject gatewayObj = configObj.getJSONObject("gateway");
            if (null != gatewayObj) {
                type = gatewayObj.getString("type");
            }
        }
        // The handoff posts a WebSocketProxyEvent carrying from and the unchanged BaseArgsV2 on
        // the default EventBus, then returns. This method then makes no HTTP call, records no
        // timing and sends no callback itself.
        if (!isForceHttp && isNeedRequestWebsocket(versionDouble, type) && WebsocketsProxyService.isWebSocketConnected()) {
            /* 请求websocket，并且websocket连接也正常，则走websocket转发*/
            EventBus.getDefault().post(new WebSocketProxyEvent(from, baseArgs));
            return;
        } else if (isNeedRequestWebsocket(versionDouble, type)) {
            // 记录websocket连接不正常可能的原因
            sendLog("JsDataModel.downgradeToHttpRequest", GsonUtils.getInstance().toJson(baseArgs), "JsDataModel.downgradeToHttpRequest isForceHttp:" + isForceHttp + "---->isWebSocketConnected:" + WebsocketsProxyService.isWebSocketConnected(), WARN, 0L);
        }
        final Call<ResponseBody> call;
        if (method.equals(GET)) {//GET
            // Parameters may be null, which gives an empty query, so "/list" becomes "/list?".
            Map maps = parameters == null ? new HashMap<>() : JSONObject.parseObject(parameters.toString(), new TypeReference<Map<String, Object>>() {
            });
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
            } else {
                stringBuilder.delete(0, stringBuilder.length());
            }
            for (Object e : maps.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                stringBuilder.append((String) entry.getKey()).append(EQUALS_SIGN).append(Uri.encode(String.valueOf(entry.getValue()))).append(AMPERSAND);
            }
        }
        String callback = baseArgs.getSn();
        final String reqParam = JSON.toJSONString(parameters);
        RequestBody body = RequestBody.create(MediaType.parse(""), reqParam);

        // Unlike getJsData, a config without headers keeps whatever map the previous request
        // stored, not cleared. Only a missing config resets the field to an empty map.
        JSONObject config = baseArgs.getArgs().getConfig();
        if (null != config) {
            JSONObject headers = config.getJSONObject(HEADERS);
            if (null != headers) {
                if (requestHeaders != null) {
                    requestHeaders.clear();
                }
                requestHeaders = JSONObject.parseObject(headers.toString(), new TypeReference<Map<String, Object>>() {
                });
            }
        } else {
            requestHeaders = new HashMap<>();
        }
        //每次请求接口时，保证token为最新的
        token = (String) SpUtils.get("token", "");

        Map<String, RequestBody> fileParams;
        if (method.equals(GET)) {//GET
            if (!url.contains(QUESTION_MARK)) {
                url = url + QUESTION_MARK + stringBuilder;
            } else {
                url = url + AMPERSAND + stringBuilder;
            }
            call = httpService.jsGetGetData(url, token, requestHeaders);
        } else if (method.equals(POST)) {//POST
            // FormData sends one multipart part per parameter and JSON sends the serialized
            // parameters text. Any other dataType returns without a callback.
            if (data.getString(DATA_TYPE).equals(FORM_DATA)) {//FormData
                Map<String, String> javaObject = JSONObject.parseObject(parameters.toString(), new TypeReference<Map<String, String>>() {
                });
                fileParams = generateRequestBody(javaObject);
                call = httpService.jsMultipart(url, token, requestHeaders, fileParams);
            } else if (data.getString(DATA_TYPE).equals(DATA_TYPE_JSON)) {//JSON
                call = httpService.jsGetData(url, token, requestHeaders, body);
            } else {
                return;
            }
        } else {
            return;
        }
        if (call == null) {
            return;
        }

        // Same empty-token guard as getJsData. It runs after the call is built, so that call is
        // discarded unsent.
        if (isNeedToken && TextUtils.isEmpty(token)) {
            final String failedData = DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_token_null_error);
            sendLog(url,reqParam, failedData, WARN, 0L);
            responseJSData.onResponseFailed(callback, setResponseErrorData(failedData, reqParam));
            return;
        }
        final long startTime = System.currentTimeMillis();
        final String finalUrl = url;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String success = response.body().string();
                        // Token-expiry literals are searched anywhere in the body text, so one
                        // appearing inside a message field also matches. Here JS gets the body
                        // before the toast and login restart, and no log entry is written.
                        if (!TextUtils.isEmpty(success)) {
                            if (success.contains(SERGTW_1201100003)
                                    || success.contains(SERGTW_1201100006)
                                    || success.contains(SERGTW_1201100010)) {
                                responseJSData.onResponseSuccess(callback, success, false);
                                if (DorsanixCloudApplication.getAppConfigDataBean().isTokenExpiredAutoRestartAppWhileJSProxyRequest) {//需要自动退出登录
                                    ToastUtils.showLongText(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_access_token_error2));
                                    Utils.reStartLogin();
                                }
                            } else {
                                // Bodies that do not start with { are logged without being parsed,
                                // so arrays or plain text reach JS as successes instead of hitting
                                // the catch block. JSON objects are logged only when opFlag is
                                // false or missing.
                                if (!success.trim().startsWith("{") || !JSONObject.parseObject(success).getBooleanValue(OP_FLAG)) {
                                    sendLog(finalUrl,reqParam, success, System.currentTimeMillis() - startTime);
                                }
                                responseJSData.onResponseSuccess(callback, success, false);
                            }
                        } else {
                            // Reached only for a null or empty body. If parsing yields null, the
                            // log text gets the "jsonObject1 is null" prefix, and JS still
                            // receives the empty text as a success.
                            JSONObject jsonObject1 = JSONObject.parseObject(success);
                            if ((jsonObject1 == null ? true : !jsonObject1.getBooleanValue(OP_FLAG))) {
                                if (jsonObject1 == null) {
                                    sendLog(finalUrl, reqParam, "jsonObject1 is null , " +
                                            success, System.currentTimeMillis() - startTime);
                                } else {
                                    sendLog(finalUrl, reqParam, success, System.currentTimeMillis() - startTime);
                                }
                            }
                            responseJSData.onResponseSuccess(callback, success, false);
                        }
                        // Recorded as a success whenever the status is 2xx, regardless of opFlag
                        // or token-expiry matches.
                        Utils.saveApiResponse(finalUrl, 1, System.currentTimeMillis() - startTime);
                    } else {
                        //接口连接失败情况
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            String errorMsg = errorBody.string() + RESPONSE_CODE + response.code();
                            responseJSData.onResponseFailed(callback, setResponseErrorData(errorMsg, reqParam));
                            if (requestHeaders != null) {
                                sendLog(finalUrl,reqParam, errorMsg, System.currentTimeMillis() - startTime);
                            }
                        }
                        Utils.saveApiResponse(finalUrl, 0, System.currentTimeMillis() - startTime);
                    }
                } catch (Exception e) {
                    Utils.saveApiResponse(finalUrl, 0, System.currentTimeMillis() - startTime);
                    // Same rule as getJsData: urls containing "json" record timing only and send
                    // JS nothing.
                    if (finalUrl.contains(JSON_URL_PART)) {
                        return;
                    }
                    responseJSData.onResponseFailed(callback, setResponseErrorData(e.getMessage(),reqParam));
                    if (requestHeaders != null) {
                        sendLog(finalUrl, reqParam, e.getMessage(), System.currentTimeMillis() - startTime);
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    responseJSData.onResponseFailed(callback, setResponseErrorData(t.getMessage(), reqParam));
                    if (requestHeaders != null) {
                        sendLog(finalUrl, reqParam, t.getMessage(),  System.currentTimeMillis() - startTime);
                    }
                    Utils.saveApiResponse(finalUrl, 0, System.currentTimeMillis() - startTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 是否需要请求websocket，开启websocket通道服务就走通道服务，否则走http服务
     *
     * @param version 接口版本
     * @param type    websocket或者http
     * @return true：请求websocket；false请求http
     */
    private static boolean isNeedRequestWebsocket(double version, String type) {
        // Uses an exact double comparison, so only a version that parses to 3.0 qualifies; "3.1"
        // or "2.0" go to HTTP. The gateway type must also equal "websocket" exactly.
        return version == 3.0 && !TextUtils.isEmpty(type) && "websocket".equals(type);
    }

    /**
     * Wraps each value as a multipart/form-data text part keyed by its parameter name. A null
     * value becomes an empty part rather than being dropped, and an empty map gives no parts.
     */
    private static Map<String, RequestBody> generateRequestBody(Map<String, String> fileParams) {
        final Map<String, RequestBody> result = new HashMap<>();
        for (Map.Entry<String, String> entry : fileParams.entrySet()) {
            final String key = entry.getKey();
            final String value = entry.getValue();
            result.put(key, RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    value == null ? "" : Objects.requireNonNull(value)));
        }
        return result;
    }


    public void release() {
    }



    /**
     * Sends only dataOwnerOrgId and manageProductId, serialized with Jackson, to the bean's url.
     * It uses the token held in the field rather than re-reading preferences, and sends no extra
     * headers. Any method other than GET posts the JSON body. Success is flagged true in
     * onResponseSuccess, and nothing here is logged or timed.
     */
    public void refreshToken(FromJsBeanRefreshToken beanRefreshToken) {
        String dataOwnerOrgId = beanRefreshToken.getArgs().getParameters().getDataOwnerOrgId();
        String manageProductId = beanRefreshToken.getArgs().getParameters().getManageProductId();
        Map map = new HashMap();
        map.put("dataOwnerOrgId", dataOwnerOrgId);
        map.put("manageProductId", manageProductId);
        // With Jackson's default settings, a missing id is written as JSON null rather than left
        // out.
        String json = toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse(""), json);

        final String url = beanRefreshToken.getArgs().getUrl();
        String method = beanRefreshToken.getArgs().getMethod();
        final String callback = beanRefreshToken.getSn();
        HashMap<String, String> headerMap = new HashMap<>();
        // The return happens before any call is built, so JS receives no callback at all when the
        // token is empty.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        final Call<ResponseBody> call;
        if (method.equals(GET)) {//GET
            call = httpService.jsGetGetData(url, token, headerMap);
        } else {
            call = httpService.jsGetData(url, token, headerMap, body);
        }
        if (call == null) {
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String string = response.body().string();
                        // The raw body goes to JS without opFlag or token-expiry checks.
                        responseJSData.onResponseSuccess(callback, string, true);
                    } else {
                        ResponseBody errorBody = response.errorBody();
                        // HTTP errors pass the error body through as written, without the envelope
                        // used by the other methods.
                        responseJSData.onResponseFailed(callback, errorBody.string());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // With empty params, a V2 envelope carries no sid.
                    responseJSData.onResponseFailed(callback, setResponseErrorData(e.getMessage(), ""));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                try {
                    Log.d("onFailure=", call.toString() + "");
                    responseJSData.onResponseFailed(callback, setResponseErrorData(e.getMessage(), ""));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    /**
     * Serializes with a fresh Jackson ObjectMapper and returns null when serialization fails.
     */
    private String toJson(Object o) {
        ObjectMapper mapper = new ObjectMapper();
        String jsonStr = null;
        try {
            jsonStr = mapper.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Builds the JSON error string handed to JS. The V2 shape (errorCode, errorMsg, opFlag false,
     * sid, empty serviceResult) is used when the current headers contain protocol-version.
     * Otherwise the older shape is used, with error instead of errorMsg and no sid. Messages that
     * isWarningErrorMsg classes as network problems are replaced by the localized generic message
     * and given a code; other messages carry no errorCode.
     */
    private String setResponseErrorData(String errorMsg, String params) {
        String result;
        if (requestHeaders != null && requestHeaders.containsKey("protocol-version")) {
            ApiResultV2 apiResultV2 = new ApiResultV2();
            if (isWarningErrorMsg(errorMsg)) {
                errorMsg = DorsanixCloudApplication.getApplicationsContext().getString(R.string.net_error2);
                // With APP_TYPE_FOR_ERROR_CODE empty the code is "ANDyfc0001000001"; with it set
                // to a value, that value replaces yfc in the middle.
                apiResultV2.setErrorCode(AND + (!TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE : YFC) + NET_ERROR_NUMBER);
            }
            apiResultV2.setErrorMsg(errorMsg);
            apiResultV2.setOpFlag(false);

            // sid is copied only when params looks like a JSON object. {"sid":"s1"} gives sid s1,
            // while an empty string or an array is skipped.
            if (!TextUtils.isEmpty(params) && params.trim().startsWith("{") && params.trim().endsWith("}")) {
                JSONObject paramJson = JSON.parseObject(params);
                //有可能没有传参数，所以加个判断
                if (paramJson.containsKey(SID)) {
                    apiResultV2.setSid(paramJson.getString(SID));
                }
            }
            apiResultV2.setServiceResult(new HashMap<>());
            result = toJson(apiResultV2);
        } else {
            ApiResult apiResult = new ApiResult();
            if (isWarningErrorMsg(errorMsg)) {
                errorMsg = DorsanixCloudApplication.getApplicationsContext().getString(R.string.net_error2);
                apiResult.setErrorCode(AND + (!TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE : YFC) + NET_ERROR_NUMBER);
            }
            apiResult.setError(errorMsg);
            apiResult.setOpFlag(false);

            apiResult.setServiceResult(new HashMap<>());
            result = toJson(apiResult);
        }

        return result;
    }

    /**
     * 响应发生异常，记录响应失败日志
     *
     * @param excutorUrl
     * @param reqParam
     * @param resultContent
     * @param excuteTime
     */
    private void sendLog(String excutorUrl, String reqParam, String resultContent, long excuteTime) {
        // Error code 0 leaves the log level to the message text and the url alone.
        sendLog(0, excutorUrl, reqParam, resultContent, excuteTime);
    }

    /**
     * 响应发生异常，记录响应失败日志
     *
     * @param errorCode
     * @param excutorUrl
     * @param reqParam
     * @param resultContent
     * @param excuteTime
     */
    private void sendLog(int errorCode, String excutorUrl, String reqParam, String resultContent, long excuteTime) {
        // Because && binds tighter than ||, a 502 or 504 code always means error. Otherwise an
        // entry is an error only when its text is not a network-type message and the url does not
        // contain config.json. Empty text is always a warning. For example, "failed to connect" is
        // a warning, {"opFlag":false} from /api/x is an error, and the same text from /config.json
        // is a warning.
        if (!TextUtils.isEmpty(resultContent)) {
            if (errorCode == 502 || errorCode == 504 || !isWarningErrorMsg(resultContent) && !excutorUrl.contains("config.json")) {
                sendLog(excutorUrl, reqParam, resultContent, "error", excuteTime);
            } else {
                sendLog(excutorUrl, reqParam, resultContent, WARN, excuteTime);
            }
        } else {
            sendLog(excutorUrl, reqParam, resultContent, WARN, excuteTime);
        }
    }

    /**
     * 是否为warn级别的错误消息
     *
     * @param errorMsg
     * @return
     */
    private boolean isWarningErrorMsg(String errorMsg) {
        // Null or empty text counts as a network problem. Some fragments match case-sensitively
        // (reset, stream, Broken pipe, CertPathValidatorException) and others match the lowercased
        // text. Since "connect" is matched in lowercase, "Connection refused" and "disconnected"
        // both qualify, as does any body mentioning route, closed or gateway.
        if (TextUtils.isEmpty(errorMsg)) {
            return true;
        }
        return errorMsg.contains("Unable to resolve host") || errorMsg.toLowerCase().contains("connect")
                || errorMsg.contains("reset")
                || errorMsg.contains("socket") || errorMsg.contains("Socket")
                || errorMsg.contains("stream") || errorMsg.toLowerCase().contains("handshake")
                || errorMsg.contains("CertPathValidatorException")
                || errorMsg.contains("Broken pipe") || errorMsg.contains("Trust anchor for certification path not found")
                || errorMsg.toLowerCase().contains("route") || errorMsg.contains("not verified")
                || errorMsg.toLowerCase().contains("unexpected end of stream") || errorMsg.toLowerCase().contains("chain validation failed")
                || errorMsg.toLowerCase().contains("canceled") || errorMsg.toLowerCase().contains("closed")
                || errorMsg.toLowerCase().contains("end of input at character") || errorMsg.toLowerCase().contains("not received")
                || errorMsg.toLowerCase().contains("gateway");
    }

    /**
     * 按指定级别记录代理请求异常日志
     *
     * @param excutorUrl
     * @param reqParam
     * @param resultContent
     * @param errorLevel
     * @param excuteTime
     */
    private void sendLog(String excutorUrl, String reqParam, String resultContent, String errorLevel, long excuteTime) {
        //日志记录
        AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
        // Starts from the device information OkHttpUtil gathers, then fills in the request, result
        // and level. The result text is stored as both the message and the result. The errCode is
        // AND, then the app type or yfc, then a fixed number, for example "ANDyfc0002400001".
        appLog.setReqUrl(excutorUrl);
        appLog.setReqParam(reqParam);
        appLog.setErrMsg(resultContent);
        appLog.setReqResult(resultContent);
        appLog.setEventName("代理请求服务异常");
        appLog.setErrLevel(errorLevel);
        appLog.setErrCode(AND + (!TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE : YFC) + "0002400001");
        appLog.setRemark("service");
        appLog.setExecuteTime(excuteTime);
        //有可能没有传参数
        if (requestHeaders != null && requestHeaders.containsKey(SID)) {
            appLog.setSid(Objects.requireNonNull(requestHeaders.get(SID)).toString());
        } else {
            String sid = Utils.getParamSid(reqParam);
            if (!TextUtils.isEmpty(sid)) {
                appLog.setSid(sid);
            }
        }

        //判断是否需要将日志上传到服务层
        if (DorsanixCloudApplication.getAppConfigDataBean().isSendLog) {
            // Upload happens only when isSendLog is set; otherwise the entry built above is
            // discarded.
            OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);
        }
    }

    /**
     * 处理2.0 api 请求
     *
     * @param baseArgs
     */
    public void getJsDataV2ForPortalMainPage(BaseArgsV2 baseArgs) {
        // Builds requests the same way as the HTTP path of getJsDataV2, but without websocket
        // routing, without re-reading the token from preferences, without the empty-token guard
        // and without token-expiry detection. The field token is sent as it is, even when empty.
        JSONObject data = baseArgs.getArgs().getData();
        String url = data.getString(URL);
        String method = data.getString(METHOD);
        JSONObject parameters = data.getJSONObject(PARAMETERS);
        final Call<ResponseBody> call;
        if (method.equals(GET)) {//GET
            Map maps = parameters == null ? new HashMap<>() : JSONObject.parseObject(parameters.toString(), new TypeReference<Map<String, Object>>() {
            });
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
            } else {
                stringBuilder.delete(0, stringBuilder.length());
            }
            for (Object e : maps.entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                stringBuilder.append((String) entry.getKey()).append(EQUALS_SIGN).append(Uri.encode(String.valueOf(entry.getValue()))).append(AMPERSAND);
            }
        }
        String callback = baseArgs.getSn();
        final String reqParam = JSON.toJSONString(parameters);
        RequestBody body = RequestBody.create(MediaType.parse(""), reqParam);

        JSONObject config = baseArgs.getArgs().getConfig();
        if (null != config) {
            JSONObject headers = config.getJSONObject(HEADERS);
            if (null != headers) {
                if (requestHeaders != null) {
                    requestHeaders.clear();
                }
                requestHeaders = JSONObject.parseObject(headers.toString(), new TypeReference<Map<String, Object>>() {
                });
            }
        } else {
            requestHeaders = new HashMap<>();
        }

        Map<String, RequestBody> fileParams;
        if (method.equals(GET)) {//GET
            if (!url.contains(QUESTION_MARK)) {
                url = url + QUESTION_MARK + stringBuilder;
            } else {
                url = url + AMPERSAND + stringBuilder;
            }
            call = httpService.jsGetGetData(url, token, requestHeaders);
        } else if (method.equals(POST)) {//POST
            if (data.getString(DATA_TYPE).equals(FORM_DATA)) {//FormData
                Map<String, String> javaObject = JSONObject.parseObject(parameters.toString(), new TypeReference<Map<String, String>>() {
                });
                fileParams = generateRequestBody(javaObject);
                call = httpService.jsMultipart(url, token, requestHeaders, fileParams);
            } else if (data.getString(DATA_TYPE).equals(DATA_TYPE_JSON)) {//JSON
                call = httpService.jsGetData(url, token, requestHeaders, body);
            } else {
                return;
            }
        } else {
            return;
        }
        if (call == null) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        final String finalUrl = url;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String success = response.body().string();
                        // Every 2xx body is parsed as a JSON object. A body fastjson cannot parse
                        // ends in the catch block, where it becomes a failure for JS unless the
                        // url contains "json".
                        JSONObject jsonObject1 = JSONObject.parseObject(success);
                        if ((jsonObject1 == null ? true : !jsonObject1.getBooleanValue(OP_FLAG))) {
                            if (jsonObject1 == null) {
                                sendLog(finalUrl, reqParam, "jsonObject1 is null," +
                                        success, System.currentTimeMillis() - startTime);
                            } else {
                                sendLog(finalUrl, reqParam, success, System.currentTimeMillis() - startTime);
                            }
                        }
                        responseJSData.onResponseSuccess(callback, success, false);
                        Utils.saveApiResponse(finalUrl, 1, System.currentTimeMillis() - startTime);
                    } else {
                        //接口连接失败情况
                        ResponseBody errorBody = response.errorBody();
                        if (errorBody != null) {
                            String errorMsg = errorBody.string() + RESPONSE_CODE + response.code();
                            responseJSData.onResponseFailed(callback, setResponseErrorData(errorMsg, reqParam));
                            if (requestHeaders != null) {
                                sendLog(finalUrl, reqParam, errorMsg, System.currentTimeMillis() -  startTime);
                            }
                        }
                        Utils.saveApiResponse(finalUrl, 0, System.currentTimeMillis() - startTime);
                    }
                } catch (Exception e) {
                    Utils.saveApiResponse(finalUrl, 0, System.currentTimeMillis() - startTime);

                    // Same rule as the other two methods: urls containing "json" record timing
                    // only and send JS nothing.
                    if (finalUrl.contains(JSON_URL_PART)) {
                        return;
                    }
                    responseJSData.onResponseFailed(callback, setResponseErrorData(e.getMessage(), reqParam));
                    if (requestHeaders != null) {
                        sendLog(finalUrl, reqParam, e.getMessage(),  System.currentTimeMillis() - startTime);
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    responseJSData.onResponseFailed(callback, setResponseErrorData(t.getMessage(), reqParam));
                    if (requestHeaders != null) {
                        sendLog(finalUrl, reqParam, t.getMessage(),  System.currentTimeMillis() - startTime);
                    }
                    //保存性能埋点
                    Utils.saveApiResponse(finalUrl, 0,  System.currentTimeMillis() - startTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
