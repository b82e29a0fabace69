/*
 * Test hooks of the Tencent IM stand-in (see V2TIMManager), not part of the SDK: the other users of the in-memory
 * IM, who share the store with the app's logged-in user.
 */
package com.tencent.imsdk.v2;

public final class V2TIMStandIn {

    private V2TIMStandIn() {
    }

    /** Forgets every user, message, group, login and listener. */
    public static void reset() {
        V2TIMManager.reset();
    }

    /** Creates or updates a user's account and profile (as a backend imports accounts). */
    public static void putUser(String userID, String nickName, String faceUrl) {
        V2TIMManager im = V2TIMManager.getInstance();
        synchronized (im) {
            im.users.put(userID, new V2TIMUserFullInfo(userID, nickName, faceUrl));
        }
    }

    /**
     * Sends as fromUserID to toUserID, or to groupID when toUserID is null: a text message, or a custom one when
     * customData is not null. Answers the message ID; a refused send throws with the IM error (e.g. not a member).
     */
    public static String sendAs(String fromUserID, String toUserID, String groupID, String text, byte[] customData) {
        V2TIMManager im = V2TIMManager.getInstance();
        synchronized (im) {
            return im.send(fromUserID, toUserID, groupID, text, customData).msgID;
        }
    }

    /** The user logs in on another device: if logged in here, the session ends and onKickedOffline is called. */
    public static void kickOffline(String userID) {
        V2TIMManager.getInstance().kickOffline(userID);
    }
}
