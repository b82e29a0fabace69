/*
 * Drives the main screen under Robolectric against the shared stub server. It checks that page
 * requests travel over the websocket proxy service, time out, fail when the socket closes and fall
 * back to HTTP once the service is gone, and that the IM client logs in, counts unread messages,
 * posts call invitations and handles kick-off and init failure. login() clears the IM statics and
 * stored login data before each test and stores a token for a new backend user. open() builds
 * XiaokeMainActivity, send() calls the page's JavaScript bridge, and answer() polls the script the
 * WebView last evaluated. All waiting goes through until(), which advances the main looper and
 * real time together.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.*;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.GFComponent;
import com.dorsanix.client.component.bean.*;
import com.dorsanix.client.component.bean.event.H5ImVideoEvent;
import com.dorsanix.client.component.thirdpush.ThirdPushTokenMgr;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;
import com.dorsanix.stubserver.*;
import com.dorsanix.union.R;
import com.tencent.imsdk.v2.*;
import fi.iki.elonen.NanoWSD;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Issue 15, jobs 1, 2 and 4 on the main screen: the websocket proxy service and the IM. */
@RunWith(RobolectricTestRunner.class)
public class MainServicesJobsTest {
    /**
     * One server for the class; its toolbar is set per test and cleared in tidy() so the next test
     * does not see it.
     */
    private static StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend.User user;
    private XiaokeMainActivity main;
    /**
     * Set by open() and destroyed in tidy(); stays null in a test that never opens the screen.
     */
    private ActivityController<XiaokeMainActivity> screen;
    /**
     * Filled by on(), which only receives events in the IM test, the one test that registers this
     * object on EventBus.
     */
    private final List<H5ImVideoEvent> calls = new ArrayList<>();

    @BeforeClass
    public static void server() {
        server = StubServer.shared();
    }

    @Before
    public void login() {
        // IM state lives in statics and stored preferences, so it is reset here before every test
        // rather than relying on a fresh application.
        V2TIMStandIn.reset();
        XiaokeMainActivity.setIsTencentImSdkInitialized(false);
        XiaokeMainActivity.setIsTencentImSdkInitializedSuccessed(false);
        SpUtils.remove("imLoginInfo");
        // Turns the IM on for the main screen; imInitFailureLeadsBackToLogin depends on this to
        // reach the init step at all.
        SpUtils.put("tencentImEnable", true);
        ReflectionHelpers.setStaticField(GFComponent.class, "marquee", null); // another test's marquee is in a window manager that is gone
        // A new backend user per test, whose id later comes back as serviceResult.userId.
        user = server.backend.addUser("13800001501", "secret", "王五");
        SpUtils.put("token", server.backend.issue(user, "org1"));
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
        // The proxy connects under this app id, which is why the tests look for "J15" in
        // server.proxyClients().
        SpUtils.put("AppId", "J15");
    }

    @After
    public void tidy() {
        server.backend.setToolbar(null);
        if (screen != null) screen.destroy(); // leaves EventBus
        // Only the IM test registers, so the check keeps the other tests from unregistering an
        // object EventBus does not hold.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void on(H5ImVideoEvent e) {
        calls.add(e);
    }

    /**
     * Each failed check advances 50 ms of main-looper time and sleeps 20 ms of real time so socket
     * and HTTP threads can progress. The assertion fails on the 151st check, i.e. after 150
     * rounds: about 7.5 s of looper time and 3 s of sleep.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 150);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private XiaokeMainActivity open() throws InterruptedException {
        // setup() takes the activity through create, start and resume; the idle() that follows
        // runs what those steps posted.
        main = (screen = Robolectric.buildActivity(XiaokeMainActivity.class).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private WebView web() {
        // The page's WebView is taken to be the first child of web_layout.
        return (WebView) ((ViewGroup) main.findViewById(R.id.web_layout)).getChildAt(0);
    }

    /** The page's v3 getAppProxyData through the websocket gateway; answers the decoded answer holding sid. */
    private JSONObject proxy(String sid, String url) throws Exception {
        send(web(), sid, url);
        return answer(web(), sid);
    }

    /**
     * Builds a v3 getAppProxyData command with both sn and parameters.sid set to sid, and a
     * websocket gateway. It hands the command straight to the bridge object registered on the
     * WebView, as the page's script would.
     */
    private void send(WebView web, String sid, String url) {
        ((WebJsFunction) shadowOf(web).getJavascriptInterface("DorsanixJsApi")).webCallAppV2("{\"sn\":\"" + sid + "\",\"command\":\"getAppProxyData\",\"version\":\"3.0\",\"args\":{\"data\":{\"url\":\""
                + url + "\",\"method\":\"POST\",\"dataType\":\"JSON\",\"parameters\":{\"sid\":\"" + sid + "\",\"k\":1}},"
                + "\"config\":{\"headers\":{},\"gateway\":{\"type\":\"websocket\"}}}}");
    }

    /**
     * The app answers by evaluating a call of the form f('...') whose argument is URL-encoded
     * JSON. The argument is cut out between "('" and the last two characters, then decoded. The
     * answer is accepted only once it holds the quoted sid, so older answers left in the same
     * WebView are passed over.
     */
    private JSONObject answer(WebView web, String sid) throws Exception {
        // One-element array so the lambda can hand the match back out.
        String[] hit = {null};
        until(() -> {
            String js = shadowOf(web).getLastEvaluatedJavascript();
            try {
                // Parse or decode errors from an unrelated or partial script are swallowed below,
                // and the poll simply goes on.
                String d = js == null ? "" : URLDecoder.decode(js.substring(js.indexOf("('") + 2, js.length() - 2), "UTF-8");
                if (d.contains("\"" + sid + "\"")) hit[0] = d;
            } catch (Exception ignored) {
            }
            return hit[0] != null;
        });
        return JSON.parseObject(hit[0]);
    }

    @Test
    public void websocketProxyCarriesPageRequests() throws Exception {
        // The proxy is switched on in the config before the screen opens, so the screen starts the
        // service.
        DorsanixCloudApplication.getAppConfigDataBean().isOpenWebsocketProxy = true;
        // The marquee checked later is looked for among window manager views, so overlay drawing
        // is allowed up front.
        ShadowSettings.setCanDrawOverlays(true);
        // A single web bottom tab; its web_app_id "wsTab" is later the fragment tag used to find
        // the tab's WebView.
        server.backend.setToolbar(JSON.parseObject("{'forms':[{'bottombar':{'id':'t1','name':'首页','align':'2','type':'2',"
                + "'web_app_id':'wsTab','url_path':'p.html'}}],'siderbars':[]}"));
        open();
        Intent started;
        // Robolectric only records started services, so the queue is drained until the proxy
        // service's intent turns up. If it never does, started ends null and the next assertion
        // fails.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !started.getComponent().getClassName().equals(WebsocketsProxyService.class.getName()));
        assertNotNull(started);
        // The service is built by hand from the captured intent and given onStartCommand with
        // flags 0 and startId 1.
        ServiceController<WebsocketsProxyService> service = Robolectric.buildService(WebsocketsProxyService.class, started).create().startCommand(0, 1);
        // Both ends must agree: the service reports a connection and the server lists client
        // "J15".
        until(() -> WebsocketsProxyService.isWebSocketConnected() && server.proxyClients().contains("J15"));

        JSONObject ok = proxy("p1", "/biz/list");
        assertEquals("p1", ok.getString("sid"));
        // The stub backend resolved the request's token to this test's user, so the token went
        // along over the socket.
        assertEquals(user.id, ok.getJSONObject("serviceResult").getString("userId"));
        // a tab's page is answered the same way
        until(() -> main.getSupportFragmentManager().findFragmentByTag("wsTab") != null);
        // The tab's WebView is the first child of main_layout inside the fragment's view.
        WebView tab = (WebView) ((ViewGroup) main.getSupportFragmentManager().findFragmentByTag("wsTab").getView().findViewById(R.id.main_layout)).getChildAt(0);
        send(tab, "p5", "/biz/list");
        assertEquals("p5", answer(tab, "p5").getString("sid"));

        try (ServerSocket silent = new ServerSocket(0)) { // takes connections, never answers
            String hang = "http://127.0.0.1:" + silent.getLocalPort() + "/hang";
            // no answer within the time: the record is made 61 s old, the next tick answers the timeout error
            WebsocketProxyRecordBean[] rec = {null};
            // The service's pending requests, read reflectively, keyed by sid.
            Map<String, WebsocketProxyRecordBean> records = ReflectionHelpers.getField(service.get(), "requestRecordMap");
            // proxy() below blocks the test thread, so a helper thread waits up to 2000 × 5 ms for
            // record p2 to appear. It then moves requestTime back by 61 s, so the service's next
            // timeout sweep treats the record as expired.
            new Thread(() -> {
                try {
                    for (int i = 0; i < 2000 && (rec[0] = records.get("p2")) == null; i++) Thread.sleep(5);
                    rec[0].requestTime -= 61_000;
                } catch (InterruptedException ignored) {
                }
            }).start();
            JSONObject late = proxy("p2", hang);
            assertFalse(late.getBooleanValue("opFlag"));
            assertTrue(late.getString("errorMsg"), late.getString("errorMsg").contains("超时"));

            // the server closes the socket: the pending request fails at once and the service connects again
            send(web(), "p3", hang);
            // Closes, through reflection, every server-side socket whose clientId is "J15", with
            // close code GoingAway and reason "bye".
            for (Object k : (List<?>) ReflectionHelpers.getField(server, "sockets")) {
                if ("J15".equals(ReflectionHelpers.getField(k, "clientId"))) ReflectionHelpers.callInstanceMethod(k, "close",
                        ReflectionHelpers.ClassParameter.from(NanoWSD.WebSocketFrame.CloseCode.class,
                                NanoWSD.WebSocketFrame.CloseCode.GoingAway),
                        ReflectionHelpers.ClassParameter.from(String.class, "bye"),
                        ReflectionHelpers.ClassParameter.from(boolean.class, false));
            }
            JSONObject closed = answer(web(), "p3");
            assertTrue(closed.getString("errorMsg"), closed.getString("errorMsg").contains("关闭"));
            // The service connects again on its own; the later steps need the new connection.
            until(() -> WebsocketsProxyService.isWebSocketConnected() && server.proxyClients().contains("J15"));
        }

        // a pushed "forward":"down" message shows as a marquee over the app
        server.pushDown("J15", Collections.singletonMap("msg", "今晚停机维护"));
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        BooleanSupplier shown = () -> {
            for (View v : wm.getViews()) {
                if (v instanceof TextView && "今晚停机维护".contentEquals(((TextView) v).getText())) return true;
            }
            return false;
        };
        until(shown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // shown for 20 s
        // After 21 s of looper time the text is no longer among the window manager views.
        assertFalse(shown.getAsBoolean());

        // a frame that is not JSON is passed over: the socket goes on carrying requests
        server.push("J15", "hello");
        // Real time for the socket thread to receive and drop the frame before the next request is
        // sent.
        Thread.sleep(300);
        assertEquals("p6", proxy("p6", "/biz/list").getString("sid"));

        // socket down: the request goes over HTTP
        service.destroy();
        JSONObject http = proxy("p4", "/biz/list");
        // HTTP answers carry no sid while websocket answers do, which is what tells the two routes
        // apart here.
        assertFalse(http.containsKey("sid"));
        assertEquals("/biz/list", http.getJSONObject("serviceResult").getString("path"));
        // the service's timeout timer ended with it: an answered record is no longer swept
        Map<String, WebsocketProxyRecordBean> left = ReflectionHelpers.getField(service.get(), "requestRecordMap");
        // A record flagged as deleted is one a running sweep would remove, so its staying in the
        // map shows no sweep ran in the 1.5 s.
        left.put("p7", new WebsocketProxyRecordBean("", "p7", "p7", 0L, "3.0", null));
        left.get("p7").isDelete = true;
        Thread.sleep(1500);
        assertTrue(left.containsKey("p7"));
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog whose message equals the given string
     * resource, then returns it.
     */
    private AlertDialog dialog(int text) throws InterruptedException {
        String tips = app.getString(text);
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && tips.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void imLogsInCountsUnreadAndTakesCallInvitations() throws Exception {
        // Two bottom tabs, a web page and a type '1' tab; the badge checked below is in the
        // top-right list.
        server.backend.setToolbar(JSON.parseObject("{'forms':[{'bottombar':{'id':'t1','name':'首页','align':'2','type':'2',"
                + "'url_path':'https://example.org/p'}},{'bottombar':{'id':'t2','name':'消息','align':'3','type':'1'}}],'siderbars':[]}"));
        V2TIMStandIn.putUser(user.id, "王五", "");
        V2TIMStandIn.putUser("u2", "小二", "");
        // Two messages from u2 to the user, which is where the expected unread count of 2 comes
        // from.
        V2TIMStandIn.sendAs("u2", user.id, null, "在吗", null);
        V2TIMStandIn.sendAs("u2", user.id, null, "回个话", null);
        ThirdPushTokenMgr.getInstance().setThirdPushToken("push-token");
        ShadowBuild.setBrand("HUAWEI"); // HMS refuses its token here; the one already kept still goes to IM
        // Registers before open() so the call invitation event is not missed.
        EventBus.getDefault().register(this);
        open();
        RecyclerView right = main.findViewById(R.id.id_main_top_right_rl);
        // Under Robolectric the RecyclerView lays out no children until it is measured and laid
        // out by hand. This is therefore done on every poll, and the wait ends when the first
        // item's badge is visible and reads "2".
        until(() -> {
            right.measure(0, 0);
            right.layout(0, 0, 1000, 200);
            TextView badge = right.getChildCount() == 0 ? null : right.getChildAt(0).findViewById(R.id.item_top_right_badge);
            return badge != null && badge.getVisibility() == View.VISIBLE && "2".contentEquals(badge.getText());
        });
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(V2TIMManager.getInstance(), "pushConfigs")).containsKey(user.id));

        // a video call invitation from u2 reaches TimMessageListener and is posted
        V2TIMStandIn.sendAs("u2", user.id, null, null,
                "{\"actionType\":\"1\",\"data\":\"{\\\"call_type\\\":\\\"2\\\",\\\"type\\\":\\\"videoCall\\\"}\"}".getBytes(StandardCharsets.UTF_8));
        until(() -> calls.size() == 1);
        assertTrue(new String(calls.get(0).customElem.getData(), StandardCharsets.UTF_8).contains("videoCall"));
        // The nickname comes from the profile put for u2 above, not from the message.
        assertEquals("小二", calls.get(0).nickName);
        assertTrue(Math.abs(System.currentTimeMillis() - calls.get(0).messageTime) < 60_000);

        // logged in elsewhere: the kick-off dialog; retry initialises and logs in again
        V2TIMStandIn.kickOffline(user.id);
        // The positive button is the retry; the test then waits for the IM to report logged in
        // again.
        dialog(R.string.txt_tencent_kicked_offline_tips).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
    }

    @Test
    public void imInitFailureLeadsBackToLogin() throws Exception {
        // With an app id of 0 the IM init reports failure, and the failure dialog is shown.
        DorsanixCloudApplication.getAppConfigDataBean().sdkImAppId = 0;
        open();
        dialog(R.string.txt_tencent_init_failed).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> {
            // Each call pops one started activity, so others started earlier are dropped until
            // LoginActivity turns up.
            Intent i = shadowOf(app).getNextStartedActivity();
            return i != null && LoginActivity.class.getName().equals(i.getComponent().getClassName());
        });
    }
}
