/*
 * Record of one proxied websocket request: where it came from, its sn and original sn, request
 * time, version and, for v2 compatibility, the BaseArgsV2 arguments.
 */
package com.dorsanix.client.component.bean;

import com.dorsanix.client.component.bean.v2.BaseArgsV2;

/**
 * 记录每次请求之数据模型
 */
public class WebsocketProxyRecordBean {
    public String from;//请求来源
    public String sn;
    public String oriSn;
    /**
     * requestTime is a boxed Long, so it can hold null.
     */
    public Long requestTime;
    public String version;
    /**
     * The constructor does not set this, so each new record starts with isDelete false.
     */
    public boolean isDelete;//是否删除过
    public BaseArgsV2 argsV2;//兼容v2的

    public WebsocketProxyRecordBean(String from, String sn, String oriSn, Long requestTime, String version, BaseArgsV2 argsV2) {
        this.from = from;
        this.sn = sn;
        this.oriSn = oriSn;
        this.requestTime = requestTime;
        this.version = version;
        this.argsV2 = argsV2;
    }
}
