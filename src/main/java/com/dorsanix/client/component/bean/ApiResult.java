package com.dorsanix.client.component.bean;

/**
 * app回复H5的数据模型 {opFlag, errorCode, error, serviceResult}
 * Serialised by Gson, fastjson and Jackson (which needs the getters). opFlag starts true, so a
 * reply that only sets serviceResult reads as a success.
 */
public class ApiResult<T> {
    private boolean opFlag = true;
    private String errorCode;
    private String error;
    private T serviceResult;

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

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public T getServiceResult() {
        return serviceResult;
    }

    public void setServiceResult(T serviceResult) {
        this.serviceResult = serviceResult;
    }
}
