/*
 * Models a command sent by an H5 page: sn ties a reply to its request, command and version choose
 * how it is handled, and args carries the request data and the configuration. The setters give
 * fastjson the bean properties it fills while parsing.
 */
package com.dorsanix.client.component.bean.v2;

import com.alibaba.fastjson.JSONObject;

/**
 * H5的v2/v3指令 {sn, command, version, args:{data:{url, method, dataType, parameters},
 * config:{headers, gateway:{type}}}}, parsed by fastjson and logged through Gson.
 */
public class BaseArgsV2 {
    private String sn;
    private String command;
    private String version;
    private ArgsBean args;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ArgsBean getArgs() {
        return args;
    }

    public void setArgs(ArgsBean args) {
        this.args = args;
    }

    public static class ArgsBean {
        /**
         * Kept as raw JSONObject so that whatever keys the page sends, such as url, method or
         * headers, survive parsing without a fixed class.
         */
        private JSONObject data;
        private JSONObject config;

        public JSONObject getData() {
            return data;
        }

        public void setData(JSONObject data) {
            this.data = data;
        }

        public JSONObject getConfig() {
            return config;
        }

        public void setConfig(JSONObject config) {
            this.config = config;
        }
    }
}
