/*
 * Sets every instance up in its constructor, so views built in code and views inflated from a
 * layout behave the same.
 */
package com.dorsanix.client.component.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 加载H5的WebView：打开JS、DOM存储、定位和本地页面服务（http）所需的设置，页面内链接留在本WebView中打开
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        // Delegates to the two-argument constructor, so both paths apply the same settings.
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        // A wide viewport with overview mode lays the page out at its viewport width, then zooms
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        setWebViewClient(new WebViewClient());
    }
}
