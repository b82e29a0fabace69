/*
 * Base for API models. Each instance gets the Retrofit service declared in HttpService from the
 * shared Http instance. Subclasses build JSON bodies with body or jsonBody, send them, and route
 * answers through request, subscribe or observe. request sits on subscribe, which applies
 * CommonTransformerT and then calls observe; observe subscribes with a CommonSubscriber and turns
 * errors into message strings. Answers whose bean type is not declared here are fetched as
 * ResponseBody and parsed with as.
 */
package com.dorsanix.client.component.base;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.BaseResultBean;
import com.dorsanix.client.component.bean.ChangeDoctorOrganizeBean;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.LoginCodebean;
import com.dorsanix.client.component.bean.LoginPwdbean;
import com.dorsanix.client.component.bean.LoginSmsBean;
import com.dorsanix.client.component.bean.QueryAppMessageTypeSettingAndChannelBean;
import com.dorsanix.client.component.bean.QueryQrcodeLoginUrlBean;
import com.dorsanix.client.component.bean.QueryThirdModulePurviewBean;
import com.dorsanix.client.component.bean.RegisterSmsBean;
import com.dorsanix.client.component.bean.SaveClientDevicesBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.WxBandConfirmPhoneBean;
import com.dorsanix.client.component.bean.WxBandPhoneBean;
import com.dorsanix.client.component.bean.WxBandSendSmsBean;
import com.dorsanix.client.component.bean.WxLoginBean;
import com.dorsanix.client.component.bean.YfcUserBean;
import com.dorsanix.client.component.bean.sildimenubean.CreateOrgBen;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;
import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;
import com.dorsanix.client.component.exception.ApiException;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.subscriber.CommonSubscriber;
import com.dorsanix.client.component.transformer.CommonTransformerT;

import com.google.gson.Gson;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * 所有接口模型的基类: the Retrofit service on SERVICE_URL and the common answer handling.
 */
public class BaseModel {
    /**
     * One Gson shared by all models for jsonBody and as; a Gson instance keeps no per-call state.
     */
    private static final Gson GSON = new Gson();
    /**
     * Looked up once per model instance; the subclass's HTTP calls all go through it.
     */
    protected final HttpService HTTP_SERVICE;

    public BaseModel() {
        HTTP_SERVICE = Http.getInstance().getApiService(HttpService.class);
    }

    /** 接口定义; [token] is the login token header, left out when null. */
    public interface HttpService {
        /**
         * Paths are relative and are resolved against the base URL of the Retrofit instance that
         * Http built; each method returns an Observable that sends nothing until it is subscribed.
         */
        @POST("app/login/pwd")
        Observable<LoginPwdbean> loginPwd(@Body RequestBody body);

        @POST("app/login/code")
        Observable<LoginCodebean> loginCode(@Body RequestBody body);

        @POST("app/sms/login")
        Observable<SendSmsBean> sendLoginSms(@Body RequestBody body);

        @POST("app/login/guest")
        Observable<LoginPwdbean> guestLogin(@Body RequestBody body);

        @POST("app/login/third")
        Observable<WxLoginBean> thirdLogin(@Body RequestBody body);

        @POST("app/qrcode/loginUrl")
        Observable<QueryQrcodeLoginUrlBean> queryQrcodeLoginUrl(@Body RequestBody body);

        /** 一键登录; the caller parses the answer into its own JuangLoginBean */
        @POST("app/login/oneKey")
        Observable<ResponseBody> loginOneKey(@Body RequestBody body);

        @POST("app/register/sms")
        Observable<SendSmsBean> sendRegisterSms(@Body RequestBody body);

        @POST("app/register")
        Observable<RegisterSmsBean> register(@Body RequestBody body);

        @POST("app/pwd/sms")
        Observable<SendSmsBean> sendResetPwdSms(@Body RequestBody body);

        @POST("app/pwd/reset")
        Observable<LoginSmsBean> resetPwd(@Body RequestBody body);

        @POST("app/wx/bind/sms")
        Observable<WxBandSendSmsBean> sendWxBindSms(@Body RequestBody body);

        @POST("app/wx/bind/login")
        Observable<WxBandPhoneBean> wxBindLogin(@Body RequestBody body);

        @POST("app/wx/bind/confirm")
        Observable<WxBandConfirmPhoneBean> wxBindConfirm(@Body RequestBody body);

        /** 注销该用户所有token; answer {opFlag, msg} (LoseLoginToken) */
        @POST("app/token/revokeAll")
        Observable<ResponseBody> revokeAllTokens(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        /**
         * From here down, every call carries the login token header except
         * queryThirdModulePurview, which sends only its body.
         */
        @POST("app/organize/change")
        Observable<ChangeDoctorOrganizeBean> changeOrganize(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        @POST("app/org/create")
        Observable<CreateOrgBen> createOrg(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        @POST("app/token/refresh")
        Observable<RefreshOrgBen> refreshToken(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        @POST("app/organization")
        Observable<HumanOrganizationBean> organization(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        @POST("app/version/check")
        Observable<AppClientUpdateBean> checkVersion(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        @POST("app/package/report")
        Observable<UpdateInfoVBean> reportPackages(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        @POST("app/toolbar")
        Observable<ToolBarBean> toolbar(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        @POST("app/zip/list")
        Observable<AppZipBean> zipList(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        @POST("app/yfc/userInfo")
        Observable<YfcUserBean> yfcUserInfo(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        @POST("app/im/login")
        Observable<ImLoginBean> imLogin(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        @POST("app/device/save")
        Observable<SaveClientDevicesBean> saveDevice(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        /**
         * The answer is the shared BaseResultBean wrapper with a string map as payload, so it
         * works with request directly.
         */
        @POST("app/nls/token")
        Observable<BaseResultBean<Map<String, String>>> nlsToken(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);

        @POST("app/thirdModule/purview")
        Observable<QueryThirdModulePurviewBean> queryThirdModulePurview(@Body RequestBody body);

        @POST("app/message/setting")
        Observable<QueryAppMessageTypeSettingAndChannelBean> queryAppMessageTypeSettingAndChannel(@Header(Http.TOKEN_HEADER) String token, @Body RequestBody body);
    }

    /** 回调 */
    public interface Callback<T> {
        /**
         * Single-method callback, usable as a lambda for both success values and failure messages.
         */
        void call(T t);
    }

    /** JSON请求体 */
    protected static RequestBody body(String json) {
        // Wraps the JSON text with the Http.JSON media type without validating it, so an invalid
        // string is sent as is.
        return RequestBody.create(Http.JSON, json);
    }

    /** 对象转JSON请求体 */
    protected static RequestBody jsonBody(Object object) {
        // Serializes with the shared Gson, whose default leaves null fields out of the body.
        return body(GSON.toJson(object));
    }

    /**
     * 把原始返回解析成type, for answers whose bean type lives in an app package.
     */
    protected static <T> Observable<T> as(Observable<ResponseBody> observable, Class<T> type) {
        // Reads the whole body as a string, which also closes it, and then parses it into type. A
        // JSON syntax error or an I/O error inside map becomes an onError. An empty body makes
        // Gson return null, which RxJava 2 also turns into an error.
        return observable.map(body -> GSON.fromJson(body.string(), type));
    }

    /**
     * 发请求: opFlag true goes to onSuccess, anything else to onFailed with the answer's error text.
     */
    protected <T extends BaseResultBean<?>> void request(Observable<T> observable, Callback<T> onSuccess, Callback<String> onFailed) {
        // A transport failure and an answer with opFlag false both end in onFailed, so the caller
        // cannot tell them apart by callback alone.
        subscribe(observable, bean -> {
            if (bean.isOpFlag()) {
                onSuccess.call(bean);
            } else {
                onFailed.call(bean.failMessage());
            }
        }, onFailed);
    }

    /**
     * 发请求: every answer goes to onNext on the main thread, errors to onFailed.
     */
    protected <T> void subscribe(Observable<T> observable, Callback<T> onNext, Callback<String> onFailed) {
        // The transformer is applied before observe subscribes; calls that must keep their own
        // schedulers use observe directly.
        observe(observable.compose(new CommonTransformerT<T>()), onNext, onFailed);
    }

    /**
     * 订阅 on whatever threads the observable already names.
     */
    protected <T> void observe(Observable<T> observable, Callback<T> onNext, Callback<String> onFailed) {
        // Each call gets a new CommonSubscriber, built with the application context rather than
        // any activity.
        observable.subscribe(new CommonSubscriber<T>(DorsanixCloudApplication.getApplicationsContext()) {
            @Override
            public void onNext(T t) {
                onNext.call(t);
            }

            @Override
            protected void onError(ApiException e) {
                // The base handling runs first, and then the caller receives the message, which
                // can be null if the ApiException carries none.
                super.onError(e);
                onFailed.call(e.getMessage());
            }
        });
    }
}
