/*
 * Runs the app's login, registration, password reset, update check and organisation models against
 * the shared StubServer backend, with the test object acting as every view those models need. Each
 * test seeds the backend, calls one model method with a JSON body from body, then takes the
 * model's answer with next. Every call that produces a callback must be followed by one next, even
 * when its answer is ignored. Otherwise the leftover answer would be taken by the next read. Each
 * test uses its own phone number on the shared backend.
 */
package com.dorsanix.union.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.ChangeDoctorOrganizeBean;
import com.dorsanix.client.component.bean.LoginCodebean;
import com.dorsanix.client.component.bean.LoginPwdbean;
import com.dorsanix.client.component.bean.LoginSmsBean;
import com.dorsanix.client.component.bean.RegisterSmsBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.interfacee.contract.OrgDataContract;
import com.dorsanix.client.component.model.HtmlZipModel;
import com.dorsanix.client.component.model.OrgDataModel;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.stubserver.StubServer;
import com.dorsanix.union.contract.DoctorOrganizeContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The account and session rules, through the app's models and the backend stand-in. Each callback puts its bean
 * (or "failed: msg") into a queue that the test reads.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendRulesTest implements LoginContract.LoginResponseView, LoginContract.SendSmsCodeView,
        LoginContract.RegistSendSmsCodeView, LoginContract.RegistResponseView, LoginContract.ResetPwdSendSmsCodeView,
        LoginContract.ResetPwdResponseView, HtmlContract.AppClientUpdate, DoctorOrganizeContract.ChangeDoctorOrganizeDataView,
        OrgDataContract.RefreshDataView {
    private static StubServer server;
    /**
     * A blocking queue, so callbacks can add from any thread while the test thread polls.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() {
        server = StubServer.shared();
    }

    @Test
    public void passwordLoginNeedsTheRightPassword() throws Exception {
        server.backend.addUser("13800000001", "secret", "张三");
        LoginPhoneModel model = new LoginPhoneModel(this, this, null, null);

        // The body carries the md5 hash of the password; a wrong hash must arrive as a "failed: "
        // string. The boolean true picks password login, and the bean type at the next read
        // confirms it.
        model.login(body("userName", "13800000001", "password", HeaderUtils.md5("wrong")), true);
        assertTrue(next() instanceof String);
        model.login(body("userName", "13800000001", "password", HeaderUtils.md5("secret")), true);
        String token = ((LoginPwdbean) next()).getServiceResult().getToken();
        // The token is checked by decoding it on the backend, whose payload must carry the phone
        // that logged in.
        assertEquals("13800000001", server.backend.payload(token).getString("phone"));
    }

    @Test
    public void onlyTheLatestSmsCodeLogsIn() throws Exception {
        server.backend.addUser("13800000002", "secret", "李四");
        LoginPhoneModel model = new LoginPhoneModel(this, this, null, null);
        model.sendSms(body("phone", "13800000002"));
        // Takes the send answer so that it is not read later as the login answer.
        next();
        // Taken before the second send, so this is the code that the newer one replaces.
        String stale = server.backend.lastSmsCode("13800000002");
        model.sendSms(body("phone", "13800000002"));
        next();

        // false picks code login; the replaced code must fail while the latest one gives a token.
        model.login(body("userName", "13800000002", "loginCode", stale), false);
        assertTrue(next() instanceof String);
        model.login(body("userName", "13800000002", "loginCode", server.backend.lastSmsCode("13800000002")), false);
        assertNotNull(((LoginCodebean) next()).getServiceResult().getToken());
    }

    @Test
    public void aPhoneRegistersOnce() throws Exception {
        RegistModel model = new RegistModel(this, this);
        // Two identical rounds: on i = 0 the registration answers with a RegisterSmsBean; on i = 1
        // the same phone must fail with exactly the backend's duplicate-phone text after the
        // "failed: " prefix.
        for (int i = 0; i < 2; i++) {
            model.sendSmsRegist(body("phone", "13800000003"));
            assertTrue(next() instanceof SendSmsBean);
            model.loginRegist(body("name", "王五", "isNeedToken", true, "cellphone", "13800000003",
                    "password", HeaderUtils.md5("pw"), "smsCode", server.backend.lastSmsCode("13800000003")));
            Object answer = next();
            assertTrue(i == 0 ? answer instanceof RegisterSmsBean : "failed: 该手机号已注册".equals(answer));
        }
    }

    @Test
    public void aResetPasswordLogsIn() throws Exception {
        server.backend.addUser("13800000004", "old", "赵六");
        ResetPwdModel reset = new ResetPwdModel(this, this);
        reset.sendSmsRegistForget(body("phone", "13800000004"));
        next();
        // The same hash goes in as both the new password and its confirmation.
        String pwd = HeaderUtils.md5("new");
        reset.loginRegistForget(body("userName", "13800000004", "pwd", pwd, "newPwdCon", pwd,
                "phoneCode", server.backend.lastSmsCode("13800000004")));
        assertTrue(next() instanceof LoginSmsBean);

        // A password login with the new hash succeeding is what shows that the reset took effect.
        new LoginPhoneModel(this, this, null, null).login(body("userName", "13800000004", "password", pwd), true);
        assertTrue(next() instanceof LoginPwdbean);
    }

    @Test
    public void theUpdateCheckReportsANewerInnerVersion() throws Exception {
        // Inner version 101 must be above the app's own version code for the answer to report an
        // update.
        byte[] apk = "apk 1.0.1".getBytes("UTF-8");
        server.backend.setAppVersion(101, "1.0.1", apk);
        try {
            new HtmlZipModel(null, this).updateApp(null);
            AppClientUpdateBean.ServiceResultBean update = ((AppClientUpdateBean) next()).getServiceResult();
            assertTrue(update.getCurrent_inner_version() > HeaderUtils.getAppVersionCode(RuntimeEnvironment.getApplication()));
            assertEquals("1.0.1", update.getCurrent_version());
            // The reported file hash must equal the md5 of the same text whose bytes were set as
            // the package.
            assertEquals(HeaderUtils.md5("apk 1.0.1"), update.getFile_hash_code());
        } finally {
            // Put back to 100 / "1.0.0" even when an assertion fails, so that later tests see the
            // usual version.
            server.backend.setAppVersion(100, "1.0.0", "apk 1.0.0".getBytes("UTF-8"));
        }
    }

    @Test
    public void anOrganisationSwitchGivesATokenForIt() throws Exception {
        server.backend.addUser("13800000005", "secret", "孙七");
        server.backend.addMember("13800000005", "org2", "第二机构");
        new LoginPhoneModel(this, this, null, null).login(body("userName", "13800000005", "password", HeaderUtils.md5("secret")), true);
        String token = ((LoginPwdbean) next()).getServiceResult().getToken();
        DoctorOrganizeModel model = new DoctorOrganizeModel(null, this, null, null);

        // org3 is not a membership; the refusal still comes through the success callback, with
        // opFlag false, rather than through the failure callback.
        model.changeYgjStaffOrganize(token, body("caOrganizeId", "ca-org3", "organizeId", "org3", "token", token));
        assertTrue(!((ChangeDoctorOrganizeBean) next()).isOpFlag());
        model.changeYgjStaffOrganize(token, body("caOrganizeId", "ca-org2", "organizeId", "org2", "token", token));
        ChangeDoctorOrganizeBean changed = (ChangeDoctorOrganizeBean) next();
        assertTrue(changed.isOpFlag());
        // On success, serviceResult is a map whose "token" entry is a new token; its payload must
        // name org2 as dataOwnerOrgId.
        String orgToken = (String) ((Map<?, ?>) changed.getServiceResult()).get("token");
        assertEquals("org2", server.backend.payload(orgToken).getString("dataOwnerOrgId"));
    }

    @Test
    public void aRefreshedTokenAndItsOrganisationAreKept() throws Exception {
        server.backend.addUser("13800000006", "secret", "魏史"); // the new token's payload then holds '-' or '_'
        server.backend.addMember("13800000006", "org2", "第二机构");
        new LoginPhoneModel(this, this, null, null).login(body("userName", "13800000006", "password", HeaderUtils.md5("secret")), true);
        // The login token goes into SpUtils before refreshToken; afterwards both the token and the
        // organisation must have been written back there.
        SpUtils.put("token", ((LoginPwdbean) next()).getServiceResult().getToken());
        new OrgDataModel(this).refreshToken(body("dataOwnerOrgId", "org2"));
        String fresh = ((RefreshOrgBen) next()).getServiceResult();
        // Takes the middle segment of the dot-separated token and requires a '-' or '_' in it,
        // characters of the URL-safe Base64 alphabet.
        assertTrue(fresh.split("\\.")[1].matches(".*[-_].*"));
        // The "" defaults make a missing key fail instead of matching.
        assertEquals(fresh, SpUtils.get("token", ""));
        assertEquals("org2", SpUtils.get("dataOwnerOrgId", ""));
    }

    /**
     * Takes alternating key/value arguments, for example ("phone", "1") gives
     * {"phone":"1","terminalType":…,"productId":"12"}. JSONObject(true) keeps keys in insertion
     * order, and the two fixed keys are put last, so they overwrite any same-named pair. An odd
     * argument count throws ArrayIndexOutOfBoundsException, and a non-String key throws
     * ClassCastException.
     */
    private static String body(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        o.put("terminalType", "YunPingS4_Client_Android");
        o.put("productId", "12");
        return o.toJSONString();
    }

    /** The next callback's answer; the main looper runs while waiting. */
    private Object next() throws InterruptedException {
        // At most 500 rounds of a looper idle plus a 20 ms poll, so about 10 s pass before the
        // AssertionError. Idling first runs any callbacks already posted to the main thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object o = answers.poll(20, TimeUnit.MILLISECONDS);
            if (o != null) return o;
        }
        throw new AssertionError("no answer");
    }

    /**
     * The prefix lets tests tell failures from beans and still compare the exact message.
     */
    private void failed(String msg) {
        answers.add("failed: " + msg);
    }

    @Override public void onloginSuccess(LoginPwdbean bean) { answers.add(bean); }
    @Override public void onloginCodeSuccess(LoginCodebean bean) { answers.add(bean); }
    @Override public void onloginFaile(String msg) { failed(msg); }
    @Override public void onSendSuccess(SendSmsBean bean) { answers.add(bean); }
    @Override public void onSendFaile(String msg) { failed(msg); }
    @Override public void onRegistSendSuccess(SendSmsBean bean) { answers.add(bean); }
    @Override public void onRegistSendFaile(String msg) { failed(msg); }
    @Override public void onRegistloginSuccess(RegisterSmsBean bean) { answers.add(bean); }
    /**
     * The password reset answers with a LoginSmsBean through this overload, while registration
     * uses the RegisterSmsBean one; the tests tell them apart by type.
     */
    @Override public void onRegistloginSuccess(LoginSmsBean bean) { answers.add(bean); }
    @Override public void onRegistloginFaile(String msg) { failed(msg); }
    @Override public void onUpdateSuccess(AppClientUpdateBean bean) { answers.add(bean); }
    @Override public void onUpdateFaile(String msg) { failed(msg); }
    @Override public void onChangeDoctorOrganizeDataResponseSuccess(ChangeDoctorOrganizeBean bean) { answers.add(bean); }
    @Override public void onChangeDoctorOrganizeDataFailed(String msg) { failed(msg); }
    @Override public void onRefreshSuccess(RefreshOrgBen bean) { answers.add(bean); }
    @Override public void onRefreshFailed(String msg) { failed(msg); }
}
