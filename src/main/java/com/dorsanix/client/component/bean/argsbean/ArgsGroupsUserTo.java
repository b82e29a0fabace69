/*
 * Holds the invite arguments: a group id and the plain user-id strings to add, kept by reference
 * with no check for nulls, duplicates or an empty list.
 */
package com.dorsanix.client.component.bean.argsbean;

import java.util.List;

/**
 * inviteUserToGroup的参数 {groupId, userList}
 */
public class ArgsGroupsUserTo {
    private String groupId;
    private List<String> userList;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<String> getUserList() {
        return userList;
    }

    public void setUserList(List<String> userList) {
        this.userList = userList;
    }
}
