/*
 * Response bean for the app version check. The outer class adds no fields, so opFlag and the error
 * fields come from BaseResultBean and the version data sits in serviceResult.
 */
package com.dorsanix.client.component.bean;

import java.io.Serializable;

/**
 * 应用版本检查返回: the newest app version of this product.
 */
public class AppClientUpdateBean extends BaseResultBean<AppClientUpdateBean.ServiceResultBean> {

    /**
     * The fields have getters but no setters, so a reflective JSON parser fills them. A key
     * missing from the JSON leaves its field at 0, null or false.
     */
    public static class ServiceResultBean implements Serializable {
        /** 版本号 (versionCode) */
        private int current_inner_version;
        /** 版本名, also the APK file name */
        private String current_version;
        /** APK的md5 */
        private String file_hash_code;
        private String app_file_url;
        private int file_size;
        /** 强制更新 */
        private boolean force_update;

        public int getCurrent_inner_version() {
            return current_inner_version;
        }

        public String getCurrent_version() {
            return current_version;
        }

        public String getFile_hash_code() {
            return file_hash_code;
        }

        public String getApp_file_url() {
            return app_file_url;
        }

        public int getFile_size() {
            return file_size;
        }

        public boolean isForce_update() {
            return force_update;
        }
    }
}
