/*
 * Stand-in for Tencent IM's V2TIMGroupManager (see V2TIMManager): groups with members and roles. The creator is
 * the owner; any member may invite, change the profile, list members and send (owner and admins only while all
 * are muted); owner and admins may remove members of a lower role.
 */
package com.tencent.imsdk.v2;

import static com.tencent.imsdk.v2.V2TIMManager.ERR_GROUP_ID_IN_USE;
import static com.tencent.imsdk.v2.V2TIMManager.ERR_INVALID_PARAMETERS;
import static com.tencent.imsdk.v2.V2TIMManager.ERR_NO_PERMISSION;
import static com.tencent.imsdk.v2.V2TIMManager.ERR_USER_NOT_FOUND;
import static com.tencent.imsdk.v2.V2TIMManager.check;
import static com.tencent.imsdk.v2.V2TIMManager.empty;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups live in V2TIMManager's in-process map rather than on Tencent's IM servers, so they last
 * only as long as this process and every permission rule is checked here instead of by the
 * service.
 */
public class V2TIMGroupManager {
    static final int MEMBER = 200;
    static final int ADMIN = 300;
    static final int OWNER = 400;
    /** Members per page of getGroupMemberList. */
    static final int PAGE = 100;

    V2TIMGroupManager() {
    }

    /** Answers the new group's ID (info's groupID, or a new one when empty); every member must be a known user. */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            String self = im.self();
            check(info != null && !empty(info.getGroupType()) && !empty(info.getGroupName()),
                    ERR_INVALID_PARAMETERS, "groupType and groupName are required");
            String groupID = empty(info.getGroupID()) ? "@TGS#" + im.next() : info.getGroupID();
            check(!im.groups.containsKey(groupID), ERR_GROUP_ID_IN_USE, "groupID in use: " + groupID);
            Group group = new Group(V2TIMGroupInfo.created(info, groupID, self, now()));
            group.join(self, OWNER);
            if (memberList != null) {
                for (V2TIMCreateGroupMemberInfo member : memberList) {
                    check(im.users.containsKey(member.userID), ERR_USER_NOT_FOUND, "user not found: " + member.userID);
                    if (group.role(member.userID) == 0) {
                        group.join(member.userID, member.role == ADMIN ? ADMIN : MEMBER);
                    }
                }
            }
            im.groups.put(groupID, group);
            return groupID;
        });
    }

    /** One result a group: code 0 with its profile, or 10010 when it does not exist. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            String self = im.self();
            check(groupIDList != null && !groupIDList.isEmpty(), ERR_INVALID_PARAMETERS, "groupIDList is empty");
            List<V2TIMGroupInfoResult> list = new ArrayList<>();
            for (String id : groupIDList) {
                Group group = im.groups.get(id);
                list.add(group == null ? new V2TIMGroupInfoResult(V2TIMManager.ERR_GROUP_NOT_FOUND, "group not found", null)
                        : new V2TIMGroupInfoResult(0, "", group.info.answer(group.members.size(), group.role(self))));
            }
            return list;
        });
    }

    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            String self = im.self();
            check(info != null, ERR_INVALID_PARAMETERS, "info is null");
            Group group = im.group(info.getGroupID());
            check(group.role(self) > 0, ERR_NO_PERMISSION, "not a member of " + info.getGroupID());
            group.info.apply(info);
            return null;
        });
    }

    /** filter: 0 all, 1 owner, 2 admins, 4 plain members; nextSeq 0 starts, the answer's nextSeq 0 ends. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            Group group = im.group(groupID);
            check(group.role(im.self()) > 0, ERR_NO_PERMISSION, "not a member of " + groupID);
            List<V2TIMGroupMemberFullInfo> matching = new ArrayList<>();
            for (V2TIMGroupMemberFullInfo m : group.members.values()) {
                int role = m.getRole();
                if (filter == 0 || filter == 1 && role == OWNER || filter == 2 && role == ADMIN || filter == 4 && role == MEMBER) {
                    V2TIMUserFullInfo user = im.user(m.getUserID());
                    matching.add(new V2TIMGroupMemberFullInfo(m.getUserID(), user.getNickName(), user.getFaceUrl(), role, m.getJoinTime()));
                }
            }
            int from = (int) Math.min(Math.max(nextSeq, 0), matching.size());
            int to = Math.min(from + PAGE, matching.size());
            return new V2TIMGroupMemberInfoResult(to < matching.size() ? to : 0, new ArrayList<>(matching.subList(from, to)));
        });
    }

    public void inviteUserToGroup(String groupID, List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            Group group = im.group(groupID);
            check(group.role(im.self()) > 0, ERR_NO_PERMISSION, "not a member of " + groupID);
            check(userList != null && !userList.isEmpty(), ERR_INVALID_PARAMETERS, "userList is empty");
            List<V2TIMGroupMemberOperationResult> list = new ArrayList<>();
            for (String id : userList) {
                int result = !im.users.containsKey(id) ? V2TIMGroupMemberOperationResult.FAIL
                        : group.role(id) > 0 ? V2TIMGroupMemberOperationResult.INVALID : V2TIMGroupMemberOperationResult.SUCC;
                if (result == V2TIMGroupMemberOperationResult.SUCC) {
                    group.join(id, MEMBER);
                }
                list.add(new V2TIMGroupMemberOperationResult(id, result));
            }
            return list;
        });
    }

    /**
     * The reason is not used here, whereas the real SDK sends it to the service along with the
     * removal.
     */
    public void kickGroupMember(String groupID, List<String> memberList, String reason, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.answer(callback, () -> {
            Group group = im.group(groupID);
            int myRole = group.role(im.self());
            check(myRole >= ADMIN, ERR_NO_PERMISSION, "only the owner and admins may remove members");
            check(memberList != null && !memberList.isEmpty(), ERR_INVALID_PARAMETERS, "memberList is empty");
            List<V2TIMGroupMemberOperationResult> list = new ArrayList<>();
            for (String id : memberList) {
                int role = group.role(id);
                int result = role == 0 ? V2TIMGroupMemberOperationResult.INVALID
                        : role >= myRole ? V2TIMGroupMemberOperationResult.FAIL : V2TIMGroupMemberOperationResult.SUCC;
                if (result == V2TIMGroupMemberOperationResult.SUCC) {
                    group.members.remove(id);
                }
                list.add(new V2TIMGroupMemberOperationResult(id, result));
            }
            return list;
        });
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A stored group: its profile and its members in joining order. */
    static final class Group {
        final V2TIMGroupInfo info;
        final Map<String, V2TIMGroupMemberFullInfo> members = new LinkedHashMap<>();

        Group(V2TIMGroupInfo info) {
            this.info = info;
        }

        /** The user's role, 0 when not a member. */
        int role(String userID) {
            V2TIMGroupMemberFullInfo member = members.get(userID);
            return member == null ? 0 : member.getRole();
        }

        void join(String userID, int role) {
            members.put(userID, new V2TIMGroupMemberFullInfo(userID, null, null, role, now()));
        }
    }
}
