/*
 * Serializable record of a single exchange between the app and an H5 page: the source object and
 * its type, the app, H5 and system versions, the H5 package name, the request sn, the command and
 * its input data, the result data, and start and end times. Each field has a plain getter and
 * setter, and toString renders them all as one JSON-shaped string in declaration order.
 */
package com.dorsanix.client.component.bean;

import java.io.Serializable;

/**
 * app与h5交互时的日志记录
 */
public class AppH5Log implements Serializable {

    private String sourceName;      //原对象名称
    private String sourceType;      //原对象类型
    private String appVer;          //app版本
    private String h5Ver;           //h5版本
    private String sysVer;          //系统版本
    private String h5PackageName;   //h5文件名称
    private String sn;              //请求标识
    private String command;         //执行的command
    private String executeData;     //data数据
    private long startTime;         //开始时间
    private String resultData;      //resultData数据
    private long endTime;           //结束时间

    /**
     * The no-argument constructor leaves every String null and both times 0, so a log is built up
     * entirely through the setters.
     */
    public AppH5Log() {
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

    /**
     * The times are stored as raw longs with no conversion, and an unset start or end time reads
     * back as 0.
     */
    public long getStartTime() {
        return startTime;
    }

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

    @Override
    public String toString() {
        // Each String field is wrapped in double quotes by concatenation, so a null field prints
        // as "sourceName":"null" rather than a JSON null. startTime and endTime are written bare
        // as numbers, for example ,"startTime":0 when never set.
        return "{" +
                "\"sourceName\":\"" + sourceName + '\"' +
                ",\"sourceType\":\"" + sourceType + '\"' +
                ",\"appVer\":\"" + appVer + '\"' +
                ",\"h5Ver\":\"" + h5Ver + '\"' +
                ",\"sysVer\":\"" + sysVer + '\"' +
                ",\"h5PackageName\":\"" + h5PackageName + '\"' +
                ",\"sn\":\"" + sn + '\"' +
                ",\"command\":\"" + command + '\"' +
                ",\"executeData\":\"" + executeData + '\"' +
                ",\"startTime\":" + startTime +
                ",\"resultData\":\"" + resultData + '\"' +
                ",\"endTime\":" + endTime +
                '}';
    }
}
