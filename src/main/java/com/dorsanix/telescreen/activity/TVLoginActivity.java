/*
 * Runs a TV login screen that offers QR login through an embedded web page and, as an alternative,
 * a phone form that logs in with a password or an SMS code. On create, loadData makes sure an app
 * id is stored, asking the server for a worker id first if needed. It then either loads the QR
 * login URL into the web view or, when a token is already stored, goes straight to the main flow.
 * The page talks back through webCallApp/webCallAppV2, and remote-control keys are pushed to the
 * page. Every successful login path stores the token and time, then posts MSG_ENTER_MAIN to the
 * handler, which opens LoadingActivity and finishes this screen.
 */
package com.dorsanix.telescreen.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.ApiResult;
import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.bean.AssignWorkerIdBean;
import com.dorsanix.client.component.bean.BaseArgs;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.LoginCodebean;
import com.dorsanix.client.component.bean.LoginPwdbean;
import com.dorsanix.client.component.bean.QrLoginResultBean;
import com.dorsanix.client.component.bean.QueryAppMessageTypeSettingAndChannelBean;
import com.dorsanix.client.component.bean.QueryQrcodeLoginUrlBean;
import com.dorsanix.client.component.bean.SendSmsBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.argsbean.ArgsAppQrLogin;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.AppMessageTypeSettingAndChannelContract;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.model.ThirdModuleModel;
import com.dorsanix.client.component.pay.DeviceUtil;
import com.dorsanix.client.component.utils.DeviceInfoUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.LidGenerator;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.StringUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.WebViewUtil;
import com.dorsanix.client.component.utils.yfcUtils.LocalWebInfoUtil;
import com.dorsanix.telescreen.R;
import com.dorsanix.telescreen.device.DeviceAdapter;
import com.dorsanix.telescreen.model.LoginPhoneModel;
import com.dorsanix.union.activity.LoadingActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * The models created in initVariables report back through the contract interfaces implemented
 * here, and the web page reaches this class through WebJsFunction.CallbackJsFun; every one of
 * those paths ends either in appCallWeb or in a handler message.
 */
public class TVLoginActivity extends BaseWebActivity implements WebJsFunction.CallbackJsFun, JsDataContract.JsGetDataView, LoginContract.QueryQrcodeLoginUrlView, LoginContract.LoginResponseView, LoginContract.SendSmsCodeView, AppMessageTypeSettingAndChannelContract.QueryAppMessageTypeSettingAndChannel {
    public static final String HAHAA = "hahaa";
    public static final String APP_ID = "AppId";
    /**
     * Compared with the error code of a failed cmdQrLogin result; together with a non-empty
     * unionid, it routes the user to TVWxBandActivity instead of just showing an error.
     */
    public static final String BIND_PHONE_CODE = "9999";

    /**
     * These keys are used both in request JSON bodies and as SharedPreferences keys through
     * SpUtils, so renaming one changes stored data or the wire format.
     */
    public static final String PRODUCT_ID = "productId";
    public static final String DESCRIPTION = "description";
    public static final String NAME = "name";
    public static final String TERMINAL_TYPE = "terminalType";
    public static final String CUR_TIME_MILLIS = "curTimeMillis";
    /**
     * Serves as the preference key for the login token and is also passed as a constructor
     * argument to JsDataModel.
     */
    public static final String TOKEN = "token";
    public static final String KDKDKDD = "kdkdkdd";
    public static final String GET_APP_PROXY_DATA = "getAppProxyData";
    /**
     * Used only as a label in log text, placed in front of the stored app id.
     */
    public static final String APPID = ";appid:";
    public static final String CEXO = "cexo";
    public static final String CMD_QR_LOGIN_ERROR = "cmdQrLogin error:";
    public static final String TV_LOGIN_ACTIVITY = "TVLoginActivity";
    /**
     * Handler message codes; each code is handled by one branch in MyHandler.handleMessage.
     */
    private static final int MSG_QUERY_APP_MSG = 1001;
    private static final int MSG_ENTER_MAIN = 1002;
    private static final int MSG_VERIFY_BUTTON_STATE_CHANGE = 1003;
    /**
     * Start value of the SMS resend countdown. Each tick lasts DELAY_MILLIS, so the send button
     * stays disabled for roughly 100 seconds after a code is sent.
     */
    private static final int COUNT_VERIFY_CODE = 100;
    private static final int DELAY_MILLIS = 1000;//1s
    /**
     * Created with a weak reference to this activity. Its pending messages and runnables are
     * cleared in onDestroy.
     */
    private MyHandler handler = new MyHandler(this);
    private LinearLayout lay_qr_login_container;
    private LinearLayout lay_pws_smd_login_container, lay_login_container, id_relative_login_progress;
    private TextView btnWangjiPwd;
    private ThirdModuleModel thirdModuleModel;
    /**
     * Read once in initVariables. showLoginQrView uses it to choose between querying the QR URL
     * and entering main directly; later logins write to SpUtils, not to this field.
     */
    private String token;
    private JsDataModel jsDataModel;
    private LoginPhoneModel loginPhoneModel;
    private EditText pwdAndCode, usernameEditText;
    private TextView sendButton;
    private TextView checkPwd;
    /**
     * Seconds left in the resend countdown. The handler runnable decrements it until it reaches 0.
     */
    private int count_temp;
    /**
     * When false, submit sends the trimmed text as loginCode; when true, it sends its MD5 as
     * password. The checkPwd toggle flips it.
     */
    private boolean isPwdLogin;
    private boolean isWebViewFocused;
    /**
     * Set by the focus listener of the password/SMS container. On ZVT devices dispatchKeyEvent
     * swallows every key while this is true.
     */
    private boolean isPwdSmsLoginFocused;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the layout must be set before initViews looks up views, and
        // initVariables must create loginPhoneModel before loadData can reach showLoginQrView. The
        // EventBus subscription is registered last.
        super.onCreate(savedInstanceState);
        // On first launch no app id is stored yet, so the log carries an empty value after the
        // APPID label.
        Http.sendLog(TV_LOGIN_ACTIVITY, TV_LOGIN_ACTIVITY + ".onCreate() sn:" + DorsanixCloudApplication.getAppConfigDataBean().SN + APPID + SpUtils.get(APP_ID, "")
                , DorsanixCloudApplication.getAppConfigDataBean().SN, "11111", "warn");
        setContentView(R.layout.activity_tv_login);
        initVariables();
        initViews();
        loadData();
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the application-wide countdown timer that the SMS-sent branch of MyHandler starts.
        DorsanixCloudApplication.getCountTimer().cancel();
        if (handler != null) {
            // Drops any delayed MSG_ENTER_MAIN and countdown runnables, so none of them touch this
            // activity after it is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        // The isRegistered check avoids unregistering twice if onDestroy runs without a matching
        // registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 物理按键监听
     *
     * @param event KeyEvent
     * @return super.dispatchKeyEvent(event)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes the event before super sees it, so the focused form on these
        // devices gets no remote keys at all.
        if (DeviceInfoUtils.isZVTDevice() && isPwdSmsLoginFocused) {//ZVT设备在密码/验证码登录区域获得焦点时拦截遥控器按键事件
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {//响应所有dispatchKeyEvent事件的down事件，包括重复的，所以可以实现长按时连续发送
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    // The menu key opens the system settings screen; no message goes to the page
                    // for it.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Each mapped key is forwarded to the page through doRemoteControlEvent. The
                    // method still falls through to super.dispatchKeyEvent, so the key is handled
                    // normally as well.
                    doRemoteControlEvent(TVMainActivity.EVENT_TARGET_KEYCODE_BACK);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    doRemoteControlEvent(TVMainActivity.EVENT_TARGET_KEYCODE_DPAD_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    doRemoteControlEvent(TVMainActivity.EVENT_TARGET_KEYCODE_DPAD_UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    doRemoteControlEvent(TVMainActivity.EVENT_TARGET_KEYCODE_DPAD_RIGHT);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    doRemoteControlEvent(TVMainActivity.EVENT_TARGET_KEYCODE_DPAD_CENTER);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    doRemoteControlEvent(TVMainActivity.EVENT_TARGET_KEYCODE_DPAD_DOWN);
                    break;
                case KeyEvent.KEYCODE_PROG_GREEN:
                    doRemoteControlEvent(TVMainActivity.EVENT_TARGET_KEYCODE_START_LIVE);
                    break;
                case KeyEvent.KEYCODE_PROG_RED:
                    doRemoteControlEvent(TVMainActivity.EVENT_TARGET_KEYCODE_EXIT_LIVE);
                    break;
            }
            // Logs every key-down event, including keys that match no case.
            Log.e(HAHAA, "TVLoginActivity.dispatchKeyEvent() keyCode:" + event.getKeyCode());
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent resultEvent) {
        // Only events whose from equals this.toString() are handled; that same string is passed to
        // JsDataModel in initVariables. When failedArgsV2 is present, the request is re-issued
        // with the flag set to true; otherwise the response goes back to the page with its
        // original sn and version.
        if (resultEvent != null && this.toString().equals(resultEvent.from)) {
            if (resultEvent.failedArgsV2 != null) {
                jsDataModel.getJsDataV2(resultEvent.failedArgsV2, true);
            } else {
                appCallWeb(resultEvent.oriSn, resultEvent.responseStr, resultEvent.version);
            }
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param activity 当前存在Activity
     */
    public void hideSoftKeyboard(Activity activity) {
        // Nothing happens when no view in the activity has focus, because there is then no window
        // token to hide the keyboard from.
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void webCallAppV2(String data) {
        // The sn is rewritten as "original,command". For example, sn "a1" with command
        // getAppProxyData becomes "a1,getAppProxyData" before it is sent to the model. Any other
        // command is ignored and gets no reply.
        BaseArgsV2 argsV2 = JSON.parseObject(data, BaseArgsV2.class);
        String oriSn = argsV2.getSn();
        String command = argsV2.getCommand();
        argsV2.setSn(oriSn + "," + command);
        if (GET_APP_PROXY_DATA.equals(command)) {
            jsDataModel.getJsDataV2(argsV2);
        }
    }

    @Override
    public void webCallApp(String data) {
        // Gson reads only the command and sn here. The cmdAppQrLogin and cmdQrLogin branches below
        // parse the data again into typed args.
        BaseArgs baseArgs = new Gson().fromJson(data, BaseArgs.class);
        String command = baseArgs.getCommand();
        // The regex keeps the "token":" prefix and replaces the value up to the next quote. For
        // example, {"token":"abc"} is logged as {"token":"***"}.
        String logData = data.replaceAll("(\"token\"\\s*:\\s*\")[^\"]*", "$1***");//登录token不写入日志
        Log.e("kdkdkd", "LoginActivity.webCallApp() : " + logData);
        Http.sendLog(TV_LOGIN_ACTIVITY, TV_LOGIN_ACTIVITY + ".webCallApp() sn:" + DorsanixCloudApplication.getAppConfigDataBean().SN + APPID + SpUtils.get(APP_ID, "")
                , logData, DorsanixCloudApplication.getAppConfigDataBean().SN, "warn");
        String sn = baseArgs.getSn();
        // Maps the command string to a case number. An unknown command leaves -1, which matches no
        // case below, so the page gets no reply for it.
        int commandCode = -1;
        switch (command) {
            case GET_APP_PROXY_DATA:
                commandCode = 0;
                break;
            case "getAppInfo":
                commandCode = 1;
                break;
            case "queryNetStatus":
                commandCode = 2;
                break;
            case "cmdAppQrLogin":
                commandCode = 3;
                break;
            case "cmdQrLogin":
                commandCode = 4;
                break;
            default:
                break;
        }
        switch (commandCode) {
            case 0://h5主动调用app方法
                // The whole payload is parsed again as FromJsBean. The reply is not sent here; the
                // model produces it later.
                FromJsBean fromJsBean = new Gson().fromJson(data, FromJsBean.class);
                jsDataModel.getJsData(fromJsBean);
                break;
            case 1://h5主动调用app方法
                //给web端回调数据
                appCallWeb(sn, LocalWebInfoUtil.getLocalWebInfoAll());
                break;
            case 2://h5主动调用app方法
                //给web端回调数据
                int status = 0;
                int netTag = NetWorkInfoUtils.verify(TVLoginActivity.this);
                if (netTag > -1) {
                    status = 1;
                }
                ApiResult apiResult = new ApiResult();
                Map<String, Object> objectHashMap = new HashMap<>();
                objectHashMap.put("status", status);
                apiResult.setServiceResult(objectHashMap);
                appCallWeb(sn, toJson(apiResult));//给web端回调数据
                break;
            case 3://h5主动调用app方法登录通知服务器使用
                try {
                    // fastjson's TypeReference keeps the generic type, so args.args is a typed
                    // ArgsAppQrLogin.
                    BaseArgs<ArgsAppQrLogin> args = JSONObject.parseObject(data, new TypeReference<BaseArgs<ArgsAppQrLogin>>() {
                    });
                    if (args != null && args.args != null) {
                        String tokenStr = args.args.getToken();
                        // Only a non-empty token is stored, together with the current time in
                        // milliseconds, and only then does the app enter main. The empty success
                        // reply below is sent whether or not a token arrived.
                        if (!TextUtils.isEmpty(tokenStr)) {
                            SpUtils.put(TOKEN, tokenStr);
                            SpUtils.put(CUR_TIME_MILLIS, String.valueOf(System.currentTimeMillis()));
                            handler.sendEmptyMessage(MSG_ENTER_MAIN);
                        }
                    }
                    //给web端回调数据
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<>()));
                } catch (Exception e) {
                    // Any parse or storage exception becomes an error reply carrying the exception
                    // message, so the page always gets an answer for this command.
                    appCallWeb(sn, Utils.setAppErrorData("cmdAppQrLogin error:" + e.getMessage()));//给web端回调
                }
                break;
            case 4://h5主动调用app登录
                try {
                    // 获取args字段
                    JSONObject args = JSON.parseObject(GsonUtils.getInstance().toJson(baseArgs.getArgs()));
                    if (args != null) {
                        // 获取result字段
                        JSONObject resultJson = args.getJSONObject("result");
                        if (resultJson != null) {
                            ApiResult<QrLoginResultBean> qrLoginResult = JSONObject.parseObject(resultJson.toString(), new TypeReference<ApiResult<QrLoginResultBean>>() {
                            });

                            // Login counts as failed when any level from the result down to the
                            // token is missing, or when the token is empty.
                            if (qrLoginResult == null || qrLoginResult.getServiceResult() == null
                                    || qrLoginResult.getServiceResult().getData() == null
                                    || TextUtils.isEmpty(qrLoginResult.getServiceResult().getData().getToken())) {//登录失败
                                String errorMsg = getString(R.string.txt_login_failed);
                                // A server error text replaces the default failure message. A null
                                // result keeps the default text.
                                if (qrLoginResult != null) {
                                    if (!TextUtils.isEmpty(qrLoginResult.getError())) {
                                        errorMsg = qrLoginResult.getError();
                                    }
                                    // The bind-phone path needs three things: the error code
                                    // equals BIND_PHONE_CODE, data is present, and unionid is
                                    // non-empty. If any is missing, the user only sees the error
                                    // toast.
                                    if (!TextUtils.isEmpty(qrLoginResult.getErrorCode()) && BIND_PHONE_CODE.equals(qrLoginResult.getErrorCode())
                                            && qrLoginResult.getServiceResult() != null && qrLoginResult.getServiceResult().getData() != null
                                            && !TextUtils.isEmpty(qrLoginResult.getServiceResult().getData().getUnionid())) {//表示未绑定手机号
                                        ToastUtils.showLongText(errorMsg);
                                        Intent intent = new Intent(this, TVWxBandActivity.class);
                                        intent.putExtra("unionid", qrLoginResult.getServiceResult().getData().getUnionid());
                                        startActivity(intent);
                                        // This activity finishes and the method returns without
                                        // replying to the page, because the flow continues in
                                        // TVWxBandActivity with the unionid.
                                        this.finish();

                                        return;
                                    }
                                }

                                // For other failures the user sees a toast and the page gets an
                                // error prefixed with CMD_QR_LOGIN_ERROR.
                                ToastUtils.showLongText(errorMsg);
                                appCallWeb(sn, Utils.setAppErrorData(CMD_QR_LOGIN_ERROR + errorMsg));//给web端回调
                                return;
                            }
                            String tokenStr = qrLoginResult.getServiceResult().getData().getToken();

                            // The success path matches cmdAppQrLogin: store the token and time,
                            // enter main right away, then send the page an empty success reply.
                            SpUtils.put(TOKEN, tokenStr);
                            SpUtils.put(CUR_TIME_MILLIS, String.valueOf(System.currentTimeMillis()));
                            handler.sendEmptyMessage(MSG_ENTER_MAIN);
                            appCallWeb(sn, Utils.setAppWebData(new HashMap<>()));//给web端回调数据
                        } else {
                            // A missing result object and a missing args object each send their
                            // own error text, so the page can tell the two cases apart.
                            ToastUtils.showLongText(getString(R.string.txt_login_failed));
                            appCallWeb(sn, Utils.setAppErrorData(CMD_QR_LOGIN_ERROR + " result is null"));//给web端回调数据
                        }
                    } else {
                        ToastUtils.showLongText(getString(R.string.txt_login_failed));
                        appCallWeb(sn, Utils.setAppErrorData(CMD_QR_LOGIN_ERROR + " argsObject is null"));//给web端回调数据
                    }

                } catch (Exception e) {
                    appCallWeb(sn, Utils.setAppErrorData(CMD_QR_LOGIN_ERROR + e.getMessage()));//给web端回调
                }
                break;
        }
    }

    @Override
    public void webCallSn(String sn) {

    }

    @Override
    public void onResponseSuccess(String id, String res, boolean isReStore) {
        // The id is the sn of the original request, so the page can match this response to its
        // call. isReStore is ignored.
        appCallWeb(id, res);
    }

    @Override
    public void onResponseFailed(String jsonString, String currentData) {
        // On failure, the first argument is passed through as the sn for the page reply.
        appCallWeb(jsonString, currentData);
    }

    @Override
    public void onQueryQrcodeLoginUrlSuccess(QueryQrcodeLoginUrlBean loginUrlBean) {
        // Loading is hidden on every exit from this method, whether the data is rejected, no entry
        // matches, or the URL is loaded.
        if (loginUrlBean == null || !loginUrlBean.isOpFlag() || loginUrlBean.getServiceResult() == null || loginUrlBean.getServiceResult().size() <= 0) {
            ToastUtils.showLongText(getString(R.string.txt_data_error_query_qrcode_login_url));
            hideLoading();
            return;
        }
        List<QueryQrcodeLoginUrlBean.ServiceResultBean> serviceResultBeans = loginUrlBean.getServiceResult();
        String targetLoginUrl = null;
        // Entries that are null or have an empty code are skipped. The first entry whose code
        // equals the fixed provider code and has a non-empty URL wins; any later matches are
        // ignored.
        for (QueryQrcodeLoginUrlBean.ServiceResultBean serviceResultBean : serviceResultBeans) {
            if (serviceResultBean == null || TextUtils.isEmpty(serviceResultBean.getCode())) {
                continue;
            }
            if ("dorsanix".equals(serviceResultBean.getCode()) && !TextUtils.isEmpty(serviceResultBean.getLoginUrl())) {
                targetLoginUrl = serviceResultBean.getLoginUrl();
                break;
            }
        }
        if (TextUtils.isEmpty(targetLoginUrl)) {
            ToastUtils.showLongText(getString(R.string.txt_data_error_query_qrcode_login_url));
            hideLoading();
            return;
        }
        myWebView.loadUrl(targetLoginUrl);
        hideLoading();
    }

    @Override
    public void onQueryQrcodeLoginUrlFailed(String errorMsg) {
        // A local network error replaces the server message. An empty message falls back to the
        // generic query-failed text.
        if (NetWorkInfoUtils.isNetWorkError(TVLoginActivity.this)) {
            errorMsg = getString(R.string.net_error3);
        }
        ToastUtils.showLongText(TextUtils.isEmpty(errorMsg) ? getString(R.string.txt_data_error_query_qrcode_login_url) : errorMsg);
        hideLoading();
    }

    @Override
    public void onQueryAppMessageTypeSettingAndChannelSuccess(QueryAppMessageTypeSettingAndChannelBean data) {
        Log.e(CEXO, "LoginActivity.onQueryAppMessageTypeSettingAndChannelSuccess():" + data);
        // The service result is stored under "appMessage" only when opFlag is true. Main is
        // entered after 1500 ms whether the query succeeded or not.
        if (data != null && data.isOpFlag() && data.getServiceResult() != null) {
            SpUtils.setObject("appMessage", data.getServiceResult());
        }

        handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, 1500);//延迟进入main
    }

    @Override
    public void onQueryAppMessageTypeSettingAndChannelFailed(String errorMsg) {
        Log.e(CEXO, "LoginActivity.onQueryAppMessageTypeSettingAndChannelFailed():" + errorMsg);
        handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, 1500);//延迟进入main
    }

    @Override
    public void onSendSuccess(SendSmsBean data) {
        // The send button stays disabled from the click listener; the handler message starts the
        // countdown that enables it again.
        handler.sendEmptyMessage(MSG_VERIFY_BUTTON_STATE_CHANGE);
    }

    @Override
    public void onSendFaile(String result) {
        // After a failed send the button is enabled right away and its color restored, so the user
        // can retry without waiting for a countdown.
        sendButton.setEnabled(true);
        sendButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        ToastUtils.showTextLogin(NetWorkInfoUtils.isNetWorkError(TVLoginActivity.this) ? getString(R.string.net_error3) : result);

    }

    @Override
    public void onloginSuccess(LoginPwdbean loginPwdbean) {
        // A null bean or null service result just brings the form back with no message. A valid
        // one stores the token and time, shows the server message, and enters main after 1500 ms.
        if (loginPwdbean == null) {
            visiData();
            return;
        }
        if (loginPwdbean.getServiceResult() == null) {
            visiData();
            return;
        }
        SpUtils.put(TOKEN, loginPwdbean.getServiceResult().getToken());
        SpUtils.put(CUR_TIME_MILLIS, String.valueOf(System.currentTimeMillis()));
        // The empty-string concatenation turns a null message into the text "null" rather than
        // throwing.
        ToastUtils.showTextLogin(loginPwdbean.getServiceResult().getMsg() + "");
        visiData();

        handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, 1500);
    }

    @Override
    public void onloginCodeSuccess(LoginCodebean loginCodebean) {
        // Same as password login, except that a missing bean or service result also shows the
        // generic error toast.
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
        SpUtils.put(TOKEN, loginCodebean.getServiceResult().getToken());
        SpUtils.put(CUR_TIME_MILLIS, String.valueOf(System.currentTimeMillis()));
        ToastUtils.showTextLogin(loginCodebean.getServiceResult().getMsg() + "");
        visiData();

        handler.sendEmptyMessageDelayed(MSG_ENTER_MAIN, 1500);
    }

    @Override
    public void onloginFaile(String result) {
        // A network error takes priority over the server text. The form is shown again so the user
        // can retry.
        ToastUtils.showTextLogin(NetWorkInfoUtils.isNetWorkError(TVLoginActivity.this) ? getString(R.string.net_error3) : result);
        visiData();
    }

    private void showErrorToast() {
        Toast.makeText(this, R.string.error_tips, Toast.LENGTH_LONG).show();
    }

    /**
     * 遥控器指令消息发送
     *
     * @param type 1：上，2：下，3：左，4：OK，5：右，6：返回
     */
    private void doRemoteControlEvent(int type) {
        // Wraps the key value in an ApiResult and pushes it to the page with the fixed sn
        // "appSendDataToH5", since no request from the page is waiting for it.
        ApiResult apiResult = new ApiResult();
        Map<String, Object> objectHashMap = new HashMap<>();
        String typeStr = "2001";//2001，表示遥控器键值触发
        objectHashMap.put("type", typeStr);
        objectHashMap.put("msg", type);//{"type":"2001","msg":1}
        apiResult.setServiceResult(objectHashMap);
        appCallWeb("appSendDataToH5", toJson(apiResult));//推送消息
    }

    private void initVariables() {
        token = (String) SpUtils.get(TOKEN, "");
        // this.toString() is the tag that onWebsocketEvent later compares with the event's from
        // field; both must come from this same instance.
        jsDataModel = new JsDataModel(this, TOKEN, this.toString(), false);
        // This activity is passed for three of the callback slots and null for the other two.
        loginPhoneModel = new LoginPhoneModel(this, this, null,
                this, null);
    }

    private void initViews() {
        lay_qr_login_container = findViewById(R.id.lay_qr_login_container);
        lay_pws_smd_login_container = findViewById(R.id.lay_pws_smd_login_container);
        // The shared web view from BaseWebActivity is moved into the QR container, and the
        // JavaScript bridge is registered on it before any URL is loaded.
        lay_qr_login_container.removeAllViews();
        lay_qr_login_container.addView(myWebView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        myWebView.addJavascriptInterface(new WebJsFunction(TVLoginActivity.this, myWebView, this), "DorsanixJsApi");
        myWebView.setFocusable(true);
        myWebView.setFocusableInTouchMode(true);
        // These focus flags are kept up to date for dispatchKeyEvent; only isPwdSmsLoginFocused is
        // read there.
        myWebView.setOnFocusChangeListener((v, hasFocus) -> {
            isWebViewFocused = hasFocus;
            Log.e(HAHAA, "myWebView hasFocus():" + hasFocus);
        });
        lay_pws_smd_login_container.setOnFocusChangeListener((v, hasFocus) -> {
            isPwdSmsLoginFocused = hasFocus;
            Log.e(HAHAA, "lay_pws_smd_login_container hasFocus():" + hasFocus);
        });
        checkPwd = findViewById(R.id.id_login_setPwd);
        pwdAndCode = findViewById(R.id.password_and_code);
        usernameEditText = findViewById(R.id.username);
        Button submitButton = findViewById(R.id.login);
        sendButton = findViewById(R.id.sendSms);
        id_relative_login_progress = findViewById(R.id.id_relative_login_progress);
        lay_login_container = findViewById(R.id.lay_login_container);
        btnWangjiPwd = findViewById(R.id.id_login_wangjipwd);
        btnWangjiPwd.setOnClickListener(v -> {
            Intent intent = new Intent(this,
                    ResetPwdActivityForLandscape.class);
            startActivity(intent);
        });
        submitButton.setOnClickListener(view -> {
            hideSoftKeyboard(TVLoginActivity.this);
            // A result other than -1 means a network is available; otherwise a network error toast
            // is shown.
            if (NetWorkInfoUtils.verify(getApplicationContext()) != -1) {//判断网络状态
                // getStatus has already shown the reason for invalid input, so no request is sent
                // here.
                if (!getStatus()) {//判断输入框的内容是否有效
                } else {
                    // The form is swapped for the progress view. The login callbacks call visiData
                    // to bring it back.
                    visiLodin();
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject();
                        jsonObject.put("userName", usernameEditText.getText().toString().trim());
                        if (isPwdLogin) {
                            // A password is sent as the MD5 of its trimmed text, while an SMS code
                            // is sent as plain trimmed text.
                            jsonObject.put("password", HeaderUtils.md5(pwdAndCode.getText().toString().trim()));
                        } else {
                            jsonObject.put("loginCode", pwdAndCode.getText().toString().trim());
                        }
                        jsonObject.put(TERMINAL_TYPE, "YunPingS4_Client_Android");
                        jsonObject.put(PRODUCT_ID, "12");
                        loginPhoneModel.login(jsonObject.toString(), isPwdLogin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else {
                ToastUtils.showText(getResources().getString(R.string.net_error3));
            }
        });
        checkPwd.setOnClickListener(view -> {
            // The toggle swaps the hint, the send button's visibility, the label and the
            // forgot-password link, and flips isPwdLogin so the next submit uses the other field
            // name.
            if (!isPwdLogin) {
                pwdAndCode.setHint(getResources().getString(R.string.login_pwd));
                sendButton.setVisibility(View.INVISIBLE);
                isPwdLogin = true;
                checkPwd.setText("使用验证码登录");
                btnWangjiPwd.setVisibility(View.VISIBLE);
            } else {
                pwdAndCode.setHint("验证码");
                sendButton.setVisibility(View.VISIBLE);
                isPwdLogin = false;
                checkPwd.setText("切换成密码登录");
                btnWangjiPwd.setVisibility(View.GONE);
            }
        });
        sendButton.setOnClickListener(view -> {
            if (NetWorkInfoUtils.verify(getApplicationContext()) != -1) {//判断网络状态
                if (getStatusSendPhone()) {
                    try {
                        // The button is disabled before the request so repeated presses send
                        // nothing more. It is enabled again by onSendFaile or when the countdown
                        // ends.
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(getResources().getColor(R.color.color_enable_text));
                        org.json.JSONObject jsonObject = new org.json.JSONObject();
                        jsonObject.put("phone", usernameEditText.getText().toString().trim());
                        jsonObject.put(TERMINAL_TYPE, "YunPingS4_Client_Android");
                        jsonObject.put(PRODUCT_ID, "12");
                        loginPhoneModel.sendSms(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.showText(getResources().getString(R.string.net_error3));
            }
        });
    }

    /**
     * Returns false with a toast when the number is empty or fails StringUtils.isMobileNO, and
     * true otherwise.
     */
    private boolean getStatusSendPhone() {
        boolean status = true;
        String number = usernameEditText.getText().toString().trim();

        if (TextUtils.isEmpty(number)) {
            ToastUtils.showTextLogin(getResources().getString(R.string.page_login_phone_not_null));
            status = false;
        } else if (!TextUtils.isEmpty(number) && !StringUtils.isMobileNO(number)) {
            ToastUtils.showTextLogin(getResources().getString(R.string.phone_number_error));
            status = false;
        }
        return status;
    }


    /**
     * Checks run in this order: phone empty, secret empty (the message depends on the mode), then
     * phone format. Only the first failing check shows a toast.
     */
    private boolean getStatus() {
        boolean status = true;
        String number = usernameEditText.getText().toString().trim();
        String password = pwdAndCode.getText().toString().trim();

        if (TextUtils.isEmpty(number)) {
            ToastUtils.showTextLogin(getResources().getString(R.string.page_login_phone_not_null));
            status = false;
        } else if (TextUtils.isEmpty(password)) {
            if (isPwdLogin) {
                ToastUtils.showTextLogin(getResources().getString(R.string.page_login_passwd_not_null));
            } else {
                ToastUtils.showTextLogin(getResources().getString(R.string.page_login_code_not_null));
            }
            status = false;
        } else if (!TextUtils.isEmpty(number) && !StringUtils.isMobileNO(number)) {
            ToastUtils.showTextLogin(getResources().getString(R.string.phone_number_error));
            status = false;
        }
        return status;
    }

    private void loadData() {
        // The loading view shown here is hidden by the callbacks of the later requests, or by
        // showLoginQrView's catch block.
        showLoading(getString(R.string.loading_hhr));
        // The worker id request is made only when no app id is stored yet. Once one exists, later
        // launches go straight to showLoginQrView.
        if (TextUtils.isEmpty((String) SpUtils.get(APP_ID, ""))) {
            // Colons are removed from the device SN. For example, "AA:BB:CC" becomes "AABBCC",
            // which is sent as the name, or as footprint on the new URL.
            String mideaSn = DeviceAdapter.getSn(TVLoginActivity.this).replace(":", "");
            org.json.JSONObject params = new org.json.JSONObject();

            AppConfigDataBean configData = DorsanixCloudApplication.getAppConfigDataBean();
            // A non-empty new URL selects the detailed device payload; otherwise only the name and
            // description are sent to the older URL.
            boolean useNewUrl = !TextUtils.isEmpty(configData.SERVICE_ASSIGN_WORKER_ID_NEW_URL);//是否使用新的匹配url

            try {
                if (!useNewUrl) {
                    params.put(NAME, mideaSn);
                    params.put(DESCRIPTION, "CloudChamberlain_Client_Android");
                } else {
                    params.put("typeCode", "0006");
                    params.put("footprint", mideaSn);//fingerprint指纹只需要满足全球唯一即可
                    try {
                        String cpu = android.os.Build.HARDWARE + "_" + android.os.Build.CPU_ABI;
                        params.put("cpu", cpu);
                        params.put("description", "CloudChamberlain_Client_Android");
                        String macAddress = HeaderUtils.getMacAddress(this);
                        params.put("macAddress", macAddress);
                        params.put("manufacturer", android.os.Build.MANUFACTURER);
                        ActivityManager.MemoryInfo memInfo = HeaderUtils.getMemoryInfo();
                        if (memInfo != null) {
                            // Values are divided by 1,000,000 with integer truncation. For
                            // example, a totalMem of 2,147,483,648 bytes becomes "totalMem:2147".
                            String memory = "availMem:" + (memInfo.availMem / 1000000) + "_totalMem:" + (memInfo.totalMem / 1000000);
                            params.put("memory", memory);
                        }
                        params.put(NAME, mideaSn);
                        params.put(PRODUCT_ID, DorsanixCloudApplication.getAppConfigDataBean().PRODUCT_ID);
                        String productModel = DeviceUtil.getDeviceModel();
                        params.put("productModel", productModel);
                        DisplayMetrics displayMetrics = DeviceUtil.getDisplayMetrics(this);
                        String screen = "screen width:" + displayMetrics.widthPixels + ";height:" + displayMetrics.heightPixels + ";density:" + displayMetrics.density + ";densityDpi:" + displayMetrics.densityDpi;
                        params.put("screen", screen);
                        String system = HeaderUtils.getSysVersion() + "_" + "Mozilla/ 5.0  (Linux; Android  " + Build.VERSION.RELEASE + ")" + "" + DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE + "_"
                                + HeaderUtils.getAppVersion() + "_" + WebViewUtil.getWebViewVersion(DorsanixCloudApplication.getApplicationsContext()) + "";
                        params.put("system", system);
                    } catch (Exception e) {
                        Log.e(CEXO, "OkHttpUtil.assignWorkerId error:" + e.getMessage());
                    }
                }
            } catch (JSONException e) {
                ToastUtils.showLongText(getString(R.string.txt_data_error_get_worker_id2));
                return;
            }

            // Both callbacks move to the UI thread with runOnUiThread before touching views or
            // showing toasts.
            Http.post(!useNewUrl ? configData.SERVICE_ASSIGN_WORKER_ID_URL : configData.SERVICE_ASSIGN_WORKER_ID_NEW_URL, params, new OkHttpUtil.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    runOnUiThread(() -> {
                        Log.e(KDKDKDD, "OkHttpUtil.assignWorkerId.onSuccess():" + result);
                        hideLoading();
                        AssignWorkerIdBean assignWorkerIdBean = GsonUtils.getInstance().fromJson(result, AssignWorkerIdBean.class);
                        // Success needs opFlag, a service result, and non-empty data. The worker
                        // id is stored, then LidGenerator uses it to generate the app id.
                        if (assignWorkerIdBean != null && assignWorkerIdBean.isOpFlag() && assignWorkerIdBean.getServiceResult() != null && !TextUtils.isEmpty(assignWorkerIdBean.getServiceResult().getData())) {
                            String workId = assignWorkerIdBean.getServiceResult().getData();
                            SpUtils.put("WorkerId", workId);
                            try {
                                String appId = LidGenerator.instance(workId).nextId();
                                SpUtils.put(APP_ID, appId);
                                // showLoginQrView runs only after the app id has been stored, so
                                // the next launch skips this request.
                                showLoginQrView();
                            } catch (Exception e) {
                                Log.e(KDKDKDD, "OkHttpUtil.assignWorkerId onSuccess() error:" + e.getMessage());
                                ToastUtils.showLongText(getString(R.string.txt_data_error_gen_app_id));
                            }
                        } else {
                            ToastUtils.showLongText(getString(R.string.txt_data_error_get_worker_id));
                        }
                    });
                }

                @Override
                public void onFailure() {
                    Log.e(KDKDKDD, "OkHttpUtil.HttpCallBack.onFailure()");
                    runOnUiThread(() -> {
                        hideLoading();
                        ToastUtils.showLongText(getString(R.string.txt_data_error_get_worker_id));
                    });
                }
            });
        } else {//已经有AppId
            // An app id is already stored, so the flow goes straight to the token check.
            showLoginQrView();
        }
    }

    private void showLoginQrView() {
        // With no stored token, the QR URL is requested and handled in
        // onQueryQrcodeLoginUrlSuccess. With a token, the app enters main without showing any
        // login view.
        if (TextUtils.isEmpty(token)) {//查询二维码
            try {
                org.json.JSONObject params = new org.json.JSONObject();
                params.put("clientType", 2);
                params.put("appName", "telescreen");
                loginPhoneModel.queryQrcodeLoginUrl(params.toString());
            } catch (Exception e) {
                ToastUtils.showLongText(getString(R.string.txt_data_error_query_qrcode_login_url));
                hideLoading();
            }
        } else {
            //进入主界面
            handler.sendEmptyMessage(MSG_ENTER_MAIN);
        }
    }

    /**
     * Shows the form and hides the progress view; visiLodin does the reverse.
     */
    private void visiData() {
        lay_login_container.setVisibility(View.VISIBLE);
        id_relative_login_progress.setVisibility(View.GONE);
    }

    private void visiLodin() {
        id_relative_login_progress.setVisibility(View.VISIBLE);
        lay_login_container.setVisibility(View.GONE);
    }

    /**
     * Keeps only a weak reference to the activity, so a message delivered after the activity is
     * gone or finishing is dropped.
     */
    private class MyHandler extends Handler {
        WeakReference<TVLoginActivity> LoginActivityWeakReference;

        MyHandler(TVLoginActivity activity) {
            this.LoginActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TVLoginActivity activity = this.LoginActivityWeakReference.get();
            // This check also drops a second MSG_ENTER_MAIN. The first one calls finish, so any
            // later one finds the activity finishing and returns.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Hides the form, creates ThirdModuleModel on first use, and queries message settings
            // with the stored token. Both result callbacks then schedule MSG_ENTER_MAIN.
            if (msg.what == MSG_QUERY_APP_MSG) {
                if (lay_pws_smd_login_container != null) {
                    lay_pws_smd_login_container.setVisibility(View.INVISIBLE);
                }
                if (thirdModuleModel == null) {
                    thirdModuleModel = new ThirdModuleModel(null, TVLoginActivity.this);
                }
                thirdModuleModel.queryAppMessageTypeSettingAndChannel((String) SpUtils.get(TOKEN, ""));
            } else if (msg.what == MSG_ENTER_MAIN) {
                // Clears the H5 cache before LoadingActivity starts with login=true, then finishes
                // this screen.
                SpUtils.clearH5Cache();
                hideLoading();
                Intent intent = new Intent(TVLoginActivity.this, LoadingActivity.class);
                intent.putExtra("login", true);
                startActivity(intent);
                finish();
            } else if (msg.what == MSG_VERIFY_BUTTON_STATE_CHANGE) {
                ToastUtils.showTextLogin(activity.getResources().getString(R.string.page_register_send_verify_success));
                DorsanixCloudApplication.getCountTimer().start();
                // The shared timer records the start time together with the trimmed phone number
                // the code was sent to.
                DorsanixCloudApplication.getCountTimer().storeStartTime(activity.usernameEditText.getText().toString().trim(), System.currentTimeMillis());
                count_temp = COUNT_VERIFY_CODE;
                // Starting from 100, the first run comes 1 s later and shows "100" plus the
                // suffix, and each later run shows one less. The run that finds count_temp at 0 is
                // the 101st, about 101 s in; it enables the button and restores its text.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (count_temp == 0) {
                            activity.sendButton.setEnabled(true);
                            activity.sendButton.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                            activity.sendButton.setText(activity.getResources().getString(R.string.page_register_verify_button_prompt));
                        } else {
                            activity.sendButton.setText(count_temp + activity.getResources().getString(R.string.page_register_verify_button_prompt_count));
                            count_temp--;
                            handler.postDelayed(this, DELAY_MILLIS);
                        }
                    }
                }, DELAY_MILLIS);//验证码按钮倒计时
            }
        }
    }
}
