/*
 * Read-only view of a v1 proxy command. There are no setters, so Gson fills the fields by
 * reflection, and absent keys stay null.
 */
package com.dorsanix.client.component.bean;

import com.google.gson.JsonObject;

/**
 * H5的代理请求(v1),由Gson解析
 * {sn, command, args:{url, method "GET"/"POST", dataType "FormData"/"JSON", config (JSON text with
 * a "headers" object), parameters}}
 */
public class FromJsBean {
    private String sn;
    private String command;
    private ArgsBean args;

    public String getSn() {
        return sn;
    }

    public ArgsBean getArgs() {
        return args;
    }

    public static class ArgsBean {
        private String url;
        private String method;
        private String dataType;
        /**
         * config is a string that holds JSON, not an object, so its headers must be parsed in a
         * second step.
         */
        private String config;
        /**
         * Kept as Gson's JsonObject tree, so values keep their JSON types.
         */
        private JsonObject parameters;

        public String getUrl() {
            return url;
        }

        public String getMethod() {
            return method;
        }

        public String getDataType() {
            return dataType;
        }

        public String getConfig() {
            return config;
        }

        public JsonObject getParameters() {
            return parameters;
        }
    }
}
