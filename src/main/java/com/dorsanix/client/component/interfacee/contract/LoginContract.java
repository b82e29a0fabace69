/*
 * Groups the callbacks for the password, code, WeChat and QR-code logins, registration and
 * password reset, each with a bean on success and a message on failure. Several interfaces share
 * method names, so one class implementing them must serve them with the same methods.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.LoginCodebean;
import com.dorsanix.client.component.bean.LoginPwdbean;
import com.dorsanix.client.component.bean.LoginSmsBean;
import com.dorsanix.client.component.bean.QueryQrcodeLoginUrlBean;
import com.dorsanix.client.component.bean.RegisterSmsBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.bean.WxLoginBean;

/**
 * 登录、注册、重置密码
 */
public interface LoginContract {

    interface LoginResponseView {
        void onloginSuccess(LoginPwdbean bean);

        void onloginCodeSuccess(LoginCodebean bean);

        void onloginFaile(String msg);
    }

    interface SendSmsCodeView {
        void onSendSuccess(SendSmsBean bean);

        void onSendFaile(String msg);
    }

    /**
     * Besides success and failure, this view has a third outcome, onWXBand, for an account that
     * still needs a phone number.
     */
    interface QyWxLoginResponseView {
        void onQyWxloginSuccess(WxLoginBean bean);

        void onQyWxloginFaile(String msg);

        /** 需要先绑定手机号 */
        void onWXBand(WxLoginBean bean);
    }

    interface QueryQrcodeLoginUrlView {
        void onQueryQrcodeLoginUrlSuccess(QueryQrcodeLoginUrlBean bean);

        void onQueryQrcodeLoginUrlFailed(String msg);
    }

    interface RegistSendSmsCodeView {
        void onRegistSendSuccess(SendSmsBean bean);

        void onRegistSendFaile(String msg);
    }

    interface RegistResponseView {
        void onRegistloginSuccess(RegisterSmsBean bean);

        void onRegistloginFaile(String msg);
    }

    /**
     * The methods have the same signatures as RegistSendSmsCodeView, so a class implementing both
     * has one onRegistSendSuccess and one onRegistSendFaile for the two flows.
     */
    interface ResetPwdSendSmsCodeView {
        void onRegistSendSuccess(SendSmsBean bean);

        void onRegistSendFaile(String msg);
    }

    /**
     * Success here takes LoginSmsBean, so it overloads rather than merges with
     * RegistResponseView's success, but the failure method is shared.
     */
    interface ResetPwdResponseView {
        void onRegistloginSuccess(LoginSmsBean bean);

        void onRegistloginFaile(String msg);
    }
}
