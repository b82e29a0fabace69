/*
 * Response bean for the H5 resource package list: BaseResultBean supplies opFlag and the error
 * fields, and serviceResult carries the client's IP plus one WebAppsBean per package. Every nested
 * type has getters only, so a reflective JSON parser fills them, and an absent key leaves its
 * field null or false.
 */
package com.dorsanix.client.component.bean;

import java.io.Serializable;
import java.util.List;

/**
 * H5资源包列表返回: serviceResult {clientInfo: {ip}, webApps: [...]}
 */
public class AppZipBean extends BaseResultBean<AppZipBean.ServiceResultBean> {

    public static class ServiceResultBean implements Serializable {
        private ClientInfo clientInfo;
        /**
         * Null, not empty, when the key is absent, so code that iterates the list has to check for
         * null first.
         */
        private List<WebAppsBean> webApps;

        public ClientInfo getClientInfo() {
            return clientInfo;
        }

        public List<WebAppsBean> getWebApps() {
            return webApps;
        }

        public static class ClientInfo implements Serializable {
            private String ip;

            public String getIp() {
                return ip;
            }
        }

        /**
         * Uses the same field names as PlistPackageBean. Here local_path is declared Object, so
         * the parser accepts whatever JSON type that key holds, while PlistPackageBean stores
         * local_path as a String.
         */
        public static class WebAppsBean implements Serializable {
            private String software_id;
            private String software_name;
            private String app_package_name;
            private String webapp_url;
            private Object local_path;
            private String zip_path;
            private String version;
            private String version_id;
            /**
             * Both booleans default to false when their keys are absent.
             */
            private boolean force_update;
            private String software_type;
            private String file_hash_code;
            private boolean using_online_url;

            public String getSoftware_id() {
                return software_id;
            }

            public String getSoftware_name() {
                return software_name;
            }

            public String getApp_package_name() {
                return app_package_name;
            }

            public String getWebapp_url() {
                return webapp_url;
            }

            public Object getLocal_path() {
                return local_path;
            }

            public String getZip_path() {
                return zip_path;
            }

            public String getVersion() {
                return version;
            }

            public String getVersion_id() {
                return version_id;
            }

            public boolean isForce_update() {
                return force_update;
            }

            public String getSoftware_type() {
                return software_type;
            }

            public String getFile_hash_code() {
                return file_hash_code;
            }

            public boolean isUsing_online_url() {
                return using_online_url;
            }
        }
    }
}
