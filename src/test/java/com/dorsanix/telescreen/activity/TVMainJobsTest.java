/*
 * Drives TVMainActivity under Robolectric with push broadcasts and remote keys, then checks what
 * reaches its WebView, the StubServer backend, system broadcasts, the window manager and dialogs.
 * A last test passes a WeChat mini-program answer through WXEntryActivity and checks the
 * PayWxEvent it posts. The helpers await, open, started, js, key, backend and token come from
 * TelescreenLoginJobsTest, so these tests share that class's StubServer backend. Tests that change
 * the backend's app version or toolbar put the default back in a finally block, so later tests do
 * not see those changes.
 */
package com.dorsanix.telescreen.activity;

import static com.dorsanix.telescreen.activity.TelescreenLoginJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dorsanix.client.component.bean.event.PayWxEvent;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.stubserver.StubServer;
import com.dorsanix.telescreen.R;
import com.dorsanix.telescreen.wxapi.WXEntryActivity;
import com.dorsanix.client.component.activity.ImWebJobsTest;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.*;

/** Jobs of issue 13, 6-8: TV main screen (push messages, remote keys) and WeChat's mini-program answer. */
@RunWith(RobolectricTestRunner.class)
public class TVMainJobsTest {

    @BeforeClass
    public static void server() {
        // Calls StubServer.shared() once before any test in the class runs; the returned value is
        // not kept.
        StubServer.shared();
    }

    /**
     * Stores a newly issued token for phone 13800001310 before the activity is built, so it starts
     * as a logged-in session; each call issues another token through token().
     */
    private static TVMainActivity main() {
        SpUtils.put("token", token("13800001310"));
        return open(TVMainActivity.class);
    }

    private static WebView web(TVMainActivity a) {
        // The page WebView is taken as the first child of ly_content; the cast fails if that
        // container ever holds something else first.
        return (WebView) ((ViewGroup) a.findViewById(R.id.ly_content)).getChildAt(0);
    }

    private static void push(String type, String data) {
        // Builds the message with single quotes and then turns every one into a double quote, so
        // data must not contain an apostrophe. For example, push("15", "") sends
        // {"type":"15","messageId":"m15","data":{}}, and that messageId is what the receipt check
        // looks for.
        push(("{'type':'" + type + "','messageId':'m" + type + "','data':{" + data + "}}").replace('\'', '"'));
    }

    private static void push(String message) {
        // Takes the raw message so a test can also send text that is not JSON; the extras are
        // always an empty JSON object.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(TVMainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(TVMainActivity.KEY_MESSAGE, message).putExtra(TVMainActivity.KEY_EXTRAS, "{}"));
    }

    private static boolean broadcast(String action) {
        // Scans every broadcast the shadow application has recorded so far, in any order, so a
        // match may come from earlier in the same test.
        return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    @Test
    public void pushMessagesAreRecordedAndHandledByType() throws Exception {
        ShadowBuild.setManufacturer("Hisilicon"); // a cloud-screen device
        ShadowBuild.setModel("ZVT-1"); // a ZVT box: LoadingActivity opens the TV main screen
        // An in-memory zip with a single index.html serves as the H5 package content; the same
        // bytes are registered again later as version 1.0.1.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("index.html"));
            z.write("<html>tv</html>".getBytes(StandardCharsets.UTF_8));
        }
        backend().addH5Package("tv1", "tvhome", "1.0.0", zip.toByteArray(), false);
        // AppId 77 is stored so the push receipt checked below can be matched on it.
        SpUtils.put("AppId", "77");
        SpUtils.put("token", token("13800001310"));
        // the first session after a login: LoadingActivity fetches the packages, then the page shows
        open(com.dorsanix.union.activity.LoadingActivity.class);
        // Builds TVMainActivity from the intent LoadingActivity started, so it gets the same
        // extras as in the app.
        TVMainActivity a = Robolectric.buildActivity(TVMainActivity.class, started(TVMainActivity.class)).setup().get();
        // Overlays are not allowed yet, so the first start recorded after that intent asks for
        // overlay permission; action() takes it off the queue.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, action());
        WebView w = web(a);
        // The page must load from loopback on any port under /tvhome/1.0.0/.
        await(() -> String.valueOf(shadowOf(w).getLastLoadedUrl()).matches("http://127.0.0.1:\\d+/tvhome/1.0.0/.*"));

        // With 1.0.1 now on the backend, a type 15 push makes the page load the newer version and
        // sends a receipt carrying messageId m15 and AppId 77.
        backend().addH5Package("tv1", "tvhome", "1.0.1", zip.toByteArray(), false);
        push("15", "");
        await(() -> String.valueOf(shadowOf(w).getLastLoadedUrl()).contains("/tvhome/1.0.1/"));
        await(() -> backend().pushReceipts.stream().anyMatch(r -> "m15".equals(r.getString("messageId")) && "77".equals(r.getString("appId"))));

        push("06", "'dialect':'粤语'");
        // A type 06 push stores the dialect value under speakLocal in the MMKV instance YunPingS4.
        await(() -> "粤语".equals(MMKV.mmkvWithID("YunPingS4").decodeString("speakLocal")));
        push("13", "");
        push("screenOn", "");
        push("screenOff", "");
        // Each of the three pushes must lead to its own broadcast; the order of the broadcasts is
        // not checked.
        await(() -> broadcast("android.action.POWER_OFF") && broadcast("zvt.intent.action.PICTURE_ON")
                && broadcast("zvt.intent.action.PICTURE_OFF"));
        push("99", "");
        // A type 99 push reaches the page as a type 2000 JS call that carries the message id.
        await(() -> js(w).contains("\"type\":\"2000\"") && js(w).contains("m99"));

        push("appMsg", "'content':'今日通知'");
        // While overlays are not allowed, an appMsg push starts an activity and shows the overlay
        // tips toast instead of a marquee.
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(app().getString(R.string.txt_overlay_permission_tips), ShadowToast.getTextOfLatestToast());
        ShadowSettings.setCanDrawOverlays(true);
        // Clears the static marquee so the second appMsg builds a new one under this test's
        // overlay setting.
        field(com.dorsanix.client.component.GFComponent.class, "marquee").set(null, null);
        push("appMsg", "'content':'今日通知'");
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        // The marquee is looked for among the views added to the window manager, as a TextView
        // whose text is the pushed content.
        await(() -> wm.getViews().stream().anyMatch(v -> v instanceof TextView && "今日通知".contentEquals(((TextView) v).getText())));

        // Only log entries added after this count are searched, so an earlier parse error cannot
        // satisfy the check.
        int logs = backend().logs.size();
        push("not json");
        await(() -> backend().logs.stream().skip(logs).anyMatch(l -> "推送数据解析异常".equals(l.getString("eventName"))));

        // Version 104 is newer than the installed app, so a type 12 push ends in the update
        // dialog; the finally block sets version 100 back.
        backend().setAppVersion(104, "1.0.4", "apk 1.0.4".getBytes(StandardCharsets.UTF_8));
        try {
            push("12", "");
            await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
        } finally {
            backend().setAppVersion(100, "1.0.0", "apk 1.0.0".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void remoteKeysGoToThePageBackLeavesUntilItHasLoaded() throws Exception {
        TVMainActivity a = main();
        WebView w = web(a);
        // Pairs of key code and the msg number the page must receive, e.g. DPAD_LEFT must arrive
        // as msg 3. The \D after the number keeps 3 from matching 30.
        int[][] keys = {{KeyEvent.KEYCODE_DPAD_LEFT, 3}, {KeyEvent.KEYCODE_DPAD_CENTER, 4}, {KeyEvent.KEYCODE_PROG_GREEN, 9},
                {KeyEvent.KEYCODE_PROG_RED, 10}};
        for (int[] k : keys) {
            key(a, k[0]);
            await(() -> js(w).contains("\"type\":\"2001\"") && js(w).matches("(?s).*\"msg\":" + k[1] + "\\D.*"));
        }
        // Cleared so that action() reads the start caused by MENU and not an earlier one.
        shadowOf(app()).clearNextStartedActivities();
        key(a, KeyEvent.KEYCODE_MENU);
        assertEquals(Settings.ACTION_SETTINGS, action());
        // The page has not reported that it finished loading, so Back finishes the activity.
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());

        a = main();
        WebView w2 = web(a);
        // Calling onPageFinished directly marks the page as loaded; after that, Back goes to the
        // page as msg 6 and the activity stays open.
        shadowOf(w2).getWebViewClient().onPageFinished(w2, "http://127.0.0.1/");
        key(a, KeyEvent.KEYCODE_BACK);
        await(() -> js(w2).matches("(?s).*\"msg\":6\\D.*"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void yangCangTopBarHandlesItsKeysBackLeaves() throws Exception {
        // The YangCang TV flag on the app config is set before main() so the activity builds the
        // top bar.
        com.dorsanix.client.component.DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType = true;
        // A toolbar of two bottombar entries, with align 2 and 3; the right-hand list is expected
        // to end up with one item.
        backend().setToolbar(JSON.parseObject("{version:'r1',forms:["
                + "{bottombar:{id:'1',name:'首页',align:'2',type:'2',web_app_id:'h5t',url_path:'a.html'}},"
                + "{bottombar:{id:'2',name:'设置',align:'3',type:'2',web_app_id:'h5r',url_path:'r.html'}}],siderbars:[]}"));
        try {
            TVMainActivity a = main();
            View icon = a.findViewById(R.id.id_main_title_icon_iv), content = a.findViewById(R.id.ly_content);
            RecyclerView right = a.findViewById(R.id.id_main_top_right_rl);
            assertTrue(icon.isFocused()); // the top bar has the focus at start
            key(a, KeyEvent.KEYCODE_BACK);
            // Back is sent as a down and then an up event before the activity is expected to
            // finish; the views stay usable for the focus checks that follow.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(a.isFinishing());
            await(() -> right.getAdapter().getItemCount() == 1);
            // Gives the list a measured size and position before focus is moved onto it.
            right.measure(0, 0);
            right.layout(0, 0, 500, 100);
            content.setFocusable(true); // Robolectric's WebView takes no focus: its frame takes it
            key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue(right.isFocused()); // the right-hand list itself, not its item
            key(a, KeyEvent.KEYCODE_DPAD_LEFT);
            assertTrue(icon.isFocused());
            key(a, KeyEvent.KEYCODE_DPAD_DOWN); // the icon's own handler: down to the content
            assertTrue(content.hasFocus());
            right.requestFocus();
            key(a, KeyEvent.KEYCODE_DPAD_DOWN); // the list's own handler: down to the content
            assertTrue(content.hasFocus());
            assertFalse(js(web(a)).contains("\"type\":\"2001\"")); // kept from the page
        } finally {
            backend().setToolbar(null);
        }
    }

    /**
     * EventBus subscriber that keeps the last PayWxEvent it received; EventBus needs the class and
     * the method to be public.
     */
    public static class PaySink {
        PayWxEvent got;

        @Subscribe
        public void on(PayWxEvent e) {
            got = e;
        }
    }

    @Test
    public void miniProgramAnswerPostsPayWxEvent() {
        // errCode 0 with an extMsg JSON; the event's message and opFlag are expected to come from
        // that JSON.
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = 0;
        resp.extMsg = "{\"errMsg\":\"支付成功\",\"opFlag\":true}";
        PaySink sink = new PaySink();
        // Registered before the answer is delivered; the assertions read the event right after the
        // call returns, so it must already have been posted by then. The finally block unregisters
        // it so the default bus keeps no sink from this test.
        EventBus.getDefault().register(sink);
        try {
            WXEntryActivity a = ImWebJobsTest.weChatAnswers(app(), resp);
            assertEquals("支付成功", sink.got.getMsg());
            assertTrue(sink.got.isOpFlag());
            assertTrue(a.isFinishing());
        } finally {
            EventBus.getDefault().unregister(sink);
        }
    }
}
