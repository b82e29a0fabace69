/*
 * Read-only view of a token refresh command, filled by Gson. Unlike FromJsBean, parameters is
 * typed as ParametersBean, so only dataOwnerOrgId and manageProductId survive parsing and any
 * other key is dropped.
 */
package com.dorsanix.client.component.bean;

/**
 * H5刷新token的指令,由Gson解析
 * {sn, command, args:{url, method, parameters:{dataOwnerOrgId, manageProductId}}}
 */
public class FromJsBeanRefreshToken {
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
        private ParametersBean parameters;

        public String getUrl() {
            return url;
        }

        public String getMethod() {
            return method;
        }

        public ParametersBean getParameters() {
            return parameters;
        }
    }

    /**
     * Declared beside ArgsBean rather than inside it. Each value is null when its key is absent.
     */
    public static class ParametersBean {
        private String dataOwnerOrgId;
        private String manageProductId;

        public String getDataOwnerOrgId() {
            return dataOwnerOrgId;
        }

        public String getManageProductId() {
            return manageProductId;
        }
    }
}
