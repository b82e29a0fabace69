package com.dorsanix.client.component.activity;

/**
 * H5页面发起的扫码，与 MyZxingActivity 相同（同样返回 result_type / result_string）
 */
public class HWQrcodeActivity extends MyZxingActivity {
}
