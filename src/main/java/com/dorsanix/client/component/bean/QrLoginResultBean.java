/*
 * Maps the QR-login answer as an outer object whose data member holds the token and unionid. Both
 * levels are mutable beans, and getData returns null when no data was set.
 */
package com.dorsanix.client.component.bean;

/**
 * 扫码登录结果 (serviceResult of the page's cmdQrLogin result): {data: {token, unionid}}
 */
public class QrLoginResultBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Both fields stay null unless set.
     */
    public static class DataBean {
        private String token;
        private String unionid;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }
    }
}
