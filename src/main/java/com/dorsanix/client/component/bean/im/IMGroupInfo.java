package com.dorsanix.client.component.bean.im;

/**
 * H5看到的群资料结果; filled by fastjson from a V2TIMGroupInfoResult's properties of the same names.
 */
public class IMGroupInfo {
    public int resultCode;
    public String resultMessage;
    public GroupInfo groupInfo;

    public static class GroupInfo {
        public String groupID;
        public String groupType;
        public String groupName;
        public String notification;
        public String introduction;
        public String faceUrl;
        public String owner;
        public boolean allMuted;
        public int memberCount;
        public long createTime;
    }
}
