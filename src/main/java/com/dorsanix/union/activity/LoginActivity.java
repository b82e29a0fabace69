/*
 * Drives the sign-in screen, which offers phone sign-in with a password or an SMS code, guest
 * sign-in, WeCom SSO, WeChat authorization and JVerification one-tap sign-in. Each path builds a
 * JSON request and hands it to LoginPhoneModel or YaoFaCaiModel. Those models answer through the
 * contract callbacks implemented here. On success a callback stores the returned token and a
 * timestamp in SpUtils and moves on to LoadingActivity; on failure it shows a toast and restores
 * the form. While a request is in flight, visiLodin swaps the form for a progress panel and
 * visiData swaps it back. A static handler holding a weak reference runs the SMS resend countdown.
 */
package com.dorsanix.union.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.leaf.library.StatusBarUtil;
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
import com.dorsanix.client.component.utils.SystemUtil;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.union.BuildConfig;
import com.dorsanix.union.R;
import com.dorsanix.union.bean.JuangLoginBean;
import com.dorsanix.union.contract.YaoFaCaiContract;
import com.dorsanix.union.model.LoginPhoneModel;
import com.dorsanix.union.model.YaoFaCaiModel;
import com.dorsanix.union.utils.AppUtil;
import com.dorsanix.union.utils.UrlUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.IWWAPIEventHandler;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements
        LoginContract.LoginResponseView, LoginContract.SendSmsCodeView,
        View.OnClickListener, LoginContract.QyWxLoginResponseView , YaoFaCaiContract.YaoFaCaiLoginView {

    /**
     * SpUtils key for the session token. It is written by every success callback and by the
     * registration result in onActivityResult.
     */
    private static final String KEY_TOKEN = "token";
    /**
     * Request code used when RegisterActivity is opened; onActivityResult acts only on this code.
     */
    private static final int REQUEST_CODE_LOGIN = 300;
    /**
     * SpUtils key for the time of the latest sign-in, stored as a millisecond string next to the
     * token.
     */
    private static final String KEY_CURTIMEMILLS = "curTimeMillis";
    private static final int REQUEST_CODE_999 = 999; private static final String QIYE_SCHEMA_TEST = "YOUR_WW_TEST_SCHEMA";
    private static final String TEST = "test";
    private static final String LOGINING_HINT = "正在登录";
    private static final String AGREE_HINT = "请同意用户协议和隐私政策";
    private static final String YUN_FU_APPLICATION_ID = "com.dorsanix.client";
    /**
     * Static, so it outlives this activity instance within the process. It is set right after
     * JVerificationInterface.init is called, not when the init callback fires.
     */
    private static boolean IS_INIT_JIGUANG; // 极光SDK初始化的标志位


    /**
     * Default MMKV store, used here only to remember which WeCom auth codes have already been
     * submitted.
     */
    private final MMKV mmkv=MMKV.defaultMMKV();
    /**
     * Handles the SMS-result messages and runs the resend countdown; onDestroy clears its queue.
     */
    private final MyHandler taskHandler = new MyHandler(this);
    private EditText usernameEditText;
    private EditText pwdAndCode;
    private TextView btnWangjiPwd; // 忘记密码
    private TextView checkPwd; // 切换密码或验证码登录
    /**
     * Starts false, so the screen begins in SMS-code mode. The first tap on checkPwd switches to
     * password mode.
     */
    private boolean isPwdLogin; // 是否使用密码登录
    private TextView sendButton;
    private LoginPhoneModel loginPhoneModel;
    private IWWAPI iwwapi;
    private IWXAPI api;
    private LinearLayout loginProgress;
    private RelativeLayout loginDataPage;
    private TextView guestLogin;
    private CheckBox cbBtnAgree;
    private TextView tvTitle;
    /**
     * Message code that MyHandler treats as "code sent", which starts the countdown.
     */
    private static final int VERIFY_BUTTON_STATE_CHANGE = 0x0101;
    /**
     * Length of the resend countdown in one-second ticks.
     */
    private static final int COUNT_VERIFY_CODE = 100;
    private static final String KEY_PRODUCTID = "productId";
    private static final String KEY_TERMINAL_TYPE = "terminalType";
    private static final String KEY_URL = "url";
    private static final String KEY_LOGIN_TYPE = "loginType";

    // 极光一键登录
    private static final int DELAY_MILLIS = 1000;
    /**
     * Timeout in milliseconds passed to LoginSettings for one-tap sign-in.
     */
    private static final int TIME_OUT = 15000;
    private static final int JIGUANG_LOGIN_SUCCESS = 6000; // 登录成功
    private static final int JIGUANG_LOGIN_CANCEL = 6002; //取消登录
    private static final int JIGUANG_LOGIN_NO_NETWORK = 2016; // 当前网络环境不支持认证
    private static final int JIGUANG_LOGIN_TIME_OUT = 2005; // 请求超时
    /**
     * Seconds left in the resend countdown. It is reset to COUNT_VERIFY_CODE on each successful
     * send and decremented by the countdown runnable.
     */
    private int count_temp;
    /**
     * Exchanges the one-tap token with the server and answers through onJgLoginSuccess or
     * onJgLoginFatal.
     */
    private YaoFaCaiModel jiGuangLoginModel;

    //注册应用
    private void registerApp() {
        // iwwapi must be created and registered before qwxLogin uses it; onCreate calls this
        // method before wiring the buttons.
        iwwapi = WWAPIFactory.createWWAPI(this);
        DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains(TEST);
        //注册接口适配企业微信
        iwwapi.registerApp("YOUR_WW_SCHEMA");

        // This field instance is used in wxLogin only to check whether the WeChat client is
        // installed. It is also unregistered in onDestroy.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(iwwapi!=null){
            iwwapi.unregisterApp();
        }
        if(api!=null){
            api.unregisterApp();
        }
        // Cancels the application-wide count timer that the countdown starts, so it does not keep
        // running after the screen is gone.
        DorsanixCloudApplication.getCountTimer().cancel();
        if (taskHandler != null) { // 清空消息队列并回收消息占用的内存
            // Passing null removes every pending message and runnable, including the countdown
            // runnable that re-posts itself each second.
            taskHandler.removeCallbacksAndMessages(null);
        }
    }

    private void qwxLogin() {
        //构造sso授权请求
        WWAuthMessage.Req req = new WWAuthMessage.Req();

        DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains(TEST);
        req.sch = "YOUR_WW_SCHEMA";
        req.agentId = "YOUR_WW_AGENT_ID";
        req.appId = "YOUR_WW_CORP_ID";
        // Fixed state value sent with the SSO request.
        req.state = "YunPingS4";

        //sso授权后回调
        iwwapi.sendMessage(req, new IWWAPIEventHandler() {
            @Override
            public void onResponse(BaseMessage baseMessage) {
                // Responses of any other message type are ignored.
                if (baseMessage instanceof WWAuthMessage.Resp) {
                    WWAuthMessage.Resp resp = (WWAuthMessage.Resp) baseMessage;
                    if (resp.errCode == -1) {
                        ToastUtils.showLongText("登录取消");
                    } else if (resp.errCode == 1) {
                        ToastUtils.showLongText("登录失败");
                    } else if (resp.errCode == 0) {
                        // Only errCode 0 continues. It shows the progress panel and exchanges the
                        // returned code with the server; codes other than -1, 1 and 0 get no
                        // reaction.
                        visiLodin();
                        String code = resp.code;
                        getQyWxlogin(code);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 999 is handled. An empty result array counts as a denial, as does a
        // first result that is not granted.
        if (requestCode == REQUEST_CODE_999) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "您拒绝了权限申请", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setTransparentForWindow(this);
        tvTitle = findViewById(R.id.id_login_title);
        cbBtnAgree = findViewById(R.id.id_login_check_btn);
        checkPwd = findViewById(R.id.id_login_setPwd);
        guestLogin = findViewById(R.id.tv_guest_login);
        // The guest entry may be absent from the layout, hence the null checks. Its visibility
        // follows the app config flag isShowGuestLogin.
        if (guestLogin != null) {
            guestLogin.setVisibility(DorsanixCloudApplication.getAppConfigDataBean().isShowGuestLogin ? View.VISIBLE : View.GONE);
        }
        pwdAndCode = findViewById(R.id.password_and_code);
        // This activity fills three of the model's view roles, so its replies arrive in the
        // callbacks below.
        loginPhoneModel = new LoginPhoneModel(LoginActivity.this, LoginActivity.this, LoginActivity.this, null);
        jiGuangLoginModel = new YaoFaCaiModel(this);
        // Must run before the WeCom and WeChat click handlers can fire, because they use iwwapi
        // and api.
        registerApp();
        usernameEditText = findViewById(R.id.username);
        Button button = findViewById(R.id.login);
        sendButton = findViewById(R.id.sendSms);
        loginProgress = findViewById(R.id.id_relative_login_progress);
        loginDataPage = findViewById(R.id.id_relative_data);
        TextView tv_user_zhuce = findViewById(R.id.id_tv_user_zhuce);
        tv_user_zhuce.setVisibility(View.VISIBLE);
        btnWangjiPwd = findViewById(R.id.id_login_wangjipwd);
        btnWangjiPwd.setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, ResetPwdActivity.class)));
        // Opened for a result so that a token returned by registration can sign in directly
        // through onActivityResult.
        tv_user_zhuce.setOnClickListener(view -> startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_CODE_LOGIN));
        ImageView id_login_back = findViewById(R.id.id_login_back);
        id_login_back.setOnClickListener(this);
        TextView id_tv_user_xieyi = findViewById(R.id.id_tv_user_xieyi);
        id_tv_user_xieyi.setOnClickListener(this);
        TextView id_tv_user_yinsi = findViewById(R.id.id_tv_user_yinsi);
        id_tv_user_yinsi.setOnClickListener(this);
        ImageView qwxBtn = findViewById(R.id.id_login_qywx_btn);
        qwxBtn.setOnClickListener(this);
        ImageView wxLogin = findViewById(R.id.id_login_userwx_btn);
        wxLogin.setOnClickListener(this);
        // Toggles between password and code mode. It swaps the hint, the send-code button and the
        // forgot-password link, so the button state always matches isPwdLogin.
        checkPwd.setOnClickListener(view -> {
            if (!isPwdLogin) { // 密码登录、出现忘记密码按钮、切换控件hint
                pwdAndCode.setHint(getResources().getString(R.string.login_pwd));
                sendButton.setVisibility(View.INVISIBLE);
                isPwdLogin = true;
                checkPwd.setText("使用验证码登录");
                btnWangjiPwd.setVisibility(View.VISIBLE);
            } else { // 验证码登录、隐藏忘记密码按钮、切换控件hint
                pwdAndCode.setHint("验证码");
                sendButton.setVisibility(View.VISIBLE);
                isPwdLogin = false;
                checkPwd.setText("切换成密码登录");
                btnWangjiPwd.setVisibility(View.GONE);
            }
        });
        //设置游客登录
        if (guestLogin != null) {
            guestLogin.setOnClickListener(view -> {
                hideSoftKeyboard(LoginActivity.this);
                int verify = NetWorkInfoUtils.verify(getApplicationContext());
                // A verify result of -1 means no usable network; every entry point checks this
                // first and only shows a toast in that case.
                if (verify != -1) {
                    visiLodin();
                    try {
                        JSONObject json = new JSONObject();
                        // The guest identity is the MD5 of the Android device id, so the same
                        // device sends the same uuid each time.
                        json.put("uuid", HeaderUtils.md5(SystemUtil.getAndroidDeviceId(this)));
                        json.put(KEY_TERMINAL_TYPE, "YunPingS4_Client_Android");
                        json.put(KEY_PRODUCTID, "12");
                        loginPhoneModel.guestLogin(json.toString());
                        // The visitor flag is stored as soon as the request is dispatched, before
                        // any reply arrives.
                        SpUtils.put("isVisitor", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showText(getResources().getString(R.string.net_error3));
                }
            });
        }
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

        // Agreement and policy links shown on the one-tap authorization page.
        List<PrivacyBean> privacyList = new ArrayList<>();
        privacyList.add(new PrivacyBean("用户协议", UrlUtils.getUserAgreement(), " "));
        privacyList.add(new PrivacyBean("隐私政策", UrlUtils.getPrivacyPolicy(), " "));

        // Built once per onCreate and captured by the one-tap click listener, which passes it to
        // jiguangLogin on every attempt.
        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setNavColor(0xFF0086D0)
                .setNavText("登录")
                .setNavTextColor(Color.WHITE)
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setNumberColor(0xFF333333)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setPrivacyNameAndUrlBeanList(privacyList)
                .setAppPrivacyColor(0xFF666666, 0xFF0085D0)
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

        // 极光登录
        findViewById(R.id.login_jiguang).setOnClickListener(v -> {
            int netWorkType = NetWorkInfoUtils.verify(getApplicationContext());
            if (netWorkType != -1) {
                visiLodin();
                try {
                    // On the first click in the process, sign-in starts inside the init callback.
                    // Later clicks see the flag and call jiguangLogin directly.
                    if (!IS_INIT_JIGUANG) {
                        // 极光初始化
                        JVerificationInterface.init(this, new RequestCallback<String>() {
                            @Override
                            public void onResult(int code, String result) {
                                Log.d("tag", "code = " + code + " msg = " + result);
                                // 极光SDK初始化完成
                                jiguangLogin(uiConfig);
                            }
                        });
                        // 设置开启调试，上线时需要关闭调试
                        JVerificationInterface.setDebugMode(!BuildConfig.ENVIRONMENT);
                        IS_INIT_JIGUANG = true;
                    } else {
                        jiguangLogin(uiConfig);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showText(getResources().getString(R.string.net_error3));
            }
        });

        button.setOnClickListener(view -> {
            hideSoftKeyboard(LoginActivity.this);
            int netWorkType = NetWorkInfoUtils.verify(getApplicationContext());
            if (netWorkType != -1) {
                // getStatus validates the phone, the password or code, the phone format and the
                // agreement box, and shows its own toast on failure.
                if (getStatus()) {
                    visiLodin();
                    try {
                        JSONObject json = new JSONObject();
                        json.put("userName", usernameEditText.getText().toString().trim());
                        if (isPwdLogin) {
                            // A password is sent as the MD5 of its trimmed text, while a code is
                            // sent as typed under a different key. The isPwdLogin flag also tells
                            // the model which kind of request it is.
                            json.put("password", HeaderUtils.md5(pwdAndCode.getText().toString().trim()));
                        } else {
                            json.put("loginCode", pwdAndCode.getText().toString().trim());
                        }
                        json.put(KEY_TERMINAL_TYPE, "YunPingS4_Client_Android");
                        json.put(KEY_PRODUCTID, "12");
                        loginPhoneModel.login(json.toString(), isPwdLogin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.showText(getResources().getString(R.string.net_error3));
            }
        });

        sendButton.setOnClickListener(view -> {
                // The agreement box is required before sending a code only when AppUtil.isYfc() is
                // true; otherwise it is checked later by getStatus on sign-in.
                if (AppUtil.isYfc() && !cbBtnAgree.isChecked()) {
                    ToastUtils.showTextLogin(getString(R.string.txt_privacy_tips));
                    return;
                }
            int netWorkType = NetWorkInfoUtils.verify(getApplicationContext());
            if (netWorkType != -1) {
                boolean status = getStatusSendPhone();
                if (status) {
                    try {
                        // The button is disabled before the request so repeated taps cannot send
                        // twice. onSendFaile re-enables it, and on success it stays disabled until
                        // the countdown reaches zero.
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.color_enable_text));
                        JSONObject json = new JSONObject();
                        json.put("phone", usernameEditText.getText().toString());
                        json.put(KEY_TERMINAL_TYPE, "YunPingS4_Client_Android");
                        json.put(KEY_PRODUCTID, "12");
                        loginPhoneModel.sendSms(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.showText(getResources().getString(R.string.net_error3));
            }

        });
        // The gradient title is applied only when running under that one package id.
        if(TextUtils.equals(getPackageName(), "com.dorsanix.intelligentcontrol")){
            // The gradient runs horizontally across the measured width of the title text. CLAMP
            // repeats the end colours beyond that width.
            Shader shader = new LinearGradient(
                    0, 0,
                    tvTitle.getPaint().measureText(tvTitle.getText().toString()), 0,
                    0xFF56E9FF,
                    0xFF53C5FF,
                    Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(0,0);
            shader.setLocalMatrix(matrix);
            tvTitle.getPaint().setShader(shader);
        }

    }
    // 激光登录
    final void jiguangLogin(JVerifyUIConfig uiConfig) {
        // The UI config is applied again on every attempt, before the authorization page is
        // opened.
        JVerificationInterface.setCustomUIWithConfig(uiConfig);
        LoginSettings settings = new LoginSettings();
        // Auto-finish lets the SDK close its authorization page after a result.
        settings.setAutoFinish(true);
        settings.setTimeout(TIME_OUT);
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                //拉授权页回调
                Log.d("LoginActivity", "aaaacode=" + cmd);
                // Event code 1 from the authorization page restores the form underneath, so the
                // progress panel is not left showing behind it.
                if(cmd == 1){
                    visiData();
                }

            }
        });

        // The callback's code selects the path. On 6000 the token is forwarded; every other code
        // shows a toast and restores the form.
        JVerificationInterface.loginAuth(this, settings, (code, token, operator, extra) -> {
            Log.d("LoginActivity","code="+code+" ,operator="+operator+"operatorReturn:"+String.valueOf(extra));
            if (code == JIGUANG_LOGIN_SUCCESS) {
                JSONObject json = new JSONObject();
                try {
                    json.put("loginToken", token);
                    // The operator token is sent with loginType 3. The progress panel stays up
                    // until onJgLoginSuccess or onJgLoginFatal replies.
                    json.put(KEY_LOGIN_TYPE, "3");
                    json.put(KEY_TERMINAL_TYPE, "YunPingS4_Client_Android");
                    json.put(KEY_PRODUCTID, "12");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jiGuangLoginModel.loginJiGuang(json.toString());
            } else {
                if (code == JIGUANG_LOGIN_CANCEL) {
                    Toast.makeText(this, "您已取消一键登录", Toast.LENGTH_SHORT).show();
                } else if (code == JIGUANG_LOGIN_NO_NETWORK) {
                    Toast.makeText(this, "当前网络环境不支持认证,请切换网络", Toast.LENGTH_SHORT).show();
                } else if (code == JIGUANG_LOGIN_TIME_OUT) {
                    Toast.makeText(this, "已超时请重试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, token, Toast.LENGTH_SHORT).show();
                }
                visiData();
            }
        });
    }


    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    public void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void getQyWxlogin(String code) {
        Log.d("playBeanDataccc= ", "jsons=");
        int netWorkType = NetWorkInfoUtils.verify(getApplicationContext());
        Log.d("playBeanDataccc=", "json=" + netWorkType);
        if (netWorkType != -1) {
            try {
                // Each auth code is used as its own MMKV key. Once a code has been submitted it is
                // marked true, so a repeated response with the same code returns here without a
                // second request.
                boolean codeUsed=mmkv.decodeBool(code,false);
                if(codeUsed){
                    return;
                }
                JSONObject json = new JSONObject();
                // WeCom code exchange uses loginType 33; the reply arrives in onQyWxloginSuccess
                // or onQyWxloginFaile.
                json.put(KEY_LOGIN_TYPE, "33");
                json.put("code", code);
                json.put(KEY_TERMINAL_TYPE, "YunPingS4_Client_Android");
                json.put(KEY_PRODUCTID, "12");
                loginPhoneModel.qyLogin(json.toString());
                // The code is marked as used only after qyLogin has been called without a JSON
                // error.
                mmkv.encode(code,true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showText(getResources().getString(R.string.net_error3));
        }
    }

    @Override
    public void onloginSuccess(LoginPwdbean bean) {
        // A null bean or a null serviceResult is treated alike: error toast and the form restored.
        // Otherwise the token and current time are saved, the server message is shown, and
        // LoadingActivity takes over.
        if (bean == null) {
            showErrorToast();
            visiData();
            return;
        }
        if (bean.getServiceResult() == null) {
            showErrorToast();
            visiData();
            return;
        }
        SpUtils.put(KEY_TOKEN, bean.getServiceResult().getToken());
        SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
        Toast.makeText(getApplicationContext(), "" + bean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
        visiData();
        startLoadingActivity();

    }

    @Override
    public void onloginCodeSuccess(LoginCodebean bean) {
        // Same flow as onloginSuccess, for the code-login reply type.
        if (bean == null) {
            showErrorToast();
            visiData();
            return;
        }
        if (bean.getServiceResult() == null) {
            showErrorToast();
            visiData();
            return;
        }
        SpUtils.put(KEY_TOKEN, bean.getServiceResult().getToken());
        SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
        Toast.makeText(getApplicationContext(), "" + bean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
        visiData();
        startLoadingActivity();
    }

    @Override
    public void onloginFaile(String msg) {
        // Shows the model's failure message and restores the form so the user can retry.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        visiData();
    }

    /**
     * Shows the input form and hides the progress panel; each failure path ends here.
     */
    private void visiData() {
        loginDataPage.setVisibility(View.VISIBLE);
        loginProgress.setVisibility(View.GONE);
    }

    /**
     * Hides the form behind the progress panel while a request is pending.
     */
    private void visiLodin() {
        loginProgress.setVisibility(View.VISIBLE);
        loginDataPage.setVisibility(View.GONE);
    }

    @Override
    public void onSendSuccess(SendSmsBean bean) {
        // Starts the countdown by way of the handler rather than directly, so it runs in
        // MyHandler's VERIFY_BUTTON_STATE_CHANGE branch.
        taskHandler.sendEmptyMessage(VERIFY_BUTTON_STATE_CHANGE);
    }

    @Override
    public void onSendFaile(String msg) {
        // Undoes the disabling done in the send-code click handler, so another send can be tried
        // at once.
        sendButton.setEnabled(true);
        sendButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_login_back:
                finish();
                break;
            case R.id.id_login_qywx_btn:
                // WeCom and WeChat sign-in both require the agreement box; WeChat also ignores
                // fast repeated taps.
                if (!cbBtnAgree.isChecked()) {
                    Toast.makeText(this, AGREE_HINT, Toast.LENGTH_SHORT).show();
                    return;
                }
                ToastUtils.showLongText(LOGINING_HINT);
                qwxLogin();
                break;
            case R.id.id_login_userwx_btn:
                if (!cbBtnAgree.isChecked()) {
                    Toast.makeText(this, AGREE_HINT, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                ToastUtils.showLongText(LOGINING_HINT);
                wxLogin();
                break;
            case R.id.id_tv_user_xieyi:
                Intent agreementIntent = new Intent(this, WebViewCryActivity.class);
                agreementIntent.putExtra(KEY_URL, UrlUtils.getUserAgreement());
                startActivity(agreementIntent);
                break;
            case R.id.id_tv_user_yinsi:
                Intent privacyIntent = new Intent(this, WebViewCryActivity.class);
                privacyIntent.putExtra(KEY_URL, UrlUtils.getPrivacyPolicy());
                startActivity(privacyIntent);
                break;
        }
    }



    public void wxLogin() {
        // The installed check uses the field instance registered in registerApp.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showLongText("您的设备未安装微信客户端");
        } else {
            // A separate local instance created with signature checking on. It is registered again
            // and is the one that sends the authorization request.
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
            api.registerApp("YOUR_WX_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope with a fixed state value.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            api.sendReq(req);
        }

    }

    /**
     * Being static, the handler keeps only a weak link to the activity. Messages arriving after
     * the activity is collected or finishing are dropped by the check in handleMessage.
     */
    static final class MyHandler extends Handler {//消息处理类, 静态handler+弱引用 防止内存泄露
        WeakReference<LoginActivity> loginActivityWeakReference;

        MyHandler(LoginActivity loginActivity) {
            loginActivityWeakReference = new WeakReference<>(loginActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LoginActivity activity = loginActivityWeakReference.get();
            if (activity != null && (!activity.isFinishing())) {
                switch(msg.what) {
                    // Codes 4104, 300011, 300012 and 100185 each map to a fixed toast; unknown
                    // codes fall through to default and do nothing.
                    case 4104: // 自动登录失败
                        ToastUtils.showText(activity.getResources().getString(R.string.page_register_autologin_failure));
                        break;
                    case 300011: // 1分钟内发送短信多次
                        ToastUtils.showText(activity.getResources().getString(R.string.page_forget_error_point_request_more_minute));
                        break;
                    case 300012: // 1小时内发送短信次数过多
                        ToastUtils.showText(activity.getResources().getString(R.string.page_forget_error_point_request_more_hour));
                        break;
                    case 100185: // 超过短信发送次数限制
                        ToastUtils.showText(activity.getResources().getString(R.string.error_send_sms_count_limit));
                        break;
                    case VERIFY_BUTTON_STATE_CHANGE: // 验证码发送成功按钮状态编号
                        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.page_register_send_verify_success), Toast.LENGTH_SHORT).show();
                        // The start time and the phone number currently in the field are stored on
                        // the application's count timer when the countdown begins.
                        final long startMills = System.currentTimeMillis(); // 开始发送时的时间戳
                        DorsanixCloudApplication.getCountTimer().start();
                        DorsanixCloudApplication.getCountTimer().storeStartTime(activity.usernameEditText.getText().toString(), startMills); // 记录开始倒计时的手机号及毫秒数
                        activity.count_temp = COUNT_VERIFY_CODE;
                        // Trace: count_temp starts at 100. After 1 s the button shows 100, then
                        // 99, and so on down to 1. On the 101st tick (about 101 s) count_temp is
                        // 0, so the button is re-enabled with its normal text and the runnable
                        // stops re-posting.
                        activity.taskHandler.postDelayed(new Runnable() { //倒计时
                            @Override
                            public void run() {
                                if (activity.count_temp == 0) { // 归零初始化
                                    activity.sendButton.setEnabled(true);
                                    activity.sendButton.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                                    activity.sendButton.setText(activity.getResources().getString(R.string.page_register_verify_button_prompt));
                                    return;
                                }
                                activity.sendButton.setText(activity.count_temp + activity.getResources().getString(R.string.page_register_verify_button_prompt_count));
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
    }

    /**
     * Checks run in a fixed order and stop at the first failure: phone empty, then password or
     * code empty (the message depends on isPwdLogin), then phone format via
     * StringUtils.isMobileNO, then the agreement box.
     */
    private boolean getStatus() {
        if (TextUtils.isEmpty(usernameEditText.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_phone_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(pwdAndCode.getText().toString().trim())) {
            if(isPwdLogin){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_passwd_not_null), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_code_not_null), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        if (!TextUtils.isEmpty(usernameEditText.getText().toString().trim()) && !StringUtils.isMobileNO(usernameEditText.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!cbBtnAgree.isChecked()){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_tips_agree_user_instructions), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Same phone checks as getStatus, without the password and agreement checks, because sending a
     * code needs only a valid phone number.
     */
    private boolean getStatusSendPhone() {
        if (TextUtils.isEmpty(usernameEditText.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_phone_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!TextUtils.isEmpty(usernameEditText.getText().toString().trim()) && !StringUtils.isMobileNO(usernameEditText.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_number_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onQyWxloginSuccess(WxLoginBean bean) {
        // A null bean or a missing serviceResult gets the error toast. Otherwise the token and
        // time are stored and LoadingActivity is started, the same as the other success callbacks.
        if (bean == null) {
            showErrorToast();
            visiData();
            return;
        }
        if (bean.getServiceResult() != null) {
            taskHandler.sendEmptyMessage(10000);
            SpUtils.put(KEY_TOKEN, bean.getServiceResult().getToken());
            SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
            Toast.makeText(getApplicationContext(), "" + bean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
            visiData();
            startLoadingActivity();
        } else {
            showErrorToast();
            visiData();
        }
    }

    @Override
    public void onQyWxloginFaile(String msg) {
        // Restores the form before showing the message; the "" prefix makes a null message print
        // as text instead of failing.
        visiData();
        Toast.makeText(LoginActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onWXBand(WxLoginBean wxLoginBean) {
        // Restores the form and, when a bean is given, shows its error text.
        visiData();
        if (wxLoginBean != null) {
            Toast.makeText(LoginActivity.this, wxLoginBean.getError(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // Only result code 20 with a non-null Intent signs in. Any other result leaves the
                // screen as it is.
                if (resultCode == 20) {
                    if (data != null) {
                        String tokenr = data.getStringExtra("tokenr");
                        // A missing or empty returned token is stored as an empty string.
                        SpUtils.put(KEY_TOKEN, (!TextUtils.isEmpty(tokenr)) ? tokenr : "");
                        SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
                        startLoadingActivity();
                    }
                }
                break;
        }
    }



    @Override
    public void onJgLoginSuccess(JuangLoginBean bean) {
        // Same null handling as the other success callbacks, but unlike them it shows no server
        // message before moving on.
        if (bean == null) {
            showErrorToast();
            visiData();
            return;
        }
        if (bean.getServiceResult() == null) {
            showErrorToast();
            visiData();
            return;
        }
        SpUtils.put(KEY_TOKEN, bean.getServiceResult().getToken());
        SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
        visiData();
        startLoadingActivity();
    }

    private void showErrorToast(){
        Toast.makeText(this,R.string.error_tips, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onJgLoginFatal(String msg) {
        visiData();
        Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 固定字体缩放比例为1
     */
    @Override
    public Resources getResources() {
        // 获取Resources
        Resources res = super.getResources();
        // Every call forces fontScale to 1.0 when it differs. updateConfiguration changes this
        // Resources object in place, so all text sizes on this screen ignore the system font
        // scale.
        if (res != null) {
            if (res.getConfiguration().fontScale != 1.0f) {
                Configuration configuration = res.getConfiguration();
                configuration.fontScale = 1.0f;
                res.updateConfiguration(configuration, res.getDisplayMetrics());
            }
        }
        return res;
    }

    /**
     * 进入LoadingActivity
     */
    private void startLoadingActivity() {
        // Clears the H5 cache and marks the start with login=true. finish() removes this screen so
        // Back does not return to it.
        SpUtils.clearH5Cache();
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("login", true);
        startActivity(intent);
        finish();
    }
}
