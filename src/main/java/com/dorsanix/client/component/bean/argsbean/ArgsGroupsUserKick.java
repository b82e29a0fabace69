/*
 * Holds the kick arguments: the group id, the user ids to remove and an optional reason. The
 * member list holds plain id strings, unlike the member objects with roles used when creating a
 * group.
 */
package com.dorsanix.client.component.bean.argsbean;

import java.util.List;

/**
 * kickGroupMember的参数 {groupId, memberList, reason}
 */
public class ArgsGroupsUserKick {
    private String groupId;
    private List<String> memberList;
    private String reason;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<String> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<String> memberList) {
        this.memberList = memberList;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
