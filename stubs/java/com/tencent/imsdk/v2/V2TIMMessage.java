/*
 * Stand-in for Tencent IM's V2TIMMessage (see V2TIMManager): one stored message as the logged-in user sees it.
 * getUserID is the other party of a one-to-one chat (null in a group), isSelf tells the user's own messages.
 * A Gson copy shows the stored message under "message" (sender nickName, clientTime/serverTime in seconds).
 */
package com.tencent.imsdk.v2;

import java.util.HashSet;
import java.util.Set;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_PRIORITY_NORMAL = 2;

    private final Stored message;
    private final String viewer;

    V2TIMMessage(Stored message, String viewer) {
        this.message = message;
        this.viewer = viewer;
    }

    Stored stored() {
        return message;
    }

    public String getMsgID() {
        return message.msgID;
    }

    public long getTimestamp() {
        return message.serverTime;
    }

    public String getSender() {
        return message.sender;
    }

    public String getNickName() {
        return message.nickName;
    }

    public String getFaceUrl() {
        return message.faceUrl;
    }

    public String getUserID() {
        if (message.groupID != null) {
            return null;
        }
        return isSelf() ? message.userID : message.sender;
    }

    public String getGroupID() {
        return message.groupID;
    }

    public boolean isSelf() {
        return message.sender.equals(viewer);
    }

    public int getElemType() {
        return message.elemType;
    }

    public V2TIMTextElem getTextElem() {
        return message.elemType == V2TIM_ELEM_TYPE_TEXT ? new V2TIMTextElem(message.text) : null;
    }

    public V2TIMCustomElem getCustomElem() {
        return message.elemType == V2TIM_ELEM_TYPE_CUSTOM ? new V2TIMCustomElem(message.data.clone()) : null;
    }

    /** A message as the store keeps it; seq orders all messages. */
    static final class Stored {
        String msgID;
        String sender;
        String nickName;
        String faceUrl;
        /** Receiver of a one-to-one message. */
        String userID;
        String groupID;
        long seq;
        long clientTime;
        long serverTime;
        int elemType;
        String text;
        byte[] data;
        /** Users who deleted it (or its conversation). */
        transient Set<String> deletedFor = new HashSet<>();
    }
}
