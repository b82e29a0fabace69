/* Stand-in for Tencent IM's V2TIMGroupMemberFullInfo (see V2TIMGroupManager.getGroupMemberList): a member. */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo {
    private final String userID;
    private final String nickName;
    private final String faceUrl;
    private final int role;
    private final long joinTime;

    V2TIMGroupMemberFullInfo(String userID, String nickName, String faceUrl, int role, long joinTime) {
        this.userID = userID;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
        this.role = role;
        this.joinTime = joinTime;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** 200 member, 300 admin, 400 owner. */
    public int getRole() {
        return role;
    }

    public long getJoinTime() {
        return joinTime;
    }
}
