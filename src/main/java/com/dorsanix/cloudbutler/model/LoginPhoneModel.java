/*
 * Cloudbutler's login model reuses the union LoginPhoneModel with only the login and SMS views.
 */
package com.dorsanix.cloudbutler.model;

import com.dorsanix.client.component.interfacee.contract.LoginContract;

/**
 * 登录 (cloudbutler): password / SMS code / guest.
 */
public class LoginPhoneModel extends com.dorsanix.union.model.LoginPhoneModel {

    public LoginPhoneModel(LoginContract.LoginResponseView loginResponseView, LoginContract.SendSmsCodeView sendSmsCodeView) {
        // Passes null for the third-party and QR-page views.
        super(loginResponseView, sendSmsCodeView, null, null);
    }
}
