/*
 * Holds the group-creation arguments in two parts: an InfoBean with the group's descriptive
 * strings and a list of members, each a user id with an int role. Both parts are plain mutable
 * beans without validation, so either can be null or empty when the page leaves it out.
 */
package com.dorsanix.client.component.bean.argsbean;

import java.util.List;

/**
 * createGroup/createGroupWithMemberList的参数 {info:{groupName, groupType, faceUrl, introduction, groupId}, memberList:[{userId, role}]}
 */
public class ArgsCreateGroupWithMemberList {
    private InfoBean info;
    /**
     * May be null or empty; nothing here requires any member.
     */
    private List<MemberListBean> memberList;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public List<MemberListBean> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<MemberListBean> memberList) {
        this.memberList = memberList;
    }

    /**
     * All five fields are optional strings; groupId sits here beside the name and type rather than
     * at the top level.
     */
    public static class InfoBean {
        private String groupName;
        private String groupType;
        private String faceUrl;
        private String introduction;
        private String groupId;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getGroupType() {
            return groupType;
        }

        public void setGroupType(String groupType) {
            this.groupType = groupType;
        }

        public String getFaceUrl() {
            return faceUrl;
        }

        public void setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }

    public static class MemberListBean {
        private String userId;
        /**
         * Primitive int, so a member sent without a role reads as 0, the same as an explicit 0.
         */
        private int role;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }
    }
}
