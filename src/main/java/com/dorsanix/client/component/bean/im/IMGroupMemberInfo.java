package com.dorsanix.client.component.bean.im;

/**
 * H5看到的群成员资料; filled by fastjson from a V2TIMGroupMemberFullInfo's properties of the same names.
 */
public class IMGroupMemberInfo {
    public String userID;
    public String nickName;
    public String nameCard;
    public String faceUrl;
    public int role;
    public long joinTime;
}
