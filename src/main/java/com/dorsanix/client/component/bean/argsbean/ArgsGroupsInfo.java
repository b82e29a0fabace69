/*
 * Holds the group ids to look up; the setter keeps the given list by reference, and it may be
 * null.
 */
package com.dorsanix.client.component.bean.argsbean;

import java.util.List;

/**
 * getGroupsInfo的参数 {groupIdList}
 */
public class ArgsGroupsInfo {
    private List<String> groupIdList;

    public List<String> getGroupIdList() {
        return groupIdList;
    }

    public void setGroupIdList(List<String> groupIdList) {
        this.groupIdList = groupIdList;
    }
}
