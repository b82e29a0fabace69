/*
 * Drives the cloud-butler LoginActivity end to end against the shared StubServer backend: login by
 * SMS code and by password, one-tap login from the number the shadowed TelephonyManager reports,
 * the guest link, the launcher entry, the agreement links, and the UpdateProgressDialog fetching
 * an APK through FileDownloader. open runs before each test, storing an empty token and building a
 * fresh activity; tests call it again to log in a second time. await advances the main looper's
 * clock and sleeps so server replies and timers land, and assertLoggedIn checks the
 * LoadingActivity start and asks the backend which phone the stored token belongs to.
 */
package com.dorsanix.cloudbutler.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorsanix.client.component.activity.WebViewCryActivity;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.SystemUtil;
import com.dorsanix.cloudbutler.views.HorizontalProgressView;
import com.dorsanix.cloudbutler.views.UpdateProgressDialog;
import com.dorsanix.stubserver.Backend;
import com.dorsanix.stubserver.StubServer;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.R;
import com.dorsanix.union.activity.LoadingActivity;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs of issue 14: the cloud-butler LoginActivity and the APK download dialog UpdateProgressDialog. */
@RunWith(RobolectricTestRunner.class)
public class CloudButlerJobsTest {
    /**
     * Replaced each time open runs, including midway through a test.
     */
    private LoginActivity a;

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    @Before
    public void open() {
        // An empty token makes the activity start logged out and lets a failed login be seen as an
        // unchanged empty token.
        SpUtils.put("token", "");
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Up to 150 rounds, each moving the main looper's clock 100 ms and sleeping 20 ms for network
     * threads, so about 15 s of looper time; the final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The login ended in LoadingActivity with login=true and a token of the phone's user. */
    private void assertLoggedIn(String phone) throws InterruptedException {
        // Waits for any activity start, then consumes it from the shadow's queue.
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("login", false));
        assertTrue(a.isFinishing());
        // The backend reads the stored token back; its phone field must be the user who just
        // logged in.
        assertEquals(phone, StubServer.shared().backend.payload((String) SpUtils.get("token", "")).getString("phone"));
    }

    @Test
    public void otherPhoneFormSendsCodeAndLogsInByCodeOrPassword() throws Exception {
        Backend backend = StubServer.shared().backend;
        String phone = "13800001401";
        // A user with the phone, password and name used below.
        backend.addUser(phone, "pass14", "赵六");
        click(R.id.tv_other_phone_login);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_other_phone_num).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_local_phone_num).getVisibility());

        // An empty number, then a ten-digit one, are both refused on the device, and no SMS code
        // is issued.
        click(R.id.tv_get_code);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_user_other_phone, "1380000140");
        click(R.id.tv_get_code);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastSmsCode("1380000140"));
        type(R.id.et_user_other_phone, phone);
        click(R.id.tv_get_code);
        // Running the looper shows the countdown's first tick, 60s, with the button disabled.
        shadowOf(Looper.getMainLooper()).idle();
        TextView getCode = a.findViewById(R.id.tv_get_code);
        assertEquals("60s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        awaitToast("验证码已发送！请注意查收");

        type(R.id.et_user_other_code, backend.lastSmsCode(phone));
        click(R.id.btn_login_now);
        // Login is refused with the agreement tip until the box is checked.
        assertEquals(a.getString(R.string.login_tips_agree_user_instructions), ShadowToast.getTextOfLatestToast());
        ((CheckBox) a.findViewById(R.id.cb_login_check_btn)).setChecked(true);
        // Picks a code that cannot match the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(R.id.et_user_other_code, "000000".equals(backend.lastSmsCode(phone)) ? "111111" : "000000");
        click(R.id.btn_login_now);
        awaitToast("验证码错误");
        // The wrong code stores no token.
        assertEquals("", SpUtils.get("token", ""));
        type(R.id.et_user_other_code, backend.lastSmsCode(phone));
        click(R.id.btn_login_now);
        assertLoggedIn(phone);

        open();
        click(R.id.tv_other_phone_login);
        click(R.id.tv_pwd_login);
        // Password mode hides the get-code button while keeping its space.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_get_code).getVisibility());
        ((CheckBox) a.findViewById(R.id.cb_login_check_btn)).setChecked(true);
        type(R.id.et_user_other_phone, phone);
        // The password padded with spaces is still expected to log in.
        type(R.id.et_user_other_code, " pass14 ");
        click(R.id.btn_login_now);
        assertLoggedIn(phone);
    }

    @Test
    public void oneTapLoginThroughTheCarrierAndTheGuestLink() throws Exception {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        // One-tap login is expected for 13800001402, without the +86 prefix or the spaces.
        shadowOf(tm).setLine1Number("+86 138 0000 1402");
        click(R.id.tv_guest_login); // a visitor named by the device
        // The guest's phone is "guest:" plus the MD5 of the device id.
        assertLoggedIn("guest:" + HeaderUtils.md5(SystemUtil.getAndroidDeviceId(a)));

        open();
        click(R.id.tv_other_phone_login);
        click(R.id.tv_local_phone_login);
        assertLoggedIn("13800001402");
    }

    @Test
    public void firstPanelButtonStartsTheOneTapLogin() throws Exception {
        // a carrier token the server refuses: the loading dialog closes with the message
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8623800002404");
        click(R.id.btn_login);
        awaitToast("一键登录认证失败");
        // The loading dialog must be closed after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A number the backend accepts, so the same button now logs in.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800001403");
        click(R.id.btn_login);
        assertLoggedIn("13800001403");
    }

    @Test
    public void theLauncherHasAnEntryOfItsOwnForThisLogin() {
        // Only this package's launcher activities are queried; LoginActivity must be among them,
        // labelled app_name_cloudbutler.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo entry = app().getPackageManager().queryIntentActivities(launcher, 0).stream()
                .filter(r -> LoginActivity.class.getName().equals(r.activityInfo.name)).findFirst().get();
        assertEquals(app().getString(R.string.app_name_cloudbutler), entry.loadLabel(app().getPackageManager()).toString());
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheWebPage() {
        // Paired arrays: link i must open page i.
        int[] links = {R.id.tv_user_xieyi, R.id.tv_user_yinsi};
        String[] pages = {"YgjYongHu.html", "YgjYinSi.html"};
        for (int i = 0; i < 2; i++) {
            click(links[i]);
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(WebViewCryActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getStringExtra("url").endsWith("/html/yinsi/" + pages[i]));
        }
    }

    @Test
    public void updateDialogDownloadsTheApkMovesTheBarsAndOpensTheInstaller() throws Exception {
        // 300,000 ASCII '7' characters, so 300,000 bytes, matching file_size in the bean below.
        String apk = new String(new char[300_000]).replace('\0', '7');
        // The backend serves these bytes as version 103 until finally restores its default.
        StubServer.shared().backend.setAppVersion(103, "1.0.3", apk.getBytes());
        try {
            ((MyApplication) app()).initData();
            // the download service the system would run for FileDownloader
            FileDownloadService.SeparateProcessService service =
                    Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
            // Binding to the service's component returns this in-process service's binder, so the
            // download runs inside the test.
            shadowOf(app()).setComponentNameAndServiceForBindService(
                    new ComponentName(app(), FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
            // in its own process the service's handler takes that process's message flow; in this one the app keeps its gate
            MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
            // Gson's lenient parsing accepts the unquoted keys and single quotes here.
            AppClientUpdateBean bean = new Gson().fromJson("{opFlag:true,serviceResult:{current_version:'1.0.3',file_size:300000,"
                    + "app_file_url:'" + StubServer.shared().url() + "/files/apk/1.0.3.apk'}}", AppClientUpdateBean.class);
            new UpdateProgressDialog(a, bean).show();
            // Without mounted external storage this first dialog only shows the toast.
            assertEquals("请检查SD卡", ShadowToast.getTextOfLatestToast());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The external files dir reports 1000 blocks in total, free and available.
            ShadowStatFs.registerStats(app().getExternalFilesDir(null), 1000, 1000, 1000);
            UpdateProgressDialog dialog = new UpdateProgressDialog(a, bean);
            dialog.show();
            // A finished download ends by starting the installer.
            await(() -> shadowOf(app()).peekNextStartedActivity() != null);
            Intent install = shadowOf(app()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            File file = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.0.3.apk");
            assertTrue(install.getData().getPath().endsWith("1.0.3.apk"));
            // The downloaded file's MD5 equals that of the served bytes, so the whole body
            // arrived.
            assertEquals(HeaderUtils.md5(apk), FileUtils.getFileMD5(file));
            int bar = ((ProgressBar) dialog.findViewById(R.id.progress_background)).getProgress();
            // The rocket view's private progress, read by reflection, must equal the ProgressBar's
            // progress, which must be above zero.
            Field rocket = HorizontalProgressView.class.getDeclaredField("progress");
            rocket.setAccessible(true);
            assertTrue(bar > 0);
            assertEquals(bar, rocket.getInt(dialog.findViewById(R.id.hpv_rocket)));

            // a download that fails (no such file) closes the dialog with a message
            UpdateProgressDialog failed = new UpdateProgressDialog(a, new Gson().fromJson("{serviceResult:{current_version:'1.0.4',file_size:1,"
                    + "app_file_url:'" + StubServer.shared().url() + "/files/apk/1.0.4.apk'}}", AppClientUpdateBean.class));
            failed.show();
            await(() -> !failed.isShowing());
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the backend's default version 100 whether or not the test passed.
            StubServer.shared().backend.setAppVersion(100, "1.0.0", "apk 1.0.0".getBytes());
        }
    }
}
