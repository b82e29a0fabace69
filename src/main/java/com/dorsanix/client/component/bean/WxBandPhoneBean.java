package com.dorsanix.client.component.bean;

/**
 * 微信绑定手机返回: serviceResult {code, token, msg}; code "0011" asks for the confirm-bind call.
 */
public class WxBandPhoneBean extends BaseResultBean<WxBandPhoneBean.ServiceResultBean> {

    public static class ServiceResultBean extends TokenResultBean {
        private String code;

        public String getCode() {
            return code;
        }
    }
}
