/*
 * Single-field holder for the call_type string of an H5 IM audio or video call.
 */
package com.dorsanix.client.component.bean;

public class H5ImVideoDataBean {
    private String call_type;//1 音频 2 视频
    public String getCall_type() {
        return call_type;
    }

    public void setCall_type(String call_type) {
        this.call_type = call_type;
    }
}
