/*
 * Header bean with setters only and no getters. Its values leave the object only through
 * reflection-based serialization of its fields.
 */
package com.dorsanix.client.component.utils.print.http.zhiyihealth.been;

/**
 * Description：请求头 {v, type, imei, doctorMainId, clinicId, currentTime}, written by Gson
 */
public class Header {
    private String v;
    private String type;
    private String imei;
    private String doctorMainId;
    private String clinicId;
    /**
     * currentTime is a primitive long, so a header whose time was never set carries 0 instead of
     * omitting the field.
     */
    private long currentTime;

    public void setV(String v) {
        this.v = v;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDoctorMainId(String doctorMainId) {
        this.doctorMainId = doctorMainId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
