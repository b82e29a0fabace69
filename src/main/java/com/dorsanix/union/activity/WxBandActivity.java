/*
 * Binds a phone number to the WeChat account whose unionid arrives as an intent extra. The user
 * first requests an SMS code, and WxLoginDataModel reports the outcome through onSendSuccess,
 * onSendSuccessOther or onSendFailed. The confirm button then submits code, phone and unionid
 * through loginToken. A "0011" result code leads to a second confirmPhone request; any other code
 * stores the token and opens LoadingActivity. While the code is pending, MyHandler runs a
 * one-second countdown on the send label. The two buttons' enabled states and count_temp are
 * shared between the click handlers, the model callbacks and that countdown.
 */
package com.dorsanix.union.activity;

import android.content.Intent;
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

import com.leaf.library.StatusBarUtil;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.WxBandConfirmPhoneBean;
import com.dorsanix.client.component.bean.WxBandPhoneBean;
import com.dorsanix.client.component.bean.WxBandSendSmsBean;
import com.dorsanix.client.component.interfacee.contract.WxLoginDataContract;
import com.dorsanix.client.component.model.WxLoginDataModel;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.union.R;
import com.dorsanix.union.utils.AppUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信绑定手机号码
 */
public class WxBandActivity extends AppCompatActivity implements WxLoginDataContract.ConfimDataView, WxLoginDataContract.LoginDataView, WxLoginDataContract.SendSmsDataView {
    /**
     * Field names used in the JSON bodies of the SMS, login and confirm requests.
     */
    private static final String KEY_PHONE = "phone";
    private static final String KEY_TERMINALTYPE = "terminalType";
    private static final String KEY_PRODUCTID = "productId";
    private static final String KEY_SMS_CODE = "smsCode";
    private static final String KEY_UNIONID = "unionid";
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity. It holds the activity only weakly.
     */
    private MyHandler taskHandler = new MyHandler(this);
    private WxLoginDataModel model;// 网络请求
    private EditText editPhone;      // 手机号码
    private TextView sendText;       // 发送验证码
    private EditText editCode;       // 验证码
    private Button confirm;          // 确定
    private ImageView back;       // 返回箭头
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CUR_TIME_MILLIS = "curTimeMillis";
    /**
     * Seconds left in the resend countdown. MyHandler sets it to COUNT_VERIFY_CODE, and the
     * countdown runnable lowers it once per tick; reaching 0 re-enables the send label.
     */
    private int count_temp;
    /**
     * Read from the "unionid" extra in onCreate; a null or empty value blocks the confirm request.
     */
    private String unionid;
    //获取验证码消息
    private static final int VERIFY_BUTTON_STATE_CHANGE = 260;

    /**
     * Gap between countdown ticks, and between the start message and the first tick.
     */
    private static final int DELAY_MILLIS = 1000;//ms
    /**
     * Trace: the first tick, after 1 s, shows 100; the tick at 100 s shows 1; the tick at 101 s
     * sees 0 and restores the label.
     */
    private static final int COUNT_VERIFY_CODE = 100;//s

    /**
     * Layout inflated by onCreate.
     */
    protected int getActivityLayoutResId() {
        return R.layout.activity_wx_band;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getActivityLayoutResId());
        StatusBarUtil.setTransparentForWindow(this);

        // Read before the listeners are set, because the confirm handler checks it on every tap.
        unionid = getIntent().getStringExtra("unionid");
        // This activity fills all three view roles, so every model response comes back to the
        // callbacks below.
        model = new WxLoginDataModel(this,this,this);// 网络请求

        back = findViewById(R.id.id_resetpwd_back_band);// 返回箭头
        back.setOnClickListener(v -> finish());

        editPhone = findViewById(R.id.username_resetpwd_band);// 手机号码
        sendText = findViewById(R.id.sendSms_resetpwd_band); //发送验证码
        sendText.setOnClickListener(v -> {
            // A result of -1 is treated as no network: a toast is shown and no request is sent.
            if (NetWorkInfoUtils.verify(getApplicationContext()) == -1) {
                ToastUtils.showText(getResources().getString(R.string.net_error3));
            } else {
                String phoneNumber = editPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_phone_not_null), Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(phoneNumber) && StringUtils.isMobileNO(phoneNumber) == false) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Disabled while the send request is pending so repeated taps don't send
                        // more SMS requests; it is re-enabled if building the JSON fails or in
                        // onSendFailed.
                        sendText.setEnabled(false);
                        jsonObject.put(KEY_PHONE, phoneNumber);
                        // terminalType and productId are fixed values, repeated in every request
                        // this screen builds.
                        jsonObject.put(KEY_TERMINALTYPE, "YunPingS4_Client_Android");
                        jsonObject.put(KEY_PRODUCTID, "12");
                        // The outcome arrives asynchronously in onSendSuccess, onSendSuccessOther
                        // or onSendFailed.
                        model.sendSmsData(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendText.setEnabled(true);
                    }
                }
            }
        });
        editCode = findViewById(R.id.id_phone_code_resetpwd_band);// 验证码
        confirm = findViewById(R.id.id_resetpwd_confim_btn_band);// 确定
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkInfoUtils.verify(getApplicationContext()) == -1) {
                    ToastUtils.showText(getResources().getString(R.string.net_error3));
                } else {
                    // Runs before any field validation, so a missing unionid stops the request
                    // even when the fields are filled.
                    if (TextUtils.isEmpty(unionid)) {
                        Toast.makeText(WxBandActivity.this, "微信id为空,请重新微信授权", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // getStatus runs only when AppUtil.isYfc() is true. Otherwise phone and code
                    // go into the request unchecked, even if empty.
                    if (AppUtil.isYfc()) {
                        //验证手机号码和验证码
                        if (!getStatus()) {
                            return;
                        }
                    }
                    // Re-enabled by onLogResponseFailed, or by onLoginResponseSuccess once the
                    // response has a service result.
                    confirm.setEnabled(false);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(KEY_SMS_CODE, editCode.getText().toString().trim());
                        jsonObject.put(KEY_PHONE, editPhone.getText().toString().trim());
                        jsonObject.put(KEY_UNIONID, unionid);
                        jsonObject.put(KEY_TERMINALTYPE, "YunPingS4_Client_Android");
                        jsonObject.put(KEY_PRODUCTID, "12");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent even if a put threw; the body then holds only the keys added before the
                    // exception.
                    model.loginToken(jsonObject.toString());
                }
            }
        });
    }

    /**
     * 验证手机号码和验证码
     */
    private boolean getStatus() {
        String phoneNumber = editPhone.getText().toString().trim();
        String verifyNumber = editCode.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_phone_not_null), Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(verifyNumber)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_code_not_null), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!TextUtils.isEmpty(phoneNumber) && StringUtils.isMobileNO(phoneNumber) == false) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 发送验证码成功
     */
    @Override
    public void onSendSuccess(WxBandSendSmsBean sendSmsBean) {
        Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
        // Stays disabled for the whole countdown; the countdown runnable enables it again when
        // count_temp reaches 0.
        sendText.setEnabled(false);
        sendText.setTextColor(this.getResources().getColor(R.color.color_enable_text));
        // Starts the countdown through MyHandler rather than here, so it runs only while the
        // activity is not finishing.
        taskHandler.sendEmptyMessage(VERIFY_BUTTON_STATE_CHANGE);
    }
    /**
     * 跳到注册页面
     * @param sendSmsBean
     */
    @Override
    public void onSendSuccessOther(WxBandSendSmsBean sendSmsBean) {
        Toast.makeText(this, "请注册", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(WxBandActivity.this, RegisterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("wxband", 4);
        startActivity(intent);
    }

    /**
     * 发送验证码失败
     */
    @Override
    public void onSendFailed(String msg) {
        // Re-enables the label disabled in the click handler, so the user can request again.
        sendText.setEnabled(true);
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onLoginResponseSuccess(WxBandPhoneBean loginDataBean) {
        // On a null bean or null service result this returns before confirm is re-enabled, so the
        // button stays disabled.
        if (loginDataBean == null) {
            return;
        }
        if (loginDataBean.getServiceResult() == null) {
            return;
        }
        confirm.setEnabled(true);
        // Code "0011" triggers a confirmPhone request with confirmStatus 1 and the same code,
        // phone and unionid. Any other code is handled as a finished login.
        if(loginDataBean.getServiceResult().getCode().equals("0011")){
            JSONObject jsonObject = new JSONObject();
            try {
                //调用确认绑定接口
                jsonObject.put("confirmStatus", 1);//绑定
                jsonObject.put(KEY_SMS_CODE, editCode.getText().toString().trim());
                jsonObject.put(KEY_PHONE, editPhone.getText().toString().trim());
                // Returns without sending confirmPhone; confirm was already re-enabled above, so
                // the user can try again.
                if (TextUtils.isEmpty(unionid)) {
                    Toast.makeText(this, "unionid", Toast.LENGTH_SHORT).show();
                    return;
                }
                jsonObject.put(KEY_UNIONID, unionid);
                jsonObject.put(KEY_TERMINALTYPE, "YunPingS4_Client_Android");
                jsonObject.put(KEY_PRODUCTID, "12");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.confirmPhone(jsonObject.toString());
        }else{
            //登录成功，跳转加载页
            SpUtils.put("tagWxLogin", 1);
            SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
            taskHandler.sendEmptyMessage(10000);
            SpUtils.put("token", loginDataBean.getServiceResult().getToken());
            Toast.makeText(getApplicationContext(), "" + loginDataBean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
            SpUtils.clearH5Cache();
            Intent intent = new Intent();
            intent.setClass(this, LoadingActivity.class);
            // NEW_TASK with CLEAR_TASK removes the existing back stack, so Back from
            // LoadingActivity cannot return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onLogResponseFailed(String msg) {
        confirm.setEnabled(true);
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfimSuccess(WxBandConfirmPhoneBean confirmPhoneBean) {
        if (confirmPhoneBean == null) {
            return;
        }
        if (confirmPhoneBean.getServiceResult() == null) {
            return;
        }
        //绑定成功，跳转加载页
        SpUtils.put("tagWxLogin", 1);
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
        taskHandler.sendEmptyMessage(10000);
        SpUtils.put("token", confirmPhoneBean.getServiceResult().getToken());
        Toast.makeText(getApplicationContext(), "" + confirmPhoneBean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
        SpUtils.clearH5Cache();
        Intent intent = new Intent();
        intent.setClass(this, LoadingActivity.class);
        // Unlike the login branch, only CLEAR_TOP is set, so activities above an existing
        // LoadingActivity in the task are removed instead of the whole task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onConfimFailed(String msg) {
        // Leaves confirm alone; onLoginResponseSuccess already re-enabled it before sending
        // confirmPhone.
        Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Holds the activity through a WeakReference and drops any message that arrives after the
     * activity is gone or finishing.
     */
    static final class MyHandler extends Handler {
        WeakReference<WxBandActivity> wxBandActivityWeakReference;
        MyHandler(WxBandActivity activity) {
            wxBandActivityWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final WxBandActivity wxBandActivity = wxBandActivityWeakReference.get();
            if (wxBandActivity != null) {
                if (!wxBandActivity.isFinishing()) {
                    switch (msg.what) {
                        case VERIFY_BUTTON_STATE_CHANGE:
                            // Starts the app-wide timer from DorsanixCloudApplication and records
                            // the current phone text with the current time.
                            DorsanixCloudApplication.getCountTimer().start();
                            DorsanixCloudApplication.getCountTimer().storeStartTime(wxBandActivity.editPhone.getText().toString(),System.currentTimeMillis());
                            wxBandActivity.count_temp = COUNT_VERIFY_CODE;
                            // The runnable keeps a strong reference to the activity. Its chain
                            // ends when count_temp reaches 0 or when onDestroy removes callbacks.
                            wxBandActivity.taskHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(wxBandActivity.count_temp==0){
                                        wxBandActivity.sendText.setEnabled(true);
                                        wxBandActivity.sendText.setTextColor(wxBandActivity.getResources().getColor(R.color.colorPrimary));
                                        wxBandActivity.sendText.setText(wxBandActivity.getResources().getString(R.string.page_register_verify_button_prompt));
                                        return;
                                    }
                                    // Shows the current count before decrementing it, so the label
                                    // counts 100 down to 1.
                                    wxBandActivity.sendText.setText(wxBandActivity.count_temp+wxBandActivity.getResources().getString(R.string.page_register_verify_button_prompt_count));
                                    wxBandActivity.count_temp--;
                                    // Reposts itself for the next tick.
                                    wxBandActivity.taskHandler.postDelayed(this,DELAY_MILLIS);
                                }
                            },DELAY_MILLIS);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (taskHandler!=null){
            // Passing null removes every pending message and runnable, which stops the countdown
            // after destroy.
            taskHandler.removeCallbacksAndMessages(null);
        }
    }
}
