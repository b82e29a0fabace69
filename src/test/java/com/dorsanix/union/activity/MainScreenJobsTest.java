/*
 * Robolectric tests that drive the loading screen into XiaokeMainActivity against the shared stub
 * backend and check what the user sees and what its web pages get back. Before each test, login()
 * seeds preferences with a fresh session and gives the backend a toolbar and two H5 packages. Then
 * open() runs both activities and waits for the first tab and the title icon. Helpers find tab
 * fragments by app id, pull the WebView out of a tab or out of the sidebar, and talk to those
 * pages through the imported send/answer bridge helpers. The backend outlives each test, so
 * reset() must put its toolbar, packages and app version back.
 */
package com.dorsanix.union.activity;

import static com.dorsanix.client.component.activity.ImWebJobsTest.answer;
import static com.dorsanix.client.component.activity.ImWebJobsTest.send;
import static com.dorsanix.client.component.activity.ImWebJobsTest.started;
import static com.dorsanix.client.component.activity.ImWebJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.activity.ImWebActivity;
import com.dorsanix.client.component.activity.ImWebJobsTest;
import com.dorsanix.client.component.activity.HWQrcodeActivity;
import com.dorsanix.client.component.activity.MyZxingActivity;
import com.dorsanix.client.component.fragment.NormalWebFragment;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.stubserver.Backend;
import com.dorsanix.stubserver.StubServer;
import com.dorsanix.union.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

/** Jobs of issue 10: LoadingActivity and the main screen XiaokeMainActivity with its sidebar page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Fetched once per class from the shared stub server; state set on it persists into later
     * tests unless reset.
     */
    private static Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<XiaokeMainActivity> ctl;
    private XiaokeMainActivity a;
    /**
     * Serial counter for call(); JUnit makes a new instance per test, so serials restart at m1 in
     * every test.
     */
    private int n;

    @BeforeClass
    public static void server() {
        backend = StubServer.shared().backend;
    }

    /**
     * The token is issued for a newly added user in org1; the title icon later shows the first
     * character of this user name.
     */
    @Before
    public void login() throws Exception {
        SpUtils.put("token", backend.issue(backend.addUser("13800001001", "secret", "王小明"), "org1"));
        // A login time of now keeps the session valid; the expiry test instead sets it 361 hours
        // back.
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
        SpUtils.put("tencentImEnable", false);
        SpUtils.put("ip", "127.0.0.1"); // as the local page server records it at start
        // The asserts below show how bottombar items are placed. Items with align '2' become
        // bottom tabs in order (h5a, then h5b). The one with align '3' becomes the single
        // right-hand button. The item with an empty align is dropped. The one sidebar entry feeds
        // the sheet page.
        backend.setToolbar(JSON.parseObject("{version:'t1',showHeaderPortrait:true,forms:["
                + "{bottombar:{id:'1',name:'首页',align:'2',type:'2',web_app_id:'h5a',url_path:'a.html'}},"
                + "{bottombar:{id:'4',name:'无位置',align:'',type:'2',web_app_id:'h5d',url_path:'d.html'}},"
                + "{bottombar:{id:'2',name:'消息',align:'2',type:'2',web_app_id:'h5b',url_path:'b.html'}},"
                + "{bottombar:{id:'3',name:'通知',align:'3',type:'2',web_app_id:'h5c',url_path:'c.html'}}],"
                + "siderbars:[{type:'2',web_app_id:'h5s',url_path:'side.html'}]}"));
        // Only the first tab and the sidebar get packages; the tests expect their pages under
        // package name, version and url_path, e.g. /pa/1.0/a.html and /side/1.0/side.html.
        backend.addH5Package("h5a", "pa", "1.0", MainPackageJobsTest.zip("<html>a</html>"), false);
        backend.addH5Package("h5s", "side", "1.0", MainPackageJobsTest.zip("<html>side</html>"), false);
    }

    @After
    public void reset() {
        backend.setToolbar(null);
        backend.clearH5Packages();
        // ctl stays null in tests that never call open(), such as the expiry test.
        if (ctl != null) ctl.pause().stop().destroy();
    }

    /** LoadingActivity after login, then the main screen it starts, with the toolbar answered. */
    private void open() throws Exception {
        // The login extra is set, so the main screen started next should carry it on.
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class, new Intent().putExtra("login", true)).setup();
        Intent main = started(app, i -> XiaokeMainActivity.class.getName().equals(i.getComponent().getClassName()));
        assertTrue(main.getBooleanExtra("login", false));
        // Built from the very intent LoadingActivity started, so the main screen sees the same
        // extras.
        ctl = Robolectric.buildActivity(XiaokeMainActivity.class, main).setup();
        a = ctl.get();
        loading.pause().stop().destroy();
        // Toolbar and user data arrive asynchronously; waits until the first tab's fragment is
        // attached and the title icon has text.
        until(() -> tab("h5a") != null && tab("h5a").isAdded() && icon().length() > 0);
    }

    /**
     * Tab fragments are tagged with their bottombar web_app_id.
     */
    private Fragment tab(String appId) {
        return a.getSupportFragmentManager().findFragmentByTag(appId);
    }

    private String icon() {
        return ((TextView) a.findViewById(R.id.id_main_title_icon_text)).getText().toString();
    }

    /**
     * The tab's WebView is the first child of main_layout inside the fragment's view.
     */
    private WebView tabPage(String appId) {
        return (WebView) ((ViewGroup) tab(appId).getView().findViewById(R.id.main_layout)).getChildAt(0);
    }

    /**
     * The sidebar sheet's WebView, first child of web_layout in the activity; the sidebar test
     * shows it loads side.html.
     */
    private WebView page() {
        return (WebView) ((ViewGroup) a.findViewById(R.id.web_layout)).getChildAt(0);
    }

    /**
     * Each call gets a fresh serial such as m1, m2, so the answer read back belongs to this
     * command and not to an earlier one.
     */
    private JSONObject call(String command, String args) throws Exception {
        String sn = "m" + ++n;
        send(page(), command, args, false, sn);
        return answer(page(), "'" + sn + "'");
    }

    private int sheet() {
        // The sheet behaviour sits in a private field of the activity, so it is read by
        // reflection.
        return ((BottomSheetBehavior<?>) ReflectionHelpers.getField(a, "bottomSheetBehavior")).getState();
    }

    @Test
    public void loadingFetchesThePackagesThenTheMainScreenShowsTheUserTabsAndRightButtons() throws Exception {
        open();
        WebView first = tabPage("h5a");
        // Polled, since the page loads asynchronously after the package is fetched.
        until(() -> String.valueOf(shadowOf(first).getLastLoadedUrl()).endsWith("/pa/1.0/a.html")); // in the first session
        assertEquals("王", icon());
        RadioGroup tabs = a.findViewById(R.id.tabs_rg);
        assertEquals(2, tabs.getChildCount()); // the item without align is left out, not the rest
        assertEquals("消息", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tab("h5a") instanceof NormalWebFragment);
        // The fragment's view is placed directly in ly_content.
        assertEquals(R.id.ly_content, ((View) tab("h5a").getView().getParent()).getId());
        // Only the align '3' item (h5c) becomes a right button.
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.id_main_top_right_rl)).getAdapter().getItemCount());
    }

    @Test
    public void aTabShowsItsPageAndARightButtonOpensImWebActivity() throws Exception {
        open();
        ((RadioGroup) a.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
        // Draining the main looper lets the fragment show/hide transaction run before visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab("h5b").isVisible());
        assertTrue(tab("h5a").isHidden());

        RecyclerView right = a.findViewById(R.id.id_main_top_right_rl);
        // Without a measure and layout pass the RecyclerView has created no child views, and
        // getChildAt(0) would be null.
        right.measure(0, 0);
        right.layout(0, 0, 500, 100);
        right.getChildAt(0).performClick();
        // The right button opens its item's app id and url_path in ImWebActivity, marked as
        // pushNewView.
        Intent web = started(app, i -> ImWebActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals("h5c", web.getStringExtra("appid"));
        assertEquals("c.html", web.getStringExtra("url"));
        assertEquals("pushNewView", web.getStringExtra("from"));
    }

    @Test
    public void aTabWithoutAPageKeepsTheShownOne() throws Exception {
        // The second tab has type '1' and no url_path; clicking it must leave the first tab
        // visible.
        backend.setToolbar(JSON.parseObject("{version:'t2',forms:[{bottombar:{id:'1',name:'首页',align:'2',type:'2',web_app_id:'h5a',url_path:'a.html'}},"
                + "{bottombar:{id:'5',name:'扫码',align:'2',type:'1',web_app_id:'n1'}}],siderbars:[]}"));
        open();
        ((RadioGroup) a.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab("h5a").isVisible());
    }

    @Test
    public void theSidebarSheetShowsTheFirstSidebarPageWhoseBridgeAnswers() throws Exception {
        open();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet());
        a.findViewById(R.id.id_main_title_icon_iv).performClick();
        until(() -> sheet() == BottomSheetBehavior.STATE_EXPANDED);
        // The sheet page is served from localhost on port 8360 from the side package.
        assertEquals("http://localhost:8360/side/1.0/side.html", shadowOf(page()).getLastLoadedUrl());
        // Tapping screen_layout hides the expanded sheet again.
        a.findViewById(R.id.screen_layout).performClick();
        until(() -> sheet() == BottomSheetBehavior.STATE_HIDDEN);

        // Bridge commands from the sidebar page; the proxy answer echoes the request path and
        // parameters, e.g. p = 2.
        JSONObject r = call("getAppProxyData", "{\"url\":\"biz/list\",\"method\":\"POST\",\"dataType\":\"JSON\",\"parameters\":{\"p\":2}}")
                .getJSONObject("serviceResult");
        assertTrue(r.getString("path").endsWith("biz/list"));
        assertEquals(2, r.getJSONObject("parameters").getIntValue("p"));
        // The refreshed token's payload must still name the logged-in user's phone.
        String fresh = call("refreshToken", "{\"url\":\"app/token/refresh\",\"method\":\"POST\",\"parameters\":{\"dataOwnerOrgId\":\"org1\",\"manageProductId\":\"1\"}}")
                .getString("serviceResult");
        assertEquals("13800001001", backend.payload(fresh).getString("phone"));
        assertTrue(call("getAppInfo", "{}").getJSONObject("serviceResult").containsKey("appVer"));
        assertEquals(1, call("queryNetStatus", "{}").getJSONObject("serviceResult").getIntValue("status"));
        // An unknown command is answered with an error text, not a serviceResult.
        assertEquals(app.getString(R.string.txt_h5_protocol_not_achieved), call("noSuchCommand", "{}").getString("error"));
    }

    @Test
    public void scanningFromThePageAsksForTheCameraAndAnswersTheDecodedText() throws Exception {
        open();
        send(page(), "scanQRCode", "{}", false, "scan1");
        shadowOf(Looper.getMainLooper()).idle();
        // The page's scan request first makes the activity ask for CAMERA.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(app).grantPermissions(asked);
        // The grant is recorded on the shadow application, and then the result callback is invoked
        // by hand.
        a.onRequestPermissionsResult(805, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanner = started(app, i -> MyZxingActivity.class.getName().equals(i.getComponent().getClassName()));
        // The scanner's result is fed back to the main screen, which answers the page under the
        // request serial scan1.
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, photographed(scanner, "DX-PATIENT-8841|林海"));
        assertEquals("DX-PATIENT-8841|林海", answer(page(), "'scan1'").getJSONObject("serviceResult").getString("result"));
    }

    /** The scanner started by `scanner` takes a camera photo of a QR code of text; its result. */
    private static Intent photographed(Intent scanner, String text) throws Exception {
        // The scanner is expected to start the camera as soon as it is set up; that started intent
        // is what the camera result answers.
        MyZxingActivity z = Robolectric.buildActivity(MyZxingActivity.class, scanner).setup().get();
        Intent camera = shadowOf(z).getNextStartedActivity();
        // UTF-8 hint, so non-ASCII text survives encoding; 300 by 300 modules map one to one onto
        // the image pixels.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage photo = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Set modules become black (0), others white (0xFFFFFF).
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) photo.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
        // Written into the DCIM external files directory under the name scan_photo.jpg, before the
        // camera is reported done.
        ImageIO.write(photo, "png", new File(z.getExternalFilesDir(Environment.DIRECTORY_DCIM), "scan_photo.jpg"));
        // The camera returns RESULT_OK with no data, so the scanner must read the photo from the
        // file.
        shadowOf(z).receiveResult(camera, Activity.RESULT_OK, null);
        return shadowOf(z).getResultIntent();
    }

    @Test
    public void aTabsScanReachesTheShownTabAndItsNoticeEveryTab() throws Exception {
        // Granted up front, so scanning from a tab starts the scanner without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open();
        ((RadioGroup) a.findViewById(R.id.tabs_rg)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView hidden = tabPage("h5a"), shown = tabPage("h5b");
        send(shown, "scanQRCode", "{}", false, "scan2");
        // A scan from a tab opens HWQrcodeActivity, whereas the sidebar page opens
        // MyZxingActivity.
        Intent scanner = started(app, i -> HWQrcodeActivity.class.getName().equals(i.getComponent().getClassName()));
        shadowOf(a).receiveResult(scanner, Activity.RESULT_OK, photographed(scanner, "DX-LAB-2207|王芳|血常规"));
        // The result reaches the shown tab through its recivedScanResult callback, not through the
        // request serial.
        assertEquals("DX-LAB-2207|王芳|血常规", answer(shown, "recivedScanResult").getJSONObject("serviceResult").getString("result"));
        // The hidden tab must not receive the scan result.
        assertFalse(String.valueOf(shadowOf(hidden).getLastEvaluatedJavascript()).contains("recivedScanResult"));
        send(shown, "h5NoticeBaseDataChanged", "{}", false, "n1");
        // A data-change notice from the shown tab must reach the hidden tab as
        // appNoticeBaseDataChanged; the answer's content is not checked.
        answer(hidden, "appNoticeBaseDataChanged");
    }

    @Test
    public void aMissingOrExpiredSessionShowsTheExpiryDialogAndReturnsToLogin() throws Exception {
        // The array is built before the loop, so the second entry still holds login()'s token even
        // after the first pass clears it. 361 hours is 1,299,600,000 ms back.
        for (String[] session : new String[][]{{"", "0"}, {SpUtils.get("token", "").toString(),
                String.valueOf(System.currentTimeMillis() - 361L * 3600 * 1000)}}) {
            SpUtils.put("token", session[0]);
            SpUtils.put("curTimeMillis", session[1]);
            // No extras and no loading step: the activity checks the stored session itself.
            Robolectric.buildActivity(XiaokeMainActivity.class).setup();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("您的登录信息已失效,请退出重新登录", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            started(app, i -> LoginActivity.class.getName().equals(i.getComponent().getClassName()));
            // Confirming the dialog clears the stored token and opens LoginActivity.
            assertEquals("", SpUtils.get("token", ""));
        }
    }

    @Test
    public void theSharePopupSharesToWeChatAndWeCom() throws Exception {
        // The WeChat share intents below are only sent once WeChat counts as installed.
        ImWebJobsTest.installWeChat(app);
        open();
        // Each row gives shareType, popup target id and the expected transaction prefix. The
        // Moments target (pengyouquan) must send scene 1; the friend target sends scene 0.
        String[][] shares = {{"web", "pengyouquan", "webpage"}, {"text", "weixinghaoyou", "text"}, {"image", "weixinghaoyou", "img"}};
        for (String[] s : shares) {
            share(s[0], s[1]);
            Intent wx = started(app, i -> "com.tencent.mm".equals(i.getComponent().getPackageName()));
            assertEquals(s[1].equals("pengyouquan") ? 1 : 0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertTrue(wx.getStringExtra("_wxapi_basereq_transaction").startsWith(s[2]));
        }
        // The WeCom target is checked by the shared image landing as exactly one file in
        // cache/share, with no failure toast.
        share("image", "qywx_share");
        File dir = new File(app.getCacheDir(), "share");
        until(() -> dir.list() != null && dir.list().length == 1);
        assertTrue(ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().contains("失败"));
    }

    /** The tab's page asks to share (shareView); the popup's target is chosen. */
    private void share(String type, String target) {
        // The hdImage is an inline base64 PNG data URI, so no network fetch is needed.
        send(tabPage("h5a"), "shareView", "{\"shareType\":\"" + type + "\",\"webpageUrl\":\"https://example.org/s\",\"title\":\"标题\",\"description\":\"内容\","
                + "\"hdImage\":\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==\"}", false, "share");
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        // Target ids are looked up by resource name at run time, so one helper serves every popup
        // button.
        pop.getContentView().findViewById(app.getResources().getIdentifier(target, "id", app.getPackageName())).performClick();
        // Choosing a target must close the popup.
        assertFalse(pop.isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        open();
        // The first back shows the exit hint toast and keeps the activity open; the second one,
        // sent at once, finishes it.
        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back();
        assertTrue(a.isFinishing());
    }

    private void back() {
        // Both down and up are sent, then the looper is drained so posted work has run before the
        // asserts.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterMoreThanFifteenMinutesInTheBackgroundTheTabsAndPackagesReload() throws Exception {
        open();
        RadioGroup tabs = a.findViewById(R.id.tabs_rg);
        tabs.getChildAt(1).performClick();
        // A newer app version on the backend makes the long-background reload offer an update
        // dialog; the finally block restores version 100 for later tests.
        backend.setAppVersion(101, "1.0.1", "apk 1.0.1".getBytes());
        try {
            background(Duration.ofMinutes(14));
            // After 14 minutes away the second tab stays checked. Radio button ids equal their
            // positions, so 1 is the second tab and 0 the first.
            assertEquals(1, tabs.getCheckedRadioButtonId());
            background(Duration.ofMinutes(16));
            // After 16 minutes the tabs reload and the first tab is checked again.
            assertEquals(0, tabs.getCheckedRadioButtonId());
            until(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
            assertTrue(tab("h5a").isVisible());
        } finally {
            backend.setAppVersion(100, "1.0.0", "apk 1.0.0".getBytes());
        }
    }

    private void background(Duration away) throws Exception {
        ctl.pause().stop();
        // the clock of the app's foreground check is the real one: the switch to the background happened `away` ago
        ReflectionHelpers.setField(a, "startTimeMillions", System.currentTimeMillis() - away.toMillis());
        // The restart and resume run the foreground check against the time set just before.
        ctl.restart().resume();
        // A real 300 ms pause comes before draining the main looper, so work started on resume has
        // time to post its results.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
