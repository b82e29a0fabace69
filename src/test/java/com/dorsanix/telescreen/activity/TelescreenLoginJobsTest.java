/*
 * Covers the telescreen start screen, phone login and TV login, and holds the static helpers that
 * TVMainJobsTest imports. await drives the main looper while background calls to StubServer
 * finish. started and action each take the next entry off the started-activity queue, so intents
 * must be read in the order they were started, or the queue cleared first. token issues sessions
 * from the shared backend, js reads the page's last script, and field opens private fields by
 * reflection. Tests use their own phone numbers because the backend keeps its users across tests.
 */
package com.dorsanix.telescreen.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.view.*;
import com.dorsanix.stubserver.*;
import com.dorsanix.telescreen.R;
import com.dorsanix.union.activity.*;
import com.dorsanix.union.view.view.PrivacyDialog;
import com.tencent.mmkv.MMKV;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs of issue 13, 1-5: telescreen start, phone login, TV login (device registration, QR page bridge, panel, keys). */
@RunWith(RobolectricTestRunner.class)
public class TelescreenLoginJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    /**
     * Polls for up to 150 rounds. Each round moves the main looper clock on by 100 ms, which lets
     * posted delays and countdowns fire, and sleeps 20 ms of real time for background threads.
     * That is at most about 15 s of looper time and 3 s of real waiting before the final assertion
     * fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Waits until some start is recorded, then takes it off the queue and asserts it is the given
     * screen; an unrelated earlier start makes this fail.
     */
    static Intent started(Class<?> screen) throws InterruptedException {
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static Backend backend() {
        return StubServer.shared().backend;
    }

    static String token(String phone) {
        // Adds a user with password secret and issues a token for that user in org1.
        return backend().issue(backend().addUser(phone, "secret", "周"), "org1");
    }

    static String js(WebView w) {
        // The last evaluated script is URL-decoded so its JSON can be matched; null becomes an
        // empty string so contains and matches also work before any script has run. Decoding also
        // turns a '+' into a space.
        String s = shadowOf(w).getLastEvaluatedJavascript();
        return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(screen).setup().get();
    }

    static String action() {
        // Expects a start to be recorded already; with none, getNextStartedActivity gives null and
        // this throws.
        return shadowOf(app()).getNextStartedActivity().getAction();
    }

    static void idle() {
        // Runs only the tasks that are already due, without moving the clock on, so delayed tasks
        // stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles after the click so work the click posted to the main looper has run before the
        // next step.
        idle();
    }

    static void key(Activity a, int code) {
        // Sends only ACTION_DOWN; a test that needs the up event sends it itself.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static void type(Activity a, String phone, String secret) {
        ((TextView) a.findViewById(R.id.username)).setText(phone);
        ((TextView) a.findViewById(R.id.password_and_code)).setText(secret);
    }

    private static String tokenPhone() {
        // The backend decodes the stored token's payload, and its phone claim shows which user the
        // session belongs to.
        return backend().payload((String) SpUtils.get("token", "")).getString("phone");
    }

    /** Robolectric keeps static fields between tests: resets one (a cache or view of an earlier test's application). */
    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static int theme(Activity a) throws Exception {
        // Reads the theme resource the activity ended up with from ContextThemeWrapper's private
        // field.
        return field(android.view.ContextThemeWrapper.class, "mThemeResource").getInt(a);
    }

    /**
     * Written as an already downloaded file later; the backend is given the same bytes, so the
     * file matches the md5 the server reports.
     */
    private static final byte[] APK = "apk 1.0.3".getBytes(StandardCharsets.UTF_8);

    @Test
    public void startThemeConsentAndRoutes() throws Exception {
        // With no token and privacy not yet accepted, the welcome screen shows PrivacyDialog.
        // Accepting it stores privacy=true in the default MMKV and moves on to phone login.
        WelcomeActivity a = open(WelcomeActivity.class);
        assertEquals(R.style.SplashTheme, theme(a));
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrivacyDialog).findFirst().get()
                .findViewById(R.id.btn_privacy_submit).performClick();
        assertTrue(MMKV.defaultMMKV().decodeBool("privacy"));
        started(PhoneLoginActivity.class);
        assertTrue(a.isFinishing());
        // Once a token is stored, the welcome screen goes to LoadingActivity.
        SpUtils.put("token", token("13800001300"));
        open(WelcomeActivity.class);
        started(LoadingActivity.class);

        // With privacy reset and a ZVT manufacturer, the screen uses the TV theme, skips the
        // privacy dialog and goes to TV login.
        MMKV.defaultMMKV().encode("privacy", false);
        ShadowBuild.setManufacturer("ZVT");
        a = open(WelcomeActivity.class);
        assertEquals(R.style.TvSplashTheme, theme(a));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        started(TVLoginActivity.class);

        // YangCang TV without network
        DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType = true;
        // No active network makes the welcome screen show its network error dialog; the negative
        // button opens Wi-Fi settings.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(WelcomeActivity.class);
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.net_error4), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, action());
    }

    @Test
    public void newerVersionAsksStorageThenInstallsOrDownloads() throws Exception {
        ((java.util.Map<?, ?>) field(androidx.core.content.FileProvider.class, "sCache").get(null)).clear();
        MMKV.defaultMMKV().encode("privacy", true);
        // Version 103 is newer than the installed app, so the welcome screen offers an update; the
        // finally block sets version 100 back.
        backend().setAppVersion(103, "1.0.3", APK);
        try {
            WelcomeActivity a = open(WelcomeActivity.class);
            await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
            Dialog update = ShadowDialog.getLatestDialog();
            update.findViewById(R.id.btn_update_install).performClick();
            idle();
            // Install first asks for storage permission with request code 111; a grant then brings
            // up the download progress dialog.
            assertEquals(111, shadowOf(a).getLastRequestedPermission().requestCode);
            String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            shadowOf(app()).grantPermissions(perm);
            a.onRequestPermissionsResult(111, perm, new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof AppUpdateProgressDialog);

            // an APK already downloaded with the server's md5 is installed at once
            a = open(WelcomeActivity.class);
            await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
            // The file name is the version plus .apk in the app's external Downloads directory;
            // with matching bytes, install starts at once with that file as the intent's data.
            Files.write(new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.0.3.apk").toPath(), APK);
            shadowOf(app()).clearNextStartedActivities();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_install).performClick();
            idle();
            assertTrue(shadowOf(app()).getNextStartedActivity().getData().getPath().endsWith("1.0.3.apk"));

            // A denied request shows the sdcard toast, opens the app's details settings and
            // finishes the welcome screen.
            a.onRequestPermissionsResult(111, perm, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(app().getString(R.string.txt_sdcard_permission_error), ShadowToast.getTextOfLatestToast());
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, action());
            assertTrue(a.isFinishing());
        } finally {
            backend().setAppVersion(100, "1.0.0", "apk 1.0.0".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void phoneLoginByCodeAndPasswordNeedsTheAgreement() throws Exception {
        backend().addUser("13800001302", "secret", "吴");
        PhoneLoginActivity p = open(PhoneLoginActivity.class);
        type(p, "13800001302", "");
        click(p, R.id.sendSms);
        // Sending a code before the agreement box is ticked only shows the privacy tip.
        assertEquals(p.getString(R.string.txt_privacy_tips), ShadowToast.getTextOfLatestToast());
        click(p, R.id.id_login_check_btn);
        click(p, R.id.sendSms);
        // The SMS code is read from the backend, which keeps the last code sent to each phone.
        await(() -> backend().lastSmsCode("13800001302") != null);
        type(p, "13800001302", backend().lastSmsCode("13800001302"));
        click(p, R.id.login);
        started(LoadingActivity.class);

        p = open(PhoneLoginActivity.class);
        // setPwd switches the form to password mode, and the forgot-password link then starts
        // ResetPwdActivity.
        click(p, R.id.id_login_setPwd);
        click(p, R.id.id_login_wangjipwd);
        started(ResetPwdActivity.class);
        type(p, "13800001302", "secret");
        click(p, R.id.login);
        // This is a fresh activity with the agreement unticked, so the password login is refused
        // until the box is ticked.
        assertEquals(p.getString(R.string.login_tips_agree_user_instructions), ShadowToast.getTextOfLatestToast());
        click(p, R.id.id_login_check_btn);
        click(p, R.id.login);
        assertTrue(started(LoadingActivity.class).getBooleanExtra("login", false));
        assertEquals("13800001302", tokenPhone());
    }

    @Test
    public void phoneLoginRegisterWeComAndOneTap() throws Exception {
        PhoneLoginActivity p = open(PhoneLoginActivity.class);
        click(p, R.id.id_tv_user_zhuce);
        // Registration is started for a result. The queue is then cleared so that started() only
        // sees what the result handling starts.
        Intent register = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        shadowOf(app()).clearNextStartedActivities();
        // Result code 20 with a tokenr extra makes the login screen store that token and go on to
        // LoadingActivity.
        shadowOf(p).receiveResult(register, 20, new Intent().putExtra("tokenr", "tokenFromRegister"));
        assertEquals("tokenFromRegister", SpUtils.get("token", ""));
        started(LoadingActivity.class);

        // WeCom: an identity no account is bound to gets the server's message
        p = open(PhoneLoginActivity.class);
        click(p, R.id.id_login_check_btn);
        click(p, R.id.id_login_qywx_btn);
        await(() -> "请先绑定手机号".equals(ShadowToast.getTextOfLatestToast()));
        // WeCom answers while the device is offline: the form comes back
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored after the offline step.
        var online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(p, R.id.id_login_qywx_btn);
        assertEquals(View.VISIBLE, p.findViewById(R.id.id_relative_data).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);

        // The line number carries a +86 prefix; the session's phone is expected without it.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800001303");
        click(p, R.id.login_jiguang);
        started(LoadingActivity.class);
        assertEquals("13800001303", tokenPhone());
    }

    private static TVLoginActivity tvLogin() {
        // Sets the ZVT manufacturer on every call, so each TV login screen is built as on a TV
        // box.
        ShadowBuild.setManufacturer("ZVT");
        return open(TVLoginActivity.class);
    }

    private static WebView page(TVLoginActivity a) throws InterruptedException {
        // The QR page WebView is the first child of the login container; the wait lasts until it
        // has loaded some URL.
        WebView w = (WebView) ((ViewGroup) a.findViewById(R.id.lay_qr_login_container)).getChildAt(0);
        await(() -> shadowOf(w).getLastLoadedUrl() != null);
        return w;
    }

    private static WebJsFunction bridge(WebView w) {
        return (WebJsFunction) shadowOf(w).getJavascriptInterface("DorsanixJsApi");
    }

    private static void call(WebView w, String json) {
        // Same quoting rule as elsewhere: the JSON is written with single quotes, so argument
        // values must not contain an apostrophe.
        bridge(w).webCallApp(json.replace('\'', '"'));
    }

    @Test
    public void tvRegistersTheDeviceShowsTheQrPageAndServesItsBridge() throws Exception {
        TVLoginActivity a = tvLogin();
        WebView w = page(a);
        // Opening the TV login registers the device, storing WorkerId and AppId, and loads the QR
        // page from the stub server.
        assertTrue(shadowOf(w).getLastLoadedUrl().startsWith(StubServer.shared().url() + "/qrlogin/page"));
        assertFalse(((String) SpUtils.get("WorkerId", "")).isEmpty());
        assertFalse(((String) SpUtils.get("AppId", "")).isEmpty());

        call(w, "{'sn':'s1','command':'getAppInfo'}");
        // Each bridge answer is an appCallWeb call tagged with the request's sn, so answers to
        // different requests can be told apart.
        await(() -> js(w).contains("appCallWeb('s1'") && js(w).contains("appVersionCode"));
        call(w, "{'sn':'s2','command':'queryNetStatus'}");
        await(() -> js(w).contains("appCallWeb('s2'") && js(w).contains("\"status\":1"));
        String proxy = "{'url':'app/thirdModule/purview','method':'POST','dataType':'JSON','parameters':{'appType':'tv'}}";
        call(w, "{'sn':'s3','command':'getAppProxyData','args':" + proxy + "}");
        await(() -> js(w).contains("appCallWeb('s3'") && js(w).contains("\"opFlag\":true"));
        // The V2 entry point wraps the proxy request in args.data and answers through
        // appCallWebV2.
        bridge(w).webCallAppV2(("{'sn':'s4','command':'getAppProxyData','args':{'data':" + proxy + "}}").replace('\'', '"'));
        await(() -> js(w).contains("appCallWebV2(") && js(w).contains("\"opFlag\":true"));

        String t = token("13800001304");
        call(w, "{'sn':'s5','command':'cmdAppQrLogin','args':{'token':'" + t + "'}}");
        assertTrue(started(LoadingActivity.class).getBooleanExtra("login", false));
        assertEquals(t, SpUtils.get("token", ""));
        // cmdAppQrLogin stores the token it is given, starts LoadingActivity with login=true and
        // finishes the TV login screen.
        assertTrue(a.isFinishing());
        // the login token goes neither to logcat nor to the remote log
        await(() -> backend().logs.toString().contains("cmdAppQrLogin"));
        assertFalse(backend().logs.toString().contains(t) || ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(t)));

        // The token is removed so that the token stored after the call can only have come from
        // this cmdQrLogin.
        SpUtils.remove("token");
        String t2 = token("13800001305");
        call(page(tvLogin()), "{'sn':'s6','command':'cmdQrLogin','args':{'result':{'opFlag':true,"
                + "'serviceResult':{'data':{'token':'" + t2 + "'}}}}}");
        started(LoadingActivity.class);
        assertEquals(t2, SpUtils.get("token", ""));

        SpUtils.remove("token");
        a = tvLogin();
        // A failed QR result that carries a unionid opens TVWxBandActivity with that unionid and
        // finishes the TV login screen.
        call(page(a), "{'sn':'s7','command':'cmdQrLogin','args':{'result':{'opFlag':false,'errorCode':'9999',"
                + "'error':'请先绑定手机号','serviceResult':{'data':{'unionid':'alice'}}}}}");
        assertEquals("alice", started(TVWxBandActivity.class).getStringExtra("unionid"));
        assertTrue(a.isFinishing());

        // Without AppId the TV login registers again. The worker-id URL points at a loopback port
        // that was bound and then released when the try block ended, so the request fails and the
        // worker-id error toast shows.
        SpUtils.remove("AppId");
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            DorsanixCloudApplication.getAppConfigDataBean().SERVICE_ASSIGN_WORKER_ID_URL = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        tvLogin();
        String failed = app().getString(R.string.txt_data_error_get_worker_id);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTvWithoutWifiRegistersUnderItsDeviceId() throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d486");
        // The device count is noted first, so the entry this login adds is the one at that index.
        int known = backend().devices.size();
        tvLogin();
        await(() -> backend().devices.size() > known);
        // no wlan0 (Ethernet only): not the all-zero address every such box would share
        assertNotEquals("000000000000", backend().devices.get(known).getString("name"));
    }

    @Test
    public void tvPanelLogsInAndRemoteKeysGoToThePage() throws Exception {
        // An AppId is stored before the TV login screen opens; the page must be loaded before the
        // keys are sent.
        SpUtils.put("AppId", "1");
        backend().addUser("13800001306", "secret", "郑");
        TVLoginActivity a = tvLogin();
        WebView w = page(a);
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        // DPAD_UP reaches the page as a type 2001 call with msg 1.
        await(() -> js(w).contains("\"type\":\"2001\"") && js(w).matches("(?s).*\"msg\":1\\D.*"));
        key(a, KeyEvent.KEYCODE_MENU);
        assertEquals("android.settings.SETTINGS", action());

        type(a, "13800001306", "");
        click(a, R.id.sendSms);
        await(() -> backend().lastSmsCode("13800001306") != null);
        type(a, "13800001306", backend().lastSmsCode("13800001306"));
        click(a, R.id.login);
        started(LoadingActivity.class);

        SpUtils.remove("token");
        a = tvLogin();
        // The same screen's setPwd switches to password login, which is checked by the phone in
        // the new token.
        click(a, R.id.id_login_setPwd);
        type(a, "13800001306", "secret");
        click(a, R.id.login);
        started(LoadingActivity.class);
        assertEquals("13800001306", tokenPhone());
    }
}
