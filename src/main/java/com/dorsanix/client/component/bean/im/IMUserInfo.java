package com.dorsanix.client.component.bean.im;

/**
 * H5看到的IM用户资料; filled by fastjson from a V2TIMUserFullInfo's properties of the same names.
 */
public class IMUserInfo {
    public String userID;
    public String nickName;
    public String faceUrl;
    public String selfSignature;
    public int gender;
}
