/*
 * Mirrors the two OkHttp Callback hooks, so an implementation sees each call's failure or
 * response; onResponse may throw IOException.
 */
package com.dorsanix.client.component.utils.print.http.interceptor;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description：回调拦截器,在{@link UltimatelyCallback}通知回调之前执行
 */
public interface ICallbackInterceptor {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
