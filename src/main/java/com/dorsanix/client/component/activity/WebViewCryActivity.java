/*
 * Shows one web page in a WebView built in code and placed into main_layout. The page's title
 * fills the title bar, back steps through page history before leaving, and the WebView is
 * destroyed with the activity.
 */
package com.dorsanix.client.component.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.view.MyWebView;

/**
 * 显示 extra "url" 的网页（用户协议、隐私政策等），标题栏显示网页标题，返回键先回退网页
 */
public class WebViewCryActivity extends AppCompatActivity {
    private MyWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        findViewById(R.id.id_web_title_rl).setVisibility(View.VISIBLE);
        findViewById(R.id.id_web_title_back_iv).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.id_web_title_tv);
        // Created here rather than inflated, then added to fill main_layout.
        webView = new MyWebView(this);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        ((LinearLayout) findViewById(R.id.main_layout)).addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        String url = getIntent().getStringExtra("url");
        // A missing or empty url extra leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history; the activity closes only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
