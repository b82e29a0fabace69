/*
 * Models the v2 result envelope: opFlag marks success, serviceResult carries a payload of any JSON
 * shape, and on failure errorCode and errorMsg describe the problem, with sid and timestamp
 * alongside. The setters let code build a result, including an error result, before it is
 * serialised.
 */
package com.dorsanix.client.component.bean.v2;

/**
 * v2接口返回/错误数据模型 {serviceResult, opFlag, errorCode, errorMsg, sid, timestamp}
 * Serialised by Jackson, which needs the getters.
 */
public class ApiResultV2 {
    /**
     * Typed as Object so that any JSON value, whether an object, a list or a primitive, fits here.
     */
    private Object serviceResult;
    private boolean opFlag;
    private String errorCode;
    private String errorMsg;
    private String sid;
    private long timestamp;

    public Object getServiceResult() {
        return serviceResult;
    }

    public void setServiceResult(Object serviceResult) {
        this.serviceResult = serviceResult;
    }

    public boolean isOpFlag() {
        return opFlag;
    }

    public void setOpFlag(boolean opFlag) {
        this.opFlag = opFlag;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
