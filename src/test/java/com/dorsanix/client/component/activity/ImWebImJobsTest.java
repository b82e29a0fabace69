/*
 * Drives the page's IM commands through ImWebActivity's WebView, using the send and answer helpers
 * of ImWebJobsTest. Replies come from the StubServer backend and from V2TIMStandIn. Setup stores a
 * token issued for a new user, registers three IM users, initializes the IM SDK and logs in as
 * "me", then launches the activity and finds its WebView. The test then checks one-to-one chat,
 * group management and a failing call, in that order, since later steps reuse earlier messages and
 * the group.
 */
package com.dorsanix.client.component.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.alibaba.fastjson.*;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.stubserver.*;
import com.tencent.imsdk.v2.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Issue 15, job 3: the page's IM commands through DorsanixJsApi (ImWebActivity; NormalWebFragment's IM code is the same). */
@RunWith(RobolectricTestRunner.class)
public class ImWebImJobsTest {
    /**
     * Shared backend, taken once from StubServer before any test runs.
     */
    private static Backend backend;
    private WebView web;
    /**
     * Counter behind the serial numbers "im1", "im2" and so on, so each answer is matched to its
     * own call.
     */
    private int n;

    @BeforeClass
    public static void server() {
        backend = StubServer.shared().backend;
    }

    /**
     * The serial number is passed to answer wrapped in single quotes, as a string literal.
     */
    private JSONObject call(String command, String args) throws Exception {
        String sn = "im" + ++n;
        ImWebJobsTest.send(web, command, args, false, sn);
        return ImWebJobsTest.answer(web, "'" + sn + "'");
    }

    private JSONArray list(String command, String args) throws Exception {
        // Expects the reply to hold serviceResult.list; a reply without it throws here.
        return call(command, args).getJSONObject("serviceResult").getJSONArray("list");
    }

    private static long unread() {
        // A one-element array lets the anonymous callback write a result that the enclosing method
        // can return. -1 remains if onError fires or no callback arrives.
        long[] count = {-1};
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            public void onSuccess(Long c) {
                count[0] = c;
            }

            public void onError(int code, String desc) {
            }
        });
        // Idling the main looper lets a callback posted there run before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        return count[0];
    }

    @Test
    public void imCommands() throws Exception {
        // The token is stored before the activity is launched.
        SpUtils.put("token", backend.issue(backend.addUser("13800001503", "secret", "孙七"), "org1"));
        // Clears IM state from earlier tests, then registers u2, u3 and u4. "nobody" is never
        // registered.
        V2TIMStandIn.reset();
        V2TIMStandIn.putUser("u2", "小二", "http://face/u2");
        V2TIMStandIn.putUser("u3", "小三", "");
        V2TIMStandIn.putUser("u4", "小四", "");
        V2TIMManager.getInstance().initSDK(RuntimeEnvironment.getApplication(), backend.sdkAppId, new V2TIMSDKConfig());
        // The login signature is built for the same sdkAppId that the SDK was initialized with.
        V2TIMManager.getInstance().login("me", UserSigStandIn.sign(backend.sdkAppId, "me"), new V2TIMCallback() {
            public void onSuccess() {
            }

            public void onError(int code, String desc) {
            }
        });
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImWebActivity.class).putExtra("isBackTitleBar", true)
                .putExtra("from", "cmdAppOpenUrl").putExtra("url", "https://example.org/im");
        ImWebActivity a = Robolectric.buildActivity(ImWebActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is the first child of main_layout.
        web = (WebView) ((ViewGroup) a.findViewById(R.id.main_layout)).getChildAt(0);

        // one-to-one: send, receive, page through the history, users' info, mark read, delete
        String mine = call("sendC2CTextMessage", "{'userId':'u2','text':'你好'}").getJSONObject("serviceResult").getString("msgId");
        // first keeps the id of u2's oldest incoming message, which is later found on the second
        // page and deleted.
        String first = V2TIMStandIn.sendAs("u2", "me", null, "一", null);
        V2TIMStandIn.sendAs("u2", "me", null, "二", null);
        V2TIMStandIn.sendAs("u2", "me", null, "三", null);
        // Four messages exist: mine, then "一", "二" and "三". A page of 2 comes back newest first,
        // so it holds "三" then "二".
        JSONArray page = list("getC2CHistoryMessageList", "{'userId':'u2','count':2,'lastMsg':{'msgId':''}}");
        assertEquals("三", page.getJSONObject(0).getJSONObject("textElem").getString("text"));
        assertEquals("二", page.getJSONObject(1).getJSONObject("textElem").getString("text"));
        // With lastMsg msgId 'more', the reply holds the remaining two, newest first: u2's "一",
        // then mine.
        page = list("getC2CHistoryMessageList", "{'userId':'u2','count':2,'lastMsg':{'msgId':'more'}}");
        assertEquals(first, page.getJSONObject(0).getString("msgID"));
        assertEquals(mine, page.getJSONObject(1).getString("msgID"));
        assertTrue(page.getJSONObject(1).getBooleanValue("self"));
        // The unknown id "nobody" is left out, so one user comes back.
        JSONArray users = list("getUsersInfo", "{'userIdList':['u2','nobody']}");
        assertEquals(1, users.size());
        assertEquals("小二", users.getJSONObject(0).getString("nickName"));
        // The three incoming messages are unread; the message sent by "me" is not counted.
        assertEquals(3, unread());
        // No answer is awaited, so the looper is idled before unread is checked.
        ImWebJobsTest.send(web, "markC2CMessageAsRead", "{'userId':'u2'}", false, "read");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, unread());
        assertTrue(call("deleteMessages", "{'messages':[{'msgId':'" + first + "'}]}").getBooleanValue("opFlag"));
        // Four messages minus the deleted one leaves 3, and count 9 returns them all.
        assertEquals(3, list("getC2CHistoryMessageList", "{'userId':'u2','count':9,'lastMsg':{}}").size());
        // The conversation id is "c2c_" followed by the user id; deleting it empties the history.
        assertTrue(call("deleteConversation", "{'conversationId':'c2c_u2'}").getBooleanValue("opFlag"));
        assertEquals(0, list("getC2CHistoryMessageList", "{'userId':'u2','count':9,'lastMsg':{}}").size());

        // group: create with members, talk, info get/set, members by role and page, invite, kick, dismiss
        String g = call("createGroupWithMemberList", "{'info':{'groupName':'护理组','groupType':'Work'},"
                + "'memberList':[{'userId':'u2','role':400},{'userId':'u3','role':300}]}")
                .getJSONObject("serviceResult").getString("groupId");
        // The group history then holds this message and u2's reply, newest first, so size is 2 and
        // only u2's reply counts as unread.
        call("sendGroupTextMessage", "{'groupId':'" + g + "','text':'大家好'}");
        V2TIMStandIn.sendAs("u2", null, g, "收到", null);
        page = list("getGroupHistoryMessageList", "{'groupId':'" + g + "','count':9,'lastMsg':{}}");
        assertEquals("收到", page.getJSONObject(0).getJSONObject("textElem").getString("text"));
        assertEquals(2, page.size());
        assertEquals(1, unread());
        ImWebJobsTest.send(web, "markGroupMessageAsRead", "{'groupId':'" + g + "'}", false, "gread");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, unread());
        // This command takes the key 'groupID', unlike the 'groupId' the other commands use.
        assertTrue(call("setGroupInfo", "{'groupID':'" + g + "','groupName':'夜班组','notification':'八点交班'}").getBooleanValue("opFlag"));
        JSONObject info = list("getGroupsInfo", "{'groupIdList':['" + g + "']}").getJSONObject(0).getJSONObject("groupInfo");
        assertEquals("夜班组", info.getString("groupName"));
        assertEquals("八点交班", info.getString("notification"));
        // Three members: the creator "me", plus u2 and u3 from the member list.
        assertEquals(3, info.getIntValue("memberCount"));
        // Filter 4 yields only u2, and nextSeq comes back 0.
        JSONObject members = call("getGroupMemberList", "{'groupId':'" + g + "','filter':4,'nextSeq':0}").getJSONObject("serviceResult");
        assertEquals(1, members.getJSONArray("list").size());
        assertEquals("u2", members.getJSONArray("list").getJSONObject(0).getString("userID"));
        assertEquals(0, members.getIntValue("nextSeq"));
        // Each per-user entry in the invite and kick replies carries result 1.
        assertEquals(1, list("inviteUserToGroup", "{'groupId':'" + g + "','userList':['u4']}").getJSONObject(0).getIntValue("result"));
        assertEquals(1, list("kickGroupMember", "{'groupId':'" + g + "','memberList':['u4'],'reason':'调岗'}").getJSONObject(0).getIntValue("result"));
        assertTrue(call("dismissGroup", "{'groupId':'" + g + "'}").getBooleanValue("opFlag"));

        // a failing IM call gets the error answer
        JSONObject refused = call("quitGroup", "{'groupId':'" + g + "'}");
        assertFalse(refused.getBooleanValue("opFlag"));
        assertEquals(10010, refused.getJSONObject("serviceResult").getIntValue("code"));
    }
}
