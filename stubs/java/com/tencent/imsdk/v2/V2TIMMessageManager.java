/* Stand-in for Tencent IM's V2TIMMessageManager (see V2TIMManager): listeners, history, read marks, find and delete. */
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.ERR_INVALID_PARAMETERS;
import static com.tencent.imsdk.v2.V2TIMManager.ERR_NO_PERMISSION;
import static com.tencent.imsdk.v2.V2TIMManager.check;
import static com.tencent.imsdk.v2.V2TIMManager.empty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class V2TIMMessageManager {

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        List<V2TIMAdvancedMsgListener> listeners = V2TIMManager.getInstance().msgListeners;
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        V2TIMManager.getInstance().msgListeners.remove(listener);
    }

    /** One page of a one-to-one (userID) or group (groupID) conversation, newest first, older than lastMsg. */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            String self = im.self();
            // Only the older-message cloud get type is accepted here, and with exactly one of
            // userID or groupID set; the SDK also serves other get types.
            check(option != null && option.count > 0 && option.getType == V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG
                    && empty(option.userID) != empty(option.groupID), ERR_INVALID_PARAMETERS, "invalid option");
            String conversationID = "c2c_" + option.userID;
            if (!empty(option.groupID)) {
                check(im.group(option.groupID).role(self) > 0, ERR_NO_PERMISSION, "not a member of " + option.groupID);
                conversationID = "group_" + option.groupID;
            }
            long below = option.lastMsg != null ? option.lastMsg.stored().seq : Long.MAX_VALUE;
            List<V2TIMMessage> list = new ArrayList<>();
            for (int i = im.messages.size() - 1; i >= 0 && list.size() < option.count; i--) {
                V2TIMMessage.Stored m = im.messages.get(i);
                if (m.seq < below && im.visible(m, self) && V2TIMManager.conversationID(m, self).equals(conversationID)) {
                    list.add(new V2TIMMessage(m, self));
                }
            }
            return list;
        });
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markRead("c2c_", userID, callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markRead("group_", groupID, callback);
    }

    private void markRead(String prefix, String id, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            String self = im.self();
            check(!empty(id), ERR_INVALID_PARAMETERS, "id is empty");
            Map<String, Integer> unread = im.conversations.get(self);
            if (unread != null) {
                unread.replace(prefix + id, 0);
            }
            return null;
        });
    }

    /** The messages with these IDs that the logged-in user can see. */
    public void findMessages(List<String> messageIDList, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            String self = im.self();
            check(messageIDList != null && !messageIDList.isEmpty(), ERR_INVALID_PARAMETERS, "messageIDList is empty");
            List<V2TIMMessage> list = new ArrayList<>();
            for (V2TIMMessage.Stored m : im.messages) {
                if (messageIDList.contains(m.msgID) && im.visible(m, self)) {
                    list.add(new V2TIMMessage(m, self));
                }
            }
            return list;
        });
    }

    /** Deletes the messages for the logged-in user only. */
    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            String self = im.self();
            check(messages != null && !messages.isEmpty(), ERR_INVALID_PARAMETERS, "messages is empty");
            for (V2TIMMessage m : messages) {
                m.stored().deletedFor.add(self);
            }
            return null;
        });
    }
}
