package com.dorsanix.client.component.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * v2代理请求的config部分; only its "headers" object travels in the websocket request frame.
 * Filled by fastjson.
 */
public class BaseArgsV2ConfigBean {
    private JSONObject headers;

    public JSONObject getHeaders() {
        return headers;
    }

    public void setHeaders(JSONObject headers) {
        this.headers = headers;
    }
}
