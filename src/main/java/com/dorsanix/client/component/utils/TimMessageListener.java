/*
 * Receives new messages from the Tencent IM SDK and turns one-to-one video or audio call
 * invitations into an H5ImVideoEvent posted on the default EventBus, carrying the custom element,
 * the message time and the sender nickname. Text and group messages pass through without action.
 * Exceptions raised while handling a message go to saveCrashInfo2File, which builds an AppLog from
 * the stack trace and posts it to the configured log URL when log sending is on. The regex helpers
 * test raw strings for call_type and actionType values.
 */
package com.dorsanix.client.component.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.H5ImVideoBean;
import com.dorsanix.client.component.bean.H5ImVideoDataBean;
import com.dorsanix.client.component.bean.ImMessageBean;
import com.dorsanix.client.component.bean.event.H5ImVideoEvent;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class TimMessageListener extends V2TIMAdvancedMsgListener {
    public static final String APP = "app";
    private String TAG = "ZT5";
    private String ONE = "1";
    /**
     * Matches call_type inside JSON that is itself embedded as an escaped string, such as
     * \"call_type\": 2; callTypeRegex below matches the unescaped form.
     */
    String callTypeRegex2 = ".*\\\\\"call_type\\\\\":\\s*(1|2).*";
    String callTypeRegex = ".*\"call_type\":\\s*(1|2).*";
    String actionTypeRegex = ".*\"actionType\":\\s*1.*";
    String actionTypeRegexHandUp = ".*\"actionType\":\\s*5.*";

    @Override
    public void onRecvNewMessage(V2TIMMessage v2TIMMessage) {
        super.onRecvNewMessage(v2TIMMessage);
        try {
            final String groupId = v2TIMMessage.getGroupID();
            final String userId = v2TIMMessage.getUserID();
            Gson gson = new Gson();
            // The SDK message is serialized with Gson and read back as ImMessageBean, so the time
            // and nickname depend on the field names Gson writes for the SDK object.
            String messageJson = gson.toJson(v2TIMMessage);
            ImMessageBean imMessageBean = gson.fromJson(messageJson, ImMessageBean.class);
            Log.w(TAG, "TimMessageListener-onRecvNewMessage:" + messageJson);
            Log.w(TAG, "TimMessageListener-onRecvNewMessage=imMessageBean:" + imMessageBean);
            // Defaults are time 0 and the placeholder nickname when the bean or its message is
            // absent, or the nickname is empty.
            long messageTime= 0;
            String nickName = "有人";
            if (imMessageBean != null&&imMessageBean.getMessage() != null) {
                messageTime= imMessageBean.getMessage().getTime();
                if(!TextUtils.isEmpty(imMessageBean.getMessage().getNickName())){
                    nickName= imMessageBean.getMessage().getNickName();
                }
            }
            // A non-empty user ID marks a one-to-one message; the group ID is only checked when
            // there is none.
            if (!TextUtils.isEmpty(userId)) { //单聊消息

                switch (v2TIMMessage.getElemType()) {
                    case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT: //文本消息

                        break;
                    case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                        V2TIMCustomElem customElem = v2TIMMessage.getCustomElem();//自定义消息
                        if (customElem == null) {
                            return;
                        }
                        // Payload bytes are decoded with the platform default charset.
                        String imFromAppData = new String(customElem.getData());
                        Log.w(TAG, "ZT5-IM消息-TimMessageListener.onRecvNewMessage() IM_CUSTOM_PUSH_MESSAGE:" + imFromAppData);
                        //此处是视频邀请
                        try {
                            // The substring test skips JSON parsing for payloads that cannot hold
                            // an invitation.
                            if (!TextUtils.isEmpty(imFromAppData) && imFromAppData.contains("actionType")) {
                                H5ImVideoBean h5ImVideoBean = gson.fromJson(imFromAppData, H5ImVideoBean.class);
                                if (h5ImVideoBean != null) {//邀请视频聊天
                                    //actionType等于1
                                    if (ONE.equals(h5ImVideoBean.getActionType()) && !TextUtils.isEmpty(h5ImVideoBean.getData())) {
                                        // The data field is itself a JSON string, so it is parsed
                                        // a second time, e.g.
                                        // {"actionType":"1","data":"{\"call_type\":\"1\",\"videoCall\":...}"}.
                                        H5ImVideoDataBean imVideoBean = gson.fromJson(h5ImVideoBean.getData(), H5ImVideoDataBean.class);
                                        if (imVideoBean != null) {
                                            // call_type must be "1" or "2", and the raw data text
                                            // must contain videoCall or audioCall anywhere.
                                            if ((ONE.equals(imVideoBean.getCall_type()) || "2".equals(imVideoBean.getCall_type())) && (h5ImVideoBean.getData().contains("videoCall") || h5ImVideoBean.getData().contains("audioCall"))) {
                                                EventBus.getDefault().post(new H5ImVideoEvent(customElem, messageTime,nickName));
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure is reported here, and handling then reaches the
                            // break without posting an event.
                            saveCrashInfo2File(e);
                        }

                        break;
                }
            } else if (!TextUtils.isEmpty(groupId)) { //群聊消息

            }
        } catch (Exception e) {
            saveCrashInfo2File(e);
        }
    }

    /**
     * 崩溃日志
     */
    private String saveCrashInfo2File(Throwable e) {
        try {
            e.printStackTrace();
            StringBuilder builder = new StringBuilder();
            StringWriter writer = new StringWriter();
            PrintWriter pw = new PrintWriter(writer);
            e.printStackTrace(pw);
            Throwable cause = e.getCause();
            // Writes the trace of each nested cause after the main trace into the same buffer.
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();
            String result = writer.toString();
            builder.append(result);
            AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(DorsanixCloudApplication.getApplicationsContext());
            // Error code is "AND", then the configured app type or "yfc" when that is empty, then
            // a fixed suffix; app type "abc" gives ANDabc0001400010.
            appLog.setErrCode("AND" + (TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? "yfc" : DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) + "0001400010");
            appLog.setErrMsg(builder.toString());
            appLog.setErrLevel("error");
            appLog.setEventName("app");
            appLog.setRemark("app");
            // The stored token defaults to an empty string.
            appLog.setToken((String) SpUtils.get("token", ""));
            if (DorsanixCloudApplication.getAppConfigDataBean().isSendLog) {
                OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);
            }
            // Returns null on every path.
            return null;
        } catch (Exception ex) {
            // Failures while reporting are only printed, so this handler never throws back into
            // the listener.
            ex.printStackTrace();
        }
        return null;
    }

    private boolean isImVideoCall(String msgContent) {
        // True when call_type is 1 or 2 in either quoting form and actionType is 1.
        return (match(msgContent, callTypeRegex2) || match(msgContent, callTypeRegex)) && match(msgContent, actionTypeRegex);
    }

    private boolean isImVideoHandUp(String msgContent) {
        // Same call_type test as isImVideoCall, but requires actionType 5.
        return (match(msgContent, callTypeRegex2) || match(msgContent, callTypeRegex)) && match(msgContent, actionTypeRegexHandUp);
    }

    private boolean match(String msgContent, String regex) {
        // DOTALL lets .* span line breaks. matches() must cover the whole string, which is why
        // each pattern starts and ends with .*. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        java.util.regex.Matcher matcher = pattern.matcher(msgContent);
        return matcher.matches();
    }
}
