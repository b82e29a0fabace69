package com.dorsanix.client.component.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * websocket代理请求帧,以fastjson文本发送:
 * {"sid","token","url","method","dataType","parameters":{..},"headers":{..}} (nulls left out).
 * The server does the HTTP call it names and answers with a text frame carrying the same "sid".
 */
public class WebSocketProxyRequest {
    private String sid;
    private String token;
    private String url;
    private String method;
    private String dataType;
    private JSONObject parameters;
    private JSONObject headers;

    /**
     * Takes url, method, dataType and parameters from the data part and the headers from the
     * config part; the config may be null.
     */
    public static WebSocketProxyRequest copy(BaseArgsV2DataBean data, BaseArgsV2ConfigBean config) {
        WebSocketProxyRequest request = new WebSocketProxyRequest();
        request.url = data.getUrl();
        request.method = data.getMethod();
        request.dataType = data.getDataType();
        request.parameters = data.getParameters();
        if (config != null) {
            request.headers = config.getHeaders();
        }
        return request;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getDataType() {
        return dataType;
    }

    public JSONObject getParameters() {
        return parameters;
    }

    public JSONObject getHeaders() {
        return headers;
    }
}
