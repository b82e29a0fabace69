/*
 * Mutable holder for one v2 proxy request. url, method and dataType are kept as raw strings, and
 * parameters stays a fastjson JSONObject, so its values keep their JSON types until they are used.
 */
package com.dorsanix.client.component.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * v2代理请求的data部分 {url, method, dataType, parameters}, filled by fastjson
 */
public class BaseArgsV2DataBean {
    private String url;
    private String method;
    private String dataType;
    /**
     * Null when the request has no parameters key.
     */
    private JSONObject parameters;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public JSONObject getParameters() {
        return parameters;
    }

    public void setParameters(JSONObject parameters) {
        this.parameters = parameters;
    }
}
