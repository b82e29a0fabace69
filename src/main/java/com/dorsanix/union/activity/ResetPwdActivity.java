/*
 * Password-reset screen that follows the same flow as registration but has no agreement box. The
 * send action validates the phone and calls ResetPwdModel.sendSmsRegistForget; its callbacks
 * either start the MyHandler countdown on the send text or enable it again. Confirm runs getStatus
 * and sends the phone, both hashed passwords and the code through loginRegistForget.
 * onRegistloginSuccess shows the server message and closes the screen, and onDestroy clears the
 * handler so a running countdown stops with the activity.
 */
package com.dorsanix.union.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.leaf.library.StatusBarUtil;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.LoginSmsBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.union.R;
import com.dorsanix.union.model.ResetPwdModel;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends AppCompatActivity
        implements LoginContract.ResetPwdSendSmsCodeView, LoginContract.ResetPwdResponseView{
    private EditText edPhone, edPwd, edCode,edPwdAgain;
    private Button btnConfim;
    private ImageView btnBack;
    private TextView sendText;
    /**
     * Built with the activity and holding it only through a weak reference; the countdown runnable
     * also reposts itself to this handler's queue.
     */
    private MyHandler taskHandler = new MyHandler(this);
    private static final int VERIFY_BUTTON_STATE_CHANGE = 0x0101;
    /**
     * Seconds left before a code can be requested again; MyHandler sets it to 100 and it counts
     * down once per second.
     */
    private int count_temp;
    private static final int COUNT_VERIFY_CODE = 100;
    private static final int DELAY_MILLIS = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        StatusBarUtil.setTransparentForWindow(this);
        edPhone = findViewById(R.id.username_resetpwd);
        edPwd = findViewById(R.id.password_resetpwd);
        edPwdAgain = findViewById(R.id.password_resetpwd_again);
        edCode = findViewById(R.id.id_phone_code_resetpwd);
        sendText = findViewById(R.id.sendSms_resetpwd);
        btnBack = findViewById(R.id.id_resetpwd_back);
        btnBack.setOnClickListener(view -> finish());

        ResetPwdModel resetPwdModel = new ResetPwdModel(this,this);
        sendText.setOnClickListener(view -> {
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
                // Disabled before the request so repeated taps cannot send duplicate codes. Only
                // onRegistSendFaile, a JSON error or the end of the countdown enables it again.
                sendText.setEnabled(false);
                //获取验证码
                JSONObject json = new JSONObject();
                json.put("phone", phone);
                // Besides the phone, the request carries a fixed terminal type and product id.
                json.put("terminalType", "YunPingS4_Client_Android");
                json.put("productId", "12");
                resetPwdModel.sendSmsRegistForget(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                sendText.setEnabled(true);
            }
        });
        btnConfim = findViewById(R.id.id_resetpwd_confim);
        btnConfim.setOnClickListener(view -> {
            if(getStatus()){
                // Stays disabled until one of the reset callbacks runs or building the JSON fails.
                btnConfim.setEnabled(false);
                String phone = edPhone.getText().toString();
                String pwd = edPwd.getText().toString();
                String pwdAgain = edPwdAgain.getText().toString();
                String code = edCode.getText().toString();
                try{
                    JSONObject json = new JSONObject();
                    json.put("userName", phone.trim());
                    // Both passwords are trimmed and sent as MD5 hashes under pwd and newPwdCon;
                    // the phone goes as userName and the code as phoneCode.
                    json.put("pwd", HeaderUtils.md5(pwd.trim()));
                    json.put("newPwdCon", HeaderUtils.md5(pwdAgain.trim()));
                    json.put("phoneCode", code.trim());
                    resetPwdModel.loginRegistForget(json.toString());
                }catch (JSONException e) {
                    e.printStackTrace();
                    btnConfim.setEnabled(true);
                }
            }

        });
    }

    /**
     * Validates in a fixed order and stops at the first empty or malformed field, showing its
     * toast. Both password fields only need to be non-empty, and they share one message. Values
     * are trimmed, so input made only of spaces counts as empty.
     */
    private boolean getStatus(){
        String phone = edPhone.getText().toString().trim();
        String pwd = edPwd.getText().toString().trim();
        String pwdAgain= edPwdAgain.getText().toString().trim();
        String code = edCode.getText().toString().trim();

        if(TextUtils.isEmpty(phone)){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.page_login_phone_not_null),Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(pwd)){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.page_login_passwd_not_null),Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(pwdAgain)){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.page_login_passwd_not_null),Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(code)){
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.page_login_code_not_null),Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(phone)) {
            if (!StringUtils.isMobileNO(phone)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRegistSendSuccess(SendSmsBean response) {
        Toast.makeText(this, getResources().getString(R.string.page_register_send_verify_success), Toast.LENGTH_SHORT).show();
        // Keeps the send text disabled and greyed until the countdown reaches zero.
        sendText.setEnabled(false);
        sendText.setTextColor(getResources().getColor(R.color.color_enable_text));
        taskHandler.sendEmptyMessage(VERIFY_BUTTON_STATE_CHANGE);
    }

    @Override
    public void onRegistSendFaile(String error) {
        // The error string from the model is shown unchanged, with no network check here.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        sendText.setEnabled(true);
        sendText.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onRegistloginSuccess(LoginSmsBean response) {
        // Re-enabled before finishing; the message from the service result then serves as the
        // success toast.
        btnConfim.setEnabled(true);

        Toast.makeText(this, response.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onRegistloginFaile(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        btnConfim.setEnabled(true);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This also removes the pending countdown runnable, whose run method does not check
        // isFinishing itself.
        if (taskHandler != null) {
            taskHandler.removeCallbacksAndMessages(null);
        }
    }

    static final class MyHandler extends Handler {
        WeakReference<ResetPwdActivity> resetPwdActivityWeakReference;
        MyHandler(ResetPwdActivity activity) {
            resetPwdActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ResetPwdActivity activity = resetPwdActivityWeakReference.get();
            // Messages that arrive after the activity is collected or while it is finishing are
            // dropped.
            if (null == activity || activity.isFinishing()) return;
            switch (msg.what) {
                case VERIFY_BUTTON_STATE_CHANGE:
                    // Starts the application-wide count timer and records its start time under the
                    // phone text as it currently reads.
                    DorsanixCloudApplication.getCountTimer().start();
                    DorsanixCloudApplication.getCountTimer().storeStartTime(activity.edPhone.getText().toString(), System.currentTimeMillis());
                    activity.count_temp = COUNT_VERIFY_CODE;
                    // With count_temp at 100, the first run one second later shows 100 plus the
                    // suffix. Each run decrements the count and reposts. The run that finds 0,
                    // about 101 seconds after the message, restores the prompt, colour and enabled
                    // state and stops.
                    activity.taskHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.count_temp == 0) {
                                activity.sendText.setEnabled(true);
                                activity.sendText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                                activity.sendText.setText(activity.getResources().getString(R.string.page_register_verify_button_prompt));
                                return;
                            }
                            activity.sendText.setText(activity.count_temp+activity.getResources().getString(R.string.page_register_verify_button_prompt_count));
                            activity.count_temp--;
                            activity.taskHandler.postDelayed(this, DELAY_MILLIS);
                        }
                    }, DELAY_MILLIS);
                    break;
            }
        }
    }
}
