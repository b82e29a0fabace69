package com.dorsanix.union.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsanix.client.component.utils.DeviceInfoUtils;
import com.dorsanix.telescreen.activity.TVMainActivity;
import com.dorsanix.union.BuildConfig;

/**
 * 登录后的入口：打开主界面（TV/ZVT设备为 TVMainActivity，否则 XiaokeMainActivity），并转交 "login"
 */
public class LoadingActivity extends AppCompatActivity {
    public static final String KEY_LOGIN = "login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> main = DeviceInfoUtils.isZVTDevice() || BuildConfig.isTV ? TVMainActivity.class : XiaokeMainActivity.class;
        Intent intent = new Intent(this, main);
        intent.putExtra(KEY_LOGIN, getIntent().getBooleanExtra(KEY_LOGIN, false));
        startActivity(intent);
        finish();
    }
}
