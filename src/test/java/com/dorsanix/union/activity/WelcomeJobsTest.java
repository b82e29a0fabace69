/*
 * Runs the welcome screen's start-up jobs under Robolectric against the shared stub server:
 * privacy consent, first-run cleanup and package copy, the version check with its update dialog,
 * download and installer, error retry, and the route on to the guide, login or loading screen. It
 * also runs the guide pager's three ways out. Consent and guide state are kept in MMKV under
 * "privacy" and "isGuide", and the login token in SpUtils. Tests set these before building an
 * activity to pick the route it takes. await() paces the main looper and real time together.
 * next() only peeks at the started-activity queue, so tests pop it afterwards with
 * getNextStartedActivity().
 */
package com.dorsanix.union.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.fileUtils.ZipTask;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.dorsanix.stubserver.Backend;
import com.dorsanix.stubserver.StubServer;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.R;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tencent.mmkv.MMKV;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Jobs of issue 8: WelcomeActivity (consent, update check, routes) and GuideActivity. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeJobsTest {

    /**
     * The server is started before any activity is built, since the welcome screen checks its
     * version against the backend.
     */
    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    @Before
    @After
    public void freshFileProviderPaths() throws Exception {
        // FileProvider keeps the folders of the first app it served; each test (also another class's) has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field of FileProvider, so it is opened reflectively before
        // being cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Up to 150 rounds of 100 ms looper time plus 20 ms sleep, about 15 s of looper time. Unlike
     * until() in the main screen test, the condition is checked once more after the loop, so it
     * may turn true during the last round.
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

    /**
     * Peeks without popping, so a later getNextStartedActivity() still sees the same intent.
     */
    private static Intent next() {
        return shadowOf(app()).peekNextStartedActivity();
    }

    /**
     * Adds a backend user with the given phone and returns a token for org "org1"; the welcome and
     * guide screens route to LoadingActivity when such a token is stored.
     */
    private static String token(String phone) {
        Backend b = StubServer.shared().backend;
        return b.issue(b.addUser(phone, "secret", "王五"), "org1");
    }

    /**
     * Consent is stored before the screen is created, so the tests using this start past the
     * consent step.
     */
    private static WelcomeActivity consentedStart() {
        MMKV.defaultMMKV().encode("privacy", true);
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    @Test
    public void privacyCancelClosesAgreeStoresConsentAndInitialises() throws Exception {
        // No consent stored yet, so the privacy dialog is the latest dialog.
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_privacy_cancel).performClick();
        // Two seconds of looper time lets the cancel finish the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(a.isFinishing());
        assertFalse(MMKV.defaultMMKV().decodeBool("privacy"));
        // The cleanup has not run after a cancel, so its marker is still false.
        assertFalse((Boolean) SpUtils.get("deleteDatabase", false));

        // An org id and a stale unpacked page under files/App/old, to see them carried over and
        // removed once consent is given.
        SpUtils.put("dataOwnerOrgId", "org7");
        File old = new File(app().getFilesDir(), "App/old/1/index.html");
        old.getParentFile().mkdirs();
        old.createNewFile();
        a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_privacy_submit).performClick();
        assertTrue(MMKV.defaultMMKV().decodeBool("privacy"));
        assertTrue(MyApplication.isIsInitialed());
        assertEquals("org7", DorsanixCloudApplication.getAppConfigDataBean().dataOwnerOrgId);
        File zip = new File(app().getCacheDir(), "home/1.0.0.zip");
        // The bundled package copied to cache as home/1.0.0.zip, the per-version flag keyed by the
        // app version, and the stale page gone all mark the first-run work as done.
        await(() -> zip.isFile() && (Boolean) SpUtils.get(HeaderUtils.getAppVersion(), false) && !old.exists());
        assertTrue((Boolean) SpUtils.get("deleteDatabase", false));
        await(() -> next() != null);

        // the cleanup and the copy run once (the copy once per version)
        zip.delete();
        old.getParentFile().mkdirs();
        old.createNewFile();
        // A third start with the copy deleted and the stale page back. Looper time plus a real
        // sleep gives background work a chance to run before the checks that nothing came back and
        // nothing was removed.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertFalse(zip.exists());
        assertTrue(old.exists());
    }

    @Test
    public void sameVersionGoesToGuideLoginOrLoading() throws Exception {
        // No "isGuide" and no token, so the route is the guide.
        WelcomeActivity a = consentedStart();
        await(() -> next() != null);
        assertEquals(GuideActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        MMKV.defaultMMKV().encode("isGuide", true);
        a = consentedStart();
        await(() -> next() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // With the guide seen and a token stored, the route becomes LoadingActivity.
        SpUtils.put("token", token("13800000081"));
        a = consentedStart();
        await(() -> next() != null);
        assertEquals(LoadingActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aVersionAnswerAfterTheScreenIsGoneIsIgnored() {
        MMKV.defaultMMKV().encode("privacy", true);
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The screen is fully torn down before the version answer is delivered by hand with an
        // empty bean.
        c.pause().stop().destroy();
        c.get().onUpdateSuccess(new AppClientUpdateBean()); // the check answers late: no newer version
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(next());
    }

    @Test
    public void aPackageUnpackedAfterTheScreenLeftIsStillSavedAndReported() throws Exception {
        SpUtils.put("token", token("13800000083"));
        // A package zip built by MainPackageJobsTest.zip, placed under files/Zip/late/1.0.zip.
        File zip = new File(app().getFilesDir(), "Zip/late/1.0.zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), MainPackageJobsTest.zip("<html>late</html>"));
        // The bean's ids and version are what the report and the stored package data are checked
        // against below.
        PlistPackageBean p = new PlistPackageBean();
        p.setSoftware_id("late");
        p.setApp_package_name("late");
        p.setVersion("1.0");
        p.setVersion_id("late-1.0");
        WelcomeActivity a = consentedStart();
        await(a::isFinishing); // the 1.8 s step has left
        new ZipTask(zip.getPath(), new File(app().getFilesDir(), "App/late/1.0").getPath(), p,
                ReflectionHelpers.getField(a, "handler")).execute(); // a queued package's unpack ends now
        // The backend received a report naming the package's version id even though the screen had
        // finished.
        await(() -> StubServer.shared().backend.packageReports.toString().contains("late-1.0"));
        assertTrue(FileUtils.getDatafromFile("late").contains("\"version\":\"1.0\""));
    }

    @Test
    public void broughtToFrontItOnlyCloses() {
        // The flag is set on the launching intent and no consent is stored, yet the screen closes
        // at once.
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog()); // no privacy dialog on a closing screen
    }

    @Test
    public void newerVersionDownloadsTheApkAndOpensTheInstaller() throws Exception {
        byte[] apk = "apk 1.0.1".getBytes(StandardCharsets.UTF_8);
        Backend backend = StubServer.shared().backend;
        // The backend now offers version code 101, "1.0.1", with these bytes; the finally block
        // puts back 100 and "1.0.0" for the tests that follow.
        backend.setAppVersion(101, "1.0.1", apk);
        try {
            // the download service the system would run for FileDownloader
            FileDownloadService.SeparateProcessService service =
                    Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
            shadowOf(app()).setComponentNameAndServiceForBindService(
                    new ComponentName(app(), FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
            // in its own process the service's handler takes that process's message flow; in this one the app keeps its gate
            MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
            // Storage permission, a mounted external state and free-space stats are all needed
            // before the download can start.
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(app().getExternalFilesDir(null), 1000, 1000, 1000); // free space FileDownloader checks
            consentedStart();
            await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
            // The install button replaces the update dialog with the progress dialog straight
            // away, as the next assertion shows.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_install).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof AppUpdateProgressDialog);
            // The installer's intent is the first started activity after the download.
            await(() -> next() != null);
            assertFalse(progress.isShowing()); // closed once the download has ended
            Intent install = shadowOf(app()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().getPath().endsWith("1.0.1.apk"));
            File file = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.0.1.apk");
            // The saved file's MD5 equals that of the bytes the backend served, so the full apk
            // was written.
            assertEquals(HeaderUtils.md5("apk 1.0.1"), FileUtils.getFileMD5(file));
        } finally {
            FileDownloader.getImpl().unBindService();
            backend.setAppVersion(100, "1.0.0", "apk 1.0.0".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void updateButtonAsksForStorageOrInstallsAMatchingApkAtOnce() throws Exception {
        byte[] apk = "apk 1.0.2".getBytes(StandardCharsets.UTF_8);
        Backend backend = StubServer.shared().backend;
        backend.setAppVersion(102, "1.0.2", apk);
        try {
            WelcomeActivity a = consentedStart();
            await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
            Dialog update = ShadowDialog.getLatestDialog();
            update.findViewById(R.id.btn_update_install).performClick();
            // Without storage permission the first click asks for it with request code 2.
            assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
            // The denial is delivered by hand, and it leads to the storage toast.
            a.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals("请设置存储权限,要不您无法下载安装包", ShadowToast.getTextOfLatestToast());

            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A file with the exact apk bytes is placed under the expected name, so the second
            // click installs without downloading.
            File file = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "1.0.2.apk");
            try (FileOutputStream o = new FileOutputStream(file)) {
                o.write(apk);
            }
            update.findViewById(R.id.btn_update_install).performClick();
            Intent install = shadowOf(app()).getNextStartedActivity();
            assertTrue(install.getData().getPath().endsWith("1.0.2.apk"));
            // The update dialog stays open after the installer starts, so the later button can
            // still be tested.
            assertTrue(update.isShowing());
            // a non-forced update lets the user go on
            while (shadowOf(app()).getNextStartedActivity() != null) {
                // the permission dialog's intent of the first click
            }
            // The later button closes the non-forced dialog, and the screen goes on to the guide.
            update.findViewById(R.id.btn_update_later).performClick();
            assertFalse(update.isShowing());
            await(() -> next() != null);
            assertEquals(GuideActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            backend.setAppVersion(100, "1.0.0", "apk 1.0.0".getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void failedCheckShowsErrorDialogRetryRepeatsExitCloses() throws Exception {
        int closed;
        // Binding an ephemeral loopback port and closing it at once yields a port nothing listens
        // on, so the version check fails to connect.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL = "http://127.0.0.1:" + closed + "/";
        WelcomeActivity a = consentedStart();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button retries; the retry fails the same way and a new error dialog
        // replaces this one.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(error.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertNull(next());
    }

    @Test
    public void guideShowsPagesAndLeavesByJumpTapOrDrag() throws Exception {
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = g.findViewById(R.id.viewPager);
        // Four guide pages, with the indicator shown.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, g.findViewById(R.id.indicator_view).getVisibility());
        g.findViewById(R.id.jump).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MMKV.defaultMMKV().decodeBool("isGuide"));
        assertTrue(g.isFinishing());

        // With a token stored, leaving the guide goes to LoadingActivity instead of login.
        SpUtils.put("token", token("13800000082"));
        g = Robolectric.buildActivity(GuideActivity.class).setup().get();
        pager = g.findViewById(R.id.viewPager);
        // Jumps without animation to index 3, the last of the four pages.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last page's image carries a click listener, so tapping every child with one
        // taps just that page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                ((ImageView) pager.getChildAt(i)).performClick();
            }
        }
        assertEquals(LoadingActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        g = Robolectric.buildActivity(GuideActivity.class).setup().get();
        pager = g.findViewById(R.id.viewPager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A drag from 10 px inside the right edge to the left: five moves of 60 px each 20 ms
        // apart, then release 300 px left at 200 ms. It pulls past the last page, and the screen
        // leaves for LoadingActivity.
        int y = pager.getHeight() / 2, x = pager.getWidth() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 300, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoadingActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(g.isFinishing());
    }
}
