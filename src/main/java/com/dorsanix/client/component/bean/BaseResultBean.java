/*
 * Generic base for server replies: each subclass fixes T to its own serviceResult type. The fields
 * have getters only, so a reflective JSON parser fills them.
 */
package com.dorsanix.client.component.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 服务端统一返回: {opFlag, errorCode, error, errorMsg, serviceResult}. The response beans extend it.
 */
public class BaseResultBean<T> implements Serializable {
    /**
     * Defaults to false, so a reply without this key reads as a failure; ApiResult starts at true
     * instead.
     */
    private boolean opFlag;
    private String errorCode;
    private String error;
    private String errorMsg;
    private T serviceResult;

    public boolean isOpFlag() {
        return opFlag;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getServiceResult() {
        return serviceResult;
    }

    /**
     * 失败说明: errorMsg, else error, else errorCode.
     */
    public String failMessage() {
        return !TextUtils.isEmpty(errorMsg) ? errorMsg : !TextUtils.isEmpty(error) ? error : errorCode;
    }
}
