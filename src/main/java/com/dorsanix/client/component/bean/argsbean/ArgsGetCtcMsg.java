/*
 * Holds the C2C history query: a user id, a count and an optional last-message anchor. The nested
 * LastMsgBean is also used by ArgsGroupHistoryMsg, so changing it changes both argument shapes.
 */
package com.dorsanix.client.component.bean.argsbean;

/**
 * getC2CHistoryMessageList的参数 {userId, count, lastMsg:{msgId}}
 */
public class ArgsGetCtcMsg {
    private String userId;
    /**
     * Primitive int, so an omitted count reads as 0.
     */
    private int count;
    private LastMsgBean lastMsg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public LastMsgBean getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(LastMsgBean lastMsg) {
        this.lastMsg = lastMsg;
    }

    public static class LastMsgBean {
        private String msgId;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }
    }
}
