/*
 * Stand-in for the Tencent IM SDK (package com.tencent.imsdk.v2, "V2TIM"), which needs Tencent's service and
 * native libraries. A small in-process IM: users, one-to-one and group messages, conversations with unread
 * counts and groups are kept in memory for the whole process, so all users live in the same store and the app's
 * user is the one logged in here. Calls answer through the same callbacks, posted to the main thread as the SDK
 * does. login accepts only the signature UserSigStandIn.sign(sdkAppID, userID). Only the members the app calls
 * are here; V2TIMStandIn lets a test play the other users.
 */
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NO_PERMISSION = 10007;
    static final int ERR_OWNER_CANNOT_QUIT = 10009;
    static final int ERR_GROUP_NOT_FOUND = 10010;
    static final int ERR_MUTED = 10017;
    static final int ERR_USER_NOT_FOUND = 10019;
    static final int ERR_GROUP_ID_IN_USE = 10021;
    static final int ERR_USER_SIG_INVALID = 70003;

    private static final String TAG = "V2TIMManager";
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMOfflinePushManager OFFLINE_PUSH_MANAGER = new V2TIMOfflinePushManager();
    private static volatile V2TIMManager instance = new V2TIMManager();

    private int sdkAppID;
    private boolean initialized;
    private int logLevel = 4;
    String loginUser;
    final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    final List<V2TIMAdvancedMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    final Map<String, V2TIMUserFullInfo> users = new HashMap<>();
    /** All messages in sending order. */
    final List<V2TIMMessage.Stored> messages = new ArrayList<>();
    final Map<String, V2TIMGroupManager.Group> groups = new HashMap<>();
    /** user -> conversation ID ("c2c_" + other user, "group_" + group ID) -> unread count. */
    final Map<String, Map<String, Integer>> conversations = new HashMap<>();
    /** user -> vendor push token. */
    final Map<String, V2TIMOfflinePushConfig> pushConfigs = new HashMap<>();
    private long counter;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return OFFLINE_PUSH_MANAGER;
    }

    /** A fresh, empty IM (V2TIMStandIn.reset). */
    static void reset() {
        instance = new V2TIMManager();
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null && !sdkListeners.contains(listener)) {
            sdkListeners.add(listener);
        }
    }

    /** Fails (false, onConnectFailed) for an SDKAppID that is not positive. */
    public synchronized boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        logLevel = config != null ? config.logLevel : logLevel;
        if (sdkAppID <= 0) {
            log(ERR_INVALID_PARAMETERS, "invalid sdkAppID " + sdkAppID);
            for (V2TIMSDKListener l : sdkListeners) {
                post(() -> l.onConnectFailed(ERR_INVALID_PARAMETERS, "invalid sdkAppID"));
            }
            return false;
        }
        this.sdkAppID = sdkAppID;
        initialized = true;
        for (V2TIMSDKListener l : sdkListeners) {
            post(l::onConnectSuccess);
        }
        return true;
    }

    public synchronized void unInitSDK() {
        initialized = false;
        loginUser = null;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        answer(callback, () -> {
            check(initialized, ERR_SDK_NOT_INITIALIZED, "sdk not initialized");
            check(!empty(userID), ERR_INVALID_PARAMETERS, "userID is empty");
            check(UserSigStandIn.sign(sdkAppID, userID).equals(userSig), ERR_USER_SIG_INVALID, "userSig invalid");
            user(userID);
            loginUser = userID;
            return null;
        });
    }

    public synchronized int getLoginStatus() {
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    /** Profiles of the known users among userIDList (a user is known once logged in or put by V2TIMStandIn). */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        answer(callback, () -> {
            self();
            check(userIDList != null && !userIDList.isEmpty(), ERR_INVALID_PARAMETERS, "userIDList is empty");
            List<V2TIMUserFullInfo> list = new ArrayList<>();
            for (String id : userIDList) {
                if (users.containsKey(id)) {
                    list.add(users.get(id));
                }
            }
            return list;
        });
    }

    public void sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        answer(callback, () -> {
            check(!empty(userID), ERR_INVALID_PARAMETERS, "userID is empty");
            return new V2TIMMessage(send(self(), userID, null, text, null), loginUser);
        });
    }

    public void sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        answer(callback, () -> new V2TIMMessage(send(self(), null, groupID, text, null), loginUser));
    }

    /** The owner may quit a Work group only. */
    public void quitGroup(String groupID, V2TIMCallback callback) {
        answer(callback, () -> {
            String self = self();
            V2TIMGroupManager.Group group = group(groupID);
            int role = group.role(self);
            check(role > 0, ERR_NO_PERMISSION, "not a member of " + groupID);
            check(role != V2TIMGroupManager.OWNER || "Work".equals(group.info.getGroupType()),
                    ERR_OWNER_CANNOT_QUIT, "the owner cannot quit " + groupID);
            group.members.remove(self);
            return null;
        });
    }

    public void dismissGroup(String groupID, V2TIMCallback callback) {
        answer(callback, () -> {
            String self = self();
            check(group(groupID).role(self) == V2TIMGroupManager.OWNER, ERR_NO_PERMISSION, "only the owner may dismiss");
            groups.remove(groupID);
            return null;
        });
    }

    /**
     * Stores a message from a user to a user or a group (text, or custom data when data is not null), counts it
     * unread for its receivers and hands it to the listeners when the logged-in user receives it.
     */
    V2TIMMessage.Stored send(String from, String userID, String groupID, String text, byte[] data) {
        List<String> receivers = new ArrayList<>();
        if (userID == null) {
            V2TIMGroupManager.Group group = group(groupID);
            int role = group.role(from);
            check(role > 0, ERR_NO_PERMISSION, "not a member of " + groupID);
            check(!group.info.isAllMuted() || role >= V2TIMGroupManager.ADMIN, ERR_MUTED, "the group is muted");
            receivers.addAll(group.members.keySet());
        } else {
            receivers.add(userID);
            if (!userID.equals(from)) {
                receivers.add(from);
            }
        }
        V2TIMUserFullInfo sender = user(from);
        V2TIMMessage.Stored m = new V2TIMMessage.Stored();
        m.seq = ++counter;
        m.msgID = "msg_" + m.seq;
        m.sender = from;
        m.nickName = sender.getNickName();
        m.faceUrl = sender.getFaceUrl();
        m.userID = userID;
        m.groupID = userID == null ? groupID : null;
        m.clientTime = m.serverTime = System.currentTimeMillis() / 1000;
        m.elemType = data != null ? V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM : V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        m.text = text;
        m.data = data;
        messages.add(m);
        for (String r : receivers) {
            boolean received = !r.equals(from);
            conversations.computeIfAbsent(r, k -> new HashMap<>()).merge(conversationID(m, r), received ? 1 : 0, Integer::sum);
            if (received && r.equals(loginUser)) {
                V2TIMMessage msg = new V2TIMMessage(m, r);
                for (V2TIMAdvancedMsgListener l : msgListeners) {
                    post(() -> l.onRecvNewMessage(msg));
                }
            }
        }
        return m;
    }

    /** Another device logs in as userID (V2TIMStandIn.kickOffline). */
    synchronized void kickOffline(String userID) {
        if (userID != null && userID.equals(loginUser)) {
            loginUser = null;
            for (V2TIMSDKListener l : sdkListeners) {
                post(l::onKickedOffline);
            }
        }
    }

    static String conversationID(V2TIMMessage.Stored m, String user) {
        return m.groupID != null ? "group_" + m.groupID : "c2c_" + (user.equals(m.sender) ? m.userID : m.sender);
    }

    /** Whether the user may see the message: own one-to-one messages, or a group's while a member, not deleted. */
    boolean visible(V2TIMMessage.Stored m, String user) {
        if (m.deletedFor.contains(user)) {
            return false;
        }
        if (m.groupID != null) {
            V2TIMGroupManager.Group group = groups.get(m.groupID);
            return group != null && group.role(user) > 0;
        }
        return user.equals(m.sender) || user.equals(m.userID);
    }

    /** The logged-in user. */
    String self() {
        check(loginUser != null, ERR_SDK_NOT_LOGGED_IN, "not logged in");
        return loginUser;
    }

    /** The user's profile; an unknown user gets an account with an empty profile. */
    V2TIMUserFullInfo user(String userID) {
        return users.computeIfAbsent(userID, id -> new V2TIMUserFullInfo(id, "", ""));
    }

    V2TIMGroupManager.Group group(String groupID) {
        V2TIMGroupManager.Group group = groupID == null ? null : groups.get(groupID);
        check(group != null, ERR_GROUP_NOT_FOUND, "group not found: " + groupID);
        return group;
    }

    long next() {
        return ++counter;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static void check(boolean ok, int code, String desc) {
        if (!ok) {
            throw new Fail(code, desc);
        }
    }

    /** Runs a call on the store and posts its value or its error to the callback on the main thread. */
    <T> void answer(V2TIMValueCallback<T> callback, Callable<T> call) {
        T value;
        try {
            synchronized (this) {
                value = call.call();
            }
        } catch (Fail f) {
            log(f.code, f.getMessage());
            post(() -> {
                if (callback != null) callback.onError(f.code, f.getMessage());
            });
            return;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        post(() -> {
            if (callback != null) callback.onSuccess(value);
        });
    }

    void answer(V2TIMCallback callback, Callable<Object> call) {
        answer(callback == null ? null : new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        }, call);
    }

    private void log(int code, String desc) {
        if (logLevel <= V2TIMSDKConfig.V2TIM_LOG_DEBUG) {
            Log.d(TAG, "error " + code + ": " + desc);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A refused call: its IM error code and description. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }
}
