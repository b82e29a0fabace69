/*
 * serviceResult wraps a single string, data, read through getData, which is null if that key is
 * absent.
 */
package com.dorsanix.client.component.bean;

/**
 * 分配workerId返回: serviceResult {data: workerId}
 */
public class AssignWorkerIdBean extends BaseResultBean<AssignWorkerIdBean.ServiceResultBean> {

    public static class ServiceResultBean {
        private String data;

        public String getData() {
            return data;
        }
    }
}
