/* Stand-in for Tencent IM's V2TIMConversationManager (see V2TIMManager): deleting conversations, unread total. */
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.ERR_INVALID_PARAMETERS;
import static com.tencent.imsdk.v2.V2TIMManager.check;

import java.util.Map;

/**
 * Conversations and their unread counts live in V2TIMManager's in-process maps rather than on
 * Tencent's IM servers, so deleting or counting touches only this process.
 */
public class V2TIMConversationManager {

    V2TIMConversationManager() {
    }

    /** Deletes "c2c_<userID>" or "group_<groupID>" and its messages for the logged-in user. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            String self = im.self();
            check(conversationID != null && (conversationID.startsWith("c2c_") || conversationID.startsWith("group_")),
                    ERR_INVALID_PARAMETERS, "invalid conversationID " + conversationID);
            Map<String, Integer> unread = im.conversations.get(self);
            if (unread != null) {
                unread.remove(conversationID);
            }
            for (V2TIMMessage.Stored m : im.messages) {
                if (V2TIMManager.conversationID(m, self).equals(conversationID)) {
                    m.deletedFor.add(self);
                }
            }
            return null;
        });
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            long total = 0;
            Map<String, Integer> unread = im.conversations.get(im.self());
            if (unread != null) {
                for (int n : unread.values()) {
                    total += n;
                }
            }
            return total;
        });
    }
}
