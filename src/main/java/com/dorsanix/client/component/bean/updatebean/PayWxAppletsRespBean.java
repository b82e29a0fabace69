package com.dorsanix.client.component.bean.updatebean;

/**
 * 微信小程序支付结果 (extMsg of the mini-program's answer)
 */
public class PayWxAppletsRespBean {
    private boolean opFlag;
    private String errMsg;

    public boolean isOpFlag() {
        return opFlag;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
