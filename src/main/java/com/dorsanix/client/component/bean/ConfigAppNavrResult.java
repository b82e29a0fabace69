/*
 * Response holder for the app navigation-bar configuration call: a data part carrying
 * navibarHeight, plus errorCode, reason and success, all as public fields with no accessors.
 */
package com.dorsanix.client.component.bean;

public class ConfigAppNavrResult {
    /**
     * data : {"navibarHeight":0}
     * errorCode : 10000
     * reason : 接口调用成功
     * success : true
     */

    public DataBean data;
    public String errorCode;
    public String reason;
    public boolean success;

    public static class DataBean {
        public int navibarHeight;

        public DataBean(int navibarHeight) {
            this.navibarHeight = navibarHeight;
        }
    }
}
