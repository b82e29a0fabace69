/*
 * Keeps a WebSocket open to a configured proxy URL, relays request events posted on EventBus over
 * it, and matches each reply to its sender by sid. onStartCommand opens the socket through
 * RxWebSocketProxy and starts a one-second timer that expires pending requests. onWebsocketEvent
 * records each outgoing request in requestRecordMap under its sid, and onMessage looks that sid up
 * and posts a WebSocketProxyResultEvent back to the original sender. When no socket is open or
 * sending throws, the request is posted back as a result event with no reply. A socket close, or
 * 60 seconds without a reply, answers each unanswered record with a built error JSON.
 */
package com.dorsanix.client.component.websocketproxy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.BaseArgsV2ConfigBean;
import com.dorsanix.client.component.bean.BaseArgsV2DataBean;
import com.dorsanix.client.component.bean.WebSocketProxyRequest;
import com.dorsanix.client.component.bean.WebsocketProxyRecordBean;
import com.dorsanix.client.component.bean.event.AppUpdateEvent;
import com.dorsanix.client.component.bean.event.AppWebSocketMessageEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.v2.ApiResultV2;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.utils.AppUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.WebSocket;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 该类接受websocket通讯
 * */
public class WebsocketsProxyService extends Service {
    /**
     * Preference key for the client id. It is read into appId for logs and sent as clientId in the
     * socket URL.
     */
    public static final String APP_ID = "AppId";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_SID = "sid";
    public static final String TAG = "WebsocketsProxyService";
    /**
     * Passed to AppUtils.isServiceRunning in startWebsocketProxyService, so it has to stay equal
     * to this class's full name.
     */
    public static final String WEB_SOCKET_PROXY_SERVICE_PACKAGE_NAME = "com.dorsanix.client.component.websocketproxy.WebsocketsProxyService";
    /**
     * 1000 is the WebSocket normal-closure status, sent by onDestroy.
     */
    public static final int CLOSE_CODE = 1000;
    /**
     * Timeout in seconds handed to RxWebSocketProxy.get when the connection is opened.
     */
    private static final int WEB_SOCKET_TIME_OUT = 50;
    /**
     * Set by onOpen and replaced on each later open. It stays null until the first open, and
     * sendMessage refuses to send while it is null.
     */
    private WebSocket webSocket;
    /**
     * 60,000 ms. A record whose age reaches this on a one-second tick is expired, so expiry lands
     * between 60 and about 61 seconds after the request.
     */
    private final long TIME_OUT_PERIOD=60*1000;
    /**
     * Set true on open and on any message, and false on reconnect, close, error and destroy.
     * sendMessage reads it to choose between the socket and the fallback.
     */
    public static boolean IS_WEB_SOCKET_CONNECTED = false;
    /**
     * Set false in onCreate and true in onDestroy, so other classes can tell whether an instance
     * is alive.
     */
    public static boolean IS_SERVICE_DESTROYED = false;
    private Disposable subscribeCheckAppUpdate;
    private Disposable subscribeTimeOutRequest;

    public static synchronized void setIsWebSocketConnected(boolean isWebSocketConnected) {
        IS_WEB_SOCKET_CONNECTED = isWebSocketConnected;
    }

    public static synchronized void setIsServiceDestroyed(boolean isServiceDestroyed) {
        IS_SERVICE_DESTROYED = isServiceDestroyed;
    }

    public WebsocketsProxyService() {
        super();
    }

    /**
     * Reread from preferences on each start. It is only used as a label in logs.
     */
    private String appId;

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is static and outlives a destroyed instance in the same process, so a new
        // instance resets it.
        setIsServiceDestroyed(false);
        // 注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws if the same subscriber is registered twice, hence the guard.
            EventBus.getDefault().register(this);
        }

        // The global proxy config must be set before onStartCommand calls RxWebSocketProxy.get. A
        // dropped connection is retried every 2 seconds.
        RxWebSocketProxy.setConfig(new WebsocketProxyConfig.Builder()
                .setShowLog(false)
                .setReconnectInterval(2, TimeUnit.SECONDS)
                .build()
        );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        appId = (String) SpUtils.get(APP_ID, "");
        // The URL is built before the base URL is checked, but it is only used when the base URL
        // is non-empty.
        String webSocketUrl = getWebSocketUrl();
        Log.d(TAG, "onStartCommand appid:" + appId);
        if (!TextUtils.isEmpty(getBaseUrl())) {
            // Each start subscribes the same shared webSocketSubscriber instance again.
            RxWebSocketProxy
                    .get(webSocketUrl,WEB_SOCKET_TIME_OUT, TimeUnit.SECONDS)
                    .subscribe(webSocketSubscriber);

            // The first tick comes one second after start. A further start replaces the timer; destroy ends it.
            if (subscribeTimeOutRequest != null)
                subscribeTimeOutRequest.dispose();
            // The tick runs on an io thread while the main and socket threads write the map. The
            // map is a ConcurrentHashMap, whose iterators do not throw on concurrent changes.
            subscribeTimeOutRequest = Observable
                    .interval(1, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(aLong -> disposeTimeOutRequest());
        }

        // 版本更新相关
        if (DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType){
            // Disposing the old timer keeps repeated starts from stacking hourly update events.
            // The first event comes one hour after the start.
            if (subscribeCheckAppUpdate != null)
                subscribeCheckAppUpdate.dispose();
            subscribeCheckAppUpdate = Observable
                .interval(1, TimeUnit.HOURS)
                .subscribeOn(Schedulers.io())
                .subscribe(next -> EventBus.getDefault().post(new AppUpdateEvent()));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called from onClose. Each unanswered record is removed and answered with a connection-closed
     * error. Records already answered (isDelete true) stay until the next timeout tick drops them.
     */
    private void disposeWebsocketClosed() {
        Iterator<Map.Entry<String, WebsocketProxyRecordBean>> iterator = requestRecordMap.entrySet().iterator();
        while (iterator.hasNext()) {
            WebsocketProxyRecordBean recordBean = iterator.next().getValue();
            if (recordBean != null && !recordBean.isDelete) {
                iterator.remove();
                notifyWebSocketClosed(recordBean);
            }
        }
    }

    /**
     * Each entry is dropped silently if it is null or already answered, expired with an error if
     * it is old enough, or kept. Example: requestTime 10,000 and now 70,000 give 60,000 ≥ 60,000,
     * so the record is removed and notified; at now 69,999 it is kept. A null requestTime is never
     * expired.
     */
    private void disposeTimeOutRequest() {
        if (requestRecordMap == null || requestRecordMap.size() == 0)
            return;
        // One timestamp is taken for the whole pass, so every record is measured against the same
        // instant.
        long timeMillis = System.currentTimeMillis();
        Iterator<Map.Entry<String, WebsocketProxyRecordBean>> iterator = requestRecordMap.entrySet().iterator();
        while (iterator.hasNext()) {
            WebsocketProxyRecordBean recordBean = iterator.next().getValue();
            if (recordBean == null || recordBean.isDelete) {
                iterator.remove();
            } else if (recordBean.requestTime != null && (timeMillis - recordBean.requestTime) >= TIME_OUT_PERIOD) {
                iterator.remove();
                notifyRequestTimeout(recordBean);
            }
        }
    }

    /**
     * 请求超时，通知请求发起方
     */
    private void notifyRequestTimeout(WebsocketProxyRecordBean requestRecordBean) {
        // The failure goes to the remote log first. The sender is then answered with an error JSON
        // whose sid field carries the record's sn.
        if (requestRecordBean != null) {
            sendLog(requestRecordBean, "WebSocket代理请求出错,接口请求超时。-websocketurl:" + getBaseUrl());
            sendEvent(requestRecordBean, setResponseErrorData("WebSocket代理请求出错,接口请求超时。", requestRecordBean.sn));
        }
    }

    /**
     * websocket连接关闭，通知请求发起方
     */
    private void notifyWebSocketClosed(WebsocketProxyRecordBean requestRecordBean) {
        if (requestRecordBean != null) {
            sendLog(requestRecordBean, "WebSocket代理请求出错,websocket链接关闭。,websocketurl:" + getBaseUrl());
            sendEvent(requestRecordBean, setResponseErrorData("WebSocket代理请求出错,websocket链接关闭。", requestRecordBean.sn));
        }
    }

    /**
     * 参数为websocket代理请求参数
     */
    private void sendLog(WebsocketProxyRecordBean requestRecordBean, String errMsg) {
        // The log's url and parameters come from the original request's data JSON, read under the
        // keys "url" and "parameters".
        JSONObject jsonObject = requestRecordBean.argsV2.getArgs().getData();
        String reqUrl = jsonObject.getString("url");
        sendLog(reqUrl, JSON.toJSONString(jsonObject.getJSONObject("parameters")), errMsg, "warn", requestRecordBean.sn);

    }

    /**
     * Returns the configured proxy URL, or null when the config is missing or the URL is empty.
     * Callers test the result with TextUtils.isEmpty, which treats null as empty.
     */
    public static String getBaseUrl() {
        String url = null;
        Log.w(TAG, "getBaseUrl:-url1-" + url);
        if (DorsanixCloudApplication.getAppConfigDataBean()!=null && !TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().WEB_SOCKET_PROXY_URL)) {
            url = DorsanixCloudApplication.getAppConfigDataBean().WEB_SOCKET_PROXY_URL;
            Log.w(TAG, "getBaseUrl:-url2-" + url);
        }
        Log.w(TAG, "getBaseUrl:-url3-" + url);
        return url;
    }

    private static String getWebSocketUrl() {
        Object token = SpUtils.get(KEY_TOKEN, "");
        Log.w(TAG, "getWebSocketUrl");
        String tokenString = null;
        if (token != null && token instanceof String) {
            tokenString = (String) token;
        }
        String baseUrl = getBaseUrl();
        // Example: base B, token T and client id A give "B?accessToken=T&clientId=A". A stored
        // token that is not a String leaves tokenString null, and string concatenation then writes
        // "null".
        String url = baseUrl + "?accessToken=" + tokenString + "&clientId=" + SpUtils.get(APP_ID, "");
        Http.sendLog("WebsocketsProxyService getWebSocketUrl()", baseUrl, "WebsocketsProxyService getWebSocketUrl()", "2323232333", "warn");
        return url;
    }

    /**
     * 目前没有合适的方法,获取心跳事件
     */
    @Deprecated
    private void replaceReaderCallBack() {
        if (webSocket == null)
            return;

        // Looks among the socket class's interfaces for one whose name contains "FrameCallback".
        // It then reads the private "reader" field and swaps the reader's "frameCallback" for a
        // dynamic proxy.
        Class<? extends WebSocket> okClientSocketClass = webSocket.getClass();
        Class[] okClientClassInterfaces = okClientSocketClass.getInterfaces();
        Class callback = null;
        // find the frame callback interface
        for (Class clazz : okClientClassInterfaces) {
            if (clazz.getName().contains("FrameCallback")) {
                callback = clazz;
                break;
            }
        }
        if (callback == null)
            return;

        try {
            // from OkWebSocket Client to get reader
            Field readerField = okClientSocketClass.getDeclaredField("reader");
            readerField.setAccessible(true);
            Object reader = readerField.get(webSocket);
            // get message callback
            Field frameCallbackField = reader.getClass().getDeclaredField("frameCallback");
            frameCallbackField.setAccessible(true);
            // proxy the callback
            frameCallbackField.set(reader, Proxy.newProxyInstance(reader.getClass().getClassLoader(), new Class[]{callback},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            switch (method.getName()) {
                                case "onReadMessage":
                                    Log.e(TAG, "onReadMessage~~");
                                    break;
                                case "onReadPing":
                                    Log.e(TAG, "onReadPing~~");
                                    break;
                                case "onReadPong":
                                    Log.e(TAG, "onReadPong~~");
                                    break;
                                case "onReadClose":
                                    Log.e(TAG, "onReadClose~~");
                                    break;
                            }
                            return null;
                        }
                    }));
        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * One subscriber serves the whole service life and is disposed in onDestroy. Its callbacks
     * keep the static connection flag current.
     */
    WebSocketProxySubscriber webSocketSubscriber = new WebSocketProxySubscriber() {

        @Override
        public void onOpen(WebSocket webSocket) {
            Log.d(TAG, TAG + " onOpen1:");
            // The socket is stored so sendMessage and onDestroy can use it. A reconnect calls
            // onOpen again and replaces it.
            WebsocketsProxyService.this.webSocket = webSocket;
            Http.sendLog(TAG + " onOpen1~~:", appId, "websocket onOpen1:", "111111", "warn");
            WebsocketsProxyService.setIsWebSocketConnected(true);
        }

        @Override
        public void onMessage(String text) {
            // Any incoming message is taken as proof that the connection is up.
            setIsWebSocketConnected(true);
            Log.d(TAG, TAG + " onMessage:" + text);
            Http.sendLog(TAG + " onMessage~~:", appId, "websocket onMessage:" + text, "11111111", "warn");
            if (!TextUtils.isEmpty(text)) {

                    try {
                        JSONObject jsonObject = JSONObject.parseObject(text);
                        String forward = jsonObject.getString("forward");
                        // Messages with forward "down" are server pushes. They are rebroadcast as
                        // a whole and never matched to a request. If parsing fails, the error is
                        // logged and the text, which has no sid to match, goes no further.
                        if (!TextUtils.isEmpty(forward) && "down".equals(forward)) {
                            EventBus.getDefault().post(new AppWebSocketMessageEvent(text));
                            return;
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, TAG + " onMessage 111: error:" + ex.getMessage());
                        sendLog(TAG + " onMessage 111", appId + "-->" + text, "websocket onMessage 111: error:" + ex.getMessage(), "warn", "11111111111111111");
                        return;
                    }

                // The same text is parsed a second time as a map to read its sid. Only messages
                // without forward "down" reach this point.
                Map<String, Object> jsonObject = JSON.parseObject(text);
                Object sid = jsonObject.get(KEY_SID);
                // The sid must be a String. A missing or non-text sid only produces a log.
                if (sid != null && sid instanceof String) {
                    // The lookup does not remove the entry. sendEvent marks it answered, and a
                    // later timeout tick removes it.
                    WebsocketProxyRecordBean requestRecordBean = requestRecordMap.get(sid);
                    if (requestRecordBean != null) {
                        sendEvent(requestRecordBean, text);
                    } else {
                        sendLog(TAG + " onMessage 333", appId, "websocket onMessage requestRecordBean is null:" + text, "warn", "333333333333333");
                    }
                } else {
                    sendLog(TAG + " onMessage 444", appId, "websocket onMessage sid is null:" + text, "warn", "444444444444444");
                }
            }
        }

        @Override
        public void onMessage(ByteString bytes) {
            // Binary frames are logged but never matched to a request.
            setIsWebSocketConnected(true);
            Log.d(TAG, "websocket onMessage():" + bytes.toString());
            sendLog(TAG + " onMessage 222", appId, "websocket onMessage 222:" + bytes.toString(), "warn", "2222222222222222");
        }

        @Override
        protected void onReconnect() {
            // Pending records are kept across a reconnect. A reply arriving within the 60 seconds
            // can still be matched.
            setIsWebSocketConnected(false);
            Log.d(TAG, "websocket onReconnect:");
            sendLog(TAG + " onReconnect 333", appId, "websocket onReconnect 333:", "warn", "3333333333333333");
        }

        @Override
        protected void onClose() {
            setIsWebSocketConnected(false);
            //通知已经链接的任务
            disposeWebsocketClosed();
            Log.d(TAG, "websocket onClose()");
            sendLog(TAG + " onClose 444", appId, "websocket onClose 4444:", "warn", "444444444444444444");
        }

        @Override
        public void onError(Throwable e) {
            // Records are left alone here; the timer or a later close answers them.
            Log.d(TAG, "websocket onError():" + e.getMessage());
            setIsWebSocketConnected(false);
            sendLog(TAG + " onError 555", appId, "websocket onError 555:" + e.getMessage(), "warn", "5555555555555555555555");
        }

    };

    /**
     * Key is the request sid, which sendMessage writes from the main thread. A new request with a
     * sid already present overwrites the earlier record, so only the latest sender gets the reply.
     */
    private Map<String, WebsocketProxyRecordBean> requestRecordMap = new ConcurrentHashMap<>();

    /**
     * 发送事件给对应的人
     *
     * @param requestRecordBean 请求记录
     * @param text              返回的json串
     */
    private void sendEvent(WebsocketProxyRecordBean requestRecordBean, String text) {
        if (requestRecordBean == null) {
            return;
        }
        // The record is marked answered before posting. The timeout sweep then drops it, and the
        // close sweep skips it.
        requestRecordBean.isDelete = true;
        if (!TextUtils.isEmpty(requestRecordBean.from))//如果这个值丢失,请求的发起者将一直等待返回的信息
        {
            // The event carries the sender tag, the raw reply text, sn, oriSn and version, so the
            // sender can match it to its request.
            EventBus.getDefault().post(new WebSocketProxyResultEvent(requestRecordBean.from, text, requestRecordBean.sn, requestRecordBean.oriSn, requestRecordBean.version));
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flags are updated first so other classes see the new state at once. Pending records are
        // not answered here.
        setIsServiceDestroyed(true);
        setIsWebSocketConnected(false);
        Http.sendLog(TAG + " onDestroy:", appId, "websocket onDestroy()", "5555555555555", "warn");
        // 反注册事件
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The socket is closed with the normal-closure code and a reason text.
        if (webSocket != null)
            webSocket.close(CLOSE_CODE, "服务被杀死");

        if (webSocketSubscriber != null)
            webSocketSubscriber.dispose();

        if (subscribeCheckAppUpdate!=null)
            subscribeCheckAppUpdate.dispose();

        if (subscribeTimeOutRequest != null)
            subscribeTimeOutRequest.dispose();
        Log.d(TAG, "服务被杀死-onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the main thread. Events without an sn or without args data are dropped with no reply
     * and no fallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyEvent event) {
        if (event == null || event.argsV2 == null || TextUtils.isEmpty(event.argsV2.getSn()))//sn 不能为空
                return;
        if (event.argsV2.getArgs() == null || event.argsV2.getArgs().getData() == null) {
            return;
        }
        // A false result sends the request down the fallback path instead of the socket.
        boolean isSuccess = sendMessage(event.from, event.argsV2);
        if (!isSuccess)//降级处理
            downgradeToHttpRequest(new WebSocketProxyResultEvent(event.from, event.argsV2));
    }

    /**
     * The sid is the parameters' "sid" if present, else the first comma-separated part of sn; for
     * example, sn "a1,b2" gives sid "a1". The method returns true once the send is scheduled, not
     * when it is delivered. Any exception while converting or building returns false.
     */
    private boolean sendMessage(String from, BaseArgsV2 argsV2) {
        try {
            // No open socket: nothing is sent or recorded, and the caller falls back to HTTP.
            if (webSocket == null || !isWebSocketConnected())
                return false;
            // Both the data and config JSON are converted to beans. A failed conversion throws
            // into the catch below.
            BaseArgsV2DataBean argsV2DataBean = argsV2.getArgs().getData().toJavaObject(BaseArgsV2DataBean.class);
            BaseArgsV2ConfigBean configBean = argsV2.getArgs().getConfig().toJavaObject(BaseArgsV2ConfigBean.class);
            String sid = null;
            if (argsV2DataBean.getParameters() != null)
                sid = argsV2DataBean.getParameters().getString(KEY_SID);
            if (TextUtils.isEmpty(sid) && !TextUtils.isEmpty(argsV2.getSn())){
                // Splitting a non-empty string always yields at least one element, so snArray[0]
                // exists here.
                String[] snArray = argsV2.getSn().split(",");
                if (snArray != null && snArray.length >=1){
                    sid = snArray[0];
                }
            }
            // Without a sid the request is still sent, but its reply can never be matched and it
            // is never timed out.
            if (!TextUtils.isEmpty(sid))//如果 sid 为空,不对返回信息处理
                requestRecordMap.put(sid, new WebsocketProxyRecordBean(from, sid, argsV2.getSn(), System.currentTimeMillis(), argsV2.getVersion(),argsV2));
            WebSocketProxyRequest request = WebSocketProxyRequest.copy(argsV2DataBean,configBean);

            // The token is read again for each request, so a refreshed token is used without
            // reconnecting.
            Object token = SpUtils.get(KEY_TOKEN, "");
            String tokenString = null;
            if (token != null && token instanceof String) {
                tokenString = (String) token;
            }
            request.setToken(tokenString);
            request.setSid(sid);

            Log.d(TAG, "sendMessage-webSocketUrl:" + getBaseUrl());
            // The send runs on an io thread, on the socket that was open above.
            Observable
                    .just(JSON.toJSONString(request))
                    .subscribeOn(Schedulers.io())
                    .subscribe(s -> {
                        // The field is read when the io thread runs. If onOpen replaced the socket
                        // in between, the message goes to the new one.
                        if (webSocket != null) {
                            webSocket.send(s);
                            Log.d(TAG, "发送的内容:" + s);
                        }

                    });
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "sendMessage-webSocketUrl error:" + ex.getMessage());
            // The full arguments are serialized with Gson into the log. The sn, when present, is
            // used as the log's sid.
            sendLog("sendMessage-webSocketUrl", appId + "------->" + GsonUtils.getInstance().toJson(argsV2), "sendMessage-webSocketUrl error111:" + ex.getMessage(), "warn", argsV2 != null ? argsV2.getSn() : "1111111");
         }
         return false;
    }

    /**
     * 降级方法,转换成http 请求
     *
     * @param resultEvent WebSocketProxyResultEvent
     */
    private void downgradeToHttpRequest(WebSocketProxyResultEvent resultEvent) {
        if (resultEvent == null) {
            return;
        }
        // The event posted here was built from the sender and original arguments only, and carries
        // no reply text.
        String resultEventJson = GsonUtils.getInstance().toJson(resultEvent);
        Log.e(TAG, TAG + ".downgradeToHttpRequest():" + resultEventJson);
        EventBus.getDefault().post(resultEvent);
        sendLog(TAG + ".downgradeToHttpRequest()", appId, TAG + ".downgradeToHttpRequest() 222:" + resultEventJson, "warn", !TextUtils.isEmpty(resultEvent.sn) ? resultEvent.sn : "2222222");
    }

    public static void startWebsocketProxyService(Context context) {
        // The service is not started when the config is missing, the proxy is switched off, or the
        // URL is empty. The config is then logged as JSON.
        if (DorsanixCloudApplication.getAppConfigDataBean() ==null || !DorsanixCloudApplication.getAppConfigDataBean().isOpenWebsocketProxy   || TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().WEB_SOCKET_PROXY_URL)) {
            Http.sendLog("WebSocketsProxyService2", "WebSocketsProxyService.startWebsocketProxyService() return", DorsanixCloudApplication.getAppConfigDataBean() !=null? GsonUtils.getInstance().toJson(DorsanixCloudApplication.getAppConfigDataBean()):"", "2222222323", "warn");
            return;
        }
        try {
            // Starting only when the service is not running avoids another onStartCommand, which
            // would subscribe again.
            if (!AppUtils.isServiceRunning(context, WEB_SOCKET_PROXY_SERVICE_PACKAGE_NAME)) {
                Intent intent = new Intent(context, WebsocketsProxyService.class);
                context.startService(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Http.sendLog("WebSocketsProxyService1", "WebSocketsProxyService.startWebsocketProxyService() error", ex.getMessage(), "1111", "warn");
        }

    }

    public static boolean isWebSocketConnected() {
        return IS_WEB_SOCKET_CONNECTED;
    }

    public static boolean isServiceDestroyed() {
        return IS_SERVICE_DESTROYED;
    }

    /**
     * 构建返回的信息
     */
    private String setResponseErrorData(String message, String sid) {
        // The sid argument receives the record's sn from both notify methods. The result has
        // opFlag false, an empty service result and the current time. With APP_TYPE_FOR_ERROR_CODE
        // empty, the error code is "ANDyfc0001000001".
        ApiResultV2 response = new ApiResultV2();
        response.setErrorCode(getErrorCode("0001000001"));
        response.setErrorMsg(message);
        response.setOpFlag(false);
        response.setSid(sid);
        response.setTimestamp(System.currentTimeMillis());
        Map data = new HashMap<>();
        response.setServiceResult(data);
        return toJson(response);
    }

    /**
     * 对象转成json字符换
     *
     * @param object Object
     * @return String
     */
    private String toJson(Object object) {
        // A new Jackson ObjectMapper is created per call. A serialization failure is printed and
        // returns null.
        String json = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            json = objectMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    private String getErrorCode(String number) {
        // The code is "AND", then the configured app type or "yfc" when it is empty, then the
        // given number.
        return "AND" + (!TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE : "yfc") + number;
    }


    private void sendLog(String reqUrl, String reqParam, String errorMessage, String errLevel, String sn) {
        try {
            // The entry starts from the device info that OkHttpUtil collects.
            AppLog mAppLog = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
            mAppLog.setReqUrl(reqUrl);
            mAppLog.setReqParam(reqParam);
            mAppLog.setErrMsg(errorMessage);
            // The same message fills both the error and the result fields.
            mAppLog.setReqResult(errorMessage);
            mAppLog.setEventName("websocket代理请求服务异常");
            mAppLog.setErrLevel(errLevel);
            mAppLog.setErrCode(getErrorCode("0002400001"));
            mAppLog.setRemark("service");
            // A given sn becomes the log sid. Otherwise Utils.getParamSid tries to read one from
            // the parameter text.
            if (!TextUtils.isEmpty(sn))
                mAppLog.setSid(sn);
            else {
                String paramSid = Utils.getParamSid(reqParam);
                if (!TextUtils.isEmpty(paramSid))
                    mAppLog.setSid(paramSid);
            }
            // The log is only posted when sending is switched on in the config. Every exception is
            // caught here, so logging never breaks the calling path.
            if (DorsanixCloudApplication.getAppConfigDataBean().isSendLog)
                OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, mAppLog);
        } catch (Exception e) {
            Log.e(TAG, TAG + ".sendLog() error:" + e.getMessage());
        }

    }

}
