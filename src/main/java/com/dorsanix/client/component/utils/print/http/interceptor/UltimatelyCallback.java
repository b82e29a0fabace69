/*
 * Acts as the final OkHttp callback for a request. It passes each outcome to the interceptors in
 * list order, turns HTTP 400 and above or a parse exception into a failure, and parses success
 * bodies through IIDCallback. It then delivers onSuccess or onFailed either on the OkHttp thread
 * or posted to the main looper, and finally deregisters the call from the call manager under its
 * id.
 */
package com.dorsanix.client.component.utils.print.http.interceptor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorsanix.client.component.utils.print.http.callback.IIDCallback;
import com.dorsanix.client.component.utils.print.http.manager.ICallManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Description：完成回调
 */

public class UltimatelyCallback implements Callback {
    private ICallManager callManager;
    private ArrayList<ICallbackInterceptor> interceptors;
    private Handler handler = new Handler(Looper.getMainLooper());
    private IIDCallback callback;
    private Call call;
    /**
     * MIN_VALUE means "no id"; it is kept by the one-argument constructor, and removeCall then
     * never deregisters.
     */
    private int id = Integer.MIN_VALUE;

    public UltimatelyCallback(ICallManager callManager, IIDCallback callback, Call call,
                              int id, ArrayList<ICallbackInterceptor> interceptors) {
        this.callManager = callManager;
        this.callback = callback;
        this.call = call;
        this.id = id;
        this.interceptors = interceptors;
    }

    /**
     * This constructor leaves the manager, interceptors and call null, so interceptors are skipped
     * and removeCall returns at once.
     */
    public UltimatelyCallback(IIDCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e(UltimatelyCallback.class.getSimpleName(),"test :"+call.request().url());
        if (null != interceptors && !interceptors.isEmpty()) {
            for (ICallbackInterceptor interceptor : interceptors) {
                interceptor.onFailure(call, e);
            }
        }
        e.printStackTrace();
        failedCallback(e.getMessage());
        removeCall();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (null != interceptors && !interceptors.isEmpty()) {
            for (ICallbackInterceptor interceptor : interceptors) {
                interceptor.onResponse(call, response);
            }
        }
        // Any status of 400 or higher is reported with the status code as the message, and the
        // body is not parsed but closed.
        if (response.code() >= 400) {
            failedCallback(response.code() + "");
            removeCall();
            response.close();
            return;
        }
        Object result;
        try {
            // Parsing always runs on OkHttp's callback thread, whatever isAsynCallback says; only
            // the delivery of the result can move to the main thread.
            result = callback.onParseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            failedCallback("parse response body error : " + e.getMessage());
            removeCall();
            return;
        }
        successCallback(result);
        removeCall();
    }

    private void failedCallback(String errMsg) {
        // true delivers directly on the network thread; false posts to the main looper so the
        // callback can touch views.
        if (callback.isAsynCallback()) {
            callback.onFailed(id, errMsg);
        } else {
            handler.post(() -> callback.onFailed(id, errMsg));
        }
    }

    private void successCallback(Object result) {
        if (callback.isAsynCallback()) {
            callback.onSuccess(id, result);
        } else {
            handler.post(() -> callback.onSuccess(id, result));
        }
    }

    /**
     * Clears callManager after the first pass, so any later call returns early. With id 7 it calls
     * removeCall(7, call); with id MIN_VALUE and a non-null call it only clears the manager.
     */
    private void removeCall() {
        if (null == callManager) {
            return;
        }
        if (this.id != Integer.MIN_VALUE || null != call) {
            if (this.id != Integer.MIN_VALUE) {
                callManager.removeCall(this.id, this.call);
            }
            this.callManager = null;
        }
    }
}
