/*
 * Describes one H5 offline package in twelve fields and moves it between Android components as a
 * Parcelable: writeToParcel flattens it, and CREATOR with the Parcel constructor rebuilds it.
 * Identity depends only on software_id and version, so two beans for the same package and version
 * compare equal even when their paths or hashes differ.
 */
package com.dorsanix.client.component.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * H5离线包信息; saved as Gson JSON per software_id and passed in Bundles under "packageBean".
 * Two beans are equal when software_id and version are.
 */
public class PlistPackageBean implements Parcelable {
    private String software_id;
    private String software_name;
    private String app_package_name;
    private String webapp_url;
    private String local_path;
    private String zip_path;
    private String version;
    private String version_id;
    private boolean force_update;
    private String software_type;
    private String file_hash_code;
    private boolean using_online_url;

    public PlistPackageBean() {
    }

    /**
     * A Parcel carries no field names, so this read order must match writeToParcel exactly.
     * Adding, removing or moving a field on only one side shifts every later value into the wrong
     * field.
     */
    protected PlistPackageBean(Parcel in) {
        // Any of these strings may be null: writeString accepts null and readString returns it, so
        // null fields survive the round trip.
        software_id = in.readString();
        software_name = in.readString();
        app_package_name = in.readString();
        webapp_url = in.readString();
        local_path = in.readString();
        zip_path = in.readString();
        version = in.readString();
        version_id = in.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel writes for
        // each boolean.
        force_update = in.readByte() != 0;
        software_type = in.readString();
        file_hash_code = in.readString();
        using_online_url = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(software_id);
        dest.writeString(software_name);
        dest.writeString(app_package_name);
        dest.writeString(webapp_url);
        dest.writeString(local_path);
        dest.writeString(zip_path);
        dest.writeString(version);
        dest.writeString(version_id);
        dest.writeByte((byte) (force_update ? 1 : 0));
        dest.writeString(software_type);
        dest.writeString(file_hash_code);
        dest.writeByte((byte) (using_online_url ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static field by name when it rebuilds the bean. newArray only
     * allocates an array of the given size, filled with null.
     */
    public static final Creator<PlistPackageBean> CREATOR = new Creator<PlistPackageBean>() {
        @Override
        public PlistPackageBean createFromParcel(Parcel in) {
            return new PlistPackageBean(in);
        }

        @Override
        public PlistPackageBean[] newArray(int size) {
            return new PlistPackageBean[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlistPackageBean)) return false;
        PlistPackageBean that = (PlistPackageBean) o;
        // Objects.equals treats two nulls as equal. For example, two beans with software_id "a"
        // and version "1.0" are equal even if their zip_path differs, while "a"/"1.0" and
        // "a"/"1.1" are not.
        return Objects.equals(software_id, that.software_id) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal beans share a hash code; Objects.hash
        // accepts null values.
        return Objects.hash(software_id, version);
    }

    public String getSoftware_id() {
        return software_id;
    }

    /**
     * Changing software_id or version changes equals and hashCode, so neither should change while
     * the bean is a key in a hashed map or set.
     */
    public void setSoftware_id(String software_id) {
        this.software_id = software_id;
    }

    public void setSoftware_name(String software_name) {
        this.software_name = software_name;
    }

    public String getApp_package_name() {
        return app_package_name;
    }

    public void setApp_package_name(String app_package_name) {
        this.app_package_name = app_package_name;
    }

    public String getWebapp_url() {
        return webapp_url;
    }

    public void setWebapp_url(String webapp_url) {
        this.webapp_url = webapp_url;
    }

    /**
     * local_path has a setter but no getter, so Java code can write it, but only reflection or
     * writeToParcel reads it back.
     */
    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getZip_path() {
        return zip_path;
    }

    public void setZip_path(String zip_path) {
        this.zip_path = zip_path;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion_id() {
        return version_id;
    }

    public void setVersion_id(String version_id) {
        this.version_id = version_id;
    }

    public boolean isForce_update() {
        return force_update;
    }

    public void setForce_update(boolean force_update) {
        this.force_update = force_update;
    }

    public String getSoftware_type() {
        return software_type;
    }

    public void setSoftware_type(String software_type) {
        this.software_type = software_type;
    }

    public String getFile_hash_code() {
        return file_hash_code;
    }

    public void setFile_hash_code(String file_hash_code) {
        this.file_hash_code = file_hash_code;
    }

    public boolean isUsing_online_url() {
        return using_online_url;
    }

    public void setUsing_online_url(boolean using_online_url) {
        this.using_online_url = using_online_url;
    }
}
