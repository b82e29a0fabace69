/*
 * Serializable result of uploading an H5 log, holding a code, a serviceResult string and the
 * opFlag success marker.
 */
package com.dorsanix.client.component.bean;

import java.io.Serializable;

/**
 * h5日志上传结果
 */
public class H5LogUploadResultBean implements Serializable {

    private String code;
    private String serviceResult;
    /**
     * JsProtocolUploadCallback reads only this flag, and when it is true after parsing, the stored
     * result with the matching sn has its status updated to true.
     */
    private boolean opFlag;      //true 表示成功

    public H5LogUploadResultBean() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getServiceResult() {
        return serviceResult;
    }

    public void setServiceResult(String serviceResult) {
        this.serviceResult = serviceResult;
    }

    public boolean isOpFlag() {
        return opFlag;
    }

    public void setOpFlag(boolean opFlag) {
        this.opFlag = opFlag;
    }
}
