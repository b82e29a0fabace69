/*
 * Runs a login screen with three ways in: a carrier one-tap flow through the JVerification SDK, a
 * phone-number form that takes either an SMS code or a password, and a guest login. Taps are
 * routed through onClick. Each path builds a JSON body with the terminal type and product id, and
 * hands it to LoginPhoneModel or YunGuanJiaModel. The three login success callbacks each store the
 * returned token and the current time in SpUtils, then call setIntent to open LoadingActivity and
 * close this screen. The isPwdLogin flag and one shared progress dialog are the state that the
 * form, validation and callbacks have in common.
 */
package com.dorsanix.cloudbutler.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.ConvertUtils;
import com.dorsanix.client.component.activity.WebViewCryActivity;
import com.dorsanix.client.component.bean.LoginCodebean;
import com.dorsanix.client.component.bean.LoginPwdbean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.SystemUtil;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.ZYToastUtils;
import com.dorsanix.cloudbutler.bean.JuangLoginBean;
import com.dorsanix.cloudbutler.contract.YunGuanJiaContract;
import com.dorsanix.cloudbutler.model.LoginPhoneModel;
import com.dorsanix.cloudbutler.model.YunGuanJiaModel;
import com.dorsanix.cloudbutler.utils.AuthHandler;
import com.dorsanix.cloudbutler.utils.RegexpUtil;
import com.dorsanix.cloudbutler.utils.StringUtil;
import com.dorsanix.union.BuildConfig;
import com.dorsanix.union.R;
import com.dorsanix.union.activity.LoadingActivity;
import com.dorsanix.union.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LoginContract.LoginResponseView, LoginContract.SendSmsCodeView, YunGuanJiaContract.YaoFaCaiLoginView {
    /*****极光相关 ***********/
    public static final int CMD_GIGUANG_DIS_DIALOG = 0x1;

    /**
     * Container made visible when the custom "other login" view on the SDK auth page is tapped, so
     * the in-activity form shows once that page is dismissed.
     */
    private FrameLayout id_fl_view;
    private Button btn_login, btn_login_now;
    private TextView tv_get_code, tv_user_phone, tv_local_phone_login, tv_other_phone_login;
    private EditText et_user_other_phone, et_user_other_code;
    private LinearLayout ll_other_phone_num, ll_local_phone_num;
    private static final String PHONE_HINT = "请输入手机号码";
    private static final String PHONE_INVALID_HINT = "请输入正确的手机号码";
    private LoginPhoneModel loginPhoneModel;
    /**
     * Copied into tv_user_phone by initViews.
     */
    private String localPhone = "";
    private YunGuanJiaModel yunGuanJiaModel;
    private AuthHandler authHandler;
    private TextView tv_user_xieyi, tv_user_yinsi, tv_guest_login, tv_pwd_login;
    /**
     * False means SMS-code mode. The single field et_user_other_code holds either the code or the
     * password depending on this flag, so validation, hints, input type and the request body all
     * read it.
     */
    private boolean isPwdLogin;
    private View line_login;
    private CheckBox cb_login_check_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The three init steps must run in this order: initListeners dereferences the views that
        // initViews looks up, and would throw a NullPointerException if called first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_ygjs);
        initVariables();
        initViews();
        initListeners();

    }

    /**
     * Static, so it is shared by every instance of this activity in the process. The SDK init call
     * runs only on the first one-tap attempt, and later attempts go straight to jiguangLogin.
     */
    private static boolean IS_INIT_JIGUANG = false;
    /**
     * Passed to LoginSettings.setTimeout for the one-tap request.
     */
    private static final int TIME_OUT = 15000;
    /**
     * Result codes compared in the loginAuth callback. Only JIGUANG_LOGIN_SUCCESS leads to a
     * server login; the others just show a toast.
     */
    private static final int JIGUANG_LOGIN_SUCCESS = 6000;
    private static final int JIGUANG_LOGIN_CANCEL = 6002;
    private static final int JIGUANG_LOGIN_LOGININT = 6004;
    private static final int JIGUANG_LOGIN_NO_NETWORK = 2016;
    private static final int JIGUANG_LOGIN_TIME_OUT = 2005;
    private MaterialDialog materialDialog;

    private void initAutoLogin() {
        // If the SDK reports verification unavailable, the method shows a hint and stops, before
        // any init, dialog or auth page.
        boolean verifyEnable = JVerificationInterface.checkVerifyEnable(this);
        if (!verifyEnable) {
            ZYToastUtils.showShortToast("请检查手机网络是否开启【设置】-【移动数据网络】");
            return;
        }
        if(!IS_INIT_JIGUANG){
            // The init callback calls jiguangLogin whatever code it receives, so the first tap
            // both initialises the SDK and opens the auth page.
            JVerificationInterface.init(this, (code, msg) -> {
                Log.d("tag", "code = " + code + " msg = " + msg);
                jiguangLogin();
            });
            // SDK debug mode is on exactly when BuildConfig.ENVIRONMENT is false.
            JVerificationInterface.setDebugMode(!BuildConfig.ENVIRONMENT);
            IS_INIT_JIGUANG = true;
        }else {
            jiguangLogin();
        }
    }

    private void jiguangLogin() {
        // The dialog covers the gap until the auth page appears. It is dismissed by the
        // page-opened event (code 1) below or by the error branches of the result callback.
        showLoadingDialog();
            // The custom UI must be registered before loginAuth so the page opens with this
            // layout.
            setUIConfig();
            LoginSettings loginSettings = new LoginSettings();
            loginSettings.setAutoFinish(true);//设置登录完成后是否自动关闭授权页,false 不自动关闭
            loginSettings.setTimeout(TIME_OUT);
            // Only event code 1 (auth page opened) is handled; every other event is ignored.
            loginSettings.setAuthPageEventListener(new AuthPageEventListener() {
                @Override
                public void onEvent(int code, String message) {
                    // 1: 授权页已打开
                    if (code == 1) {
                        dismissLoadingDialog();
                    }
                }
            });
        //无感知登录
        JVerificationInterface.loginAuth(this, loginSettings, (code, content, operator, operationId) -> {
            // On success, content is the login token. Passing it to login takes that method's
            // token branch and skips the agreement checkbox. For example, a non-empty token goes
            // to yunGuanJiaModel.loginJiGuang with loginType "7".
            if (code == JIGUANG_LOGIN_SUCCESS) {
                ZYToastUtils.showShortToast(getString(R.string.txt_logining));
                login(content);
            }else if(code == JIGUANG_LOGIN_LOGININT){
                ZYToastUtils.showShortToast("正在登录中，稍后再试");
            } else if (code == JIGUANG_LOGIN_CANCEL) {
                Toast.makeText(this, "您已取消一键登录", Toast.LENGTH_SHORT).show();
            } else if(code == JIGUANG_LOGIN_NO_NETWORK){
                Toast.makeText(this, "当前网络环境不支持认证,请切换网络", Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            } else if(code == JIGUANG_LOGIN_TIME_OUT){
                Toast.makeText(this, "已超时请重试", Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }else {
                // For any code not matched above, the SDK's content text is shown as the message.
                Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }
        });
    }


    /**
     * 设置授权页面
     */
    private void setUIConfig(){
        // The same config object is passed for both orientation slots.
        JVerifyUIConfig portConfig = getPortraitConfig();
        JVerificationInterface.setCustomUIWithConfig(portConfig, portConfig);
    }

    /**
     * 生成授权页面配置
     * 包含自定义控件
     */
    private JVerifyUIConfig getPortraitConfig() {

        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();
        // Inflated with a null parent, so the layout has no params of its own and they are set
        // explicitly below. dp2px scales by screen density; for example, 230dp at density 2.0
        // gives a 460 px top margin.
        RelativeLayout textLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.outo_login_layout_text, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //水平居中，距顶部 230dp
        params.setMargins(0, ConvertUtils.dp2px(230), 0, 0);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayout.setLayoutParams(params);

        // Second custom view, placed at 350dp, below the text block at 230dp. Its click callback
        // reveals the in-activity form.
        RelativeLayout otherLoginLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.outo_login_other_layout, null);
        RelativeLayout.LayoutParams otherLoginParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //水平居中，距顶部 350dp
        otherLoginParams.setMargins(0, ConvertUtils.dp2px(350), 0, 0);
        otherLoginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLoginLayout.setLayoutParams(otherLoginParams);

        // Image and animation that the SDK shows as its loading indicator on the auth page.
        ImageView loadingImg = new ImageView(getApplicationContext());
        loadingImg.setImageResource(R.drawable.load_dot_white);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingImg.setLayoutParams(layoutParams);
        Animation loadingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_loading);
        //自定义协议名称及链接
        List<PrivacyBean> privacyBeanList = new ArrayList<>();
        privacyBeanList.add(new PrivacyBean("用户协议", UrlUtils.getUserAgreement(), " "));
        privacyBeanList.add(new PrivacyBean("隐私政策", UrlUtils.getPrivacyPolicy(), " "));
        // Vertical offsets stack the page top to bottom: logo 50, number 190, slogan 220, button
        // 270. The two custom views are then laid over it by their own margins.
        builder.setNavColor(0xFF42B2CF)
                .setNavText("登录")
                .setNavTextColor(0xFFFFFFFF)
                .setStatusBarColorWithNav(true)
                .setNavReturnImgPath("umcsdk_return_bg")//返回按钮
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setLogoHidden(false)
                .setNumberColor(0xFF333333)//手机号码字体颜色
                .setLogBtnText("本机号码一键登录")//登录按钮文字
                .setLogBtnTextSize(16)
                .setLogBtnWidth(260)
                .setLogBtnHeight(45)
                .setSloganTextSize(10)
                .setLogBtnTextColor(0xFFFFFFFF)//登录按钮文字颜色
                .setLogBtnImgPath("shape_login_background_wait")
                .setLogBtnOffsetY(270)
                .setAppPrivacyColor(0xFF666666, 0xFF0085D0)
                .setPrivacyNameAndUrlBeanList(privacyBeanList)
                .setUncheckedImgPath("blue_check_box_false_mainlib")
                .setCheckedImgPath("blue_check_box_true_mainlib")
                .setSloganTextColor(0xFF999999)//slogan文字颜色
                .setLogoOffsetY(50)
                .setPrivacyText(getString(R.string.txt_login_tips1), getString(R.string.txt_jiguang_login_tips))
                .setLogoImgPath("ic_launcher")
                .setNumFieldOffsetY(190)
                .setSloganOffsetY(220)
                .setNumberSize(18)
                .setNavTransparent(false)
                .setSloganHidden(false)
                .setPrivacyTextCenterGravity(true)
                .setNeedStartAnim(false)
                .setNeedCloseAnim(false)
                .setPrivacyNavColor(getResources().getColor(R.color.text_red0))
                .setPrivacyStatusBarColorWithNav(true)
                .setLoadingView(loadingImg, loadingAnim)
                .addCustomView(textLayout, false, null)
                .addCustomView(otherLoginLayout, false, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, View view) {
                        // The form is shown first, so that it is visible in this activity once the
                        // auth page closes. The empty RequestCallback discards the dismiss result.
                        id_fl_view.setVisibility(View.VISIBLE);
                        JVerificationInterface.dismissLoginAuthActivity(false, new RequestCallback() {
                            @Override
                            public void onResult(int i, Object o) {

                            }
                        });
                    }
                });//添加自定义控件
        return builder.build();
    }

    private void initVariables() {
        // Both models receive this activity, and their results come back through the contract
        // callbacks implemented below.
        loginPhoneModel = new LoginPhoneModel(this, this);
        yunGuanJiaModel = new YunGuanJiaModel(this);
    }

    private void initListeners() {
        tv_other_phone_login.setOnClickListener(this);
        tv_local_phone_login.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_login_now.setOnClickListener(this);
        // The get-code link darkens only at exactly 11 characters; for example, 10 digits keep it
        // grey. The link is not disabled, and onClick still validates the number.
        et_user_other_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtil.isNotEmpty(s.toString()) && s.toString().length() == 11) {
                    tv_get_code.setTextColor(getResources().getColor(R.color.text_333));
                } else {
                    tv_get_code.setTextColor(getResources().getColor(R.color.text_BBB));
                }
                // The login button is enabled only when both fields are non-empty. The code
                // watcher applies the same rule, so the state is right whichever field changes
                // last.
                if (StringUtil.isNotEmpty(s.toString()) && StringUtil.isNotEmpty(et_user_other_code.getText().toString())) {
                    btn_login_now.setClickable(true);
                    btn_login_now.setAlpha(1);
                } else {
                    btn_login_now.setClickable(false);
                    btn_login_now.setAlpha(0.15f);
                }
            }
        });
        et_user_other_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the phone watcher's rule, checked from the code field's side.
                if (StringUtil.isNotEmpty(s.toString()) && StringUtil.isNotEmpty(et_user_other_phone.getText().toString())) {
                    btn_login_now.setClickable(true);
                    btn_login_now.setAlpha(1);
                } else {
                    btn_login_now.setClickable(false);
                    btn_login_now.setAlpha(0.15f);
                }
            }
        });
        tv_user_xieyi.setOnClickListener(this);
        tv_user_yinsi.setOnClickListener(this);
        tv_guest_login.setOnClickListener(this);
        tv_pwd_login.setOnClickListener(this);
    }

    private void initViews() {
        id_fl_view = findViewById(R.id.id_fl_view);
        btn_login = findViewById(R.id.btn_login);
        tv_user_phone = findViewById(R.id.tv_user_phone);
        tv_get_code = findViewById(R.id.tv_get_code);
        tv_other_phone_login = findViewById(R.id.tv_other_phone_login);
        btn_login_now = findViewById(R.id.btn_login_now);
        tv_local_phone_login = findViewById(R.id.tv_local_phone_login);
        et_user_other_code = findViewById(R.id.et_user_other_code);
        et_user_other_phone = findViewById(R.id.et_user_other_phone);
        ll_other_phone_num = findViewById(R.id.ll_other_phone_num);
        ll_local_phone_num = findViewById(R.id.ll_local_phone_num);
        tv_user_xieyi = findViewById(R.id.tv_user_xieyi);
        tv_user_yinsi = findViewById(R.id.tv_user_yinsi);
        tv_guest_login = findViewById(R.id.tv_guest_login);
        tv_pwd_login = findViewById(R.id.tv_pwd_login);
        line_login = findViewById(R.id.line_login);
        cb_login_check_btn = findViewById(R.id.cb_login_check_btn);
        // AuthHandler wraps the get-code link and receives message 0 each time a code is
        // requested.
        this.authHandler = new AuthHandler(tv_get_code);
        // Starts dimmed to match the watchers' disabled look before anything is typed.
        btn_login_now.setAlpha(0.15f);
        tv_user_phone.setText(this.localPhone);
        // Indeterminate progress dialog that cannot be closed by an outside touch. This one
        // instance is reused by every login path.
        materialDialog = new MaterialDialog.Builder(this)
                .content("正在登录...")
                .theme(Theme.DARK)
                .progress(true, -1)
                .canceledOnTouchOutside(false)
                .build();
    }


    @Override
    public void onClick(View v) {
        // These checks are separate ifs rather than a chain; each view id matches at most one
        // branch.
        if (v.getId() == R.id.tv_other_phone_login) {
            ll_other_phone_num.setVisibility(View.VISIBLE);
            ll_local_phone_num.setVisibility(View.GONE);
        }
        // Both the local-number link and btn_login start the one-tap flow.
        if (v.getId() == R.id.tv_local_phone_login || v.getId() == R.id.btn_login) {
            initAutoLogin();
        }
        // Requesting a code needs a non-empty number that passes RegexpUtil.isMobileNO. Focus then
        // moves to the code field, the link is greyed, the handler is signalled and the SMS
        // request is sent.
        if (v.getId() == R.id.tv_get_code) {
            if (StringUtil.isEmpty(et_user_other_phone.getText().toString())) {
                ZYToastUtils.showShortToast(PHONE_HINT);
                return;
            }
            if (!RegexpUtil.isMobileNO(et_user_other_phone.getText().toString())) {
                ZYToastUtils.showShortToast(PHONE_INVALID_HINT);
                return;
            }
            et_user_other_code.requestFocus();
            tv_get_code.setTextColor(getApplication().getResources().getColor(R.color.vpi__bright_foreground_disabled_holo_dark));
            authHandler.sendEmptyMessage(0);
            sendCode();
        }
        // Validation runs in order: phone empty, phone format, then the code or password after
        // trimming. The message for an empty second field depends on isPwdLogin. An empty token
        // passed to login selects the form path.
        if (v.getId() == R.id.btn_login_now) {
            if (StringUtil.isEmpty(et_user_other_phone.getText().toString())) {
                ZYToastUtils.showShortToast(PHONE_HINT);
                return;
            }
            if (!RegexpUtil.isMobileNO(et_user_other_phone.getText().toString())) {
                ZYToastUtils.showShortToast(PHONE_INVALID_HINT);
                return;
            }
            if (TextUtils.isEmpty(et_user_other_code.getText().toString().trim())) {
                if (isPwdLogin) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_passwd_not_null), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.page_login_code_not_null), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            login("");
        }
        if (v.getId() == R.id.tv_user_xieyi) {
            Intent intent = new Intent(this, WebViewCryActivity.class);
            intent.putExtra(KEY_URL, "https://www.app-vendor.example/html/yinsi/YgjYongHu.html");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_user_yinsi) {
            Intent intent = new Intent(this, WebViewCryActivity.class);
            intent.putExtra(KEY_URL, "https://www.app-vendor.example/html/yinsi/YgjYinSi.html");
            startActivity(intent);
        } else if (v.getId() == R.id.tv_guest_login) {
            // The guest uuid is the MD5 of the Android device id, so the same device sends the
            // same value on each guest login.
            try {
                JSONObject bodyObject = new JSONObject();
                bodyObject.put("uuid", HeaderUtils.md5(SystemUtil.getAndroidDeviceId(this)));
                bodyObject.put(KEY_TERMINAL_TYPE, "CloudChamberlain_Client_Android");
                bodyObject.put(KEY_PRODUCTID, "19");
                loginPhoneModel.guestLogin(bodyObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (v.getId() == R.id.tv_pwd_login) {
           // Toggles the shared field between password mode (text password input, get-code link
           // INVISIBLE so it keeps its space) and code mode (numeric input, link visible), and
           // updates the toggle's label.
           if(!isPwdLogin){
               et_user_other_code.setHint(R.string.please_fill_in_pwd);
               et_user_other_code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
               isPwdLogin = true;
               tv_get_code.setVisibility(View.INVISIBLE);
               tv_pwd_login.setText(R.string.code_login);
           }else {
               et_user_other_code.setHint(R.string.please_fill_in_auth_code);
               et_user_other_code.setInputType(InputType.TYPE_CLASS_NUMBER);
               isPwdLogin = false;
               tv_get_code.setVisibility(View.VISIBLE);
               tv_pwd_login.setText(R.string.pwd_login);
           }
        }
    }
    /**
     * The token decides the branch: empty means the phone form, non-empty means the one-tap token.
     * A network check of -1 or a failed getStatus returns before the dialog is shown.
     */
    private void login(String token) {
        if (NetWorkInfoUtils.verify(getApplicationContext()) == -1) {
            ToastUtils.showText(getResources().getString(R.string.net_error3));
            return;
        }
        // In getStatus the agreement checkbox is required only when the token is empty. The
        // one-tap path passes a token and skips it.
        if (!getStatus(token)) {
            return;
        }
        showLoadingDialog();
        try {
            if (TextUtils.isEmpty(token)) {
                JSONObject bodyObject = new JSONObject();
                bodyObject.put("userName", et_user_other_phone.getText().toString());
                if (isPwdLogin) {
                    // The password is sent as an MD5 hash of the trimmed input; an SMS code is
                    // sent trimmed as loginCode. isPwdLogin is passed on so the model knows which
                    // mode the body is in.
                    bodyObject.put("password", HeaderUtils.md5(et_user_other_code.getText().toString().trim()));
                } else {
                    bodyObject.put("loginCode", et_user_other_code.getText().toString().trim());
                }
                bodyObject.put(KEY_TERMINAL_TYPE, "CloudChamberlain_Client_Android");
                bodyObject.put(KEY_PRODUCTID, "19");
                loginPhoneModel.login(bodyObject.toString(), isPwdLogin);
            } else {
                //第二步使用token调用接口
                JSONObject bodyObject = new JSONObject();
                // Second step of one-tap login: the SDK token is exchanged at the server through
                // YunGuanJiaModel, whose result arrives in onJgLoginSuccess or onJgLoginFatal.
                bodyObject.put("loginToken", token);
                bodyObject.put("loginType", "7");
                bodyObject.put(KEY_TERMINAL_TYPE, "CloudChamberlain_Client_Android");
                bodyObject.put(KEY_PRODUCTID, "19");
                yunGuanJiaModel.loginJiGuang(bodyObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean getStatus(String token) {
        if(!cb_login_check_btn.isChecked() && TextUtils.isEmpty(token)){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_tips_agree_user_instructions), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Sends the phone text exactly as typed, untrimmed, after the same network check that login
     * uses. The result arrives in onSendSuccess or onSendFaile.
     */
    public void sendCode() {
        if (NetWorkInfoUtils.verify(getApplicationContext()) == -1) {
            ToastUtils.showText(getResources().getString(R.string.net_error3));
            return;
        }
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("phone", et_user_other_phone.getText().toString());
            bodyObject.put(KEY_TERMINAL_TYPE, "CloudChamberlain_Client_Android");
            bodyObject.put(KEY_PRODUCTID, "19");
            loginPhoneModel.sendSms(bodyObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting to the UI thread lets SDK and model callbacks call this from any thread. The null
     * check covers calls before initViews has built the dialog.
     */
    private void showLoadingDialog() {
        runOnUiThread(()->{
            if(materialDialog != null){
                materialDialog.show();
            }
        });
    }

    /**
     * Same threading and null guard as showLoadingDialog.
     */
    private void dismissLoadingDialog() {
        runOnUiThread(()->{
            if(materialDialog != null){
                materialDialog.dismiss();
            }
        });
    }

    @Override
    public void onloginSuccess(LoginPwdbean loginPwdbean) {
        dismissLoadingDialog();
        if (loginPwdbean == null) {
            showErrorToast();
            return;
        }
        if (loginPwdbean.getServiceResult() == null) {
            showErrorToast();
            return;
        }
        //将token存到sp中
        SpUtils.put(KEY_TOKEN, loginPwdbean.getServiceResult().getToken());
        // The login time is saved as decimal millisecond text next to the token.
        SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
        Toast.makeText(getApplicationContext(), "" + loginPwdbean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
        setIntent();
    }

    @Override
    public void onloginCodeSuccess(LoginCodebean loginCodebean) {
        dismissLoadingDialog();
        if (loginCodebean == null) {
            showErrorToast();
            return;
        }
        if (loginCodebean.getServiceResult() == null) {
            showErrorToast();
            return;
        }
        //将token存到sp中
        SpUtils.put(KEY_TOKEN, loginCodebean.getServiceResult().getToken());
        SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
        Toast.makeText(getApplicationContext(), "" + loginCodebean.getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();
        setIntent();
    }

    private void showErrorToast() {
        Toast.makeText(this, R.string.error_tips, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onloginFaile(String errorMessage) {
        dismissLoadingDialog();
        if (NetWorkInfoUtils.isNetWorkError(getApplicationContext())) {
            errorMessage = getString(R.string.net_error3);
        }
        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendSuccess(SendSmsBean sendSmsBean) {
        // Wrapped in runOnUiThread so the toast can be shown from the model's callback thread.
        runOnUiThread(()->ZYToastUtils.showShortToast("验证码已发送！请注意查收"));
    }

    @Override
    public void onSendFaile(String errorMessage) {
        // An empty or null message falls back to the generic account-login error string.
        ZYToastUtils.showShortToast(TextUtils.isEmpty(errorMessage) ? getString(R.string.user_account_login_error) : errorMessage);
    }

    /**
     * Keys for request bodies, the WebView intent extra and the SpUtils entries read elsewhere.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_TERMINAL_TYPE = "terminalType";
    private static final String KEY_PRODUCTID = "productId";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CURTIMEMILLS = "curTimeMillis";


    @Override
    public void onJgLoginSuccess(JuangLoginBean juangLoginBean) {
        dismissLoadingDialog();
        if (juangLoginBean == null) {
            showErrorToast();
            return;
        }
        if (juangLoginBean.getServiceResult() == null) {
            showErrorToast();
            return;
        }
        //将token存到sp中
        SpUtils.put(KEY_TOKEN, juangLoginBean.getServiceResult().getToken());
        SpUtils.put(KEY_CURTIMEMILLS, String.valueOf(System.currentTimeMillis()));
        JVerificationInterface.dismissLoginAuthActivity(false, new RequestCallback() {
            @Override
            public void onResult(int code, Object content) {

            }
        });
        setIntent();
    }

    private void setIntent() {
        // Reads the system brand property. Only an exact, case-sensitive match with the constant
        // below triggers the serial-number report through OkHttpUtil.
        String brandProp = SystemProperties.get("ro.product.brand");
        if (!TextUtils.isEmpty(brandProp) && "SUNMI".equals(brandProp)) {
            //sunmi 设备 上报sn 码
            OkHttpUtil.getInstance().reportSunMiSn(Utils.getSN(this));
        }
        // Clears the stored H5 cache, then starts LoadingActivity with login=true. finish()
        // removes this screen so Back does not return to the login form.
        SpUtils.clearH5Cache();//clear h5 cache
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("login", true);//登录状态
        startActivity(intent);
        finish();
    }

    @Override
    public void onJgLoginFatal(String msg) {
        dismissLoadingDialog();
        runOnUiThread(()->Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }
}
