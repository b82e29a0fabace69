/*
 * Adapts RxWebSocketProxy's Info stream to per-event callbacks. onNext dispatches on Info.type,
 * and the Disposable kept from onSubscribe is what dispose() cancels.
 */
package com.dorsanix.client.component.websocketproxy;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.WebSocket;
import okio.ByteString;

/**
 * websocket事件订阅者: override the events wanted; dispose() ends the connection and its
 * reconnecting.
 */
public abstract class WebSocketProxySubscriber implements Observer<RxWebSocketProxy.Info> {
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(RxWebSocketProxy.Info info) {
        // Any type other than OPEN, TEXT, BYTES and RECONNECT lands in onClose; among the proxy's
        // event types, that is CLOSED.
        switch (info.type) {
            case RxWebSocketProxy.OPEN:
                onOpen(info.webSocket);
                break;
            case RxWebSocketProxy.TEXT:
                onMessage(info.text);
                break;
            case RxWebSocketProxy.BYTES:
                onMessage(info.bytes);
                break;
            case RxWebSocketProxy.RECONNECT:
                onReconnect();
                break;
            default:
                onClose();
                break;
        }
    }

    /**
     * Errors are swallowed by default. A subclass that must know the stream ended on an
     * unrecoverable error has to override this.
     */
    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
        // Completion also reports onClose, so onClose can follow a server close as well as the end
        // of the stream.
        onClose();
    }

    public void onOpen(WebSocket webSocket) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    protected void onReconnect() {
    }

    protected void onClose() {
    }

    public void dispose() {
        // Calling this before onSubscribe does nothing.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
