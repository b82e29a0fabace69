/*
 * Serializable response of an SMS registration request, with top-level result fields opFlag,
 * errorCode, protocolVersion, error, errorMsg, sid and timestamp. A nested ServiceResultBean
 * describes the application record with its audit state, applicant details, token settings and SMS
 * code. Both classes are plain getter and setter holders whose toString methods produce
 * JSON-shaped text, with the outer output embedding the inner one.
 */
package com.dorsanix.client.component.bean;

import java.io.Serializable;

public class RegisterSmsBean implements Serializable {
    public static final String STR = "{";


    /**
     * opFlag : true
     * errorCode : 200
     * protocolVersion : 2.0.0
     * error :
     * errorMsg :
     * timestamp : 0
     */

    private ServiceResultBean serviceResult;
    /**
     * opFlag is a primitive, so it reads false until something sets it.
     */
    private boolean opFlag;
    /**
     * errorCode is held as text rather than a number, so checks against values like the 200 in the
     * sample above are string comparisons.
     */
    private String errorCode;
    private String protocolVersion;
    private String error;
    private String errorMsg;
    private String sid;
    /**
     * timestamp is a primitive long and stays 0 if never set.
     */
    private long timestamp;

    /**
     * This returns the nested record as held, which is null until setServiceResult is called.
     */
    public ServiceResultBean getServiceResult() {
        return serviceResult;
    }

    public void setServiceResult(ServiceResultBean serviceResult) {
        this.serviceResult = serviceResult;
    }

    public boolean isOpFlag() {
        return opFlag;
    }

    public void setOpFlag(boolean opFlag) {
        this.opFlag = opFlag;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // serviceResult is inserted without quotes, so its own toString supplies the nested object
        // and a null one yields "serviceResult":null. opFlag and timestamp are also written bare,
        // while every other field is quoted, a null one as "null".
        return "{" +
                "\"serviceResult\":" + serviceResult +
                ",\"opFlag\":" + opFlag +
                ",\"errorCode\":\"" + errorCode + '\"' +
                ",\"protocolVersion\":\"" + protocolVersion + '\"' +
                ",\"error\":\"" + error + '\"' +
                ",\"errorMsg\":\"" + errorMsg + '\"' +
                ",\"sid\":\"" + sid + '\"' +
                ",\"timestamp\":" + timestamp +
                '}';
    }

    /**
     * The application record carried inside the response is itself Serializable, so the outer bean
     * can be serialized together with it.
     */
    public static class ServiceResultBean implements Serializable{

        /**
         * applicationDate, auditDate, formCreateTime and finalEditTime are primitive longs and
         * read 0 when not set.
         */
        private long applicationDate;
        private long auditDate;//审核时间
        /**
         * Status and flag codes such as auditStatus, isAuto and humanType are kept as strings, so
         * a code like 1 is compared as the text "1".
         */
        private String auditStatus;//申请状态  0 新增待审核,1 审核通过,2 审核拒绝 ,3 终端删除有用户红点提示
        private String auditComment;//审核意见

        private String isAuto;//是否自动审核 0 手动 1 自动
        private String cellphone;//手机号码
        private String id;//申请记录唯一id
        private String humanType;//10条码扫描审核
               // 20为手机号审核
        private String humanId;//userid
        private long formCreateTime;//申请时间戳
        private String name;//审核  实际用户昵称
        private String password;//用户加密密码
        /**
         * The accessors are named isIsNeedToken and setIsNeedToken, so under JavaBean naming the
         * property is isNeedToken, matching the field name.
         */
        private boolean isNeedToken;
        /**
         * token is stored independently of isNeedToken, and this class does not tie one to the
         * other.
         */
        private String token;
        private String type;
        private String source;
        private String applicant;
        private long finalEditTime;
        private String auditor;
        private String smsCode;//短信验证码
        private String creator;//创建人

        public String getCreator() {
            return creator;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public String getSmsCode() {
            return smsCode;
        }

        public void setSmsCode(String smsCode) {
            this.smsCode = smsCode;
        }

        public String getAuditor() {
            return auditor;
        }

        public void setAuditor(String auditor) {
            this.auditor = auditor;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getFinalEditTime() {
            return finalEditTime;
        }

        public void setFinalEditTime(long finalEditTime) {
            this.finalEditTime = finalEditTime;
        }

        public String getApplicant() {
            return applicant;
        }

        public void setApplicant(String applicant) {
            this.applicant = applicant;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public boolean isIsNeedToken() {
            return isNeedToken;
        }

        public void setIsNeedToken(boolean isNeedToken) {
            this.isNeedToken = isNeedToken;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getHumanId() {
            return humanId;
        }

        public void setHumanId(String humanId) {
            this.humanId = humanId;
        }

        public long getFormCreateTime() {
            return formCreateTime;
        }

        public void setFormCreateTime(long formCreateTime) {
            this.formCreateTime = formCreateTime;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAuditStatus() {
            return auditStatus;
        }

        public void setAuditStatus(String auditStatus) {
            this.auditStatus = auditStatus;
        }

        public String getAuditComment() {
            return auditComment;
        }

        public void setAuditComment(String auditComment) {
            this.auditComment = auditComment;
        }

        public String getIsAuto() {
            return isAuto;
        }

        public void setIsAuto(String isAuto) {
            this.isAuto = isAuto;
        }

        public String getCellphone() {
            return cellphone;
        }

        public void setCellphone(String cellphone) {
            this.cellphone = cellphone;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getHumanType() {
            return humanType;
        }

        public void setHumanType(String humanType) {
            this.humanType = humanType;
        }

        public long getApplicationDate() {
            return applicationDate;
        }

        public void setApplicationDate(long applicationDate) {
            this.applicationDate = applicationDate;
        }

        public long getAuditDate() {
            return auditDate;
        }

        public void setAuditDate(long auditDate) {
            this.auditDate = auditDate;
        }

        @Override
        public String toString() {
            // Fields are written in the order of the getters above rather than the declarations,
            // starting with creator and ending with auditDate. The four long fields and
            // isNeedToken are unquoted, and every String is quoted even when null.
            return "{" +
                    "\"creator\":\"" + creator + '\"' +
                    ",\"smsCode\":\"" + smsCode + '\"' +
                    ",\"auditor\":\"" + auditor + '\"' +
                    ",\"source\":\"" + source + '\"' +
                    ",\"type\":\"" + type + '\"' +
                    ",\"finalEditTime\":" + finalEditTime +
                    ",\"applicant\":\"" + applicant + '\"' +
                    ",\"token\":\"" + token + '\"' +
                    ",\"isNeedToken\":" + isNeedToken +
                    ",\"password\":\"" + password + '\"' +
                    ",\"humanId\":\"" + humanId + '\"' +
                    ",\"formCreateTime\":" + formCreateTime +
                    ",\"name\":\"" + name + '\"' +
                    ",\"auditStatus\":\"" + auditStatus + '\"' +
                    ",\"auditComment\":\"" + auditComment + '\"' +
                    ",\"isAuto\":\"" + isAuto + '\"' +
                    ",\"cellphone\":\"" + cellphone + '\"' +
                    ",\"id\":\"" + id + '\"' +
                    ",\"humanType\":\"" + humanType + '\"' +
                    ",\"applicationDate\":" + applicationDate +
                    ",\"auditDate\":" + auditDate +
                    '}';
        }
    }
}
