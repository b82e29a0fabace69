/*
 * Runs the login, registration, password reset and WeChat or WeCom phone-binding screens against
 * StubServer's shared backend. Each test fills fields, clicks, waits with until() for the main
 * looper and background calls, and checks through loggedIn() that LoadingActivity started with a
 * fresh session for the expected phone. This class's own open() ticks the agreement box, and its
 * started() skips over other starts until the wanted class appears, where
 * TelescreenLoginJobsTest's started fails on the first mismatch. Each test uses its own phone
 * numbers because the backend keeps its users.
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.WebViewCryActivity;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.stubserver.Backend;
import com.dorsanix.stubserver.StubServer;
import com.dorsanix.telescreen.activity.ResetPwdActivityForLandscape;
import com.dorsanix.telescreen.activity.TVWxBandActivity;
import com.dorsanix.telescreen.wxapi.WXEntryActivity;
import com.dorsanix.union.R;
import com.dorsanix.client.component.activity.ImWebJobsTest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 9: login, register, reset password and WeChat phone binding, through the screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private static Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Takes the backend from the shared server once, for all tests in the class.
        backend = StubServer.shared().backend;
    }

    @Test
    public void passwordLoginChecksTheFieldsThenLogsIn() throws Exception {
        backend.addUser("13811110001", "secret", "张三");
        LoginActivity a = open(LoginActivity.class, null);
        a.findViewById(R.id.id_login_setPwd).performClick();
        // Refused inputs and their hints are paired by index: empty phone, empty password, then a
        // ten-digit phone number. None of them may show the progress view.
        String[][] refused = {{"", "secret"}, {"13811110001", ""}, {"1381111000", "secret"}};
        int[] hints = {R.string.page_login_phone_not_null, R.string.page_login_passwd_not_null, R.string.phone_number_error};
        for (int i = 0; i < hints.length; i++) {
            login(a, refused[i][0], refused[i][1]);
            assertEquals(app.getString(hints[i]), ShadowToast.getTextOfLatestToast());
            assertNotEquals(View.VISIBLE, a.findViewById(R.id.id_relative_login_progress).getVisibility());
        }
        login(a, "13811110001", "wrong");
        // A wrong password is sent to the server, and its error message comes back as a toast.
        until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login(a, "13811110001", "secret");
        assertTrue(loggedIn("13811110001").getBooleanExtra("login", false));
    }

    @Test
    public void codeLoginAfterThe100SecondCountdownStarts() throws Exception {
        backend.addUser("13811110002", "secret", "李四");
        LoginActivity a = open(LoginActivity.class, null);
        TextView send = a.findViewById(R.id.sendSms);
        String code = code(a, R.id.username, R.id.sendSms, "13811110002");
        // One second of looper time after sending, the button shows 100 plus the countdown suffix
        // and is disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("100" + app.getString(R.string.page_register_verify_button_prompt_count), send.getText().toString());
        assertFalse(send.isEnabled());
        login(a, "13811110002", code);
        loggedIn("13811110002");
    }

    @Test
    public void aLoginAnswerWithoutAResultShowsTheFormAgain() throws Exception {
        backend.addUser("13811110010", "secret", "周八");
        LoginActivity a = open(LoginActivity.class, null);
        String code = code(a, R.id.username, R.id.sendSms, "13811110010");
        // For each login path the backend answers once with no result; the form must come back
        // with the progress view hidden. The first round uses the code form the screen opened
        // with, and setPwd switches to password mode for the second round.
        for (String path : new String[]{"app/login/code", "app/login/pwd"}) {
            backend.noResultOnce.add(path);
            login(a, "13811110010", path.endsWith("code") ? code : "secret");
            until(() -> a.findViewById(R.id.id_relative_data).getVisibility() == View.VISIBLE
                    && a.findViewById(R.id.id_relative_login_progress).getVisibility() != View.VISIBLE);
            a.findViewById(R.id.id_login_setPwd).performClick();
        }
    }

    @Test
    public void guestAndOneTapLogins() throws Exception {
        LoginActivity a = open(LoginActivity.class, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_guest_login).getVisibility()); // the config's isShowGuestLogin
        a.findViewById(R.id.tv_guest_login).performClick();
        assertTrue(loggedIn(null).getBooleanExtra("login", false));
        assertEquals(true, SpUtils.get("isVisitor", false));

        // The spaces and the +86 prefix are expected to be stripped, so the session phone is
        // 13811110003.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+86 138 1111 0003");
        open(LoginActivity.class, null).findViewById(R.id.login_jiguang).performClick();
        loggedIn("13811110003");
    }

    @Test
    public void weChatLoginOfAnUnboundIdentityBindsAPhoneOrRegisters() throws Exception {
        Matcher cert;
        PackageInfo weChat = new PackageInfo(); // WeChat installed, with the certificate the SDK checks (it carries it)
        weChat.packageName = "com.tencent.mm";
        try (InputStream in = SendAuth.class.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            // ISO-8859-1 maps each byte to one char, so a long hex run in the SDK class's bytes
            // comes through unchanged for the regex.
            cert = Pattern.compile("[0-9a-f]{1000,}").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
        assertTrue(cert.find());
        weChat.signatures = new Signature[]{new Signature(cert.group())};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        LoginActivity a = open(LoginActivity.class, null);
        a.findViewById(R.id.id_login_userwx_btn).performClick();
        // The auth request goes to WeChat's entry activity with the userinfo scope.
        Intent req = started("com.tencent.mm.plugin.base.stub.WXEntryActivity");
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));

        weChatAnswers("wx-alice:1");
        // The unionid the screen passes on is the part of the code before the colon.
        Intent band = started(WxBandActivity.class.getName());
        assertEquals("wx-alice", band.getStringExtra("unionid"));
        WxBandActivity b = open(WxBandActivity.class, band);
        // Sending a code for a phone with no account opens RegisterActivity with wxband 4 instead
        // of binding.
        code(b, R.id.username_resetpwd_band, R.id.sendSms_resetpwd_band, "13811110004");
        Intent reg = started(RegisterActivity.class.getName());
        assertEquals(4, reg.getIntExtra("wxband", 0));
        register(open(RegisterActivity.class, reg), "13811110004");
        loggedIn("13811110004");

        backend.addUser("13811110005", "secret", "王五");
        bind(WxBandActivity.class, "wx-alice", "13811110005");
        // The token is removed first, so the one checked after the second WeChat answer comes from
        // that login.
        SpUtils.remove("token");
        weChatAnswers("wx-alice:2");
        assertTrue(loggedIn("13811110005").getBooleanExtra("login", false));
    }

    @Test
    public void weComLoginAsksAnUnboundIdentityToBindAPhone() throws Exception {
        open(LoginActivity.class, null).findViewById(R.id.id_login_qywx_btn).performClick();
        until(() -> "请先绑定手机号".equals(ShadowToast.getTextOfLatestToast()));
        backend.addUser("13811110006", "secret", "赵六");
        bind(WxBandActivity.class, "wx-bob", "13811110006");
        // the phone has another identity: code "0011", confirmed on the TV screen (its own layout)
        bind(TVWxBandActivity.class, "wwcode:YOUR_WW_CORP_ID:YOUR_WW_AGENT_ID", "13811110006");
        open(LoginActivity.class, null).findViewById(R.id.id_login_qywx_btn).performClick();
        loggedIn("13811110006");
    }

    @Test
    public void weChatBindingSendCodeCanBeAskedAgainAfterAFailure() throws Exception {
        // The port is released when the try block ends, so the service URL points at a port with
        // no listener.
        try (ServerSocket s = new ServerSocket(0)) { // the server can't be reached
            DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL = "http://localhost:" + s.getLocalPort() + "/";
        }
        WxBandActivity b = open(WxBandActivity.class, null);
        code(b, R.id.username_resetpwd_band, R.id.sendSms_resetpwd_band, "13811110009");
        // After the failed send, the code button is enabled again.
        assertTrue(b.findViewById(R.id.sendSms_resetpwd_band).isEnabled());
    }

    @Test
    public void registeringReturnsTheTokenToLogin() throws Exception {
        LoginActivity a = open(LoginActivity.class, null);
        a.findViewById(R.id.id_tv_user_zhuce).performClick();
        Intent reg = started(RegisterActivity.class.getName());
        RegisterActivity r = open(RegisterActivity.class, reg);
        register(r, "13811110007");
        until(r::isFinishing);
        // Registration finishes with result code 20, and that result is handed back to the login
        // screen by hand.
        assertEquals(20, shadowOf(r).getResultCode());
        shadowOf(a).receiveResult(reg, 20, shadowOf(r).getResultIntent());
        loggedIn("13811110007");
    }

    @Test
    public void resetPasswordThenTheNewOneLogsIn() throws Exception {
        backend.addUser("13811110008", "secret", "孙七");
        // Both reset screens run in turn. Each sets its own class name as the password, so the
        // login that follows proves that screen's change took effect.
        for (Class<? extends Activity> c : new Class[]{ResetPwdActivity.class, ResetPwdActivityForLandscape.class}) {
            Activity r = open(c, null);
            String code = code(r, R.id.username_resetpwd, R.id.sendSms_resetpwd, "13811110008");
            text(r, R.id.password_resetpwd, c.getSimpleName());
            text(r, R.id.password_resetpwd_again, c.getSimpleName());
            text(r, R.id.id_phone_code_resetpwd, code);
            r.findViewById(R.id.id_resetpwd_confim).performClick();
            until(r::isFinishing);
            LoginActivity a = open(LoginActivity.class, null);
            a.findViewById(R.id.id_login_setPwd).performClick();
            login(a, "13811110008", c.getSimpleName());
            loggedIn("13811110008");
            // The landscape variant's layout starts with a ScrollView and the plain one's does
            // not.
            assertEquals(c != ResetPwdActivity.class, root(r) instanceof ScrollView);
        }
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() throws Exception {
        String server = StubServer.shared().url();
        Activity login = open(LoginActivity.class, null), reg = open(RegisterActivity.class, null);
        int[] links = {R.id.id_tv_user_xieyi, R.id.id_tv_user_yinsi, R.id.id_tv_user_xieyi_regist, R.id.id_tv_user_yinsi_regist};
        for (int i = 0; i < links.length; i++) {
            (i < 2 ? login : reg).findViewById(links[i]).performClick();
            String url = started(WebViewCryActivity.class.getName()).getStringExtra("url");
            assertEquals(server + (i % 2 == 0 ? "/html/userAgreement.html" : "/html/privacyPolicy.html"), url);
            // The URL is fetched, and an HTML content type shows the server returned the page
            // itself.
            assertTrue(new URL(url).openConnection().getContentType().startsWith("text/html")); // the page, not an error
        }
    }

    // the user's steps

    private <T extends Activity> T open(Class<T> c, Intent intent) {
        // A null intent is allowed. RegisterActivity's agreement box has its own id, and it is
        // ticked only if the view found is a CheckBox.
        T a = Robolectric.buildActivity(c, intent).setup().get();
        View agree = a.findViewById(c == RegisterActivity.class ? R.id.id_regist_check_btn : R.id.id_login_check_btn);
        if (agree instanceof CheckBox) ((CheckBox) agree).setChecked(true);
        return a;
    }

    private static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void login(LoginActivity a, String phone, String secret) {
        text(a, R.id.username, phone);
        text(a, R.id.password_and_code, secret);
        a.findViewById(R.id.login).performClick();
    }

    /** Sends the SMS code and reads it on the user's phone (the stand-in's SMS gateway). */
    private String code(Activity a, int phoneId, int sendId, String phone) {
        text(a, phoneId, phone);
        // Toasts are reset so the wait only ends on a toast from this click. The code returned is
        // the backend's last one for the phone and may be null if sending failed.
        ShadowToast.reset();
        a.findViewById(sendId).performClick();
        until(() -> ShadowToast.shownToastCount() > 0);
        return backend.lastSmsCode(phone);
    }

    private void register(RegisterActivity r, String phone) {
        text(r, R.id.id_phone_code_regist, code(r, R.id.username_regist, R.id.sendSms_regist, phone));
        text(r, R.id.password_regist, "pw");
        r.findViewById(R.id.id_regist_confim).performClick();
    }

    private void bind(Class<? extends WxBandActivity> c, String unionid, String phone) {
        WxBandActivity b = open(c, new Intent(app, c).putExtra("unionid", unionid));
        // Only the TV variant's layout starts with a FrameLayout.
        assertEquals(c == TVWxBandActivity.class, root(b) instanceof FrameLayout);
        text(b, R.id.id_phone_code_resetpwd_band, code(b, R.id.username_resetpwd_band, R.id.sendSms_resetpwd_band, phone));
        b.findViewById(R.id.id_resetpwd_confim_btn_band).performClick();
        loggedIn(phone);
    }

    /** WeChat's answer to the auth request, delivered as WeChat delivers it (the SDK's message extras). */
    private void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        ImWebJobsTest.weChatAnswers(app, resp);
    }

    private Intent started(String className) {
        // A one-element array holds the match because the lambda can only capture effectively
        // final variables.
        Intent[] hit = new Intent[1];
        until(() -> {
            // Pops started intents until one matches; non-matching ones and intents with no
            // component are dropped from the queue.
            for (Intent i; hit[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(className)) hit[0] = i;
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** LoadingActivity opens with a fresh session of that phone (null: a visitor) stored. */
    private Intent loggedIn(String phone) {
        Intent loading = started(LoadingActivity.class.getName());
        String user = backend.payload((String) SpUtils.get("token", "")).getString("phone");
        // A visitor session's phone starts with guest:. The stored curTimeMillis must be less than
        // 60 s old, so a session left by an earlier login would fail.
        assertTrue(phone == null ? user.startsWith("guest:") : user.equals(phone));
        assertTrue(System.currentTimeMillis() - Long.parseLong((String) SpUtils.get("curTimeMillis", "0")) < 60000);
        return loading;
    }

    private static View root(Activity a) { // the layout's top view
        // Taken as the first child of android.R.id.content.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }


    private static void until(BooleanSupplier done) {
        // Up to 300 rounds of running the tasks already due, each followed by a 20 ms park, which
        // is about 6 s in all. Unlike await, it never moves the looper clock on, so delayed tasks
        // do not fire.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000);
        }
        assertTrue(done.getAsBoolean());
    }
}
