/*
 * serviceResult carries userId and userSig through getters only. ServiceResultBean is Serializable
 * like BaseResultBean, so the whole reply can be serialised as one object.
 */
package com.dorsanix.client.component.bean;

import java.io.Serializable;

/**
 * IM登录信息返回: serviceResult {userId, userSig}, cached with SpUtils.setObject("imLoginInfo").
 */
public class ImLoginBean extends BaseResultBean<ImLoginBean.ServiceResultBean> {

    public static class ServiceResultBean implements Serializable {
        private String userId;
        private String userSig;

        public String getUserId() {
            return userId;
        }

        public String getUserSig() {
            return userSig;
        }
    }
}
