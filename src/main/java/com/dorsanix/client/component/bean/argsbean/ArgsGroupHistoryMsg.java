/*
 * Mirrors ArgsGetCtcMsg with groupId in place of userId and reuses its LastMsgBean, so both
 * history queries share one anchor shape; an omitted count reads as 0.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * getGroupHistoryMessageList的参数 {groupId, count, lastMsg:{msgId}}
 */
public class ArgsGroupHistoryMsg {
    private String groupId;
    private int count;
    private ArgsGetCtcMsg.LastMsgBean lastMsg;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArgsGetCtcMsg.LastMsgBean getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(ArgsGetCtcMsg.LastMsgBean lastMsg) {
        this.lastMsg = lastMsg;
    }
}
