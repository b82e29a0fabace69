package com.dorsanix.client.component.websocketproxy;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * websocket连接(OkHttp + RxJava2)
 * get() opens a WebSocket when subscribed and hands its events out as {@link Info} items. A failed
 * connection (IOException), a close by the server and a silence longer than the timeout (no frame,
 * opening included) all end the connection: the subscriber hears onReconnect (after onClose for a
 * close by the server) and a new connection is opened after the configured interval, for ever.
 * Any other error ends the stream through onError. Disposing closes the socket with code 1000.
 */
public final class RxWebSocketProxy {
    private static final String TAG = "RxWebSocketProxy";
    static final int OPEN = 0, TEXT = 1, BYTES = 2, RECONNECT = 3, CLOSED = 4;
    private static volatile WebsocketProxyConfig config = new WebsocketProxyConfig.Builder().build();
    private static OkHttpClient client;

    private RxWebSocketProxy() {
    }

    public static void setConfig(WebsocketProxyConfig websocketProxyConfig) {
        config = websocketProxyConfig;
    }

    public static Observable<Info> get(String url, long timeout, TimeUnit timeUnit) {
        final WebsocketProxyConfig c = config;
        Function<Throwable, ObservableSource<Info>> announceReconnect = e -> isRecoverable(e)
                ? Observable.just(new Info(RECONNECT, null, null, null)).concatWith(Observable.error(e))
                : Observable.error(e);
        return Observable.<Info>create(emitter -> connect(url, emitter.serialize(), c))
                .timeout(timeout, timeUnit)
                .onErrorResumeNext(announceReconnect)
                .retryWhen(errors -> errors.flatMap(e -> isRecoverable(e)
                        ? Observable.timer(c.reconnectInterval, c.reconnectIntervalUnit)
                        : Observable.error(e)));
    }

    private static boolean isRecoverable(Throwable e) {
        return e instanceof IOException || e instanceof TimeoutException;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            // No read timeout: silence is judged by the stream's own timeout.
            client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
        }
        return client;
    }

    private static void connect(String url, ObservableEmitter<Info> emitter, WebsocketProxyConfig c) {
        if (c.showLog) Log.d(TAG, "connect " + url);
        WebSocket socket = client().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                if (c.showLog) Log.d(TAG, "onOpen " + url);
                emitter.onNext(new Info(OPEN, webSocket, null, null));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (c.showLog) Log.d(TAG, "onMessage " + text);
                emitter.onNext(new Info(TEXT, webSocket, text, null));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                if (c.showLog) Log.d(TAG, "onMessage " + bytes.hex());
                emitter.onNext(new Info(BYTES, webSocket, null, bytes));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                if (c.showLog) Log.d(TAG, "onClosed " + code + " " + reason);
                emitter.onNext(new Info(CLOSED, webSocket, null, null));
                emitter.tryOnError(new IOException("websocket closed by server: " + code + " " + reason));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (c.showLog) Log.d(TAG, "onFailure " + t);
                emitter.tryOnError(t);
            }
        });
        emitter.setCancellable(() -> socket.close(1000, null));
    }

    /**
     * One event of the connection: opened, a text or binary frame, reconnecting, or closed.
     */
    public static final class Info {
        final int type;
        final WebSocket webSocket;
        final String text;
        final ByteString bytes;

        Info(int type, WebSocket webSocket, String text, ByteString bytes) {
            this.type = type;
            this.webSocket = webSocket;
            this.text = text;
            this.bytes = bytes;
        }
    }
}
