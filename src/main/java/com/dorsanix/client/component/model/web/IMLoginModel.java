/*
 * Sends the IM login request and the device report through BaseModel.request and hands each answer
 * to its view. The device report body is built from the system settings, build constants, package
 * info and app config.
 */
package com.dorsanix.client.component.model.web;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.interfacee.contract.ImLoginContract;

import java.util.HashMap;
import java.util.Map;

/**
 * IM登录信息(userId, userSig) and the device report.
 */
public class IMLoginModel extends BaseModel {
    private final ImLoginContract.ImLoginView imLoginView;
    private final ImLoginContract.SaveClientDevicesView saveClientDevicesView;

    public IMLoginModel(ImLoginContract.ImLoginView imLoginView, ImLoginContract.SaveClientDevicesView saveClientDevicesView) {
        this.imLoginView = imLoginView;
        this.saveClientDevicesView = saveClientDevicesView;
    }

    public void imLogin(String token) {
        // The IM login takes no parameters, so only the token identifies the user.
        request(HTTP_SERVICE.imLogin(token, body("{}")), bean -> imLoginView.onImLoginSuccess(bean),
                msg -> imLoginView.onImLoginFatal(msg));
    }

    /**
     * 上报设备信息
     */
    public void saveClientDevices(Context context, String token) {
        // The map holds Object values because appVersionCode is an int that is boxed as an
        // Integer.
        Map<String, Object> map = new HashMap<>();
        map.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        map.put("deviceModel", Build.MODEL);
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("sysVersion", Build.VERSION.RELEASE);
        // If the package lookup fails, both version keys are left out and the report is still
        // sent.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            map.put("appVersion", info.versionName);
            map.put("appVersionCode", info.versionCode);
        } catch (Exception e) {
            Log.e("IMLoginModel", "saveClientDevices:" + e.getMessage());
        }
        // productId comes from the app config, like the product() map in HtmlZipModel.
        map.put("productId", DorsanixCloudApplication.getAppConfigDataBean().PRODUCT_ID);
        request(HTTP_SERVICE.saveDevice(token, jsonBody(map)), bean -> saveClientDevicesView.onSaveDevicesSuccess(bean),
                msg -> saveClientDevicesView.onSaveDevicesFaile(msg));
    }
}
