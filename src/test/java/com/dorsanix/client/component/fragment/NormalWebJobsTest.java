/*
 * Runs the inherited ImWebJobsTest jobs against NormalWebFragment by replacing how the page is
 * opened. open stores the values the host reads, registers a downloaded H5 package and a one-tab
 * toolbar on the stub backend, starts XiaokeMainActivity and waits for the fragment tagged with
 * the package's web app id. The inherited tests then drive that fragment's WebView through the
 * shared send and answer helpers. The tests added here check the fragment's own stack of opened
 * URLs and its title bar, the expired-token dialog, an address no app handles, proxy calls without
 * opFlag, the recorder and the file chooser.
 */
package com.dorsanix.client.component.fragment;

import static com.dorsanix.client.component.activity.ImWebJobsTest.answer;
import static com.dorsanix.client.component.activity.ImWebJobsTest.plist;
import static com.dorsanix.client.component.activity.ImWebJobsTest.send;
import static com.dorsanix.client.component.activity.ImWebJobsTest.started;
import static com.dorsanix.client.component.activity.ImWebJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.activity.ImWebJobsTest;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.union.activity.LoginActivity;
import com.dorsanix.union.activity.XiaokeMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs of issue 12 through NormalWebFragment, a tab of its host XiaokeMainActivity: the jobs of ImWebJobsTest run
 * here too (same commands, the fragment's own code); opening, voice input and the file chooser differ.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalWebJobsTest extends ImWebJobsTest {
    /**
     * Set by open; every helper below reads this fragment's view, so open has to run first in each
     * test.
     */
    private NormalWebFragment f;

    /**
     * Clears the toolbar that open installed on the backend after each test.
     */
    @After
    public void defaultToolbar() {
        backend.setToolbar(null);
    }

    /** The host shows the toolbar's H5 tab (its package already downloaded) as a NormalWebFragment. */
    @Override
    protected void open(String... ignored) throws Exception {
        SpUtils.put("ip", "127.0.0.1");
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis())); // as the login leaves it
        // The id h5n must match web_app_id in the toolbar JSON and the fragment tag looked up
        // below; pkgn and 1.0 become the /pkgn/1.0/ part of the home URL.
        plist(app, "h5n", "pkgn", "1.0");
        // One bottom-bar form pointing at h5n and home.html, with no sidebars; it is set before
        // the activity is built so the host finds it during setup.
        backend.setToolbar(JSON.parseObject("{\"version\":\"1\",\"forms\":[{\"bottombar\":{\"id\":\"1\",\"form_id\":\"1\",\"name\":\"首页\","
                + "\"align\":\"2\",\"type\":\"2\",\"web_app_id\":\"h5n\",\"url_path\":\"home.html\",\"toolbar_type\":\"1\"}}],\"siderbars\":[]}"));
        ctl = Robolectric.buildActivity(XiaokeMainActivity.class).setup();
        a = ctl.get();
        // until polls until a fragment tagged h5n exists and has created its view; the assignment
        // inside the condition keeps it in f.
        until(() -> (f = (NormalWebFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("h5n")) != null
                && f.getView() != null);
        // Runs pending main-looper tasks so that work queued during startup is done before the
        // tests inspect the WebView.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Yields null while the title bar id_web_title_rl is hidden, so a null result means no title
     * bar is shown, as on the home page.
     */
    private String title() {
        TextView t = f.getView().findViewById(R.id.id_web_title_tv);
        return f.getView().findViewById(R.id.id_web_title_rl).getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    /**
     * Sends cmdAppOpenUrl with backTitleBar set, lets the main looper run, then checks that the
     * URL was loaded and that the title bar shows the given title.
     */
    private void openUrl(String url, String title) {
        send(webView(), "cmdAppOpenUrl", "{\"url\":\"" + url + "\",\"title\":\"" + title + "\",\"config\":{\"backTitleBar\":true}}", false, "u");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
        assertEquals(title, title());
    }

    @Override
    @Test
    public void opensThePageInAppOrUrlModeAndAsksForLoginWithoutToken() throws Exception {
        open();
        String home = "http://127.0.0.1:" + DorsanixCloudApplication.getAppConfigDataBean().PORT + "/pkgn/1.0/home.html";
        assertEquals(home, shadowOf(webView()).getLastLoadedUrl());
        assertEquals(null, title());
        openUrl("https://example.org/a", "A");
        openUrl("https://example.org/b", "B");
        shadowOf(webView()).setCanGoBack(false); // the page history is the fragment's own
        // With the WebView unable to go back, each step here comes from the fragment: B goes back
        // to A with title A, A goes back home with no title bar, and at home handleBack returns
        // false.
        assertTrue(f.handleBack());
        assertEquals("https://example.org/a", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("A", title());
        assertTrue(f.handleBack());
        assertEquals(home, shadowOf(webView()).getLastLoadedUrl());
        assertEquals(null, title());
        assertFalse(f.handleBack());

        // With an empty token, pausing and resuming the host brings up the expired-login dialog;
        // confirming it must start LoginActivity.
        SpUtils.put("token", "");
        ctl.pause().resume();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的登录信息已失效,请退出重新登录", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        started(app, i -> LoginActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void aPaymentAddressWithoutItsAppKeepsThePage() throws Exception {
        open();
        shadowOf(app).checkActivities(true); // no app takes alipays: addresses
        // A true result means the WebView does not load the address, so the current page stays.
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), "alipays://platformapi/startapp?appId=1"));
    }

    /** Proxy calls with a number as FormData value, a config without headers, and answers without opFlag (v1, v2). */
    @Test
    public void dataProxyTakesNumbersAndAnswersWithoutOpFlag() throws Exception {
        open();
        // The number 2 sent as a FormData value comes back echoed as the string "2".
        assertEquals("2", result(call("getAppProxyData", "{\"url\":\"biz/echo\",\"method\":\"POST\",\"dataType\":\"FormData\","
                + "\"parameters\":{\"n\":2}}")).getJSONObject("parameters").getString("n"));
        // The config is the string "{}" with no headers; the reply is read straight from call,
        // without result(), as it carries no opFlag.
        assertEquals(3, call("getAppProxyData", "{\"url\":\"biz/bare\",\"method\":\"POST\",\"dataType\":\"JSON\",\"config\":\"{}\","
                + "\"parameters\":{\"m\":3}}").getJSONObject("parameters").getIntValue("m"));
        // A GET whose fields are wrapped in a data object; its reply is picked out by answer
        // through the text bare2.
        send(webView(), "getAppProxyData", "{\"data\":{\"url\":\"biz/bare\",\"method\":\"GET\",\"parameters\":{\"q\":\"bare2\"}}}", true, "b");
        assertEquals("bare2", answer(webView(), "bare2").getJSONObject("parameters").getString("q"));
    }

    /** The tab's recorder: the tab asks for the microphone through its host, which hands the result on. */
    @Override
    protected int recording() {
        // Reads the private recorder by reflection; -1 means no recorder has been made yet,
        // otherwise the AudioRecord's recording state is returned.
        AudioRecord r = ReflectionHelpers.getField(f, "mAudioRecorder");
        return r == null ? -1 : r.getRecordingState();
    }

    /** The fragment has no long-press menu of its own. */
    @Override
    @Test
    public void locationFileChooserAndSavingALongPressedImage() throws Exception {
        // Location, camera and storage are granted before the page opens so locationAndFileChooser
        // runs without permission prompts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        locationAndFileChooser();
    }
}
