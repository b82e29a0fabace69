/* Stand-in for Tencent IM's V2TIMMessageListGetOption (see V2TIMMessageManager.getHistoryMessageList). */
package com.tencent.imsdk.v2;

public class V2TIMMessageListGetOption {
    /** Newest first, starting below lastMsg (or at the newest message without one). */
    public static final int V2TIM_GET_CLOUD_OLDER_MSG = 1;

    int count;
    int getType;
    V2TIMMessage lastMsg;
    String userID;
    String groupID;

    public void setCount(int count) {
        this.count = count;
    }

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public void setLastMsg(V2TIMMessage lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }
}
