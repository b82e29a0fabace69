/*
 * Declares the callbacks IMLoginModel uses for the IM login answer and the device report answer,
 * each with the parsed bean on success or a message on failure.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.SaveClientDevicesBean;

/**
 * IM登录信息与设备上报
 */
public interface ImLoginContract {

    interface ImLoginView {
        void onImLoginSuccess(ImLoginBean bean);

        void onImLoginFatal(String msg);
    }

    interface SaveClientDevicesView {
        void onSaveDevicesSuccess(SaveClientDevicesBean bean);

        void onSaveDevicesFaile(String msg);
    }
}
