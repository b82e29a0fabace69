/*
 * Describes a greenDAO row for a downloaded H5 package zip that is waiting to be unpacked. It
 * holds the zip's path, the software_id and version that identify it, and the package description
 * as JSON. LocalZipUtils inserts these rows, lists them, and deletes them by software_id and
 * version.
 */
package com.dorsanix.client.component.databases.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 已下载、待下次启动解压的H5资源包
 */
@Entity
public class LocalZipEntity {

    /**
     * Left null on insert so that SQLite assigns the id.
     */
    @Id(autoincrement = true)
    private Long id;
    /** zip文件路径 */
    private String path;
    /**
     * Not unique: rows may share a software_id, and LocalZipUtils.delete removes every row that
     * matches both software_id and version.
     */
    private String software_id;
    private String version;
    /** PlistPackageBean 的json */
    private String json;

    public LocalZipEntity(Long id, String path, String software_id, String version, String json) {
        this.id = id;
        this.path = path;
        this.software_id = software_id;
        this.version = version;
        this.json = json;
    }

    public LocalZipEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSoftware_id() {
        return software_id;
    }

    public void setSoftware_id(String software_id) {
        this.software_id = software_id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
