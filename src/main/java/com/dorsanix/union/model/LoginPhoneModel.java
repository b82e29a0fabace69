/*
 * Sends each login-related JSON string as a request body to its HTTP_SERVICE endpoint and routes
 * the outcome to one of four views fixed at construction. Password, code and guest login report to
 * the login view, sendSms to the SMS view, qyLogin to the third-party view, and the QR query to
 * its own view. Every call except qyLogin passes separate success and failure lambdas to request.
 * qyLogin uses subscribe and sorts the reply bean itself.
 */
package com.dorsanix.union.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.interfacee.contract.LoginContract;

/**
 * 登录: password, SMS code, guest, WeCom/WeChat code, QR-login page. Views a screen does not use may be null.
 */
public class LoginPhoneModel extends BaseModel {
    /** 第三方账号未绑定手机号 */
    public static final String BIND_PHONE_CODE = "9999";
    private final LoginContract.LoginResponseView loginResponseView;
    private final LoginContract.SendSmsCodeView sendSmsCodeView;
    private final LoginContract.QyWxLoginResponseView qyWxLoginResponseView;
    private final LoginContract.QueryQrcodeLoginUrlView queryQrcodeLoginUrlView;

    public LoginPhoneModel(LoginContract.LoginResponseView loginResponseView, LoginContract.SendSmsCodeView sendSmsCodeView,
                           LoginContract.QyWxLoginResponseView qyWxLoginResponseView,
                           LoginContract.QueryQrcodeLoginUrlView queryQrcodeLoginUrlView) {
        this.loginResponseView = loginResponseView;
        this.sendSmsCodeView = sendSmsCodeView;
        this.qyWxLoginResponseView = qyWxLoginResponseView;
        this.queryQrcodeLoginUrlView = queryQrcodeLoginUrlView;
    }

    public LoginPhoneModel(LoginContract.QyWxLoginResponseView qyWxLoginResponseView) {
        // Only qyLogin reports to the view this constructor sets; the other three views are null.
        this(null, null, qyWxLoginResponseView, null);
    }

    /**
     * 密码登录 or 验证码登录
     */
    public void login(String json, boolean isPwdLogin) {
        // Both paths share onloginFaile but succeed through different callbacks, so the view can
        // tell password login from code login.
        if (isPwdLogin) {
            request(HTTP_SERVICE.loginPwd(body(json)), bean -> loginResponseView.onloginSuccess(bean),
                    msg -> loginResponseView.onloginFaile(msg));
        } else {
            request(HTTP_SERVICE.loginCode(body(json)), bean -> loginResponseView.onloginCodeSuccess(bean),
                    msg -> loginResponseView.onloginFaile(msg));
        }
    }

    public void sendSms(String json) {
        request(HTTP_SERVICE.sendLoginSms(body(json)), bean -> sendSmsCodeView.onSendSuccess(bean),
                msg -> sendSmsCodeView.onSendFaile(msg));
    }

    /**
     * 游客登录
     */
    public void guestLogin(String json) {
        // Guest login reuses onloginSuccess, the same callback as password login.
        request(HTTP_SERVICE.guestLogin(body(json)), bean -> loginResponseView.onloginSuccess(bean),
                msg -> loginResponseView.onloginFaile(msg));
    }

    /**
     * 企业微信(loginType 33)/微信(34)授权码登录; an identity without a phone goes to onWXBand.
     */
    public void qyLogin(String json) {
        subscribe(HTTP_SERVICE.thirdLogin(body(json)), bean -> {
            // opFlag is checked first, so a successful reply wins even if it carries
            // BIND_PHONE_CODE. opFlag false with errorCode "9999" goes to onWXBand; any other code
            // goes to onQyWxloginFaile with failMessage().
            if (bean.isOpFlag()) {
                qyWxLoginResponseView.onQyWxloginSuccess(bean);
            } else if (BIND_PHONE_CODE.equals(bean.getErrorCode())) {
                qyWxLoginResponseView.onWXBand(bean);
            } else {
                qyWxLoginResponseView.onQyWxloginFaile(bean.failMessage());
            }
        }, msg -> qyWxLoginResponseView.onQyWxloginFaile(msg));
    }

    /**
     * 查询扫码登录页面地址
     */
    public void queryQrcodeLoginUrl(String json) {
        request(HTTP_SERVICE.queryQrcodeLoginUrl(body(json)), bean -> queryQrcodeLoginUrlView.onQueryQrcodeLoginUrlSuccess(bean),
                msg -> queryQrcodeLoginUrlView.onQueryQrcodeLoginUrlFailed(msg));
    }
}
