/*
 * Asks the GF component asynchronously to download the H5 bundle, with the callback on the main
 * thread. The main screen opens whatever the outcome, and a failure only adds a toast. The login
 * flag is passed on unchanged.
 */
package com.dorsanix.union.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.billy.cc.core.component.CC;
import com.dorsanix.client.component.utils.DeviceInfoUtils;
import com.dorsanix.telescreen.activity.TVMainActivity;
import com.dorsanix.union.BuildConfig;

/**
 * 登录后的入口：先下载 H5 资源包（GFComponent 的 action_download_h5_zip），成功或失败后都打开主界面（TV/ZVT设备为 TVMainActivity，否则 XiaokeMainActivity），并转交 "login"
 */
public class LoadingActivity extends AppCompatActivity {
    public static final String KEY_LOGIN = "login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CC.obtainBuilder(TVMainActivity.GF_COMPONENT)
                .setActionName("action_download_h5_zip")
                .build()
                .callAsyncCallbackOnMainThread((cc, result) -> {
                    if (!result.isSuccess()) {
                        // The error message is appended to the fixed prefix. The callback runs on
                        // the main thread, where Toast can be shown.
                        Toast.makeText(this, "下载失败" + result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                    openMain();
                });
    }

    private void openMain() {
        // The shown BuildConfig.isTV is false, so the choice rests on DeviceInfoUtils.isZVTDevice.
        Class<?> main = DeviceInfoUtils.isZVTDevice() || BuildConfig.isTV ? TVMainActivity.class : XiaokeMainActivity.class;
        Intent intent = new Intent(this, main);
        // Copies this activity's login extra, false when it is absent, onto the new intent.
        intent.putExtra(KEY_LOGIN, getIntent().getBooleanExtra(KEY_LOGIN, false));
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back on the main screen
        // does not return here.
        finish();
    }
}
