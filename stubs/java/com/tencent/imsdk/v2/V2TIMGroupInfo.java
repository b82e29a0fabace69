/*
 * Stand-in for Tencent IM's V2TIMGroupInfo (see V2TIMGroupManager): a group's profile. For setGroupInfo, the
 * fields left unset (null) are not changed. owner, createTime, memberCount and the caller's role are filled in
 * answers only.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    private String groupID;
    private String groupType;
    private String groupName;
    private String notification;
    private String introduction;
    private String faceUrl;
    private Boolean allMuted;
    private String owner;
    private long createTime;
    private int memberCount;
    private int role;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public boolean isAllMuted() {
        return allMuted != null && allMuted;
    }

    public void setAllMuted(boolean allMuted) {
        this.allMuted = allMuted;
    }

    public String getOwner() {
        return owner;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getMemberCount() {
        return memberCount;
    }

    /** The logged-in user's role in the group (0 when not a member). */
    public int getRole() {
        return role;
    }

    /** Copies the fields set in {@code changes} onto this one. */
    void apply(V2TIMGroupInfo changes) {
        if (changes.groupName != null) groupName = changes.groupName;
        if (changes.notification != null) notification = changes.notification;
        if (changes.introduction != null) introduction = changes.introduction;
        if (changes.faceUrl != null) faceUrl = changes.faceUrl;
        if (changes.allMuted != null) allMuted = changes.allMuted;
    }

    /** A new group's stored profile. */
    static V2TIMGroupInfo created(V2TIMGroupInfo request, String groupID, String owner, long createTime) {
        V2TIMGroupInfo info = new V2TIMGroupInfo();
        info.groupID = groupID;
        info.groupType = request.groupType;
        info.owner = owner;
        info.createTime = createTime;
        info.allMuted = false;
        info.apply(request);
        return info;
    }

    /** A copy for an answer, with the member count and the caller's role. */
    V2TIMGroupInfo answer(int memberCount, int role) {
        V2TIMGroupInfo info = created(this, groupID, owner, createTime);
        info.memberCount = memberCount;
        info.role = role;
        return info;
    }
}
