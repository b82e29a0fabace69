/*
 * Binds the settings screen: back closes it, a switch mirrors a stored chat flag, the version
 * label shows the app version with a "V" prefix, and logout restarts the login flow.
 */
package com.dorsanix.client.component.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.base.BaseActivity;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.Utils;

/**
 * 设置（侧边栏 type "1"）：聊天开关（SpUtils "tencentImEnable"，主界面下次打开时生效）、版本号、退出登录
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(v -> finish());
        CompoundButton imSwitch = findViewById(R.id.setting_im_switch);
        // The flag defaults to true when it was never saved; the cast requires the stored value to
        // be a Boolean.
        imSwitch.setChecked((Boolean) SpUtils.get("tencentImEnable", true));
        // Each toggle is written at once; nothing else on this screen reads it back.
        imSwitch.setOnCheckedChangeListener((button, checked) -> SpUtils.put("tencentImEnable", checked));
        ((TextView) findViewById(R.id.setting_version)).setText("V" + HeaderUtils.getAppVersion());
        findViewById(R.id.setting_logout).setOnClickListener(v -> Utils.reStartLogin());
    }
}
