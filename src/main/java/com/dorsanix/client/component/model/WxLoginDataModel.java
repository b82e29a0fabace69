/*
 * Runs the three WeChat phone-binding requests through BaseModel.request, each with caller-built
 * JSON and no token. Each answer goes to the view interface given for that step at construction.
 * sendSmsData also splits success into two view methods by the result code.
 */
package com.dorsanix.client.component.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.bean.WxBandSendSmsBean;
import com.dorsanix.client.component.interfacee.contract.WxLoginDataContract;

/**
 * 微信绑定手机: send code, bind-login, confirm bind.
 */
public class WxLoginDataModel extends BaseModel {
    private final WxLoginDataContract.ConfimDataView confimDataView;
    private final WxLoginDataContract.LoginDataView loginDataView;
    private final WxLoginDataContract.SendSmsDataView sendSmsDataView;

    public WxLoginDataModel(WxLoginDataContract.ConfimDataView confimDataView, WxLoginDataContract.LoginDataView loginDataView,
                            WxLoginDataContract.SendSmsDataView sendSmsDataView) {
        this.confimDataView = confimDataView;
        this.loginDataView = loginDataView;
        this.sendSmsDataView = sendSmsDataView;
    }

    /**
     * 发送验证码; an unregistered phone goes to onSendSuccessOther.
     */
    public void sendSmsData(String json) {
        request(HTTP_SERVICE.sendWxBindSms(body(json)), bean -> {
            // The constant comes first in equals, so a null code is safe. When there is no
            // serviceResult, or the code is any other value, the answer goes to onSendSuccess.
            if (bean.getServiceResult() != null && WxBandSendSmsBean.CODE_NOT_REGISTERED.equals(bean.getServiceResult().getCode())) {
                sendSmsDataView.onSendSuccessOther(bean);
            } else {
                sendSmsDataView.onSendSuccess(bean);
            }
        }, msg -> sendSmsDataView.onSendFailed(msg));
    }

    public void loginToken(String json) {
        // The bind-login answer goes straight to the login view, with no check of its contents.
        request(HTTP_SERVICE.wxBindLogin(body(json)), bean -> loginDataView.onLoginResponseSuccess(bean),
                msg -> loginDataView.onLogResponseFailed(msg));
    }

    public void confirmPhone(String json) {
        // The confirm answer also goes straight to its view.
        request(HTTP_SERVICE.wxBindConfirm(body(json)), bean -> confimDataView.onConfimSuccess(bean),
                msg -> confimDataView.onConfimFailed(msg));
    }
}
