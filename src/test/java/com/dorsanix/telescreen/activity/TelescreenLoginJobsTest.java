package com.dorsanix.telescreen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.dorsanix.stubserver.Backend;
import com.dorsanix.stubserver.StubServer;
import com.dorsanix.telescreen.R;
import com.dorsanix.union.activity.LoadingActivity;
import com.dorsanix.union.activity.RegisterActivity;
import com.dorsanix.union.view.view.PrivacyDialog;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tencent.mmkv.MMKV;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs of issue 13, 1-5: telescreen start, phone login, TV login (device registration, QR page bridge, panel, keys). */
@RunWith(RobolectricTestRunner.class)
public class TelescreenLoginJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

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

    static Intent next() {
        return shadowOf(app()).peekNextStartedActivity();
    }

    /** Waits for the next started screen, checks its class and consumes it. */
    static Intent started(Class<?> screen) throws InterruptedException {
        await(() -> next() != null);
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static Backend backend() {
        return StubServer.shared().backend;
    }

    static String token(String phone) {
        return backend().issue(backend().addUser(phone, "secret", "周"), "org1");
    }

    static String js(WebView w) {
        String s = shadowOf(w).getLastEvaluatedJavascript();
        return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int theme(Activity a) throws Exception {
        Field f = ContextThemeWrapper.class.getDeclaredField("mThemeResource");
        f.setAccessible(true);
        return f.getInt(a);
    }

    private static WelcomeActivity welcome() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void phoneAsksConsentThenRoutesByToken() throws Exception {
        WelcomeActivity a = welcome();
        assertEquals(R.style.SplashTheme, theme(a));
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog);
        privacy.findViewById(R.id.btn_privacy_submit).performClick();
        assertTrue(MMKV.defaultMMKV().decodeBool("privacy"));
        started(PhoneLoginActivity.class);
        assertTrue(a.isFinishing());

        SpUtils.put("token", token("13800001300"));
        a = welcome();
        started(LoadingActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void tvSkipsConsentAndAlwaysGoesToTvLogin() throws Exception {
        ShadowBuild.setManufacturer("ZVT");
        SpUtils.put("token", token("13800001301"));
        WelcomeActivity a = welcome();
        assertEquals(R.style.TvSplashTheme, theme(a));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        started(TVLoginActivity.class);
    }

    @Test
    public void yangCangTvWithoutNetworkShowsTheNetworkDialog() throws Exception {
        MMKV.defaultMMKV().encode("privacy", true);
        DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType = true;
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        welcome();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.net_error4), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void newerVersionAsksStorageDownloadsAndInstalls() throws Exception {
        MMKV.defaultMMKV().encode("privacy", true);
        backend().setAppVersion(103, "1.0.3", "apk 1.0.3".getBytes(StandardCharsets.UTF_8));
        try {
            WelcomeActivity a = welcome();
            await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_install).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(111, shadowOf(a).getLastRequestedPermission().requestCode);
            a.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(app().getString(R.string.txt_sdcard_permission_error), ShadowToast.getTextOfLatestToast());
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
            assertTrue(a.isFinishing());

            FileDownloadService.SeparateProcessService service =
                    Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
            shadowOf(app()).setComponentNameAndServiceForBindService(
                    new ComponentName(app(), FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            welcome();
            await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_install).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof AppUpdateProgressDialog);
            await(() -> next() != null);
            Intent install = shadowOf(app()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().getPath().endsWith("1.0.3.apk"));
        } finally {
            backend().setAppVersion(100, "1.0.0", "apk 1.0.0".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void type(Activity a, String phone, String secret) {
        ((TextView) a.findViewById(R.id.username)).setText(phone);
        ((TextView) a.findViewById(R.id.password_and_code)).setText(secret);
    }

    @Test
    public void phoneLoginByCodeAndPasswordNeedsTheAgreement() throws Exception {
        backend().addUser("13800001302", "secret", "吴");
        PhoneLoginActivity p = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        type(p, "13800001302", "");
        p.findViewById(R.id.sendSms).performClick();
        assertEquals(p.getString(R.string.txt_privacy_tips), ShadowToast.getTextOfLatestToast());
        ((CheckBox) p.findViewById(R.id.id_login_check_btn)).setChecked(true);
        p.findViewById(R.id.sendSms).performClick();
        await(() -> backend().lastSmsCode("13800001302") != null);
        type(p, "13800001302", backend().lastSmsCode("13800001302"));
        p.findViewById(R.id.login).performClick();
        assertTrue(started(LoadingActivity.class).getBooleanExtra("login", false));
        assertEquals("13800001302", backend().payload((String) SpUtils.get("token", "")).getString("phone"));

        p = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        p.findViewById(R.id.id_login_setPwd).performClick();
        p.findViewById(R.id.id_login_wangjipwd).performClick();
        started(ResetPwdActivity.class);
        type(p, "13800001302", "secret");
        p.findViewById(R.id.login).performClick();
        assertEquals(p.getString(R.string.login_tips_agree_user_instructions), ShadowToast.getTextOfLatestToast());
        ((CheckBox) p.findViewById(R.id.id_login_check_btn)).setChecked(true);
        p.findViewById(R.id.login).performClick();
        started(LoadingActivity.class);
        assertTrue(p.isFinishing());
    }

    @Test
    public void phoneLoginRegisterWeComAndOneTap() throws Exception {
        PhoneLoginActivity p = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        p.findViewById(R.id.id_tv_user_zhuce).performClick();
        Intent register = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        shadowOf(p).receiveResult(register, 20, new Intent().putExtra("tokenr", "tokenFromRegister"));
        assertEquals("tokenFromRegister", SpUtils.get("token", ""));
        started(LoadingActivity.class);

        // WeCom: an identity no account is bound to answers the server's message; the code is used once
        p = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        ((CheckBox) p.findViewById(R.id.id_login_check_btn)).setChecked(true);
        p.findViewById(R.id.id_login_qywx_btn).performClick();
        await(() -> !PhoneLoginActivity.LOGINING_STR.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast());

        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800001303");
        p.findViewById(R.id.login_jiguang).performClick();
        started(LoadingActivity.class);
        assertEquals("13800001303", backend().payload((String) SpUtils.get("token", "")).getString("phone"));
    }

    private static TVLoginActivity tvLogin() {
        ShadowBuild.setManufacturer("ZVT");
        return Robolectric.buildActivity(TVLoginActivity.class).setup().get();
    }

    private static WebView page(TVLoginActivity a) throws InterruptedException {
        WebView w = (WebView) ((ViewGroup) a.findViewById(R.id.lay_qr_login_container)).getChildAt(0);
        await(() -> shadowOf(w).getLastLoadedUrl() != null);
        return w;
    }

    @Test
    public void tvRegistersTheDeviceThenShowsTheQrPage() throws Exception {
        int before = backend().devices.size();
        TVLoginActivity a = tvLogin();
        WebView w = page(a);
        assertTrue(shadowOf(w).getLastLoadedUrl().startsWith(StubServer.shared().url() + "/qrlogin/page"));
        assertEquals(before + 1, backend().devices.size());
        String workerId = (String) SpUtils.get("WorkerId", "");
        assertFalse(workerId.isEmpty());
        assertFalse(((String) SpUtils.get("AppId", "")).isEmpty());
        assertNotNull(shadowOf(w).getJavascriptInterface("DorsanixJsApi"));

        SpUtils.remove("AppId");
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            DorsanixCloudApplication.getAppConfigDataBean().SERVICE_ASSIGN_WORKER_ID_URL = "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
        tvLogin();
        String failed = app().getString(R.string.txt_data_error_get_worker_id);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tvQrPageBridge() throws Exception {
        SpUtils.put("AppId", "1");
        TVLoginActivity a = tvLogin();
        WebView w = page(a);
        WebJsFunction api = (WebJsFunction) shadowOf(w).getJavascriptInterface("DorsanixJsApi");
        api.webCallApp("{\"sn\":\"s1\",\"command\":\"getAppInfo\"}");
        await(() -> js(w).contains("appCallWeb('s1'") && js(w).contains("appVersionCode"));
        api.webCallApp("{\"sn\":\"s2\",\"command\":\"queryNetStatus\"}");
        await(() -> js(w).contains("appCallWeb('s2'") && js(w).contains("\"status\":1"));
        String proxy = "{\"url\":\"app/thirdModule/purview\",\"method\":\"POST\",\"dataType\":\"JSON\",\"parameters\":{\"appType\":\"tv\"}}";
        api.webCallApp("{\"sn\":\"s3\",\"command\":\"getAppProxyData\",\"args\":" + proxy + "}");
        await(() -> js(w).contains("appCallWeb('s3'") && js(w).contains("\"opFlag\":true"));
        api.webCallAppV2("{\"sn\":\"s4\",\"command\":\"getAppProxyData\",\"args\":{\"data\":" + proxy + "}}");
        await(() -> js(w).contains("appCallWebV2(") && js(w).contains("\"opFlag\":true"));

        String t = token("13800001304");
        api.webCallApp("{\"sn\":\"s5\",\"command\":\"cmdAppQrLogin\",\"args\":{\"token\":\"" + t + "\"}}");
        assertTrue(started(LoadingActivity.class).getBooleanExtra("login", false));
        assertEquals(t, SpUtils.get("token", ""));
        assertTrue(a.isFinishing());

        SpUtils.remove("token");
        a = tvLogin();
        api = (WebJsFunction) shadowOf(page(a)).getJavascriptInterface("DorsanixJsApi");
        String t2 = token("13800001305");
        api.webCallApp("{\"sn\":\"s6\",\"command\":\"cmdQrLogin\",\"args\":{\"result\":{\"opFlag\":true,"
                + "\"serviceResult\":{\"data\":{\"token\":\"" + t2 + "\"}}}}}");
        started(LoadingActivity.class);
        assertEquals(t2, SpUtils.get("token", ""));

        SpUtils.remove("token");
        a = tvLogin();
        api = (WebJsFunction) shadowOf(page(a)).getJavascriptInterface("DorsanixJsApi");
        api.webCallApp("{\"sn\":\"s7\",\"command\":\"cmdQrLogin\",\"args\":{\"result\":{\"opFlag\":false,\"errorCode\":\"9999\","
                + "\"error\":\"请先绑定手机号\",\"serviceResult\":{\"data\":{\"unionid\":\"alice\"}}}}}");
        assertEquals("alice", started(TVWxBandActivity.class).getStringExtra("unionid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void tvPanelLogsInAndRemoteKeysGoToThePage() throws Exception {
        SpUtils.put("AppId", "1");
        backend().addUser("13800001306", "secret", "郑");
        TVLoginActivity a = tvLogin();
        WebView w = page(a);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        await(() -> js(w).contains("\"type\":\"2001\"") && js(w).contains("\"msg\":1"));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_RED));
        await(() -> js(w).contains("\"msg\":10"));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("android.settings.SETTINGS", shadowOf(app()).getNextStartedActivity().getAction());

        type(a, "13800001306", "");
        a.findViewById(R.id.sendSms).performClick();
        await(() -> backend().lastSmsCode("13800001306") != null);
        type(a, "13800001306", backend().lastSmsCode("13800001306"));
        a.findViewById(R.id.login).performClick();
        started(LoadingActivity.class);

        SpUtils.remove("token");
        a = tvLogin();
        a.findViewById(R.id.id_login_setPwd).performClick();
        a.findViewById(R.id.id_login_wangjipwd).performClick();
        started(ResetPwdActivityForLandscape.class);
        type(a, "13800001306", "secret");
        a.findViewById(R.id.login).performClick();
        started(LoadingActivity.class);
        assertEquals("13800001306", backend().payload((String) SpUtils.get("token", "")).getString("phone"));
    }
}
