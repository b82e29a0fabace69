/*
 * Describes a greenDAO row for one user-behaviour log entry: its source, when it happened, and the
 * prepared report data as a string. LogUtils inserts these rows.
 */
package com.dorsanix.client.component.databases.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 用户行为日志（点击、前后台切换、登录、注册）
 */
@Entity
public class LogEntity {

    /**
     * Left null when a row is created, so that insert assigns the next id.
     */
    @Id(autoincrement = true)
    private Long id;
    /** 来源类型，"2" = app */
    private String fromType;
    /**
     * Primitive long, so an entry built with the no-argument constructor holds 0 until setTime is
     * called.
     */
    private long time;
    /** Utils.setReportDataApp 生成的上报数据 */
    private String args;

    public LogEntity(Long id, String fromType, long time, String args) {
        this.id = id;
        this.fromType = fromType;
        this.time = time;
        this.args = args;
    }

    public LogEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }
}
