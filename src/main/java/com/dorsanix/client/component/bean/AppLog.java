/*
 * A write-only record: the eight-argument constructor captures device and session facts and stamps
 * the time, then setters add the request, result and error details. It has no getters, so its
 * fields are read only by reflection, as a JSON serialiser does.
 */
package com.dorsanix.client.component.bean;

/**
 * 日志上报记录, posted as JSON to SERVICE_LOG_URL. OkHttpUtil.getPhoneInfo fills the device part.
 */
public class AppLog {
    private String reqUrl;
    private String reqParam;
    private String errMsg;
    private String reqResult;
    private String eventName;
    private String errLevel;
    private String errCode;
    private String remark;
    /**
     * Stays 0 unless setExecuteTime is called; the unit is whatever the caller passes.
     */
    private long executeTime;
    private String sid;
    private String token;
    // 设备信息
    private String appVersion;
    private String sysVersion;
    private String deviceModel;
    private String manufacturer;
    private String deviceId;
    private String appId;
    private String netIp;
    /**
     * Set only by the eight-argument constructor, so a record built with the empty constructor
     * keeps time at 0.
     */
    private long time;

    public AppLog() {
    }

    public AppLog(String appVersion, String sysVersion, String deviceModel, String manufacturer, String deviceId,
                  String appId, String netIp, String token) {
        this.appVersion = appVersion;
        this.sysVersion = sysVersion;
        this.deviceModel = deviceModel;
        this.manufacturer = manufacturer;
        this.deviceId = deviceId;
        this.appId = appId;
        this.netIp = netIp;
        this.token = token;
        // This is the creation time, not the send time, so a record built early and filled in
        // later carries the earlier stamp.
        this.time = System.currentTimeMillis();
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public void setReqParam(String reqParam) {
        this.reqParam = reqParam;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setReqResult(String reqResult) {
        this.reqResult = reqResult;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setErrLevel(String errLevel) {
        this.errLevel = errLevel;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setExecuteTime(long executeTime) {
        this.executeTime = executeTime;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Replaces the token given to the constructor.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
