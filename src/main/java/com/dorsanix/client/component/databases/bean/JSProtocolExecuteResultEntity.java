/*
 * Describes one greenDAO row that records an H5 protocol command the app ran. It holds the source
 * object that issued the command, the app, H5 and system versions and the H5 package in use, the
 * command with its data and its result, the start and end times, and the upload state. The table
 * name and the END_TIME column are fixed by annotation; every other column takes its name from its
 * field.
 */
package com.dorsanix.client.component.databases.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Unique;

/**
 * app与h5交互协议的执行记录，每个 sn 一行，上传后删除
 */
@Entity(nameInDb = "dorsanix_js_protocol_execute_result_table")
public class JSProtocolExecuteResultEntity {

    /**
     * A null id on insert lets SQLite assign the next row id, and greenDAO writes that id back
     * into this field.
     */
    @Id(autoincrement = true)
    private Long id;
    private String sourceName;          //原对象名称
    private String sourceType;          //原对象类型
    private String appVer;          //app版本
    private String h5Ver;          //h5版本
    private String sysVer;          //系统版本
    private String h5PackageName;          //h5文件名称
    /**
     * Backed by a unique index, so a second row with the same sn fails the insert with a
     * constraint error. Several rows with a null sn are still allowed, because SQLite unique
     * indexes do not compare nulls.
     */
    @Unique
    private String sn;          //请求标识
    private String command;          //执行的command
    private String executeData;          //data数据
    private long startTime;          //开始时间
    private String resultData;          //resultData数据
    /**
     * The annotation pins the column name, so renaming this field leaves the stored column
     * unchanged, while dropping the annotation changes the column greenDAO reads and writes.
     */
    @Property(nameInDb = "END_TIME")
    private long endTime;          //结束时间
    /**
     * Primitive int, so a row built with the no-argument constructor starts at 0, the not-uploaded
     * state.
     */
    private int uploadFlag;          //上传状态 0未上传 1已上传

    /**
     * greenDAO's generated code calls this all-column constructor when it loads rows, so its
     * parameters have to stay in step with the fields.
     */
    public JSProtocolExecuteResultEntity(Long id, String sourceName, String sourceType, String appVer, String h5Ver, String sysVer, String h5PackageName, String sn, String command, String executeData, long startTime, String resultData, long endTime, int uploadFlag) {
        this.id = id;
        this.sourceName = sourceName;
        this.sourceType = sourceType;
        this.appVer = appVer;
        this.h5Ver = h5Ver;
        this.sysVer = sysVer;
        this.h5PackageName = h5PackageName;
        this.sn = sn;
        this.command = command;
        this.executeData = executeData;
        this.startTime = startTime;
        this.resultData = resultData;
        this.endTime = endTime;
        this.uploadFlag = uploadFlag;
    }

    /**
     * Used when a row is built field by field; startTime, endTime and uploadFlag stay 0 until they
     * are set.
     */
    public JSProtocolExecuteResultEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getH5Ver() {
        return h5Ver;
    }

    public void setH5Ver(String h5Ver) {
        this.h5Ver = h5Ver;
    }

    public String getSysVer() {
        return sysVer;
    }

    public void setSysVer(String sysVer) {
        this.sysVer = sysVer;
    }

    public String getH5PackageName() {
        return h5PackageName;
    }

    public void setH5PackageName(String h5PackageName) {
        this.h5PackageName = h5PackageName;
    }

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

    public String getExecuteData() {
        return executeData;
    }

    public void setExecuteData(String executeData) {
        this.executeData = executeData;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * A plain long in whatever unit the caller records; endTime minus startTime gives the run time
     * only when both are taken from the same clock.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }
}
