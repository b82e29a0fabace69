package com.dorsanix.client.component.bean.im;

/**
 * H5看到的IM消息; filled by fastjson from a V2TIMMessage's properties of the same names.
 */
public class IMMessage {
    public String msgID;
    public long timestamp;
    public String sender;
    public String nickName;
    public String faceUrl;
    public String userID;
    public String groupID;
    public boolean self;
    public boolean read;
    public int status;
    public int elemType;
    public TextElem textElem;
    public CustomElem customElem;

    public static class TextElem {
        public String text;
    }

    /**
     * data is the custom payload, base64 text as fastjson writes byte arrays.
     */
    public static class CustomElem {
        public String data;
        public String description;
        public String extension;
    }
}
