/*
 * Holds the text to send and the target groupId for a group text message, both plain strings with
 * no length or null check.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * sendGroupTextMessage的参数 {text, groupId}
 */
public class ArgsSendMsgGroup {
    private String text;
    private String groupId;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
