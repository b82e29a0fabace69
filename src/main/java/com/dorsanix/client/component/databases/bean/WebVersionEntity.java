/*
 * Describes a greenDAO row that records which version of an H5 package, identified by software_id,
 * is currently unpacked. WebVersionUtils.save updates the existing row for a software_id instead
 * of inserting another one.
 */
package com.dorsanix.client.component.databases.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * 已解压到 files/App 的H5资源包版本，每个 software_id 一行
 */
@Entity
public class WebVersionEntity {

    @Id(autoincrement = true)
    private Long id;
    /**
     * The unique index makes a second insert with the same software_id fail, which is why save
     * looks the row up before it writes.
     */
    @Unique
    private String software_id;
    private String version;

    public WebVersionEntity(Long id, String software_id, String version) {
        this.id = id;
        this.software_id = software_id;
        this.version = version;
    }

    public WebVersionEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
