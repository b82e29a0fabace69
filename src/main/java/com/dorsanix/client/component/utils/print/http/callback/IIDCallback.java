package com.dorsanix.client.component.utils.print.http.callback;

import okhttp3.Response;

/**
 * Description：带请求id的回调; onParseResponse runs on the OkHttp thread, the others on the main
 * thread unless isAsynCallback() is true.
 */
public interface IIDCallback {
    Object onParseResponse(Response response) throws Exception;

    boolean isAsynCallback();

    void onFailed(int id, String msg);

    void onSuccess(int id, Object result);
}
