/*
 * Opens one socket per service instance, on the first start that finds the config present, the
 * proxy switched off and a base URL available. Later starts keep the existing subscriber. Each
 * message is parsed as JSON, and only those with "forward" equal to "down" are posted to EventBus.
 * onDestroy disposes the subscriber.
 */
package com.dorsanix.client.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.bean.event.AppWebSocketMessageEvent;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.websocketproxy.RxWebSocketProxy;
import com.dorsanix.client.component.websocketproxy.WebSocketProxySubscriber;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

/**
 * 应用消息websocket服务
 * Keeps a socket to the websocket server (WEB_SOCKET_PROXY_URL?accessToken=&lt;token&gt;&amp;clientId=&lt;AppId&gt;)
 * and posts each server push ("forward":"down") as an AppWebSocketMessageEvent. When the proxy
 * service is switched on (isOpenWebsocketProxy) its socket already carries those pushes, so this
 * service then stays idle.
 */
public class WebsocketsService extends Service {
    private static final String TAG = "WebsocketsService";
    /**
     * Passed as the timeout to RxWebSocketProxy.get, in seconds.
     */
    private static final int TIME_OUT_SECONDS = 50;
    /**
     * Non-null once a socket has been requested, which stops repeated starts from opening a second
     * one.
     */
    private WebSocketProxySubscriber subscriber;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
        String baseUrl = WebsocketsProxyService.getBaseUrl();
        // Stays idle when the config is missing, the proxy is on or no base URL is set.
        if (subscriber == null && config != null && !config.isOpenWebsocketProxy && !TextUtils.isEmpty(baseUrl)) {
            // The token and AppId are read once here, so later changes apply only to a socket
            // opened by a new service instance.
            String url = baseUrl + "?accessToken=" + SpUtils.get("token", "") + "&clientId=" + SpUtils.get("AppId", "");
            subscriber = new WebSocketProxySubscriber() {
                @Override
                public void onMessage(String text) {
                    try {
                        // Text that is not a JSON object throws and is logged, and messages with
                        // any other forward value are dropped.
                        if ("down".equals(JSON.parseObject(text).getString("forward"))) {
                            EventBus.getDefault().post(new AppWebSocketMessageEvent(text));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onMessage error:" + e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, "onError:" + e.getMessage());
                }
            };
            RxWebSocketProxy.get(url, TIME_OUT_SECONDS, TimeUnit.SECONDS).subscribe(subscriber);
        }
        // The default Service result is kept, so the system may restart the service after killing
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscriber is null when no socket was ever opened, so there is nothing to dispose.
        if (subscriber != null) {
            subscriber.dispose();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
