/*
 * Holds app-wide constants: the original id of the shop payment mini-program for the test
 * environment and for production.
 */
package com.dorsanix.client.component.common;

/**
 * 常量
 */
public class ConstantValue {

    private ConstantValue() {
    }

    /** 商城支付小程序原始id（测试环境） */
    public static final String WX_SHOP_PAY_DEBUG_APPID = "gh_shop_pay_debug";
    /** 商城支付小程序原始id（正式环境） */
    public static final String WX_SHOP_PAY_RELEASE_APPID = "gh_shop_pay_release";
}
