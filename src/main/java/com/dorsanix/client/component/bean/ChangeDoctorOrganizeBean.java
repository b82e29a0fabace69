/*
 * Adds a top-level msg beside the inherited opFlag; serviceResult is left as an untyped Object.
 */
package com.dorsanix.client.component.bean;

/**
 * 切换机构返回: {opFlag, msg}
 */
public class ChangeDoctorOrganizeBean extends BaseResultBean<Object> {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
