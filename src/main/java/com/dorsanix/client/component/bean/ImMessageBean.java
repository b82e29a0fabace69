/*
 * Wrapper for a received IM message whose nested MessageBean holds the sender nickname and the
 * client and server timestamps as strings. MessageBean.getTime turns those strings into one
 * millisecond value, preferring the server time and falling back to the client time.
 */
package com.dorsanix.client.component.bean;

import android.text.TextUtils;

/**
 * description：接收im消息
 */
public class ImMessageBean {
    /**
     * Thirteen zeros are appended to a short timestamp before it is cut back to 13 characters,
     * which right-pads it to millisecond length.
     */
    private static final String BULING = "0000000000000";
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ImMessageBean{" +
                "message=" + message +
                '}';
    }

    public static class MessageBean {
        /**
         * clientTime : 1632708616000
         * serverTime : 1632708616563
         */

        private String nickName;
        private String clientTime;
        private String serverTime;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getClientTime() {
            return clientTime;
        }

        public void setClientTime(String clientTime) {
            this.clientTime = clientTime;
        }

        public String getServerTime() {
            return serverTime;
        }

        public void setServerTime(String serverTime) {
            this.serverTime = serverTime;
        }

        /**
         * Both strings are padded in place, so after one call the fields and toString show the
         * padded forms: a 10-digit "1632708616" becomes "1632708616000", and longer strings are
         * left alone. The server time wins only if it parses to a value above 0, so "0" pads to
         * thirteen zeros, parses to 0 and falls through to the client time. If neither string
         * parses, for example when both are null, the result is 0.
         */
        public long getTime() {
            // 不足13位的时间补零到毫秒精度
            if(!TextUtils.isEmpty(serverTime) && serverTime.length()<13){
                serverTime = (serverTime + BULING).substring(0, 13);
            }
            if(!TextUtils.isEmpty(clientTime) && clientTime.length()<13){
                clientTime = (clientTime + BULING).substring(0, 13);
            }
            try {
                long serverLongTime = Long.parseLong(serverTime);
                if (serverLongTime > 0) {
                    return serverLongTime;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                return Long.parseLong(clientTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }

        @Override
        public String toString() {
            return "MessageBean{" +
                    "clientTime='" + clientTime + '\'' +
                    ", serverTime='" + serverTime + '\'' +
                    '}';
        }
    }
}
