/*
 * Drives ImWebActivity under Robolectric the way a web page would. send hands a JSON command to
 * the DorsanixJsApi object registered on the WebView. answer then advances the main looper until
 * the JavaScript the app evaluated back holds the request's mark, and decodes its URL-encoded
 * JSON. Before each test a fresh login token comes from the shared stub backend; open builds and
 * resumes the activity from intent extras, and call pairs send with answer under a new sn. Helpers
 * for WeChat's provider and response intent, locally installed H5 packages and started activities
 * let the tests check payments, recording, permissions, file choosing and navigation.
 */
package com.dorsanix.client.component.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.media.AudioRecord;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.google.gson.Gson;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.stubserver.Backend;
import com.dorsanix.stubserver.StubServer;
import com.dorsanix.telescreen.wxapi.WXEntryActivity;
import com.dorsanix.union.activity.LoginActivity;
import com.dorsanix.union.activity.XiaokeMainActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs of issue 12 through ImWebActivity: the page plays DorsanixJsApi, the app answers with appCallWeb. */
@RunWith(RobolectricTestRunner.class)
public class ImWebJobsTest {
    /**
     * Backend of the process-wide stub server, fetched once per class; login adds a user to it and
     * takes a token from it before every test.
     */
    protected static Backend backend;
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the activity last built by open, kept so tests can pause and resume it; the
     * proxy test assigns a new activity to a directly and leaves ctl on the earlier one.
     */
    protected ActivityController<? extends Activity> ctl;
    protected Activity a;
    /**
     * Counter behind call's sn values, so the calls in one test get s1, s2, ... and each answer
     * can be told apart.
     */
    private int n;

    @BeforeClass
    public static void server() {
        backend = StubServer.shared().backend;
    }

    @Before
    public void login() {
        // Registers a new user in org1 and stores the issued token where the activity reads it, so
        // each test starts logged in; tests that need no token clear it afterwards.
        SpUtils.put("token", backend.issue(backend.addUser("13800001201", "secret", "张三"), "org1"));
    }

    /**
     * Polls up to 100 rounds, each advancing the main looper's clock by 50 ms and then sleeping 20
     * ms so background threads can post their work, which gives about 5 s of looper time; the test
     * fails if done is still false after that.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The loop exits after its 100th round without checking again, so this final check also
        // catches a condition that turned true during that last round.
        assertTrue(done.getAsBoolean());
    }

    protected void open(String... extras) throws Exception {
        Intent i = new Intent(app, ImWebActivity.class).putExtra("isBackTitleBar", true);
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        ctl = Robolectric.buildActivity(ImWebActivity.class, i).setup();
        a = ctl.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void open() throws Exception {
        // Default page: an external URL opened in URL mode, with no appid or local package.
        open("from", "cmdAppOpenUrl", "url", "https://example.org/p");
    }

    protected WebView webView() {
        // Relies on the WebView being the first child of main_layout.
        return (WebView) ((ViewGroup) a.findViewById(R.id.main_layout)).getChildAt(0);
    }

    /** The page sends {sn, command, args} through DorsanixJsApi (webCallAppV2 when v2). */
    public static void send(WebView web, String command, String args, boolean v2, String sn) {
        // Takes the object the activity registered under the JavaScript name DorsanixJsApi and
        // calls it directly, as page script would.
        WebJsFunction api = (WebJsFunction) shadowOf(web).getJavascriptInterface("DorsanixJsApi");
        // args is spliced in unquoted, so it must already be valid JSON text; sn and command are
        // not escaped.
        String json = "{\"sn\":\"" + sn + "\",\"command\":\"" + command + "\",\"version\":\"1.0\",\"args\":" + args + "}";
        if (v2) api.webCallAppV2(json);
        else api.webCallApp(json);
    }

    /** The app's last answer to the page once it holds mark (e.g. "'sn'"), decoded. */
    public static JSONObject answer(WebView web, String mark) throws Exception {
        ShadowWebView s = shadowOf(web);
        // Only the most recently evaluated script is checked, so an answer that a later script
        // replaces before the check is never seen.
        until(() -> String.valueOf(s.getLastEvaluatedJavascript()).contains(mark));
        String js = s.getLastEvaluatedJavascript();
        // The payload starts after "','" when the script passes a second string argument, and
        // otherwise after the first "('"; the last two characters, the closing quote and
        // parenthesis, are cut off. For f('s1','%7B%7D') the slice is %7B%7D, which decodes to {}.
        int from = js.contains("','") ? js.indexOf("','") + 3 : js.indexOf("('") + 2;
        return JSON.parseObject(URLDecoder.decode(js.substring(from, js.length() - 2), "UTF-8"));
    }

    protected JSONObject call(String command, String args) throws Exception {
        // Prefix increment, so the first call in a test uses s1.
        String sn = "s" + ++n;
        send(webView(), command, args, false, sn);
        // The mark wraps the sn in quotes, so waiting for 's1' cannot match a later answer for
        // 's12'.
        return answer(webView(), "'" + sn + "'");
    }

    protected static JSONObject result(JSONObject answer) {
        // Gives null when the answer has no serviceResult object.
        return answer.getJSONObject("serviceResult");
    }

    /**
     * Drains the application's queue of started activities until match accepts one. Intents that
     * are checked and rejected are consumed and lost to later calls. The one-element array lets
     * the lambda record the hit.
     */
    public static Intent started(Application app, java.util.function.Predicate<Intent> match) throws Exception {
        Intent[] hit = new Intent[1];
        until(() -> {
            // Testing hit[0] == null first stops the draining as soon as a match is found, leaving
            // later intents queued.
            for (Intent i; hit[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (match.test(i)) hit[0] = i;
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** WeChat installed (the SDK checks the certificate it carries) and its mini-program launcher provider. */
    public static void installWeChat(Application app) throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Reads the SDK class file's bytes; ISO-8859-1 maps each byte to exactly one char, so no
        // byte is lost and positions match.
        java.io.InputStream in = WXLaunchMiniProgram.class.getClassLoader().getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class");
        String sdk = new String(in.readAllBytes(), "ISO-8859-1");
        // Finds the first run of at least 1000 lowercase hex digits in the class, which then
        // becomes the installed package's signature.
        Matcher cert = Pattern.compile("[0-9a-f]{1000,}").matcher(sdk);
        assertTrue(cert.find());
        weChat.signatures = new Signature[]{new Signature(cert.group())};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Cleared so a test sees only the launch requests made after installation.
        WeChat.launched = null;
        // Registers the provider under this authority, so the SDK's query during a mini-program
        // launch lands in WeChat.query.
        Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** Plays WeChat's provider: keeps the launch request's arguments (appId, userName, path, type, ...). */
    public static class WeChat extends ContentProvider {
        /**
         * Selection arguments of the latest query, shared by all instances; tests read index 1 as
         * the mini program's user name and index 2 as its path.
         */
        public static String[] launched;

        public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            // Keeps the caller's array itself, not a copy; returning null hands the caller no
            // cursor.
            launched = args;
            return null;
        }

        public boolean onCreate() { return true; }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues v) { return null; }

        public int delete(Uri uri, String s, String[] a) { return 0; }

        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** WeChat's answer (an SDK response), delivered to WXEntryActivity as WeChat delivers it: the SDK's message extras. */
    public static WXEntryActivity weChatAnswers(Application app, BaseResp resp) {
        // resp.toBundle writes the response's fields as extras. The remaining extras make up the
        // message WXEntryActivity reads, including a checksum computed from the content, the SDK
        // version and the package name.
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        Intent i = new Intent(app, WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 638058496, "com.tencent.mm"));
        // Building the activity with this intent makes it the activity's launch intent; setup()
        // runs it through create, start and resume, and the built activity is returned.
        return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
    }

    /**
     * Saves the package description through FileUtils and writes an empty index.html under
     * files/App/<pkg>/<version>, for example files/App/pkg/1.0/index.html, so that a page opened
     * by appid finds an installed package.
     */
    public static void plist(Application app, String appid, String pkg, String version) throws Exception {
        PlistPackageBean bean = new PlistPackageBean();
        bean.setSoftware_id(appid);
        bean.setApp_package_name(pkg);
        bean.setVersion(version);
        FileUtils.saveDataToFile(bean, new Gson().toJson(bean));
        File index = new File(app.getFilesDir(), "App/" + pkg + "/" + version + "/index.html");
        // Files.write does not create missing parent directories, so they are made first.
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), "<html></html>".getBytes());
    }

    @Test
    public void opensThePageInAppOrUrlModeAndAsksForLoginWithoutToken() throws Exception {
        // The stored ip and the configured PORT form the address of the local server used in app
        // mode.
        SpUtils.put("ip", "127.0.0.1");
        plist(app, "h5a", "pkg", "1.0");
        open("from", "pushNewView", "appid", "h5a", "url", "home.html", "query", "a=1", "topTitle", "标题");
        assertEquals("http://127.0.0.1:" + DorsanixCloudApplication.getAppConfigDataBean().PORT + "/pkg/1.0/home.html?a=1",
                shadowOf(webView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_web_title_rl).getVisibility());
        assertEquals("标题", ((TextView) a.findViewById(R.id.id_web_title_tv)).getText().toString());

        open("from", "cmdAppOpenUrl", "url", "https://example.org/p", "title", "外部");
        assertEquals("https://example.org/p", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("外部", ((TextView) a.findViewById(R.id.id_web_title_tv)).getText().toString());

        // With an empty token, open shows the expired-login dialog; confirming it finishes the
        // page and starts LoginActivity.
        SpUtils.put("token", "");
        open();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的登录信息已失效,请退出重新登录", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        started(app, i -> LoginActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void dataProxyV1AndV2ReachTheServerAndAMissingTokenIsRefused() throws Exception {
        open();
        // The stub server echoes the request, so path and parameters show what reached it.
        JSONObject r = result(call("getAppProxyData", "{\"url\":\"biz/echo\",\"method\":\"POST\",\"dataType\":\"JSON\",\"parameters\":{\"a\":1}}"));
        assertTrue(r.getString("path"), r.getString("path").endsWith("biz/echo"));
        assertEquals(1, r.getJSONObject("parameters").getIntValue("a"));

        // v2 nests the request under data and goes through webCallAppV2; the wait is on the
        // parameter value v2q instead of the sn.
        send(webView(), "getAppProxyData", "{\"data\":{\"url\":\"biz/v2\",\"method\":\"GET\",\"parameters\":{\"q\":\"v2q\"}}}", true, "s0");
        r = result(answer(webView(), "v2q"));
        assertTrue(r.getString("path").endsWith("biz/v2"));
        assertEquals("v2q", r.getJSONObject("parameters").getString("q"));
        // Builds a second activity with isVerificationToken false and assigns it to a, so the next
        // call goes to its WebView; ctl still controls the first activity.
        if (a instanceof ImWebActivity) { // a page opened without the token check has the proxy too
            a = Robolectric.buildActivity(ImWebActivity.class, new Intent(app, ImWebActivity.class).putExtra("from", "cmdAppOpenUrl")
                    .putExtra("url", "https://example.org/p").putExtra("isVerificationToken", false)).setup().get();
            assertTrue(result(call("getAppProxyData", "{\"url\":\"biz/echo\",\"method\":\"POST\",\"dataType\":\"JSON\",\"parameters\":{}}")).getString("path").endsWith("biz/echo"));
        }

        // With the token cleared, the proxy refuses the request: opFlag is false and the answer
        // holds the text of txt_token_null_error.
        SpUtils.put("token", "");
        JSONObject refused = call("getAppProxyData", "{\"url\":\"biz/echo\",\"method\":\"POST\",\"dataType\":\"JSON\",\"parameters\":{}}");
        assertFalse(refused.getBooleanValue("opFlag"));
        assertTrue(refused.toString(), refused.toString().contains(app.getString(R.string.txt_token_null_error)));
    }

    @Test
    public void deviceAndSessionInfo() throws Exception {
        open();
        if (a instanceof ImWebActivity) { // the main screen of a fresh login learns who logged in
            // The waits below need queryCurrentLoginHumanInfoByToken and imLoginInfo stored before
            // the commands can report who is logged in.
            SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
            Robolectric.buildActivity(XiaokeMainActivity.class).setup();
        }
        until(() -> !"".equals(SpUtils.get("queryCurrentLoginHumanInfoByToken", "")));
        until(() -> SpUtils.getObject("imLoginInfo") != null);
        // With no imLoginInfo, getLocalUserInfo answers without a userId; the next line stores u1
        // for the later check.
        SpUtils.setObject("imLoginInfo", null); // no chat login
        assertEquals(null, result(call("getLocalUserInfo", "{}")).getString("userId"));
        SpUtils.setObject("imLoginInfo", new Gson().fromJson("{\"userId\":\"u1\"}", ImLoginBean.ServiceResultBean.class));
        assertEquals(HeaderUtils.getAppVersion(), result(call("getAppInfo", "{}")).getString("appVer"));
        // ImWebActivity answers queryNetStatus with status "1"; any other kind of page expects
        // null.
        assertEquals(a instanceof ImWebActivity ? "1" : null, result(call("queryNetStatus", "{}")).getString("status")); // the fragment has no such command
        assertEquals("张三", result(call("getCurrentLoginHuman", "{}")).getString("name"));
        assertEquals("u1", result(call("getLocalUserInfo", "{}")).getString("userId"));

        // clearCacheData clears the stored login, and the new user's token is set before
        // reopening. The answer may be null while that user's own data has not come back yet.
        call("clearCacheData", "{}"); // a logout: the next user's page gets no one until their own answer
        SpUtils.put("token", backend.issue(backend.addUser("13800001202", "secret", "李四"), "org1"));
        open();
        JSONObject who = result(call("getCurrentLoginHuman", "{}"));
        assertTrue(String.valueOf(who), who == null || "李四".equals(who.getString("name")));
    }

    @Test
    public void localDataThroughBrokerComponent() throws Exception {
        open();
        // executeSqls accepts both a bare SQL string and an object with sql and params; here the
        // table ends with one row where a = 7.
        assertTrue(result(call("executeModifiedSQL", "{\"executeSqls\":[\"create table t(a)\",{\"sql\":\"insert into t values(?)\",\"params\":[7]}]}")).getBooleanValue("success"));
        // queryList puts the rows as an array directly under serviceResult, not inside an object.
        assertEquals(7, call("executeQuerySQL", "{\"queryType\":\"queryList\",\"sql\":\"select a from t\"}").getJSONArray("serviceResult").getJSONObject(0).getIntValue("a"));
        // queryPageModel wraps the same rows with a total count; one row gives total 1.
        JSONObject page = result(call("executeQuerySQL", "{\"queryType\":\"queryPageModel\",\"sql\":\"select a from t\"}"));
        assertEquals(1, page.getIntValue("total"));
        assertEquals(7, page.getJSONArray("rows").getJSONObject(0).getIntValue("a"));
        // An empty statement list is refused with the txt_js_sql_error text.
        assertEquals(app.getString(R.string.txt_js_sql_error), call("executeModifiedSQL", "{\"executeSqls\":[]}").getString("error"));
        assertTrue(result(call("saveBusinessMessageRecord", "{\"msg\":\"hi\"}")).getBooleanValue("success"));

        // broker.db exists after the SQL calls; clearCacheData deletes it, empties the token and
        // opens the login screen.
        assertTrue(app.getDatabasePath("broker.db").exists());
        assertTrue(call("clearCacheData", "{}").getBooleanValue("opFlag"));
        assertFalse(app.getDatabasePath("broker.db").exists());
        assertEquals("", SpUtils.get("token", ""));
        started(app, i -> LoginActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void paymentByWeChatMiniProgramOrAlipay() throws Exception {
        open();
        // getDeviceInfo reports which payment apps are installed; before installWeChat neither is.
        JSONObject info = result(call("appPay", "{\"type\":\"getDeviceInfo\"}"));
        assertFalse(info.getBooleanValue("isWXAppInstalled"));
        assertFalse(info.getBooleanValue("isAlipayAppInstalled"));
        installWeChat(app);
        assertTrue(result(call("appPay", "{\"type\":\"getDeviceInfo\"}")).getBooleanValue("isWXAppInstalled"));

        // payType 5 launches the mini program named by userName, and the path is sent with the
        // current token appended after &, e.g. pages/pay?id=1&token=<token>.
        send(webView(), "appPay", "{\"type\":\"pay\",\"payType\":\"5\",\"userName\":\"gh_shop_pay_release\",\"path\":\"pages/pay?id=1\"}", false, "pay1");
        assertEquals("gh_shop_pay_release", WeChat.launched[1]);
        assertEquals("pages/pay?id=1&token=" + SpUtils.get("token", ""), WeChat.launched[2]);
        // The page is paused while the response comes in through WXEntryActivity. The decoded
        // extMsg becomes the answer to pay1, with its errMsg as error.
        ctl.pause();
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"errMsg\":\"支付成功\",\"opFlag\":true}";
        weChatAnswers(app, resp);
        JSONObject paid = answer(webView(), "'pay1'");
        assertTrue(paid.getBooleanValue("opFlag"));
        assertEquals("支付成功", paid.getString("error"));
        ctl.resume();

        // payType 9 gets no response, so coming back to the page after a pause answers pay2 with
        // the refresh message.
        send(webView(), "appPay", "{\"type\":\"pay\",\"payType\":\"9\",\"userName\":\"gh_shop\",\"path\":\"pages/pay?token=t\"}", false, "pay2");
        ctl.pause().resume();
        assertEquals("暂未获取到支付结果,正为您刷新页面...", answer(webView(), "'pay2'").getString("error"));

        // payType 2 opens the QR code URL in another activity; started finds it by the intent's
        // data.
        send(webView(), "appPay", "{\"type\":\"pay\",\"payType\":\"2\",\"data\":{\"qrCodeUrl\":\"https://qr.example.org/p\"}}", false, "pay3");
        started(app, i -> Uri.parse("https://qr.example.org/p").equals(i.getData()));
    }

    @Test
    public void voiceInputAsksForTheMicrophoneThenRecordsWithTheServerToken() throws Exception {
        open();
        // Recording without RECORD_AUDIO makes the activity request it; 804 is the code used to
        // answer that request.
        send(webView(), "cmdStartRecord", "{}", false, "rec1");
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // Denied results give a toast and no recording.
        a.onRequestPermissionsResult(804, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        if (a instanceof ImWebActivity) assertEquals("你拒绝了权限申请，无法语音识别!", ShadowToast.getTextOfLatestToast()); // a tab's page only gets no answer

        // The permission is granted first so the activity's checks pass, then the result is
        // delivered again as granted, which starts recording.
        shadowOf(app).grantPermissions(asked);
        a.onRequestPermissionsResult(804, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        until(() -> recording() == AudioRecord.RECORDSTATE_RECORDING);
        // Once recording starts, a non-empty token is stored in MMKV under ossToken.
        assertFalse(MMKV.defaultMMKV().decodeString("ossToken").isEmpty());
        send(webView(), "cmdEndRecord", "{}", false, "rec2");
        until(() -> recording() == AudioRecord.RECORDSTATE_STOPPED);
        // The recorder has to start again after the activity goes through stop and restart; for
        // ImWebActivity the test waits for its mInit flag before sending cmdStartRecord.
        ctl.pause().stop().restart().resume(); // back from the background
        if (a instanceof ImWebActivity) until(() -> ReflectionHelpers.<Boolean>getField(a, "mInit"));
        send(webView(), "cmdStartRecord", "{}", false, "rec3");
        until(() -> recording() == AudioRecord.RECORDSTATE_RECORDING);
    }

    /** The recorder's state, -1 before the engine is set up. */
    protected int recording() {
        // Reads the private mAudioRecorder field by reflection.
        AudioRecord r = ReflectionHelpers.getField(a, "mAudioRecorder");
        return r == null ? -1 : r.getRecordingState();
    }

    @Test
    public void locationFileChooserAndSavingALongPressedImage() throws Exception {
        // Location, camera and storage are granted up front, so the prompt, the chooser and the
        // image saving do not stop at permission requests.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        locationAndFileChooser();
        // Makes the WebView report a long press on an image served by the stub server.
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, StubServer.shared().url() + "/img/pic.png"));
        // ContextMenuBuilder is an internal platform class and ContextMenu is only an interface,
        // so a concrete menu is built by reflection.
        ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder").getConstructor(Context.class).newInstance(a);
        a.onCreateContextMenu(menu, webView(), null);
        // The first menu item saves the image; the test waits until pic.png appears in the app's
        // Pictures directory.
        a.onContextItemSelected(menu.getItem(0));
        until(() -> new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pic.png").exists());
    }

    @Test
    public void locationGrantedAtThePromptAnswersThePage() throws Exception {
        open();
        boolean[] allowed = new boolean[1];
        shadowOf(webView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.org", (o, allow, keep) -> allowed[0] = allow);
        // Reads the code of the request the prompt caused, then answers that request as granted.
        int code = shadowOf(a).getLastRequestedPermission().requestCode; // 901, or 801 from a tab through its host
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(code, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(allowed[0]);
    }

    @Test
    public void aPageGetsOnlyTheDevicesTheUserGaveTheApp() throws Exception {
        // Only CAMERA is granted, so of the video and audio capture the page asks for, only video
        // capture is expected.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open();
        String[][] granted = new String[1][];
        shadowOf(webView()).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://example.org"); }

            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }

            public void grant(String[] resources) { granted[0] = resources; }

            public void deny() { granted[0] = new String[0]; }
        });
        // Pages not hosted by ImWebActivity expect the whole request denied, seen as an empty
        // array.
        assertArrayEquals(a instanceof ImWebActivity ? new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE} : new String[0], granted[0]);
    }

    /** The page asks for the position (allowed when granted) and for a file: from the gallery, then from the camera. */
    protected void locationAndFileChooser() throws Exception {
        boolean[] allowed = new boolean[1];
        // The caller has granted location, so the prompt is answered at once with allow.
        shadowOf(webView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.org", (o, allow, keep) -> allowed[0] = allow);
        assertTrue(allowed[0]);

        Uri[][] chosen = new Uri[1][];
        Uri picked = Uri.parse("content://media/external/images/1");
        // The chooser shows a MaterialDialog; item 1 picks from the gallery, and the gallery
        // activity's result hands the picked URI to the page's callback.
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), uris -> chosen[0] = uris, null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).onItemSelected((MaterialDialog) ShadowDialog.getLatestDialog(), new View(a), 1, "从相册选取", false);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen[0][0]);

        // The camera branch needs the camera feature and mounted storage. FileProvider's cache is
        // static and would still hold paths from an earlier test's application, so it is emptied.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // roots of an earlier test's app
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(), uris -> chosen[0] = uris, null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).onItemSelected((MaterialDialog) ShadowDialog.getLatestDialog(), new View(a), 0, "拍照", false);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo file is written where the camera would save it; a result with no data makes
        // the chooser return that file's URI.
        File photo = new File(a.getExternalFilesDir(Environment.DIRECTORY_DCIM), "camera_photos.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2});
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(photo), chosen[0][0]);
    }

    @Test
    public void navigationAndNotices() throws Exception {
        open();
        installWeChat(app);
        // cmdOpenThirdPartyApp launches the mini program with its path as given; unlike payType 5,
        // no token is appended.
        send(webView(), "cmdOpenThirdPartyApp", "{\"type\":\"wechatMiniProgram\",\"userName\":\"gh_x\",\"path\":\"p?a=1\"}", false, "o1");
        assertEquals("gh_x", WeChat.launched[1]);
        assertEquals("p?a=1", WeChat.launched[2]); // another's mini program gets no token
        send(webView(), "cmdOpenThirdPartyApp", "{\"type\":\"wechatMiniProgram\",\"userName\":\"gh_y\"}", false, "o2");
        assertEquals("gh_y", WeChat.launched[1]); // no path: its home page

        assertTrue(call("appLocalPrescriptionChargeSucceeded", "{\"status\":\"2\"}").getBooleanValue("opFlag"));
        send(webView(), "h5NoticeBaseDataChanged", "{}", false, "nb"); // a tab's own page gets the notice after the answer
        assertTrue(answer(webView(), a instanceof ImWebActivity ? "'nb'" : "appNoticeBaseDataChanged").getBooleanValue("opFlag"));
        send(webView(), "sendCustomMessage", "{\"text\":\"hi\"}", false, "c1");
        // The answer to sendCustomMessage is found by its args key, which carries the page's text
        // back.
        assertEquals("hi", result(answer(webView(), "args")).getJSONObject("args").getString("text"));
        assertTrue(result(call("noticeVoiceStatus", "{\"status\":1}")).getBooleanValue("success"));
        // An unknown command is answered with the txt_h5_protocol_not_achieved error.
        assertEquals(app.getString(R.string.txt_h5_protocol_not_achieved), call("noSuchCommand", "{}").getString("error"));

        View decor = a.getWindow().getDecorView();
        // Changing the decor's height and firing a global layout makes the activity send the
        // keyboard state through appCallWebV2: "1" at double height and "0" once it is back to h.
        int h = decor.getHeight();
        decor.layout(0, 0, decor.getWidth(), h * 2); // the keyboard covers the lower half of the window
        assertEquals("1", keyboard(decor));
        decor.layout(0, 0, decor.getWidth(), h);
        assertEquals("0", keyboard(decor));

        send(webView(), "popView", "{}", false, "p1");
        shadowOf(Looper.getMainLooper()).idle();
        // ImWebActivity finishes on popView; other kinds of page keep running.
        assertEquals(a instanceof ImWebActivity, a.isFinishing()); // a fragment page stays in its host
    }

    private String keyboard(View decor) throws Exception {
        // Calls the observer's dispatchOnGlobalLayout by reflection, so the listeners run now
        // instead of waiting for a later layout pass.
        ReflectionHelpers.callInstanceMethod(decor.getViewTreeObserver(), "dispatchOnGlobalLayout");
        shadowOf(Looper.getMainLooper()).idle();
        return result(answer(webView(), "appCallWebV2")).getString("status");
    }
}
