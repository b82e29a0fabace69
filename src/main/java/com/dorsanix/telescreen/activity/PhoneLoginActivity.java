/*
 * Runs a phone login screen with several ways in: phone number with a password or an SMS code,
 * one-tap login through JVerification, WeChat and WeCom authorization, and a token handed back by
 * the registration screen. Button handlers check the input, swap the form for a progress view with
 * visiLodin, and pass a JSON body to LoginPhoneModel or YaoFaCaiModel, which answer through the
 * contract callbacks below. Each success callback stores the token and the current time in
 * SpUtils, then calls setIntent, which opens LoadingActivity and finishes. Most failure callbacks
 * call visiData to bring the form back. The SMS countdown runs on MyHandler and the application's
 * shared count timer, and onDestroy stops both.
 */
package com.dorsanix.telescreen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PrivacyBean;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.WebViewCryActivity;
import com.dorsanix.client.component.bean.LoginCodebean;
import com.dorsanix.client.component.bean.LoginPwdbean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.bean.WxLoginBean;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.telescreen.R;
import com.dorsanix.telescreen.bean.JuangLoginBean;
import com.dorsanix.telescreen.contract.YaoFaCaiContract;
import com.dorsanix.telescreen.model.LoginPhoneModel;
import com.dorsanix.telescreen.model.YaoFaCaiModel;
import com.dorsanix.union.activity.LoadingActivity;
import com.dorsanix.union.activity.RegisterActivity;
import com.dorsanix.union.utils.UrlUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWAuthMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view for the password/code login, SMS, WeCom and one-tap contracts, and as the click
 * listener for the back, agreement, privacy, WeChat and WeCom views; the other buttons use
 * lambdas.
 */
public class PhoneLoginActivity extends AppCompatActivity implements LoginContract.LoginResponseView, LoginContract.SendSmsCodeView, View.OnClickListener, LoginContract.QyWxLoginResponseView, YaoFaCaiContract.YaoFaCaiLoginView {
    public static final String CUR_TIME_MILLIS = "curTimeMillis";
    /**
     * Same text as the literal "token" key the success callbacks write, so onActivityResult and
     * those callbacks set the same preference.
     */
    public static final String TOKEN = "token";
    /**
     * LOGIN_TYPE, TERMINAL_TYPE and PRODUCT_ID are JSON field names in the one-tap and WeCom
     * request bodies.
     */
    public static final String LOGIN_TYPE = "loginType";
    public static final String TERMINAL_TYPE = "terminalType";
    public static final String PRODUCT_ID = "productId";
    private static final String TAG = "LoginActivity";
    /**
     * Extra key that WebViewCryActivity receives with the agreement or privacy page address.
     */
    public static final String URL = "url";
    /**
     * Remembers WeCom authorization codes that have already been submitted, keyed by the code
     * itself; see getQyWxlogin.
     */
    private final MMKV mmkv = MMKV.defaultMMKV();
    /**
     * WeChat API instance created in registerApp, used by wxLogin for the installation check, and
     * unregistered in onDestroy.
     */
    private IWXAPI api;
    private EditText usernameEditText;
    private EditText pwdAndCode;
    private TextView sendButton;
    private LoginPhoneModel loginPhoneModel;
    /**
     * Seconds left on the SMS resend countdown; set to COUNT_VERIFY_CODE, then lowered by one on
     * each pass of the countdown runnable.
     */
    private int count_temp;
    /**
     * Message value that onSendSuccess posts to MyHandler to start the countdown.
     */
    private static final int VERIFY_BUTTON_STATE_CHANGE = 257;
    private static final int DELAY_MILLIS = 1000;
    /**
     * With 100 and a 1000 ms step, the button shows 100 down to 1 on passes 1 to 100 and is
     * enabled again on pass 101, about 101 seconds after the send succeeds.
     */
    private static final int COUNT_VERIFY_CODE = 100;
    /**
     * Toast text shown as soon as a WeChat or WeCom login starts.
     */
    public static final String LOGINING_STR = "正在登录";

    private LinearLayout loginProgress;
    private RelativeLayout loginDataPage;
    private TextView btnWangjiPwd;
    private CheckBox cbBtnAgree;
    private TextView checkPwd;
    private IWWAPI iwwapi;
    /**
     * Starts false, so the form opens in code mode. It is flipped by the checkPwd toggle and
     * decides between a hashed password and a plain loginCode, and which empty-field message
     * getStatus shows.
     */
    private boolean isPwdLogin;
    public static final String SPACE = " ";
    /**
     * Makes JVerificationInterface.init run once per activity instance. It is set as soon as init
     * returns, not when init's callback fires.
     */
    private boolean isInitJiGuang;
    /**
     * Built during construction on the main thread, so its messages and posted runnables run on
     * the UI looper.
     */
    private final MyHandler taskHandler = new MyHandler(this);
    private YaoFaCaiModel jiGuangLoginModel;

    /**
     * Teardown order: release both SDK registrations, cancel the shared timer, then drop all
     * queued messages and the self-reposting countdown runnable so none of them touch views after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iwwapi != null) iwwapi.unregisterApp();
        if (api != null) api.unregisterApp();
        DorsanixCloudApplication.getCountTimer().cancel();
        if (taskHandler != null) taskHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only request code 999 is handled. An empty result, as after a cancelled dialog, counts as a
     * denial and shows a toast; a grant does nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 999) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission is denied by the user
                ToastUtils.showTextLogin("您拒绝了权限申请");
            }
        }

    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive.
     * Messages are dropped once the activity is collected or finishing.
     */
    static final class MyHandler extends Handler {
        WeakReference<PhoneLoginActivity> loginActivityWeakReference; // 弱引用

        MyHandler(PhoneLoginActivity activity) {
            loginActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            PhoneLoginActivity activity = loginActivityWeakReference.get();

            if (activity != null && !activity.isFinishing()) {
                // VERIFY_BUTTON_STATE_CHANGE starts the countdown. The other listed values each
                // show a fixed error toast, and any other value is ignored.
                switch (msg.what) {
                    case VERIFY_BUTTON_STATE_CHANGE:

                        ToastUtils.showTextLogin(activity.getResources().getString(R.string.page_register_send_verify_success));
                        // The shared timer is started before the start time is stored for the
                        // number.
                        DorsanixCloudApplication.getCountTimer().start();
                        // The start time is stored under the trimmed phone text, the number the
                        // code was sent to.
                        DorsanixCloudApplication.getCountTimer().storeStartTime(activity.usernameEditText.getText().toString().trim(), System.currentTimeMillis());


                        // Reset before the first post, so each successful send starts again from
                        // 100.
                        activity.count_temp = COUNT_VERIFY_CODE;

                        // The runnable reposts itself every DELAY_MILLIS until count_temp reaches
                        // zero. For example, at 2 it shows "2…", then "1…", then enables the
                        // button on the third pass.
                        activity.taskHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The zero branch enables the button and posts nothing more, which
                                // ends the loop.
                                if (activity.count_temp == 0) {
                                    activity.sendButton.setEnabled(true);
                                    activity.sendButton.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                                    activity.sendButton.setText(activity.getResources().getString(R.string.page_register_verify_button_prompt));
                                } else {

                                    // Label is the remaining count followed by the countdown
                                    // suffix string, for example 57 plus the suffix.
                                    activity.sendButton.setText(activity.count_temp + activity.getResources().getString(R.string.page_register_verify_button_prompt_count));
                                    activity.count_temp--;
                                    activity.taskHandler.postDelayed(this, DELAY_MILLIS);
                                }

                            }
                        }, DELAY_MILLIS);

                        break;

                    // These cases map specific error values to fixed toasts without touching the
                    // send button.
                    case 4104:
                        ToastUtils.showText(activity.getResources().getString(R.string.page_register_autologin_failure));
                        break;
                    case 300011:
                        ToastUtils.showText(activity.getResources().getString(R.string.page_forget_error_point_request_more_minute));
                        break;
                    case 300012:
                        ToastUtils.showText(activity.getResources().getString(R.string.page_forget_error_point_request_more_hour));
                        break;
                    case 100185:
                        ToastUtils.showText(activity.getResources().getString(R.string.error_send_sms_count_limit));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById, and the models and SDK registrations are
        // created before any listener that uses them can fire.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        cbBtnAgree = findViewById(R.id.id_login_check_btn);
        checkPwd = findViewById(R.id.id_login_setPwd);
        pwdAndCode = findViewById(R.id.password_and_code);
        // The activity fills the model's first three arguments, as the login, SMS and WeCom views,
        // and the last two are null.
        loginPhoneModel = new LoginPhoneModel(PhoneLoginActivity.this, PhoneLoginActivity.this, PhoneLoginActivity.this, null, null);
        jiGuangLoginModel = new YaoFaCaiModel(this);
        // Creates api and iwwapi, which wxLogin, QwxLogin and onDestroy rely on.
        registerApp();
        usernameEditText = findViewById(R.id.username);
        Button loginButton = findViewById(R.id.login);
        sendButton = findViewById(R.id.sendSms);
        loginProgress = findViewById(R.id.id_relative_login_progress);
        loginDataPage = findViewById(R.id.id_relative_data);
        TextView btnRegister = findViewById(R.id.id_tv_user_zhuce);
        // Forgot-password link, shown only in password mode.
        btnWangjiPwd = findViewById(R.id.id_login_wangjipwd);


        btnWangjiPwd.setOnClickListener(v -> {
                    Intent intent = new Intent(PhoneLoginActivity.this, ResetPwdActivity.class);
                    startActivity(intent);
                }
        );
        //注册跳转
        btnRegister.setOnClickListener(v -> {
                    // Request code 300 pairs with onActivityResult, which accepts result code 20
                    // from the registration screen.
                    Intent intent = new Intent(PhoneLoginActivity.this, RegisterActivity.class);
                    startActivityForResult(intent, 300);
                }

        );


        //返回btn
        findViewById(R.id.id_login_back).setOnClickListener(this);
        //点击协议
        findViewById(R.id.id_tv_user_xieyi).setOnClickListener(this);
        findViewById(R.id.id_tv_user_yinsi).setOnClickListener(this);
        //企业微信
        findViewById(R.id.id_login_qywx_btn).setOnClickListener(this);
        //微信
        findViewById(R.id.id_login_userwx_btn).setOnClickListener(this);
        //切换密码登录btn
        checkPwd.setOnClickListener(v -> {
            // Switches between code mode and password mode together with the hint, the send
            // button, the toggle label and the forgot-password link. INVISIBLE keeps the send
            // button's space in the layout, while GONE hides the link completely.
            if (isPwdLogin) {
                pwdAndCode.setHint("验证码");
                sendButton.setVisibility(View.VISIBLE);
                isPwdLogin = false;
                checkPwd.setText("切换成密码登录");
                btnWangjiPwd.setVisibility(View.GONE);
            } else {
                pwdAndCode.setHint(getResources().getString(R.string.login_pwd));
                sendButton.setVisibility(View.INVISIBLE);
                isPwdLogin = true;
                checkPwd.setText("使用验证码登录");
                btnWangjiPwd.setVisibility(View.VISIBLE);

            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        usernameEditText.addTextChangedListener(textWatcher);
        pwdAndCode.addTextChangedListener(textWatcher);
        // Agreement and privacy links shown on the one-tap authorization page, with the same
        // addresses the in-form links open.
        List<PrivacyBean> privacyList = new ArrayList<>();//自定义页面
        privacyList.add(new PrivacyBean("用户协议", UrlUtils.getUserAgreement(), " "));
        privacyList.add(new PrivacyBean("隐私政策", UrlUtils.getPrivacyPolicy(), " "));
        // Built once in onCreate and captured by the one-tap click lambda. doOnKeyLogin applies it
        // again on every attempt.
        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setNavColor(Color.rgb(0, 134, 208))
                .setNavText("登录")
                .setNavTextColor(Color.WHITE)
                .setLogoWidth(70).setLogoHeight(70)
                .setNumberColor(Color.rgb(51, 51, 51))
                .setLogBtnText("本机号码一键登录").setLogBtnTextColor(Color.WHITE)
                .setPrivacyNameAndUrlBeanList(privacyList)
                .setAppPrivacyColor(Color.rgb(102, 102, 102), Color.rgb(0, 133, 208))
                .setSloganTextColor(0x10016814)
                .setNumberSize(25)
                .setPrivacyTextSize(14)
                .setPrivacyMarginL(20)
                .setPrivacyMarginR(20)
                .setPrivacyCheckboxSize(15)
                .setPrivacyTextCenterGravity(true)
                .setPrivacyOffsetY(86)
                .setLogBtnHeight(45)
                .build();
        Button loginJiGuang = findViewById(R.id.login_jiguang);
        loginJiGuang.setOnClickListener(v -> {
            // A result of -1 from NetWorkInfoUtils.verify is treated as no network here and in the
            // other handlers.
            if (NetWorkInfoUtils.verify(getApplicationContext()) != -1) {
                // The progress view goes up before the SDK call. visiData later restores the form
                // through the auth-page event, a failure code, or the login callbacks.
                visiLodin();
                try {

                    if (!isInitJiGuang) {
                        // The first click runs doOnKeyLogin from init's callback whatever code
                        // init reports; later clicks call it directly.
                        JVerificationInterface.init(PhoneLoginActivity.this, (code, msg) -> doOnKeyLogin(uiConfig));
                        isInitJiGuang = true;
                    } else {
                        doOnKeyLogin(uiConfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else ToastUtils.showText(getResources().getString(R.string.net_error3));
        });



        loginButton.setOnClickListener(v -> {
            // The keyboard is hidden before validation, so it closes even when a check fails.
            hideSoftKeyboard(PhoneLoginActivity.this);
            if (NetWorkInfoUtils.verify(getApplicationContext()) != -1) {
                // Progress is shown and a request is sent only after getStatus passes all its
                // checks.
                if (getStatus()) {
                    visiLodin();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("userName", usernameEditText.getText().toString().trim());
                        if (isPwdLogin) {
                            // The password is sent as the MD5 of the trimmed text, while a
                            // verification code is sent as typed.
                            jsonObject.put("password", HeaderUtils.md5(pwdAndCode.getText().toString().trim()));
                        } else {
                            jsonObject.put("loginCode", pwdAndCode.getText().toString().trim());
                        }
                        jsonObject.put("terminalType", "YunPingS4_Client_Android");
                        jsonObject.put("productId", "12");
                        // The mode flag travels with the body, and the outcome arrives through the
                        // login success or failure callbacks.
                        loginPhoneModel.login(jsonObject.toString(), isPwdLogin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else ToastUtils.showText(getResources().getString(R.string.net_error3));
        });

        //获取验证码
        sendButton.setOnClickListener(v -> {
            // The agreement is checked first here, before the network and phone checks, while on
            // the login button it is the last check in getStatus.
            if (!cbBtnAgree.isChecked()) {
                ToastUtils.showTextLogin(getString(R.string.txt_privacy_tips));
                return;
            }
            if (NetWorkInfoUtils.verify(getApplicationContext()) != -1) {
                if (getStatusSendPhone()) {
                    try {
                        // Disabled before the request so it cannot be sent twice. onSendFaile or
                        // the countdown reaching zero enables it again.
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.color_enable_text));

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("phone", usernameEditText.getText().toString().trim());
                        jsonObject.put("terminalType", "YunPingS4_Client_Android");
                        jsonObject.put("productId", "12");
                        loginPhoneModel.sendSms(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else ToastUtils.showText(getResources().getString(R.string.net_error3));
        });


    }

    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    public void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Unlike onloginCodeSuccess, the null path here shows no error toast.
     */
    @Override
    public void onloginSuccess(LoginPwdbean loginPwdbean) {
        // A null bean or result brings the form back and stops.
        if (loginPwdbean == null || loginPwdbean.getServiceResult() == null) {
            visiData();
            return;
        }
        SpUtils.put("token", loginPwdbean.getServiceResult().getToken());
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
        ToastUtils.showTextLogin("" + loginPwdbean.getServiceResult().getMsg());
        visiData();
        // Called last, because setIntent finishes this activity.
        setIntent();
    }

    @Override
    public void onloginCodeSuccess(LoginCodebean loginCodebean) {
        if (loginCodebean == null) {
            showErrorToast();
            visiData();
            return;
        }
        if (loginCodebean.getServiceResult() == null) {
            showErrorToast();
            visiData();
            return;
        }
        SpUtils.put("token", loginCodebean.getServiceResult().getToken());
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
        ToastUtils.showTextLogin("" + loginCodebean.getServiceResult().getMsg());
        visiData();
        setIntent();
    }

    @Override
    public void onloginFaile(String s) {
        // When NetWorkInfoUtils reports a network error, the generic network message replaces the
        // server text.
        ToastUtils.showTextLogin(NetWorkInfoUtils.isNetWorkError(PhoneLoginActivity.this) ? getString(R.string.net_error3) : s);
        visiData();
    }

    @Override
    public void onSendSuccess(SendSmsBean sendSmsBean) {
        // The countdown setup runs on the handler's UI looper rather than in this callback.
        taskHandler.sendEmptyMessage(VERIFY_BUTTON_STATE_CHANGE);

    }

    @Override
    public void onSendFaile(String s) {
        // Undoes the disabled state set in the send click handler. The form was never hidden, so
        // visiData is not needed.
        sendButton.setEnabled(true);
        sendButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        ToastUtils.showTextLogin(NetWorkInfoUtils.isNetWorkError(PhoneLoginActivity.this) ? getString(R.string.net_error3) : s);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_login_back:
                finish();

                break;
            // 微信登录
            case R.id.id_login_userwx_btn:
                if (!cbBtnAgree.isChecked()) {
                    ToastUtils.showTextLogin(getString(R.string.txt_privacy_tips));
                    return;
                }
                // Only the WeChat path drops rapid repeat taps; the WeCom path checks just the
                // agreement.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                ToastUtils.showTextLogin(LOGINING_STR);
                wxLogin();
                break;

            case R.id.id_login_qywx_btn:
                if (!cbBtnAgree.isChecked()) {
                    ToastUtils.showTextLogin(getString(R.string.txt_privacy_tips));
                    return;
                }
                ToastUtils.showTextLogin(LOGINING_STR);
                QwxLogin();
                break;
            // 跳转用户协议
            case R.id.id_tv_user_xieyi:
                Intent intent = new Intent(PhoneLoginActivity.this, WebViewCryActivity.class);
                intent.putExtra(URL, UrlUtils.getUserAgreement());
                startActivity(intent);
                break;
            case R.id.id_tv_user_yinsi:
                Intent privacyIntent = new Intent(PhoneLoginActivity.this, WebViewCryActivity.class);
                privacyIntent.putExtra(URL, UrlUtils.getPrivacyPolicy());
                startActivity(privacyIntent);
                break;

        }
    }

    /**
     * The installed check uses the api field, while the request goes through a new instance
     * created with signature checking on and registered under the same app id.
     */
    public void wxLogin() {
        if (!api.isWXAppInstalled()) {
            ToastUtils.showTextLogin("您的设备未安装微信客户端");

        } else {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
            api.registerApp("WX_APP_ID_PLACEHOLDER");
            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for user profile scope, and state is returned unchanged with
            // the WeChat response.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
        }
    }

    /**
     * Same token-storing path as the other success callbacks. A null bean or result only shows the
     * error toast.
     */
    @Override
    public void onQyWxloginSuccess(WxLoginBean wxLoginBean) {
        if (wxLoginBean == null) {
            showErrorToast();
            return;
        }
        if (wxLoginBean.getServiceResult() == null) {
            showErrorToast();
            return;
        }
        taskHandler.sendEmptyMessage(10000);
        SpUtils.put("token", wxLoginBean.getServiceResult().getToken());
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
        ToastUtils.showTextLogin("" + wxLoginBean.getServiceResult().getMsg());

        visiData();
        setIntent();
    }

    @Override
    public void onQyWxloginFaile(String s) {
        visiData();
        ToastUtils.showTextLogin(NetWorkInfoUtils.isNetWorkError(PhoneLoginActivity.this) ? getString(R.string.net_error3) : s);
    }

    /**
     * Restores the form and shows the bean's error text, if there is a bean.
     */
    @Override
    public void onWXBand(WxLoginBean wxLoginBean) {
        visiData();
        if (null != wxLoginBean)
            ToastUtils.showTextLogin(wxLoginBean.getError());
    }


    /**
     * Stores the token only when registration returns result code 20 with data. A missing or empty
     * "tokenr" extra is stored as an empty string, and setIntent still runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //注册返回的token
        if (requestCode == 300 && resultCode == 20) {
            if (data == null) return;

            String token = data.getStringExtra("tokenr");
            SpUtils.put(TOKEN, TextUtils.isEmpty(token) ? "" : token);
            SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
            setIntent();
        }
    }

    /**
     * Stores the token from the one-tap login response and goes on to LoadingActivity.
     */
    @Override
    public void onJgLoginSuccess(JuangLoginBean juangLoginBean) {
        if (juangLoginBean == null) {
            showErrorToast();
            return;
        }
        if (juangLoginBean.getServiceResult() == null) {
            showErrorToast();
            return;
        }
        SpUtils.put("token", juangLoginBean.getServiceResult().getToken());
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
        visiData();
        setIntent();
    }

    /**
     * Restores the form and shows the model's message as given.
     */
    @Override
    public void onJgLoginFatal(String s) {
        visiData();
        ToastUtils.showTextLogin(s);
    }

    /**
     * Forces fontScale to 1 on every resource lookup. At a system scale of 1.3, the first call
     * rewrites the configuration; later calls compare equal and skip the update.
     */
    @Override
    public Resources getResources() {//app字体大小不随系统字体大小改变
        Resources res = super.getResources();
        if (null != res && Float.compare(res.getConfiguration().fontScale, 1) != 0) {//非默认值
            Configuration newConfig = res.getConfiguration();
            newConfig.fontScale = 1;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Long toast with the generic error string, used by the callbacks that receive a null bean.
     */
    @SuppressLint("ShowToast")
    private void showErrorToast() {
        Toast.makeText(PhoneLoginActivity.this, R.string.error_tips, Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the H5 cache, opens LoadingActivity with login=true, and finishes, so Back does not
     * return to this screen.
     */
    private void setIntent() {
        SpUtils.clearH5Cache();
        Intent intent = new Intent(PhoneLoginActivity.this, LoadingActivity.class);
        intent.putExtra("login", true);
        startActivity(intent);
        finish();
    }

    /**
     * WeCom is registered with its scheme and WeChat with signature checking off. Both must be
     * done before the login buttons work.
     */
    private void registerApp() {
        iwwapi = WWAPIFactory.createWWAPI(this);
        iwwapi.registerApp("WW_AUTH_SCHEME_PLACEHOLDER");
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * Builds a WeCom auth request with a fixed state. In the callback, only WWAuthMessage.Resp
     * answers are handled: -1 and 1 show toasts, 0 logs in with the code, and other codes do
     * nothing.
     */
    private void QwxLogin() {
        WWAuthMessage.Req req = new WWAuthMessage.Req();
        req.sch = "WW_AUTH_SCHEME_PLACEHOLDER";
        req.appId = "WW_APP_ID_PLACEHOLDER";
        req.agentId = "WW_AGENT_ID_PLACEHOLDER";
        req.state = "zyy";
        // 发送请求到企业微信
        iwwapi.sendMessage(req, baseResp -> {
            // 企业微信返回授权的结果
            if (baseResp instanceof WWAuthMessage.Resp) {
                // 授权成功时用code登录
                WWAuthMessage.Resp resp = (WWAuthMessage.Resp) baseResp;
                if (resp.errCode == -1) {
                    ToastUtils.showTextLogin("登录取消");
                } else if (resp.errCode == 1) {
                    ToastUtils.showTextLogin("登录失败");
                } else if (resp.errCode == 0) {
                    // Progress is shown only here, because the WeCom click never hid the form.
                    visiLodin();
                    getQyWxlogin(resp.code);
                }
            }
        });

    }

    /**
     * Each call reapplies the UI config and starts authorization with autoFinish on and a 15 ×
     * 1000 = 15000 ms timeout.
     */
    private void doOnKeyLogin(JVerifyUIConfig uiConfig) {
        JVerificationInterface.setCustomUIWithConfig(uiConfig);
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(true);
        settings.setTimeout(15 * 1000);
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                Log.d(TAG, "aaaacode=" + cmd);
                // Auth-page event 1 brings the form back behind the SDK page; other events are
                // only logged.
                if (cmd == 1) {
                    visiData();
                }
            }
        });

        JVerificationInterface.loginAuth(PhoneLoginActivity.this, settings, (code, content, operator, extra) -> {
            Log.d(TAG, "code=" + code + " ,operator=" + operator);
            // Only 6000 continues: the SDK's content becomes loginToken with loginType "11". A
            // JSONException is only logged, so the body may be sent partly filled.
            if (code == 6000) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("loginToken", content);
                    jsonObject.put(LOGIN_TYPE, "11");
                    jsonObject.put(TERMINAL_TYPE, "YunPingS4_Client_Android");
                    jsonObject.put(PRODUCT_ID, "12");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jiGuangLoginModel.loginJiGuang(jsonObject.toString());
            } else {
                // Every other code shows a toast (fixed text for three codes, otherwise the SDK's
                // content) and restores the form.
                if (code == 6002) {
                    ToastUtils.showTextLogin("您已取消一键登录");
                } else if (code == 2016) {
                    ToastUtils.showTextLogin("当前网络环境不支持认证,请切换网络");
                } else if (code == 2005) {
                    ToastUtils.showTextLogin("已超时请重试");
                } else {
                    ToastUtils.showTextLogin(content);
                }

                visiData();
            }
        });

    }

    /**
     * 企业微信登录，同一授权码只提交一次
     *
     * @param code 授权码
     */
    private void getQyWxlogin(String code) {
        // Without a network, shows the error and restores the form. A code already marked in MMKV
        // only restores the form, so the same code is never submitted twice, even across launches.
        if (NetWorkInfoUtils.verify(getApplicationContext()) != -1) {
            try {
                if (mmkv.decodeBool(code, false)) {
                    visiData();
                    return;
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put(LOGIN_TYPE, "33");
                jsonObject.put("code", code);
                jsonObject.put(TERMINAL_TYPE, "YunPingS4_Client_Android");
                jsonObject.put(PRODUCT_ID, "12");
                loginPhoneModel.qyLogin(jsonObject.toString());
                // The code is marked only after qyLogin returns. If building the body throws, the
                // code stays unmarked and can be tried again.
                mmkv.encode(code, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ToastUtils.showText(getResources().getString(R.string.net_error3));
            visiData();
        }
    }

    /**
     * visiData and visiLodin always swap the form and the progress view together, so exactly one
     * of them is visible.
     */
    private void visiData() {
        loginDataPage.setVisibility(View.VISIBLE);
        loginProgress.setVisibility(View.GONE);
    }

    private void visiLodin() {
        loginDataPage.setVisibility(View.GONE);
        loginProgress.setVisibility(View.VISIBLE);
    }

    //登录校验
    private boolean getStatus() {
        // Checks in order: empty phone, empty password or code (message chosen by isPwdLogin),
        // phone format, then agreement. The first failure shows its toast and returns false.
        String username = usernameEditText.getText().toString().trim();
        String password = pwdAndCode.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.showTextLogin(getResources().getString(R.string.page_login_phone_not_null));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            if (isPwdLogin) {
                ToastUtils.showTextLogin(getResources().getString(R.string.page_login_passwd_not_null));
            } else {
                ToastUtils.showTextLogin(getResources().getString(R.string.page_login_code_not_null));
            }

            return false;
        }
        if (!TextUtils.isEmpty(username) && !StringUtils.isMobileNO(username)) {
            //提示手机号格式错误
            ToastUtils.showTextLogin(getResources().getString(R.string.phone_number_error));
            return false;
        }
        if (!cbBtnAgree.isChecked()) {
            //提示需同意用户协议
            ToastUtils.showTextLogin(getResources().getString(R.string.login_tips_agree_user_instructions));
            return false;
        }
        return true;
    }

    //获取验证码check
    private boolean getStatusSendPhone() {
        // Lighter check before sending an SMS: only a non-empty phone that passes
        // StringUtils.isMobileNO; the agreement is checked by the caller.
        String username = usernameEditText.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ToastUtils.showTextLogin(getResources().getString(R.string.page_login_phone_not_null));
            return false;
        }

        if (!TextUtils.isEmpty(username) && !StringUtils.isMobileNO(username)) {
            //提示手机号格式错误
            ToastUtils.showTextLogin(getResources().getString(R.string.phone_number_error));
            return false;
        }

        return true;
    }

}
