/*
 * Password-reset model. Each JSON string becomes the request body for its own endpoint. The SMS
 * result goes to the send-code view and the reset result to the response view. Both views use
 * callback names shared with registration, such as onRegistSendSuccess and onRegistloginSuccess.
 */
package com.dorsanix.union.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.interfacee.contract.LoginContract;

/**
 * 忘记密码
 */
public class ResetPwdModel extends BaseModel {
    private final LoginContract.ResetPwdSendSmsCodeView sendSmsCodeView;
    private final LoginContract.ResetPwdResponseView responseView;

    public ResetPwdModel(LoginContract.ResetPwdSendSmsCodeView sendSmsCodeView, LoginContract.ResetPwdResponseView responseView) {
        this.sendSmsCodeView = sendSmsCodeView;
        this.responseView = responseView;
    }

    public void sendSmsRegistForget(String json) {
        request(HTTP_SERVICE.sendResetPwdSms(body(json)), bean -> sendSmsCodeView.onRegistSendSuccess(bean),
                msg -> sendSmsCodeView.onRegistSendFaile(msg));
    }

    public void loginRegistForget(String json) {
        request(HTTP_SERVICE.resetPwd(body(json)), bean -> responseView.onRegistloginSuccess(bean),
                msg -> responseView.onRegistloginFaile(msg));
    }
}
