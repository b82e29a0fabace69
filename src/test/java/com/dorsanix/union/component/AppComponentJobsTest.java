/*
 * Calls the actions of the component named "AppComponent" by building CC requests, as any caller
 * module would, and checks what each action leaves behind under Robolectric. Screen actions are
 * called synchronously, and the started Intent is read back from the shadowed application. Event
 * actions are checked through the three @Subscribe methods, which append each posted event to one
 * list in arrival order. Network actions go through await, which calls asynchronously and runs the
 * main looper until the callback delivers a result. The test object registers with EventBus only
 * partway through screensAndEvents, and tidy unregisters it after every test.
 */
package com.dorsanix.union.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.billy.cc.core.component.*;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.cloudbutler.bean.event.ShowFileDialog;
import com.dorsanix.stubserver.*;
import com.dorsanix.union.activity.*;
import com.dorsanix.union.bean.*;
import java.time.Duration;
import java.util.*;
import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Issue 15, job 5: AppComponent's actions, called through the CC bus as another module would. */
@RunWith(RobolectricTestRunner.class)
public class AppComponentJobsTest {
    /**
     * Set once before any test from StubServer.shared(); tokensAndOrganisations seeds users and
     * tokens on it directly.
     */
    private static Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The event assertions read this list by position, so they rely on events arriving in the
     * order of the calls.
     */
    private final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void server() {
        backend = StubServer.shared().backend;
    }

    @After
    public void tidy() {
        // Runs after every test, including tokensAndOrganisations, which never registers; EventBus
        // only logs a warning for a subscriber that was not registered.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void on(UpdateUI e) {
        events.add(e);
    }

    @Subscribe
    public void on(ShowFileDialog e) {
        events.add(e);
    }

    @Subscribe
    public void on(ShowMainFragment e) {
        events.add(e);
    }

    private static CC.Builder cc(String action) {
        return CC.obtainBuilder("AppComponent").setActionName(action);
    }

    /** Asynchronous call (the network actions wait for their model's answer on the main looper). */
    private static CCResult await(CC.Builder b) throws InterruptedException {
        // A one-element array, because the lambda may only capture effectively final locals but
        // still has to hand back the result.
        CCResult[] r = {null};
        b.build().callAsync((cc, result) -> r[0] = result);
        // The wait is bounded at 200 rounds; each advances looper time by 50 ms and sleeps 10 ms
        // of real time, so about 10 s simulated and 2 s real pass before the assertion fails.
        for (int i = 0; r[0] == null; i++) {
            assertTrue(i < 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return r[0];
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so each call here sees the Intent that
     * its own action started.
     */
    private Intent started(Class<?> screen, CC.Builder b) {
        assertTrue(b.build().call().isSuccess());
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void screensAndEvents() {
        // Without a "flags" param, a screen action starts with NEW_TASK alone; with one, the given
        // value comes back as the Intent's whole flag set.
        int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started(LoginActivity.class, cc("showLoginActivity")).getFlags());
        assertEquals(clear, started(LoginActivity.class, cc("showLoginActivity").addParam("flags", clear)).getFlags());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started(WelcomeActivity.class, cc("showWelcomeActivity")).getFlags());
        assertEquals(clear, started(WelcomeActivity.class, cc("showWelcomeActivity").addParam("flags", clear)).getFlags());
        // Defaulting to 0 means that a missing "wxband" extra fails the check for 4.
        assertEquals(4, started(RegisterActivity.class, cc("showRegistActivity")).getIntExtra("wxband", 0));

        // Registered only after the screen checks, so the list holds just what the next three
        // calls post.
        EventBus.getDefault().register(this);
        assertTrue(cc("updateUi").addParam("isVisible", false).build().call().isSuccess());
        assertTrue(cc("showFileDialog").addParam("showDialog", true).build().call().isSuccess());
        assertTrue(cc("showMainFragment").build().call().isSuccess());
        assertEquals(3, events.size());
        assertFalse(((UpdateUI) events.get(0)).isVisible);
        assertTrue(((ShowFileDialog) events.get(1)).showDialog);
        assertTrue(events.get(2) instanceof ShowMainFragment);
    }

    @Test
    public void tokensAndOrganisations() throws Exception {
        // The user is a member of org15 but not of org9, and the token is issued for org1.
        Backend.User u = backend.addUser("13800001502", "secret", "赵六");
        backend.addMember("13800001502", "org15", "第十五机构");
        String token = backend.issue(u, "org1");
        SpUtils.put("token", token);

        // Switching to a member organisation succeeds; the org9 call must fail with the backend's
        // refusal text as its error message.
        assertTrue(await(cc("changeYgjStaffOrganize").addParam("caOrganizeId", "ca15").addParam("organizeId", "org15")).isSuccess());
        CCResult refused = await(cc("changeYgjStaffOrganize").addParam("caOrganizeId", "ca9").addParam("organizeId", "org9"));
        assertFalse(refused.isSuccess());
        assertEquals("无权切换到该机构", refused.getErrorMessage());

        // The token resolves before loseLoginAllByToken and gives null after it, which shows that
        // the call ended that session.
        assertNotNull(backend.payload(token));
        assertTrue(await(cc("loseLoginAllByToken").addParam("token", token)).isSuccess());
        assertNull(backend.payload(token));
    }
}
