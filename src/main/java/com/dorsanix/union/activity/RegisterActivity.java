/*
 * Registration screen that sends an SMS code and then creates an account by phone. The send action
 * validates the phone and calls RegistModel.sendSmsRegist, which answers through
 * onRegistSendSuccess or onRegistSendFaile. Success posts a message to MyHandler, which runs a
 * per-second countdown on the send text. Confirm runs getStatus and posts the registration JSON
 * through loginRegist, which answers through onRegistloginSuccess or onRegistloginFaile. Each
 * action disables its own control while a request is pending, and onDestroy clears the handler so
 * the countdown stops with the screen.
 */
package com.dorsanix.union.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.leaf.library.StatusBarUtil;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.WebViewCryActivity;
import com.dorsanix.client.component.base.BaseActivity;
import com.dorsanix.client.component.bean.RegisterSmsBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.databases.tabutils.LogUtils;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.union.R;
import com.dorsanix.union.model.RegistModel;
import com.dorsanix.union.utils.AppUtil;
import com.dorsanix.union.utils.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity
        implements LoginContract.RegistSendSmsCodeView, LoginContract.RegistResponseView {
    private EditText edPhone, edPwd, edCode;
    private static final String KEY_URL = "url";
    private Button btnConfim;
    private TextView sendText;
    /**
     * Created with the activity, so it uses the looper of the thread that builds the activity; it
     * holds the activity only weakly.
     */
    private final MyHandler taskHandler = new MyHandler(this);
    /**
     * Read once from the launching intent, defaulting to 0. The value 4 selects the
     * store-token-and-restart branch after registration; any other value returns the token to the
     * caller.
     */
    private int wxband;
    private static final int VERIFY_BUTTON_STATE_CHANGE = 0x0101;
    /**
     * Seconds left in the resend countdown, decremented by the runnable that MyHandler posts.
     */
    private int count_temp;
    private static final int COUNT_VERIFY_CODE = 100;
    private static final int DELAY_MILLIS = 1000;
    private CheckBox cbBtnAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        StatusBarUtil.setTransparentForWindow(this);
        wxband = getIntent().getIntExtra("wxband", 0);
        findViewById(R.id.id_tv_user_xieyi_regist).setOnClickListener(view -> {
            Intent intent = new Intent(RegisterActivity.this, WebViewCryActivity.class);
            intent.putExtra(KEY_URL, UrlUtils.getUserAgreement());
            startActivity(intent);
        });
        findViewById(R.id.id_tv_user_yinsi_regist).setOnClickListener(view -> {
            Intent intent = new Intent(RegisterActivity.this, WebViewCryActivity.class);
            intent.putExtra(KEY_URL, UrlUtils.getPrivacyPolicy());
            startActivity(intent);
        });
        edPhone = findViewById(R.id.username_regist);
        edPwd = findViewById(R.id.password_regist);
        edCode = findViewById(R.id.id_phone_code_regist);
        sendText = findViewById(R.id.sendSms_regist);
        ImageView btnBack = findViewById(R.id.id_regist_back);
        cbBtnAgree = findViewById(R.id.id_regist_check_btn);
        btnBack.setOnClickListener(view -> finish());

        RegistModel registModel = new RegistModel(this, this);
        // When AppUtil.isYfc() is true, the agreement box must be checked before a code can be
        // requested; otherwise the box is only checked at confirm time in getStatus.
        sendText.setOnClickListener(view -> {
            if (AppUtil.isYfc()) {
                if (!cbBtnAgree.isChecked()) {
                    ToastUtils.showTextLogin(getString(R.string.txt_privacy_tips));
                    return;
                }
            }
            String phone = edPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_phone_not_null), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!TextUtils.isEmpty(phone)) {
                if (!StringUtils.isMobileNO(phone)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            try {
                // Disabled before the request so repeated taps cannot send duplicate codes. It
                // becomes usable again only through onRegistSendFaile, the JSON error path below,
                // or the end of the countdown.
                sendText.setEnabled(false);
                JSONObject json = new JSONObject();
                json.put("phone", phone);
                registModel.sendSmsRegist(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                sendText.setEnabled(true);
            }
        });

        btnConfim = findViewById(R.id.id_regist_confim);
        btnConfim.setOnClickListener(view -> {
            // Confirm stays disabled until onRegistloginSuccess or onRegistloginFaile runs, or
            // until building the JSON fails.
            if (getStatus()) {
                btnConfim.setEnabled(false);
                String phone = edPhone.getText().toString();
                String pwd = edPwd.getText().toString();
                String code = edCode.getText().toString();
                try {
                    JSONObject json = new JSONObject();
                    json.put("name", phone.trim());
                    json.put("isNeedToken", true);
                    json.put("cellphone", phone.trim());
                    json.put("humanType", "4c07e9e6601d464297b44e023f4f11f8");
                    json.put("isAuto", 1);
                    json.put("type", 1);
                    json.put("source", "12");
                    // The trimmed password is sent as an MD5 hash from HeaderUtils rather than as
                    // typed; the phone fills both name and cellphone.
                    json.put("password", HeaderUtils.md5(pwd.trim()));
                    json.put("smsCode", code.trim());
                    registModel.loginRegist(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnConfim.setEnabled(true);
                }
            }
        });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with that field's toast, so
     * with both phone and password empty only the phone message appears. The agreement box is
     * checked last. All values are trimmed, so input made only of spaces counts as empty.
     */
    private boolean getStatus() {
        String phone = edPhone.getText().toString().trim();
        String pwd = edPwd.getText().toString().trim();
        String code = edCode.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_phone_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_passwd_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_code_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(phone)) {
            if (!StringUtils.isMobileNO(phone)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (!cbBtnAgree.isChecked()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_tips_agree_user_instructions), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    @Override
    public void onRegistSendSuccess(SendSmsBean response) {

        Toast.makeText(RegisterActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
        // The send text stays disabled in the grey colour until the countdown in MyHandler reaches
        // zero.
        sendText.setEnabled(false);
        sendText.setTextColor(getResources().getColor(R.color.color_enable_text));
        taskHandler.sendEmptyMessage(VERIFY_BUTTON_STATE_CHANGE);

    }

    @Override
    public void onRegistSendFaile(String error) {
        // Shows the generic network message when the network check reports an error, otherwise the
        // error text from the model; in both cases the send text becomes usable again.
        Toast.makeText(RegisterActivity.this, NetWorkInfoUtils.isNetWorkError(this) ? getString(R.string.net_error3) : error, Toast.LENGTH_SHORT).show();
        sendText.setEnabled(true);
        sendText.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onRegistloginSuccess(RegisterSmsBean response) {
        // Re-enabled first, so every early return below leaves the button usable.
        btnConfim.setEnabled(true);
        // A null response or a null service result ends with no message. An empty token shows the
        // server's error message, or the generic error toast when that message is empty too.
        if (response == null) return;
        if (response.getServiceResult() == null) return;
        if (TextUtils.isEmpty(response.getServiceResult().getToken())) {
            if (!TextUtils.isEmpty(response.getErrorMsg())) {
                ToastUtils.showText(response.getErrorMsg());
            } else {
                showErrorToast();
            }

            return;
        }
        if (wxband == 4) {
            // Stores the token and the current time and clears the H5 cache. It then starts
            // LoadingActivity with NEW_TASK and CLEAR_TASK, so the earlier screens are removed
            // from the back stack.
            SpUtils.put("token", response.getServiceResult().getToken());
            SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
            SpUtils.clearH5Cache();
            Intent intent = new Intent(RegisterActivity.this, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // Hands the token back to the starting activity under the key "tokenr" with result
            // code 20.
            Intent intent = new Intent();
            intent.putExtra("tokenr", response.getServiceResult().getToken());
            setResult(20, intent);
        }

        // Both branches record a registration event locally, with the token in its args and the
        // time taken from Utils.getDate(0) parsed as a long.
        LogEntity logEntity = new LogEntity();
        logEntity.setFromType("2");
        String args = Utils.setReportDataApp("register", response.getServiceResult().getToken(), new ArrayList<>());
        logEntity.setTime(Long.parseLong(Utils.getDate(0)));
        logEntity.setArgs(args);
        LogUtils.getInstance().insert(logEntity);
        finish();
        Toast.makeText(RegisterActivity.this, RegisterActivity.this.getResources().getString(R.string.data_tip_login_success), Toast.LENGTH_SHORT).show();
    }

    private void showErrorToast() {
        Toast.makeText(RegisterActivity.this, R.string.error_tips, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRegistloginFaile(String error) {
        Toast.makeText(RegisterActivity.this, NetWorkInfoUtils.isNetWorkError(this) ? getString(R.string.net_error3) : error, Toast.LENGTH_SHORT).show();
        btnConfim.setEnabled(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks also cancels the pending countdown runnable, which does not check
        // isFinishing itself.
        if (taskHandler != null) {
            taskHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a closed activity alive;
     * handleMessage drops any message once the activity is gone or finishing.
     */
    static final class MyHandler extends Handler {
        WeakReference<RegisterActivity> registerActivityWeakReference;

        MyHandler(RegisterActivity activity) {
            registerActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RegisterActivity activity = registerActivityWeakReference.get();
            if (null == activity || activity.isFinishing()) return;
            switch (msg.what) {
                case VERIFY_BUTTON_STATE_CHANGE:
                    // Starts the application-wide count timer and stores its start time keyed by
                    // the phone text as it currently reads.
                    DorsanixCloudApplication.getCountTimer().start();
                    DorsanixCloudApplication.getCountTimer().storeStartTime(activity.edPhone.getText().toString(), System.currentTimeMillis());
                    activity.count_temp = COUNT_VERIFY_CODE;
                    // Countdown trace: count_temp is 100, so after one second the text shows 100
                    // plus the count suffix and the count becomes 99. The runnable reposts every
                    // second and shows 1 at about 100 seconds. The next run finds 0, restores the
                    // prompt, colour and enabled state, and does not repost.
                    activity.taskHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.count_temp == 0) {
                                activity.sendText.setEnabled(true);
                                activity.sendText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                                activity.sendText.setText(activity.getResources().getString(R.string.page_register_verify_button_prompt));
                                return;
                            }
                            activity.sendText.setText(activity.count_temp + activity.getResources().getString(R.string.page_register_verify_button_prompt_count));
                            activity.count_temp--;
                            activity.taskHandler.postDelayed(this, DELAY_MILLIS);
                        }
                    }, DELAY_MILLIS);
                    break;
            }
        }
    }

}
