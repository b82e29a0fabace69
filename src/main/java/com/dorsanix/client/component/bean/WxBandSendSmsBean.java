package com.dorsanix.client.component.bean;

/**
 * 微信绑定手机发送验证码返回: serviceResult {code, msg}; code "0010" means the phone is not registered.
 */
public class WxBandSendSmsBean extends BaseResultBean<WxBandSendSmsBean.ServiceResultBean> {
    public static final String CODE_NOT_REGISTERED = "0010";

    public static class ServiceResultBean {
        private String code;
        private String msg;

        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
