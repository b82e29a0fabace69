package com.dorsanix.telescreen.bean;

/**
 * 推送消息(type "06")的方言设置 {dialect}, parsed by fastjson
 */
public class DialectDataBean {
    private String dialect;

    public String getDialect() {
        return dialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }
}
