/*
 * Declares the callbacks for the three WeChat phone-binding steps: sending the code, bind-login
 * and confirming the bind. The send step has two success paths, and WxLoginDataModel picks
 * onSendSuccessOther when the result code marks the phone as unregistered.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.WxBandConfirmPhoneBean;
import com.dorsanix.client.component.bean.WxBandPhoneBean;
import com.dorsanix.client.component.bean.WxBandSendSmsBean;

/**
 * 微信绑定手机
 */
public interface WxLoginDataContract {

    interface SendSmsDataView {
        void onSendSuccess(WxBandSendSmsBean bean);

        /** 手机号未注册 */
        void onSendSuccessOther(WxBandSendSmsBean bean);

        void onSendFailed(String msg);
    }

    interface LoginDataView {
        void onLoginResponseSuccess(WxBandPhoneBean bean);

        void onLogResponseFailed(String msg);
    }

    interface ConfimDataView {
        void onConfimSuccess(WxBandConfirmPhoneBean bean);

        void onConfimFailed(String msg);
    }
}
