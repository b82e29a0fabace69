/*
 * Registration model. The registration SMS goes through request with separate success and failure
 * callbacks. Registration itself goes through subscribe, whose success lambda checks opFlag and
 * turns a false flag into a failure message.
 */
package com.dorsanix.union.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.interfacee.contract.LoginContract;

/**
 * 注册
 */
public class RegistModel extends BaseModel {
    private final LoginContract.RegistSendSmsCodeView sendSmsCodeView;
    private final LoginContract.RegistResponseView responseView;

    public RegistModel(LoginContract.RegistSendSmsCodeView sendSmsCodeView, LoginContract.RegistResponseView responseView) {
        this.sendSmsCodeView = sendSmsCodeView;
        this.responseView = responseView;
    }

    public void sendSmsRegist(String json) {
        request(HTTP_SERVICE.sendRegisterSms(body(json)), bean -> sendSmsCodeView.onRegistSendSuccess(bean),
                msg -> sendSmsCodeView.onRegistSendFaile(msg));
    }

    public void loginRegist(String json) {
        subscribe(HTTP_SERVICE.register(body(json)), bean -> {
            if (bean.isOpFlag()) {
                responseView.onRegistloginSuccess(bean);
            } else {
                // Prefers errorMsg and falls back to error. For example, errorMsg null with error
                // "x" reports "x", and both null reports null.
                responseView.onRegistloginFaile(bean.getErrorMsg() != null ? bean.getErrorMsg() : bean.getError());
            }
        }, msg -> responseView.onRegistloginFaile(msg));
    }
}
