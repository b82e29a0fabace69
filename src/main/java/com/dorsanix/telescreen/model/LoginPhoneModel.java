package com.dorsanix.telescreen.model;

import com.dorsanix.client.component.interfacee.contract.LoginContract;

/**
 * 登录 (telescreen): the union model with the QR-login page query in use.
 */
public class LoginPhoneModel extends com.dorsanix.union.model.LoginPhoneModel {

    /**
     * The fifth slot takes a view no caller supplies (always null).
     */
    public LoginPhoneModel(LoginContract.LoginResponseView loginResponseView, LoginContract.SendSmsCodeView sendSmsCodeView,
                           LoginContract.QyWxLoginResponseView qyWxLoginResponseView,
                           LoginContract.QueryQrcodeLoginUrlView queryQrcodeLoginUrlView, Object unusedView) {
        super(loginResponseView, sendSmsCodeView, qyWxLoginResponseView, queryQrcodeLoginUrlView);
    }
}
