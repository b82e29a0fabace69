/*
 * OkHttp callback for uploading a JS protocol execute result identified by sn. A successful HTTP
 * response is read on a new thread and parsed with fastjson into H5LogUploadResultBean. If its
 * opFlag is true, the stored result for that sn has its status set to true through
 * JsProtocolExecuteResultUtils, and failures are only logged.
 */
package com.dorsanix.client.component.bean;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dorsanix.client.component.databases.tabutils.JsProtocolExecuteResultUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class JsProtocolUploadCallback implements Callback {
    final WebJsFunction webJsFunction;
    final String sn;

    JsProtocolUploadCallback(WebJsFunction webJsFunction, String sn) {
        this.webJsFunction = webJsFunction;
        this.sn = sn;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("WebJsFunction", "WebJsFunction.updateJsProtocolExecuteResult() onFailure():" + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Non-2xx responses leave the record unmarked; their body is closed unread.
        if (response.isSuccessful()) {
            // Body reading, parsing and the status update all run on a separately started thread
            // rather than on the thread that delivered onResponse.
            new Thread(() -> {
                try {
                    // A read or parse failure is caught below and printed, leaving the status for
                    // this sn unchanged.
                    H5LogUploadResultBean resultBean = JSON.parseObject(response.body().string(), H5LogUploadResultBean.class);
                    if (resultBean.isOpFlag()) {
                        JsProtocolExecuteResultUtils.getInstance().updateStatusBySn(sn, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            response.close();
        }
    }
}
