/*
 * Uses the print package's helpers as a caller would, against the shared StubServer under
 * Robolectric. The call helper enqueues a real OkHttp GET wrapped in UltimatelyCallback with call
 * id 7, logs the interceptor and removal events into a synchronized list, and polls the main
 * looper until the IIDCallback has reported. The other tests build a request form and read answers
 * through BodyProtocolImpl, show and click a DialogView from DialogViewFactory, and watch
 * AppActivityManager track two activities after the application's init has run again.
 */
package com.dorsanix.client.component.utils.print;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.utils.print.http.callback.IIDCallback;
import com.dorsanix.client.component.utils.print.http.interceptor.ICallbackInterceptor;
import com.dorsanix.client.component.utils.print.http.interceptor.UltimatelyCallback;
import com.dorsanix.client.component.utils.print.http.zhiyihealth.BodyProtocolImpl;
import com.dorsanix.client.component.utils.print.http.zhiyihealth.been.Body;
import com.dorsanix.client.component.utils.print.http.zhiyihealth.been.Header;
import com.dorsanix.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The public print helpers used as a caller would: callback of a real call, body protocol, dialog, activity stack. */
@RunWith(RobolectricTestRunner.class)
public class PrintHelpersJobsTest {

    /**
     * Touches the shared stub server before any test, so it exists when call builds URLs from its
     * url().
     */
    @BeforeClass
    public static void startServer() {
        StubServer.shared();
    }

    /**
     * One client for every call; after the 404 its connection pool is checked for a free
     * connection.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** GET path through UltimatelyCallback (id 7): [main thread?, result or message, removed ids + seen codes]. */
    private static Object[] call(String path, boolean badParser) throws Exception {
        Call call = client.newCall(new Request.Builder().url(StubServer.shared().url() + "/" + path).build());
        // Entries can be added from OkHttp's callback thread while the test thread reads the list.
        List<Object> log = Collections.synchronizedList(new ArrayList<>());
        // Slots: 0 whether delivery ran on the main looper, 1 the result or failure message, 2 the
        // event log.
        Object[] out = new Object[3];
        IIDCallback cb = new IIDCallback() {
            public Object onParseResponse(Response r) throws Exception {
                // A throwing parser takes the parse-failure path, which is expected to report
                // "parse response body error : bad".
                if (badParser) throw new Exception("bad");
                return JsonParser.parseString(r.body().string()).getAsJsonObject();
            }
            public boolean isAsynCallback() { return false; }
            // Failures are routed into onSuccess so their message also lands in out[1]; for the
            // 404 that message is "404".
            public void onFailed(int id, String msg) { onSuccess(id, msg); }
            public void onSuccess(int id, Object result) {
                // out[1] is kept only for id 7, the id handed to UltimatelyCallback, so a wrong id
                // leaves null and fails the check; out[0] is written last because the polling loop
                // stops on it.
                out[1] = id == 7 ? result : null;
                out[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        };
        ICallbackInterceptor seer = new ICallbackInterceptor() {
            public void onFailure(Call c, IOException e) { log.add(e); }
            public void onResponse(Call c, Response r) { log.add("seen " + r.code()); }
        };
        // The remover lambda logs the id it is asked to drop; the interceptor list is a fresh
        // mutable ArrayList around the single seer.
        call.enqueue(new UltimatelyCallback((id, c) -> log.add("removed " + id), cb, call, 7,
                new ArrayList<>(Collections.singletonList(seer))));
        // Up to 100 rounds of 50 ms, letting main-looper work posted by the callback run after
        // each sleep.
        for (int i = 0; i < 100 && out[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A short extra wait gives any log entries that follow delivery time to arrive before the
        // log is returned.
        Thread.sleep(100);
        out[2] = log;
        return out;
    }

    @Test
    public void callbackDeliversOnMainThreadAndRemovesTheCall() throws Exception {
        Object[] ok = call("app/netIp", false);
        assertEquals(true, ok[0]);
        assertEquals("127.0.0.1", ((JsonObject) ok[1]).getAsJsonObject("serviceResult").get("ip").getAsString());
        assertEquals(Arrays.asList("seen 200", "removed 7"), ok[2]);

        Object[] missing = call("files/none.zip", false);
        // The 404 still reaches the main thread, with the status code as the failure message, and
        // the interceptor sees it before the call is removed.
        assertEquals(Arrays.asList(true, "404", Arrays.asList("seen 404", "removed 7")), Arrays.asList(missing));
        assertEquals(1, client.connectionPool().idleConnectionCount()); // the 404's connection is free again
        Object[] unparsed = call("app/netIp", true);
        assertEquals("parse response body error : bad", unparsed[1]);
        assertEquals(Arrays.asList("seen 200", "removed 7"), unparsed[2]);
    }

    @Test
    public void bodyProtocolWritesTheFormAndReadsAnswers() {
        // The header set on the shared instance is what the serialized JSON below carries, with
        // currentTime filled in.
        BodyProtocolImpl protocol = BodyProtocolImpl.instance();
        Header header = new Header();
        header.setImei("imei-1");
        protocol.setStandardHeader(header);
        // The map becomes a single form field named detail holding JSON with header and body;
        // "a<b&c" checks that these characters are written without escaping.
        FormBody form = (FormBody) protocol.serializeParam(Collections.singletonMap("name", "a<b&c"));
        assertEquals("detail", form.name(0));
        assertTrue(form.value(0).contains("\"name\":\"a<b&c\""));
        JsonObject sent = JsonParser.parseString(form.value(0)).getAsJsonObject();
        assertEquals("imei-1", sent.getAsJsonObject("header").get("imei").getAsString());
        assertTrue(sent.getAsJsonObject("header").get("currentTime").getAsLong() > 0);
        // An outgoing body carries an empty code.
        assertEquals("", sent.getAsJsonObject("body").get("code").getAsString());

        // The content object is handed back as its JSON text.
        Body<String> answer = protocol.deserializeRequestBody(
                "{\"header\":{},\"body\":{\"code\":\"0\",\"synCode\":\"s1\",\"content\":{\"n\":\"x\"}}}");
        assertEquals(Arrays.asList("0", "s1", "{\"n\":\"x\"}"),
                Arrays.asList(answer.getCode(), answer.getSynCode(), answer.getContent()));
        // An answer that is not JSON gives a Body with a fixed code and message instead of
        // throwing.
        Body<String> broken = protocol.deserializeRequestBody("<html>502</html>");
        assertEquals("010101010101", broken.getCode());
        assertEquals("连接服务器失败，请重新加载!", broken.getContent());
    }

    @Test
    public void customDialogButtonsAndCloseIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        // The empty pour text should leave tv_pour hidden.
        DialogView view = DialogViewFactory.create(activity).setTitle("标题").setContent("内容").setPour("")
                .setLeftText("取消").setRightText("确定").setLeftClick(v -> clicks.add("left"));
        // showLoading displays the dialog, which getLatestDialog then fetches.
        view.showLoading();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("标题", ((TextView) dialog.findViewById(R.id.mTitle)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_pour).getVisibility());
        // Cancel, the right button and the close icon are each clicked after reshowing; every one
        // dismisses, and only the left listener records a click.
        for (int id : new int[]{R.id.btn_cancel, R.id.mReplenish, R.id.mClose}) {
            view.showLoading();
            dialog.findViewById(id).performClick(); // right: no listener given, still dismisses
            assertFalse(dialog.isShowing());
        }
        assertEquals(Collections.singletonList("left"), clicks);
        // An empty right text hides mReplenish, and isShowCancel(false) hides mClose.
        view.setRightText("").isShowCancel(false);
        assertEquals(View.GONE, dialog.findViewById(R.id.mReplenish).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.mClose).getVisibility());
    }

    /**
     * Two separate classes, so finishAllActivity("First") can be seen to finish Second while
     * leaving First open.
     */
    public static class First extends FragmentActivity {
    }

    public static class Second extends FragmentActivity {
    }

    @Test
    public void activityManagerTracksAfterApplicationInit() throws Exception {
        // the singleton outlives an earlier test's application: forget it, then run this application's init
        java.lang.reflect.Field f = AppActivityManager.class.getDeclaredField("INSTANCE");
        f.setAccessible(true);
        f.set(null, null);
        // isTopActivity on a First that was never created is false, as nothing is tracked yet.
        RuntimeEnvironment.getApplication().onCreate();
        AppActivityManager manager = AppActivityManager.instance();
        assertFalse(manager.isTopActivity(new First())); // none tracked yet

        First first = Robolectric.buildActivity(First.class).setup().get();
        Second second = Robolectric.buildActivity(Second.class).setup().get();
        // The activity created last is the top one.
        assertSame(second, manager.getTopActivity());
        manager.finishAllActivity("First");
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        // Without a name, First is finished as well.
        manager.finishAllActivity();
        assertTrue(first.isFinishing());
    }
}
