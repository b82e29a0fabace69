/*
 * Nests the Alipay argument one level deep: qrCodeUrl sits in a DataBean under data, so getData
 * returns null when that object is absent and is checked before reading the url.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * 支付宝支付的参数 {data:{qrCodeUrl}}
 */
public class ArgsAppPayZhiAi {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String qrCodeUrl;

        public String getQrCodeUrl() {
            return qrCodeUrl;
        }

        public void setQrCodeUrl(String qrCodeUrl) {
            this.qrCodeUrl = qrCodeUrl;
        }
    }
}
