/*
 * Types the envelope's serviceResult as a list of code and loginUrl entries. The entry class
 * offers getters only, so nothing here writes its fields.
 */
package com.dorsanix.client.component.bean;

import java.util.List;

/**
 * 查询扫码登录地址返回: serviceResult [{code, loginUrl}]
 */
public class QueryQrcodeLoginUrlBean extends BaseResultBean<List<QueryQrcodeLoginUrlBean.ServiceResultBean>> {

    public static class ServiceResultBean {
        private String code;
        private String loginUrl;

        public String getCode() {
            return code;
        }

        public String getLoginUrl() {
            return loginUrl;
        }
    }
}
