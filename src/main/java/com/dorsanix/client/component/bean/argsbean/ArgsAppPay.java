/*
 * Holds appPay's two string arguments with plain accessors; nothing here checks type or payType
 * against the listed codes, and either stays null unless set.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * appPay的参数 {type ("getDeviceInfo"...), payType ("5"/"9" 微信)}
 */
public class ArgsAppPay {
    private String type;
    private String payType;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
