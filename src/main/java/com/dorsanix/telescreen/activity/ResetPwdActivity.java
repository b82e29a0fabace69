/*
 * Runs a password reset by phone number, SMS code and new password. The send link validates the
 * phone and asks ResetPwdModel for a code. The model reports back through the onRegistSend
 * callbacks; on success, MyHandler runs a one-second countdown that keeps the send link disabled.
 * Confirm validates every field with getStatus, MD5-hashes both password entries, and submits
 * them; success finishes the activity. The layout comes from getLayoutResID so a subclass can swap
 * it. The countdown's pending posts are cleared in onDestroy.
 */
package com.dorsanix.telescreen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.LoginSmsBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.telescreen.R;
import com.dorsanix.union.model.ResetPwdModel;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends AppCompatActivity implements LoginContract.ResetPwdSendSmsCodeView, LoginContract.ResetPwdResponseView{

    private EditText edPhone;
    private EditText edPwd;
    private EditText edPwdAgain;
    private EditText edCode;
    private TextView sendText;

    private ImageView btnBack;
    private Button btnConfirm;
    /**
     * Seconds left in the resend countdown, decremented by the runnable that MyHandler posts.
     */
    private int count_temp;
    /**
     * Message code that starts the resend countdown.
     */
    private static final int VERIFY_BUTTON_STATE_CHANGE = 257;
    private static final int DELAY_MILLIS = 1000;
    /**
     * Starting value of the countdown; each tick is DELAY_MILLIS apart.
     */
    private static final int COUNT_VERIFY_CODE = 100;
    private MyHandler taskHandler = new MyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overridable getLayoutResID picks the layout, so the findViewById calls below must
        // match ids present in every subclass layout.
        setContentView(getLayoutResID());
        edPhone = findViewById(R.id.username_resetpwd);
        // When the config flag isYangCangTvType is set, the phone field takes focus, and below the
        // back button's focus is cleared.
        if (DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType) {
            edPhone.requestFocus();
            edPhone.requestFocusFromTouch();
        }
        edPwd = findViewById(R.id.password_resetpwd);
        edPwdAgain = findViewById(R.id.password_resetpwd_again);
        edCode = findViewById(R.id.id_phone_code_resetpwd);
        sendText = findViewById(R.id.sendSms_resetpwd);
        btnBack = findViewById(R.id.id_resetpwd_back);
        if (DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType) {
            btnBack.clearFocus();
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A single model serves both buttons, and this activity is passed as both of its callback
        // views.
        final ResetPwdModel model = new ResetPwdModel(this, this);
        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = edPhone.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_phone_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!TextUtils.isEmpty(mobile)) {
                    if (!StringUtils.isMobileNO(mobile)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                try {
                    // The send link is disabled before the request so repeated taps cannot send
                    // twice. It comes back on a JSON error, in onRegistSendFaile, or when the
                    // countdown ends after a success.
                    sendText.setEnabled(false);
                    JSONObject json = new JSONObject();
                    json.put("phone", mobile);
                    json.put("terminalType", "YunPingS4_Client_Android");
                    json.put("productId", "12");
                    // The request body carries the trimmed phone plus fixed terminalType and
                    // productId values.
                    model.sendSmsRegistForget(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendText.setEnabled(true);
                }
            }
        });
        btnConfirm = findViewById(R.id.id_resetpwd_confim);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any failed check has already shown its own toast, so the click just stops.
                if (!getStatus()) {
                    return;
                }
                //点击提交之前，设置按钮不可以再点击
                btnConfirm.setEnabled(false);
                String userName = edPhone.getText().toString();
                String pwd = edPwd.getText().toString();
                String newPwdCon = edPwdAgain.getText().toString();
                String phoneCode = edCode.getText().toString();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("userName", userName.trim());
                    // Both password entries are trimmed and then MD5-hashed, so only hashes are
                    // sent, under the keys pwd and newPwdCon.
                    jsonObject.put("pwd", HeaderUtils.md5(pwd.trim()));
                    jsonObject.put("newPwdCon", HeaderUtils.md5(newPwdCon.trim()));
                    jsonObject.put("phoneCode", phoneCode.trim());
                    model.loginRegistForget(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnConfirm.setEnabled(true);
                }
            }
        });
    }


    /**
     * Checks the fields in order: phone, password, confirmation, then code. The first failure
     * shows its toast and returns false, so the user sees only one message. The phone format is
     * checked last; for example, phone "123" with all other fields filled fails with
     * phone_number_error.
     */
    private boolean getStatus() {
        String userName = edPhone.getText().toString().trim();
        String pwd = edPwd.getText().toString().trim();
        String newPwdCon = edPwdAgain.getText().toString().trim();
        String phoneCode = edCode.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_phone_not_null), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_passwd_not_null), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(newPwdCon)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_passwd_not_null), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(phoneCode)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_code_not_null), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!TextUtils.isEmpty(userName)) {
            if (!StringUtils.isMobileNO(userName)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRegistSendSuccess(SendSmsBean sendSmsBean) {
        Toast.makeText(this, getResources().getString(R.string.page_register_send_verify_success), Toast.LENGTH_SHORT).show();
        sendText.setEnabled(false);
        sendText.setTextColor(getResources().getColor(R.color.color_enable_text));
        // The countdown is started through the handler rather than directly, so its ticks run on
        // the handler's queue and are removed with it in onDestroy.
        taskHandler.sendEmptyMessage(VERIFY_BUTTON_STATE_CHANGE);
    }


    @Override
    public void onRegistSendFaile(String responsetxt) {
        String error = responsetxt;
        // When the network is down, a generic network message replaces the server text.
        if (NetWorkInfoUtils.isNetWorkError(this)) {
            error = getString(R.string.net_error3);
        }
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        sendText.setEnabled(true);
        sendText.setTextColor(getResources().getColor(R.color.colorPrimary));
    }


    @Override
    public void onRegistloginSuccess(LoginSmsBean loginSmsBean) {
        //点击登录成功,设置登录按钮恢复原来的状态
        btnConfirm.setEnabled(true);
        // The success toast shows the server's message before the screen closes.
        Toast.makeText(this, loginSmsBean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onRegistloginFaile(String msg) {
        String error = msg;
        if (NetWorkInfoUtils.isNetWorkError(this)) {
            error = getString(R.string.net_error3);
        }
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        btnConfirm.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending countdown runnable, so none run after the activity is destroyed.
        if (taskHandler != null) {
            taskHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Static nested handler that holds the activity only through a WeakReference, so queued
     * countdown posts do not keep a destroyed activity reachable.
     */
    static final class MyHandler extends Handler {

        WeakReference<ResetPwdActivity> resetPwdActivityWeakReference;

        MyHandler(ResetPwdActivity activity) {

            resetPwdActivityWeakReference = new WeakReference<ResetPwdActivity>(activity);

        }

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            final ResetPwdActivity activity = resetPwdActivityWeakReference.get();
            // Messages are dropped once the activity has been collected or is finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case VERIFY_BUTTON_STATE_CHANGE:
                    // Starts the app-wide count timer and records the start time under the phone
                    // text as currently typed.
                    DorsanixCloudApplication.getCountTimer().start();
                    DorsanixCloudApplication.getCountTimer().storeStartTime(activity.edPhone.getText().toString(), System.currentTimeMillis());
                    activity.count_temp = COUNT_VERIFY_CODE;
                    // The countdown starts at 100. The first tick, after 1 s, shows 100 and drops
                    // it to 99, and the hundredth tick shows 1 and drops it to 0. The 101st tick,
                    // about 101 s after success, re-enables the link and restores its prompt.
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
                default:
                    break;
            }
        }
    }



    /**
     * Layout hook; the landscape subclass overrides it to change only the layout.
     */
    protected int getLayoutResID() {
        return R.layout.activity_reset_pwd;
    }

}
