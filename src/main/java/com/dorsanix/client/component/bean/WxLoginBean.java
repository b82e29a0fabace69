package com.dorsanix.client.component.bean;

/**
 * 企业微信/微信登录返回. When the account still needs a phone, serviceResult carries only the unionid.
 */
public class WxLoginBean extends BaseResultBean<WxLoginBean.ServiceResultBean> {

    public static class ServiceResultBean extends TokenResultBean {
        private String unionid;

        public String getUnionid() {
            return unionid;
        }
    }
}
