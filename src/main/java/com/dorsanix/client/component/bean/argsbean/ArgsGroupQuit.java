/*
 * Holds the one groupId argument shared by the quit and dismiss calls.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * quitGroup/dismissGroup的参数 {groupId}
 */
public class ArgsGroupQuit {
    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
