package com.dorsanix.client.component.bean;

/**
 * IM自定义消息 {actionType, data}; actionType "1" is a call invitation and data is JSON text
 * (see H5ImVideoDataBean). Parsed by Gson.
 */
public class H5ImVideoBean {
    private String actionType;
    private String data;

    public String getActionType() {
        return actionType;
    }

    public String getData() {
        return data;
    }
}
