/* Stand-in for Tencent IM's V2TIMCreateGroupMemberInfo (see V2TIMGroupManager.createGroup): a first member and role. */
package com.tencent.imsdk.v2;

public class V2TIMCreateGroupMemberInfo {
    String userID;
    int role;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /** 200 member, 300 admin; anything else joins as a member. */
    public void setRole(int role) {
        this.role = role;
    }
}
