/*
 * Hosts a web page in a WebView and serves as the native end of its JavaScript bridge. The page
 * sends a JSON envelope with an sn and a command to webCallApp or webCallAppV2. A switch routes
 * each command to a handler, which later answers by passing the same sn and a JSON ApiResult to
 * appCallWeb. The handlers wrap the V2TIM instant-messaging SDK, CC component calls for SQL and
 * cache work, WeChat mini-program and browser launches for payment, and the NUI speech engine for
 * push-to-talk recognition. Shared fields pair replies with requests: paySn with isPay and onWxFlg
 * for payment, lastMsg as the history paging cursor, and recordSn for recognition results.
 */
package com.dorsanix.client.component.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.idst.nui.AsrResult;
import com.alibaba.idst.nui.CommonUtils;
import com.alibaba.idst.nui.Constants;
import com.alibaba.idst.nui.INativeNuiCallback;
import com.alibaba.idst.nui.KwsResult;
import com.alibaba.idst.nui.NativeNui;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;
import com.google.gson.Gson;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.ApiResult;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.ArgsSendCtcMsg;
import com.dorsanix.client.component.bean.BaseArgs;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.argsbean.ArgsAppPay;
import com.dorsanix.client.component.bean.argsbean.ArgsAppPayWeixin;
import com.dorsanix.client.component.bean.argsbean.ArgsAppPayZhiAi;
import com.dorsanix.client.component.bean.argsbean.ArgsCreateGroupWithMemberList;
import com.dorsanix.client.component.bean.argsbean.ArgsGetCtcMsg;
import com.dorsanix.client.component.bean.argsbean.ArgsGroupHistoryMsg;
import com.dorsanix.client.component.bean.argsbean.ArgsGroupQuit;
import com.dorsanix.client.component.bean.argsbean.ArgsGroupsInfo;
import com.dorsanix.client.component.bean.argsbean.ArgsGroupsUserKick;
import com.dorsanix.client.component.bean.argsbean.ArgsGroupsUserTo;
import com.dorsanix.client.component.bean.argsbean.ArgsMsgRead;
import com.dorsanix.client.component.bean.argsbean.ArgsSendMsgGroup;
import com.dorsanix.client.component.bean.argsbean.ArgsUserInfoList;
import com.dorsanix.client.component.bean.event.AppCallWebEvent;
import com.dorsanix.client.component.bean.event.IpEvent;
import com.dorsanix.client.component.bean.event.LocationEvent;
import com.dorsanix.client.component.bean.event.PayWxEvent;
import com.dorsanix.client.component.bean.event.ScanCodeEvent;
import com.dorsanix.client.component.bean.event.SmallVideoRecordExitEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.im.IMGroupInfo;
import com.dorsanix.client.component.bean.im.IMGroupMemberInfo;
import com.dorsanix.client.component.bean.im.IMGroupMemberOperation;
import com.dorsanix.client.component.bean.im.IMMessage;
import com.dorsanix.client.component.bean.im.IMUserInfo;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.common.AppConfigInfo;
import com.dorsanix.client.component.common.ConstantValue;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.DownloadUtil;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.manager.WBH5FaceVerifySDK;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.oss.OssNui;
import com.dorsanix.client.component.pay.DeviceUtil;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.MapUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.ZYToastUtils;
import com.dorsanix.client.component.utils.yfcUtils.LocalWebInfoUtil;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMCreateGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupMemberOperationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces. JsGetDataView receives the results of JsDataModel requests
 * in onResponseSuccess and onResponseFailed. CallbackJsFun receives page calls that WebJsFunction
 * forwards to webCallApp, webCallAppV2 and webCallSn. INativeNuiCallback receives engine events
 * and audio pulls from nui_instance. All three routes end in appCallWeb, keyed by the sn that the
 * page sent.
 */
public class ImWebActivity extends BaseWebActivity implements JsDataContract.JsGetDataView, WebJsFunction.CallbackJsFun, INativeNuiCallback {
    private static final String TAG = "ZT5-WebActivity";
    /**
     * fromMode decides how the page is loaded. With "cmdAppOpenUrl", webUrl is a full address that
     * loads as is. In any other non-empty mode, appid, webUrl and query build a URL for a locally
     * packaged app in loadUrl.
     */
    private String appid, webUrl, topTitle, query, fromMode;
    /**
     * Set just before the user is sent to a payment app or page. onResume reads it to decide
     * whether to send the delayed fallback result to paySn.
     */
    boolean isPay = false;
    private String type, imageUrl;
    private String app_package_name;
    private boolean isTopBack, isVerificationToken;
    /**
     * Holds the full envelope of the most recent "pay" command parsed by pypay. pay and
     * doAppCallWeb edit its args object in place and send the whole envelope back to the page, so
     * its sn answers the original request.
     */
    private JSONObject lastH5JsonObject;
    private JsDataModel jsDataModel;
    private LinearLayout main_layout;
    private WebJsFunction webJsFunction;
    /**
     * Set when a WeChat payment event has already answered paySn. The next onResume then clears it
     * and skips the fallback reply, so the page does not get two payment results.
     */
    boolean onWxFlg = false;
    private boolean isAnimated = false;
    /**
     * Paging cursor for getHistoryMessage, shared by C2C and group histories. It is null to start
     * from the newest messages, and after each non-empty page it holds the last message returned.
     * The mark-read commands and an empty lastMsg msgId from the page reset it.
     */
    private V2TIMMessage lastMsg;
    /**
     * The sn of the payment request in progress. The WeChat event handler, the onResume fallback
     * and getDeviceInfo replies all answer it.
     */
    public String paySn;

    public static final String BROKER_COMPONENT = "BrokerComponent";
    public static final String ACTION_EXECUTE_QUERY_SQL = "action_execute_query_sql";
    public static final String GET_APP_PROXY_DATA = "getAppProxyData";
    public static final String CMD_APP_OPEN_URL = "cmdAppOpenUrl";
    public static final String YFC = "yfc";
    public static final String AND = "AND";
    /**
     * Set only by cmdEndRecord. Both the stopDialog failure reply and the recognition result in
     * onNuiEventCallback answer this sn, so a result arriving before any end command goes to the
     * empty sn.
     */
    private String recordSn = "";


    public static final String IS_BACK_TITLE_BAR = "isBackTitleBar";
    public static final String URL = "url";
    public static final String TYPE_STRING = "type";
    public static final String ARGS = "args";
    public static final String STATUS = "status";
    public static final String REASON = "reason";
    public static final String SQL_JSON_STR = "sqlJsonStr";
    public static final String NOTICE_VOICE_STATUS = "noticeVoiceStatus";
    public static final String APP_COMPONENT = "AppComponent";
    public static final String ALL_MUTED = "allMuted";
    public static final String FACE_URL = "faceUrl";
    public static final String INTRODUCTION = "introduction";
    public static final String NOTIFICATION = "notification";
    public static final String GROUP_NAME = "groupName";
    public static final String NEXT_SEQ = "nextSeq";
    public static final String FILTER = "filter";
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_ID1 = "groupID";
    public static final String COLON = ":";
    public static final String QUESTION_MARK = "?";
    public static final String ROWS = "rows";
    public static final String TOTAL = "total";
    public static final String SLASH = "/";
    public static final String PROTOCOL = "http://";
    public static final String TEST = "test";
    public static final String WARN = "warn";
    public static final String TOKEN = "token";
    public static final String RESULT = "result";
    public static final String IS_ALIPAY_APP_INSTALLED = "isAlipayAppInstalled";
    public static final String IS_WX_APP_INSTALLED = "isWXAppInstalled";
    public static final String PAY_DATA = "payData";
    public static final String NO_PAY_WAY = "noPayWay";
    public static final String MSG_ID = "msgId";
    public static final String CHAT = "chat";
    public static final String LIST = "list";
    public static final String USER_ID = "userId";
    public static final String PATH = "path";

    public static final String SUCCESS = "success";

    /**
     * payChannel values read by pay(): 1 takes the WeChat mini-program branch and 2 takes the
     * Alipay-installed check. Any other value matches neither case, and nothing happens.
     */
    public static final int SHOP_WEIXIN_PAY = 1;
    public static final int SHOP_ALI_PAY = 2;
    /**
     * A new instance is created on every doInit. The engine drives it through
     * onNuiAudioStateChanged and reads from it in onNuiNeedAudioData.
     */
    private AudioRecord mAudioRecorder;
    /**
     * Created with the activity and released in every onStop. After a stop it must be initialised
     * again through getOssToken and doInit before recording works.
     */
    NativeNui nui_instance = new NativeNui();
    /**
     * True only after nui_instance.initialize returned 0 in doInit, and reset to false in onStop.
     * cmdStartRecord and cmdEndRecord check it before touching the engine.
     */
    private boolean mInit = false;
    /**
     * Started only on the token-verification path in onCreate and quit in onDestroy when it was
     * created.
     */
    private HandlerThread handlerThread;

    /**
     * Back first steps through the web view's own history. When there is none left, it tells a
     * small-video recorder opened from the page to exit, then finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && myWebView != null) {
            if (myWebView.canGoBack()) {
                myWebView.goBack();
                return true;
            } else {
                if (webJsFunction != null && webJsFunction.isOpenedRecordSmallVideoActivity()) {
                    EventBus.getDefault().post(new SmallVideoRecordExitEvent());
                }
                finish();
            }
        }
        // Reached for every key other than back, and also after finish() in the no-history branch,
        // where the base class still handles the event.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Setup order matters. Intent extras are read first because they decide the title bar, whether
     * the token is checked and which URL loader runs. The web view and its JS interface are
     * attached before loading. EventBus registration, speech init and IM login follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        RelativeLayout id_web_title_rl = findViewById(R.id.id_web_title_rl);
        ImageView id_web_title_back_iv = findViewById(R.id.id_web_title_back_iv);
        TextView id_web_title_tv = findViewById(R.id.id_web_title_tv);
        id_web_title_back_iv.setOnClickListener(v -> finish());
        // May call finish() when the "from" extra is missing, but onCreate keeps running the steps
        // below in that case.
        getIntentData();
        if (isTopBack) {
            id_web_title_rl.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(topTitle)) {
                id_web_title_tv.setText(topTitle);
            }
        }
        main_layout = findViewById(R.id.main_layout);
        // With verification on, a missing or empty stored token stops setup here. Any exception
        // from SpUtils leaves token null, which counts as empty.
        if (isVerificationToken) {
            String token =null;
            try {
                token = (String) SpUtils.get(TOKEN, "");
            } catch (Exception e) {
               e.getMessage();
            }
            // The dialog cannot be cancelled; its button restarts the login flow and closes this
            // page. The return skips web view setup and EventBus registration, so nothing below
            // runs.
            if (TextUtils.isEmpty(token)) {
                new AlertDialog.Builder(ImWebActivity.this).setCancelable(false)
                        .setMessage("您的登录信息已失效,请退出重新登录")
                        .setPositiveButton("确定", (dialog, which) -> {
                            Utils.reStartLogin();
                            finish();
                        }).show();
                return;
            }

            // this.toString() is passed as the requester id. onWebsocketEvent compares an event's
            // "from" with the same string, so only proxy results started by this instance come
            // back here.
            jsDataModel = new JsDataModel(this, token, this.toString());
        } else {
            // Without verification the stored token is used as found, even when empty.
            jsDataModel = new JsDataModel(this, (String) SpUtils.get(TOKEN, ""), this.toString());
        }
        // initWebView must run before loadWebView so that the JavaScript interface exists when the
        // page starts running.
        initWebView();
        loadWebView();
        EventBus.getDefault().register(this);
        initKeyWordStatus();
        // The speech engine and IM login are set up only on the token-verification path, so pages
        // opened without verification get neither.
        if (isVerificationToken) {
            handlerThread = new HandlerThread("process_thread");
            handlerThread.start();
            // The engine initialises at once only when both permissions are already granted.
            // Otherwise the first cmdStartRecord asks for them through checkPermission, and the
            // grant result calls getOssToken(true).
            if (checkSinglePermission(Manifest.permission.RECORD_AUDIO) &&
                    checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                getOssToken(false);
            }

            // Logs in to IM only when the tencentImEnable flag (default true) is on, stored login
            // info exists, and the SDK is not already logged in. This avoids a second login when
            // returning to an already-connected session.
            ImLoginBean.ServiceResultBean serviceResultBean = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
            boolean tencentImEnable = (Boolean) SpUtils.get("tencentImEnable", true);
            if (tencentImEnable&&serviceResultBean != null && V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
                initLoginChatSDK(serviceResultBean.getUserId(), serviceResultBean.getUserSig());
            }
        }

    }

    /**
     * Answers the location request whose sn webJsFunction holds. It sends coordinates, a location
     * error, or a permission-denied error. Events that arrive with no pending location sn are not
     * answered; they are logged as warnings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationEvent(LocationEvent event) {
        if (event != null && webJsFunction != null && !TextUtils.isEmpty(webJsFunction.getLocationSn())) {
            if (!event.isLocationPermissionDeny()) {
                // Coordinates are sent only when MapUtils.validate accepts them and the event has
                // no error message. Otherwise its error message is sent, or the generic
                // location-failed text when it has none.
                if (MapUtils.validate(event.getLatitude(), event.getLongitude()) && TextUtils.isEmpty(event.getErrorMsg())) {
                    ApiResult apiResult = new ApiResult();
                    Map<String, Object> serviceResult = new HashMap<>();
                    serviceResult.put("longitude", event.getLongitude());
                    serviceResult.put("latitude", event.getLatitude());
                    apiResult.setServiceResult(serviceResult);
                    appCallWeb(webJsFunction.getLocationSn(), toJson(apiResult));
                } else {
                    appCallWeb(webJsFunction.getLocationSn(), Utils.setAppErrorData(!TextUtils.isEmpty(event.getErrorMsg()) ? event.getErrorMsg() : getString(R.string.txt_location_failed)));
                }
            } else {
                appCallWeb(webJsFunction.getLocationSn(), Utils.setAppErrorData(getString(R.string.txt_location_permission_deny)));
            }
        } else {
            // The error code is "AND" + the configured app type, or "yfc" when that is empty, + a
            // fixed suffix. For example, an empty app type gives "ANDyfc0001000001".
            Http.sendLog("WebActivity.onLocationEvent", event != null ? event.toString() : "", "WebActivity.onLocationEvent return", AND + (!TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE : YFC) + "0001000001", WARN);

        }

    }

    /**
     * "isVerificationToken" defaults to true when the extra is absent. The two branches read
     * different extras, so "title" applies only in cmdAppOpenUrl mode and "topTitle" only in the
     * packaged-app mode.
     */
    private void getIntentData() {
        if (getIntent() != null) {
            fromMode = getIntent().getStringExtra("from");
            isVerificationToken = getIntent().getBooleanExtra("isVerificationToken", true);
            if (TextUtils.isEmpty(fromMode)) {
                finish();
            } else if (fromMode.equals(CMD_APP_OPEN_URL)) {
                webUrl = getIntent().getStringExtra(URL);
                topTitle = getIntent().getStringExtra("title");
                isTopBack = getIntent().getBooleanExtra(IS_BACK_TITLE_BAR, false);
                isAnimated = getIntent().getBooleanExtra("animated", false);
                type = getIntent().getStringExtra(TYPE_STRING);
            } else {
                appid = getIntent().getStringExtra("appid");
                webUrl = getIntent().getStringExtra(URL);
                query = getIntent().getStringExtra("query");
                type = getIntent().getStringExtra(TYPE_STRING);
                isTopBack = getIntent().getBooleanExtra(IS_BACK_TITLE_BAR, false);
                topTitle = getIntent().getStringExtra("topTitle");
            }
        }
    }

    /**
     * An empty fromMode loads nothing. cmdAppOpenUrl loads webUrl directly when it is not empty,
     * and every other mode builds the address in loadUrl.
     */
    private void loadWebView() {
        Log.w(TAG, "loadWebView-fromMode:" + fromMode);
        if (!TextUtils.isEmpty(fromMode)) {
            if (fromMode.equals(CMD_APP_OPEN_URL)) {
                if (!TextUtils.isEmpty(webUrl)) {
                    if (webUrl.contains("www.dorsanix.com")) {
                        myWebView.loadUrl(webUrl);
                    } else {
                        myWebView.loadUrl(webUrl);
                    }
                }
            } else {
                loadUrl();
            }
        }
    }


    /**
     * For type "externalSystem", an IpEvent("system") is posted before unregistering, so this
     * instance's own onScanFinished also receives it. The web view is detached from the layout
     * before it is destroyed, and the field is nulled so that PYappCallWeb's null check drops late
     * script calls.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(type)) {
            if ("externalSystem".equals(type)) {
                IpEvent ipEvent = new IpEvent("system");
                EventBus.getDefault().post(ipEvent);
            }
        }
        EventBus.getDefault().unregister(this);
        if (myWebView != null) {
            main_layout.removeAllViews();
            myWebView.destroy();
            myWebView = null;
        }
        if (jsDataModel != null) {
            jsDataModel.release();
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        MainActivity.IM_VIDEO_RECEIPT_TIME = System.currentTimeMillis();
    }

    /**
     * Releasing the engine on every stop frees it whenever the page leaves the foreground. mInit
     * goes false, so record commands are refused until re-initialisation succeeds.
     */
    @Override
    protected void onStop() {
        super.onStop();
        nui_instance.release();
        mInit = false;
    }

    /**
     * The re-initialisation runs only on the verification path with both permissions held.
     * Otherwise mInit stays false after the return, and cmdStartRecord then asks for permissions
     * again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop释放了语音引擎，回到前台时重新初始化
        if (isVerificationToken && checkSinglePermission(Manifest.permission.RECORD_AUDIO) &&
                checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            getOssToken(false);
        }
    }

    /**
     * The cached ossToken is read from MMKV, and its timestamp is read with the token string
     * itself as the key. A new token is fetched when the cached one is empty or Utils.differHours
     * reports more than 23. Either way doInit runs later through the application's shared handler.
     */
    private void getOssToken(boolean isCheck) {
        MMKV mmkv = MMKV.defaultMMKV();
        String ossToken = mmkv.decodeString("ossToken");
        long time = mmkv.decodeLong(ossToken);
        if (TextUtils.isEmpty(ossToken) || Utils.differHours(time, System.currentTimeMillis()) > 23) {
            OssNui.getInstance().getToken(new OssNui.HttpCallBack() {
                @Override
                public void onSuccess(String json) {
                    DorsanixCloudApplication.handler.post(() -> doInit(isCheck));
                }

                // A failed fetch does nothing, so mInit stays false and cmdStartRecord replies
                // with the init-failed error.
                @Override
                public void onFailure() {

                }
            });
        } else {
            DorsanixCloudApplication.handler.post(() -> doInit(isCheck));
        }
    }

    /**
     * Creates the recorder, copies the engine's asset data, then initialises nui_instance with
     * parameters built by OssNui. When isCheck is true, it starts a dialog straight away. isCheck
     * is true only from the permission-grant path, so the recording request that triggered the
     * permission prompt goes ahead without another tap.
     */
    private void doInit(boolean isCheck) {
        String workspace = CommonUtils.getModelPath(ImWebActivity.this);
        Log.i(TAG, "use workspace " + workspace);
        // sst日志在debug_path目录下
        String debug_path = getCacheDir().getAbsolutePath() + "/debug_" + System.currentTimeMillis();
        FileUtils.createOrExistsDir(debug_path);
        // Mono 16-bit PCM at the configured sample rate. The buffer size is four times
        // WAVE_FRAM_SIZE, so a frame size of 640 would give a 2560-byte buffer.
        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                DorsanixCloudApplication.getAppConfigDataBean().SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                DorsanixCloudApplication.getAppConfigDataBean().WAVE_FRAM_SIZE * 4);

        // Asset data must be copied before initialize. On failure a warning is logged (sent only
        // when isSendLog is on) and the method returns, leaving mInit false.
        if (CommonUtils.copyAssetsData(ImWebActivity.this)) {
            Log.i(TAG, "copy assets data done");
        } else {
            Log.i(TAG, "copy assets failed");
            AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(ImWebActivity.this);
            appLog.setErrCode(AND + (!TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE : YFC) + "0005200001");
            appLog.setErrLevel(WARN);
            appLog.setErrMsg(getString(R.string.txt_voice_sdk_init_failed));
            appLog.setEventName(getString(R.string.txt_voice_sdk_init_failed));
            if(DorsanixCloudApplication.getAppConfigDataBean().isSendLog){
                OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);
            }
            return;
        }

        // initialize takes the workspace holding the copied assets and the debug folder. A return
        // of 0 is the only value treated as success.
        int ret = nui_instance.initialize(ImWebActivity.this,
                OssNui.getInstance().genInitParams(workspace, debug_path),
                Constants.LogLevel.LOG_LEVEL_VERBOSE, false);
        if (ret == 0) {
            mInit = true;

        } else {
            // Unlike the asset-copy failure, this report is posted without checking isSendLog, and
            // it uses the engine's return code as the error code.
            AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(ImWebActivity.this);
            appLog.setErrCode("" + ret);
            appLog.setErrLevel(WARN);
            appLog.setErrMsg(getString(R.string.txt_voice_sdk_init_failed2));
            appLog.setEventName(getString(R.string.txt_voice_sdk_init_failed2));
            OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);
        }

        // Parameters are set whether or not initialize succeeded. The auto-start below also
        // requires mInit.
        nui_instance.setParams(OssNui.getInstance().genParams());
        if (isCheck && mInit) {
            startDialog();
        }
    }

    /**
     * Posts to the shared handler and opens a push-to-talk dialog. The engine then opens the
     * recorder through onNuiAudioStateChanged and pulls PCM through onNuiNeedAudioData.
     */
    private void startDialog() {
        DorsanixCloudApplication.handler.post(() -> {
            nui_instance.startDialog(
                    Constants.VadMode.TYPE_P2T, OssNui.getInstance().genDialogParams());
        });

    }

    /**
     * Ends the push-to-talk dialog; the final text arrives later in onNuiEventCallback. A non-zero
     * return is answered at once to recordSn with a recognition-failed error and logged when
     * isSendLog is on.
     */
    private void stopDialog() {
        DorsanixCloudApplication.handler.post(() -> {
            long ret = nui_instance.stopDialog();
            if (ret != 0) {
                appCallWeb(recordSn, Utils.setAppErrorData(getString(R.string.txt_voice_recognition_failed)));
                AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(ImWebActivity.this);
                appLog.setErrCode("" + ret);
                appLog.setErrLevel(WARN);
                appLog.setErrMsg(getString(R.string.txt_voice_recognition_failed));
                appLog.setEventName(getString(R.string.txt_voice_recognition_failed));
                if(DorsanixCloudApplication.getAppConfigDataBean().isSendLog){
                    OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);
                }
            }
        });

    }

    /**
     * Lets other components push a reply to the page by sn through EventBus. It always runs on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppCallWeb(AppCallWebEvent appCallWebEvent) {
        appCallWeb(appCallWebEvent.getSn(), appCallWebEvent.getMsg());
    }

    /**
     * Puts the inherited myWebView into main_layout, exposes WebJsFunction to page scripts,
     * enables long-press menus, and installs a chrome client for file choosing, geolocation and
     * media permissions.
     */
    private void initWebView() {
        main_layout.removeAllViews();
        main_layout.addView(myWebView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Passing this as the callback is how page calls reach webCallApp, webCallAppV2 and
        // webCallSn.
        webJsFunction = new WebJsFunction(this, myWebView, null, null, this);
        // Page scripts reach the bridge under this name. doAppCallWeb builds its reply script
        // against the same name, so the two must match.
        myWebView.addJavascriptInterface(webJsFunction, "DorsanixJsApi");

        // Needed for onCreateContextMenu to fire on long-press, which is how images get the save
        // option.
        registerForContextMenu(myWebView);
        myWebView.setWebChromeClient(new WebChromeClient() {
            // The face-verification SDK gets the first chance to handle a video capture request.
            // Otherwise the callback is kept in mUploadMessageForAndroid5 and the image chooser
            // opens. Both branches return true, so the WebView leaves the callback to this code.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                boolean recordVideo = WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, ImWebActivity.this, fileChooserParams);
                if (recordVideo) {
                    return true;
                }
                mUploadMessageForAndroid5 = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            // Keeps the callback and origin in fields so that a later permission result can answer
            // them. If location is already granted, the page is allowed at once, without
            // remembering the choice.
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                geolocationCallback = callback;
                orgin = origin;
                //动态申请定位权限
                if (checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // origin：就是调用定位的网页地址
                    // allow：是否同意权限
                    //允许获取地理位置信息
                    callback.invoke(origin, true, false);
                } else {
                    // Request code 901. This class's onRequestPermissionsResult handles only 803
                    // and 804 itself, after passing every result to super.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                            , 901);
                }
            }

            // A resource is granted only when the app itself holds the matching Android
            // permission. Any other resource type is never granted, and the request is denied
            // outright when nothing qualifies.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 只给用户已授权本应用的设备：摄像头、麦克风
                    List<String> granted = new ArrayList<>();
                    for (String resource : request.getResources()) {
                        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource) && checkSinglePermission(Manifest.permission.CAMERA)
                                || PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) && checkSinglePermission(Manifest.permission.RECORD_AUDIO)) {
                            granted.add(resource);
                        }
                    }
                    if (granted.isEmpty()) {
                        request.deny();
                    } else {
                        request.grant(granted.toArray(new String[0]));
                    }
                }
            }
        });
        // Lets page media play without a user tap, for example audio started by script.
        myWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

    }

    /**
     * Needs a non-empty appid and a cached "ip"; otherwise nothing loads. getName must succeed
     * first because it sets app_package_name, which the local URLs below use. A package marked for
     * online use loads from its webapp_url. A local one loads from the http server only when its
     * index.html exists on disk.
     */
    private void loadUrl() {
        if (TextUtils.isEmpty(appid)) {
            return;
        }
        String ip = (String) SpUtils.get("ip", "");
        if (!TextUtils.isEmpty(ip)) {
            PlistPackageBean beanFromPlist = getName(appid);
            if (beanFromPlist != null) {
                String url;
                if(webJsFunction!=null){
                    webJsFunction.setH5Ver(beanFromPlist.getVersion());
                    webJsFunction.setH5PackageName(beanFromPlist.getApp_package_name());
                }
                String old_version = beanFromPlist.getVersion();
                // Online mode joins webapp_url and webUrl with exactly one slash added when the
                // base lacks one. For example, base "…/app" and webUrl "home" give "…/app/home".
                // The query is not appended in this branch.
                if (beanFromPlist.isUsing_online_url()) {
                    String online_url = beanFromPlist.getWebapp_url();
                    online_url = online_url.endsWith(SLASH) ? online_url : (online_url + SLASH);
                    url = online_url + webUrl;
                    myWebView.loadUrl(url);
                } else {
                    // This file path serves only as an existence check. When index.html is
                    // missing, nothing is loaded; when present, the page is served over http from
                    // ip and PORT instead.
                    url = getFilesDir().getAbsolutePath() + "/App/" + app_package_name + "/" + old_version + "/" + "index.html";
                    File file = new File(url);
                    if (file.exists()) {
                        if (webUrl.substring(0, 1).equals(SLASH)) {
                            if (TextUtils.isEmpty(query)) {
                                url = PROTOCOL + ip + COLON + DorsanixCloudApplication.getAppConfigDataBean().PORT + SLASH + app_package_name + SLASH + old_version + webUrl;
                            } else {
                                url = PROTOCOL + ip + COLON + DorsanixCloudApplication.getAppConfigDataBean().PORT + SLASH + app_package_name + SLASH + old_version + webUrl + QUESTION_MARK + query;
                            }
                        } else {
                            if (TextUtils.isEmpty(query)) {
                                url = PROTOCOL + ip + COLON + DorsanixCloudApplication.getAppConfigDataBean().PORT + SLASH + app_package_name + SLASH + old_version + SLASH + webUrl;
                            } else {
                                url = PROTOCOL + ip + COLON + DorsanixCloudApplication.getAppConfigDataBean().PORT + SLASH + app_package_name + SLASH + old_version + SLASH + webUrl + QUESTION_MARK + query;
                            }
                        }
                        Log.e(TAG, "WebActivity-url:" + url);
                        myWebView.loadUrl(url);
                    }
                }
            }
        }
    }


    /**
     * Reads the descriptor stored under appid and parses it with Gson. It is accepted only when
     * its software_id equals appid, and as a side effect it records app_package_name for loadUrl.
     * It returns null for an empty file or an id mismatch.
     */
    public PlistPackageBean getName(String appid) {
        String json = FileUtils.getDatafromFile(appid);
        PlistPackageBean plistPackageBean;
        if (!TextUtils.isEmpty(json)) {
            plistPackageBean = new Gson().fromJson(json, PlistPackageBean.class);
            if (appid.equals(plistPackageBean.getSoftware_id())) {
                this.app_package_name = plistPackageBean.getApp_package_name();
                return plistPackageBean;
            }
        }
        return null;
    }

    /**
     * Events with an empty message are ignored. A typed event goes through doAppCallWeb(String),
     * which answers the stored "pay" envelope. An untyped one answers paySn directly, carrying the
     * event's opFlag and message, and sets onWxFlg so the next onResume sends no fallback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayWxFinished(PayWxEvent payWxEvent) {
        if (!TextUtils.isEmpty(payWxEvent.getMsg())) {
            if (!TextUtils.isEmpty(payWxEvent.getType())) {
                doAppCallWeb(payWxEvent.getMsg());
            } else {
                onWxFlg = true;
                ApiResult apiResult = new ApiResult();
                apiResult.setOpFlag(payWxEvent.isOpFlag());
                apiResult.setError(payWxEvent.getMsg());
                apiResult.setServiceResult(new HashMap<>());
                appCallWeb(paySn, toJson(apiResult));
            }
        }
    }

    /**
     * Resumes the web view's rendering and JS timers, then settles a pending payment. If WeChat
     * already answered, the flag is cleared and nothing more is sent. Otherwise a reply with
     * opFlag true and a refresh notice goes to paySn 1000 ms later, and isPay is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (myWebView != null) {
            myWebView.onResume();
            myWebView.resumeTimers();
        }
        if (isPay) {
            //微信支付已回调，避免重复回调
            if (onWxFlg) {
                onWxFlg = false;
                return;
            }
            //handler发送延时消息
            DorsanixCloudApplication.handler.postDelayed(() -> {
                ApiResult apiResult = new ApiResult();
                apiResult.setOpFlag(true);
                apiResult.setError("暂未获取到支付结果,正为您刷新页面...");
                apiResult.setServiceResult(new HashMap<>());
                appCallWeb(paySn, toJson(apiResult));
            }, 1000);
            isPay = false;
        }
    }

    /**
     * 用系统浏览器打开支付地址
     *
     * @param url
     */
    private void goToAliPay(String url) {
        // NEW_TASK opens the payment URL in a separate task. Returning from it triggers onResume,
        // which sends the pending-payment fallback because isPay is set.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * 查询支付设备信息，或跳转到微信小程序/支付地址进行支付
     */
    private void appPay(String sn, String type, String args, String payType) {
        // paySn is set for every call, including getDeviceInfo, so later payment events answer the
        // most recent appPay sn.
        paySn = sn;
        Map<String, Object> serviceResult = new HashMap();
        // getDeviceInfo only reports whether WeChat and Alipay are installed and replies at once,
        // without setting isPay.
        if ("getDeviceInfo".equals(type)) {
            if (!DeviceUtil.checkWeiXinInstalled(ImWebActivity.this)) {
                serviceResult.put(IS_WX_APP_INSTALLED, false);
            } else {
                serviceResult.put(IS_WX_APP_INSTALLED, true);
            }
            if (!DeviceUtil.checkAliPayInstalled(ImWebActivity.this)) {
                serviceResult.put(IS_ALIPAY_APP_INSTALLED, false);
            } else {
                serviceResult.put(IS_ALIPAY_APP_INSTALLED, true);
            }
            ApiResult apiResult = new ApiResult();
            apiResult.setServiceResult(serviceResult);
            appCallWeb(sn, toJson(apiResult));
        } else if ("5".equals(payType) || "9".equals(payType)) {
            // payType "5" or "9" goes to a WeChat mini-program. A missing path clears isPay and
            // returns without any reply to the page.
            isPay = true;
            BaseArgs<ArgsAppPayWeixin> data = JSON.parseObject(args, new TypeReference<BaseArgs<ArgsAppPayWeixin>>() {
            });
            if (data.getArgs().getPath() == null) {
                isPay = false;
                return;
            }
            //调用
            goToOtherApp(data.getArgs());
        } else {
            // Every other payType opens the Alipay QR code URL from the args in the browser, with
            // isPay set so onResume sends the fallback.
            isPay = true;
            //调用
            BaseArgs<ArgsAppPayZhiAi> data = JSON.parseObject(args, new TypeReference<BaseArgs<ArgsAppPayZhiAi>>() {
            });
            goToAliPay(data.getArgs().getData().getQrCodeUrl());
        }
    }

    /**
     * Launches a WeChat mini-program described by userName and path through the app's WECHAT_ID
     * registration. It is shared by appPay and cmdOpenThirdPartyApp.
     */
    private void goToOtherApp(ArgsAppPayWeixin argsbean) {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(ImWebActivity.this, DorsanixCloudApplication.getAppConfigDataBean().WECHAT_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // 拉起的小程序的 username 原始ID
        req.userName = argsbean.getUserName();
        String path = argsbean.getPath();
        // 无路径时打开小程序首页；登录令牌只带给本应用自己的支付小程序
        if (path == null || path.contains(TOKEN) || !ConstantValue.WX_SHOP_PAY_DEBUG_APPID.equals(req.userName) && !ConstantValue.WX_SHOP_PAY_RELEASE_APPID.equals(req.userName)) {
            req.path = path;
        } else {
            // The token is always joined with "&". For example, path "pages/pay?id=1" sent to one
            // of the two shop-pay ids becomes "pages/pay?id=1&token=" followed by the stored
            // token.
            req.path = path + "&token=" + SpUtils.get(TOKEN, "");
        }
        // The mini-program variant is chosen by whether SERVICE_URL contains "test", not by the
        // app's debug flag.
        if (DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains(TEST)) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
        } else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }
        iwxapi.sendReq(req);
    }


    /**
     * Only image hits get a menu. The item is added with group 0, and the image URL is saved in
     * imageUrl for onContextItemSelected or the 803 permission result.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (myWebView != null) {
            WebView.HitTestResult hitTestResult = myWebView.getHitTestResult();
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // 弹出保存图片的对话框
                menu.setHeaderTitle("图片选项");
                menu.add(0, 1, 0, "保存到手机");
                imageUrl = hitTestResult.getExtra();
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }


    /**
     * Group 0 is the save-image item. Without write permission, request 803 is raised, and
     * onRequestPermissionsResult then downloads the same imageUrl.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getGroupId()) {
            case 0:
                if (checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DownloadUtil.getInstance().downloadImage(ImWebActivity.this, imageUrl);
                } else {
                    ActivityCompat.requestPermissions(ImWebActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 803);
                }
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The sn is rewritten to "sn,command" before it is handed to JsDataModel; for example, sn "12"
     * becomes "12,getAppProxyData". Only getAppProxyData is handled, and other V2 commands get no
     * reply.
     */
    @Override
    public void webCallAppV2(String data) {
        BaseArgsV2 argsV2 = JSON.parseObject(data, BaseArgsV2.class);
        String sn = argsV2.getSn();
        String command = argsV2.getCommand();
        argsV2.setSn(sn + "," + command);
        if (command.equals(GET_APP_PROXY_DATA)) {
            jsDataModel.getJsDataV2(argsV2);
        }
    }

    /**
     * Gson reads only sn and command from the envelope. Each case then re-parses the raw JSON into
     * its own typed args, mostly with fastjson. Every handled case answers through appCallWeb with
     * that sn, except the mark-read, third-party-app, end-record and page-state commands.
     */
    @Override
    public void webCallApp(String jsCallAppData) {
        BaseArgs baseArgs = new Gson().fromJson(jsCallAppData, BaseArgs.class);
        String sn = baseArgs.getSn();
        String command = baseArgs.getCommand();
        Log.d(TAG, "msg=" + jsCallAppData);
        switch (command) {
            case GET_APP_PROXY_DATA:
                FromJsBean fromJsBean = new Gson().fromJson(jsCallAppData, FromJsBean.class);
                jsDataModel.getJsData(fromJsBean);
                break;
            // NetWorkInfoUtils.verify returns -1 or less for no network. Status is 1 for any
            // larger value and 0 otherwise.
            case "queryNetStatus":
                int networkType = NetWorkInfoUtils.verify(ImWebActivity.this);
                boolean netStatus = networkType > -1;

                ApiResult apiResult = new ApiResult();
                HashMap<String, Object> map = new HashMap<>();
                map.put(STATUS, netStatus ? 1 : 0);
                apiResult.setServiceResult(map);
                appCallWeb(sn, toJson(apiResult));
                break;
            // Finishing runs on the UI thread. The exit animation is used only when the page was
            // opened with the "animated" extra.
            case "popView":
                Log.e(TAG, "webactivity-popView");
                runOnUiThread(() -> {
                    finish();
                    if (isAnimated) {
                        overridePendingTransition(R.anim.anim_no, R.anim.pop_exit_anim);
                    }
                });
                break;
            // The page is answered first, then AppComponent is told the new status as an int with
            // isDel 0. Integer.parseInt throws on a non-numeric status.
            case "appLocalPrescriptionChargeSucceeded":
                appCallWeb(sn, Utils.setAppWebData(new HashMap<>()));
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsCallAppData);
                String status = jsonObject.getJSONObject(ARGS).getString(STATUS);
                if (!TextUtils.isEmpty(status)) {
                    CC.obtainBuilder(APP_COMPONENT).setActionName("prescriptionStatusChanged")
                            .addParam("prescriptionStatus", Integer.parseInt(status))
                            .addParam("isDel", 0).build().callAsync();
                }
                break;
            case "scanQRCode":
                scanZing(sn);
                break;
            case "appPay":
                BaseArgs<ArgsAppPay> data = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsAppPay>>() {
                });
                // The raw envelope is passed along so appPay can re-parse it into the WeChat or
                // Alipay argument type that payType selects.
                appPay(sn, data.getArgs().getType(), jsCallAppData, data.getArgs().getPayType());
                break;
            case "getUsersInfo":
                BaseArgs<ArgsUserInfoList> usersInfoArgs = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsUserInfoList>>() {
                });

                getUserInfoList(sn, usersInfoArgs.getArgs().getUserIdList());
                break;
            case "getAppInfo":
                appCallWeb(sn, LocalWebInfoUtil.getLocalWebInfoAll());
                break;
            case "getC2CHistoryMessageList":
                BaseArgs<ArgsGetCtcMsg> ctcMsg = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsGetCtcMsg>>() {
                });
                // Only the emptiness of the page's lastMsg id is used: empty restarts from the
                // newest messages. A non-empty id keeps the cursor saved from the previous page,
                // whatever id was sent.
                if (TextUtils.isEmpty(ctcMsg.getArgs().getLastMsg().getMsgId())) {
                    lastMsg = null;
                }
                getHistoryMessage(ctcMsg.getArgs().getUserId(), ctcMsg.getArgs().getCount(), CHAT, sn);
                break;
            case "sendC2CTextMessage":
                BaseArgs<ArgsSendCtcMsg> ctcSend = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsSendCtcMsg>>() {
                });
                sendTextMsg(ctcSend.getArgs().getText(), ctcSend.getArgs().getUserId(), sn);
                break;
            case "getLocalUserInfo":
                // userId is null when no IM login info is stored, and the reply is still sent.
                ImLoginBean.ServiceResultBean serviceResultBean = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
                apiResult = new ApiResult();
                map = new HashMap<>();
                map.put(USER_ID, serviceResultBean != null ? serviceResultBean.getUserId() : null);
                apiResult.setServiceResult(map);
                appCallWeb(sn, toJson(apiResult));
                break;
            // createGroup and createGroupWithMemberList take the same arguments and share
            // createGroupList.
            case "createGroup":
                BaseArgs<ArgsCreateGroupWithMemberList> baseArgs1 = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsCreateGroupWithMemberList>>() {
                });
                createGroupList(baseArgs1.getArgs(), sn);
                break;
            case "createGroupWithMemberList":
                BaseArgs<ArgsCreateGroupWithMemberList> createGroupWithMemberListBaseArgs = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsCreateGroupWithMemberList>>() {
                });
                createGroupList(createGroupWithMemberListBaseArgs.getArgs(), sn);
                break;
            case "getGroupHistoryMessageList":
                BaseArgs<ArgsGroupHistoryMsg> groupHistoryMsgBaseArgs = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsGroupHistoryMsg>>() {
                });
                if (TextUtils.isEmpty(groupHistoryMsgBaseArgs.getArgs().getLastMsg().getMsgId())) {
                    lastMsg = null;
                }
                getHistoryMessage(groupHistoryMsgBaseArgs.getArgs().getGroupId(), groupHistoryMsgBaseArgs.getArgs().getCount(), "groupChat", sn);
                break;
            case "sendGroupTextMessage":
                BaseArgs<ArgsSendMsgGroup> sendMsgGroupBaseArgs = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsSendMsgGroup>>() {
                });
                sendTextMsgGroup(sendMsgGroupBaseArgs.getArgs(), sn);
                break;
            case "getGroupsInfo":
                BaseArgs<ArgsGroupsInfo> groupsInfoBaseArgs = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsGroupsInfo>>() {
                });
                getGroupsInfo(groupsInfoBaseArgs.getArgs(), sn);
                break;
            case "getGroupMemberList":
                // The raw args object is passed so getGroupMember can accept either groupId or
                // groupID.
                com.alibaba.fastjson.JSONObject jsonOb = JSON.parseObject(jsCallAppData);
                com.alibaba.fastjson.JSONObject json = jsonOb.getJSONObject(ARGS);
                getGroupMember(json, sn);
                break;
            case "inviteUserToGroup":
                BaseArgs<ArgsGroupsUserTo> inviteArgs = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsGroupsUserTo>>() {
                });
                inviteUserToGroup(inviteArgs.getArgs(), sn);
                break;
            case "kickGroupMember":
                BaseArgs<ArgsGroupsUserKick> kickBaseArgs = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsGroupsUserKick>>() {
                });
                kickGroupMember(kickBaseArgs.getArgs(), sn);
                break;
            case "quitGroup":
                BaseArgs<ArgsGroupQuit> quitBaseArgs = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsGroupQuit>>() {
                });
                quitGroup(quitBaseArgs.getArgs(), sn);
                break;
            case "dismissGroup":
                BaseArgs<ArgsGroupQuit> disQuitBaseArgs = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsGroupQuit>>() {
                });
                dismissQuitGroup(disQuitBaseArgs.getArgs(), sn);
                break;
            case "markC2CMessageAsRead":
                BaseArgs<ArgsMsgRead> ctcRead = JSON.parseObject(jsCallAppData, new TypeReference<BaseArgs<ArgsMsgRead>>() {
                });
                // Marking a chat as read also resets the history cursor, so the next history
                // request starts from the newest messages.
                lastMsg = null;
                markC2CMessageAsRead(ctcRead.getArgs().getUserId());
                break;
            case "markGroupMessageAsRead":
                lastMsg = null;
                com.alibaba.fastjson.JSONObject markReadJson = JSON.parseObject(jsCallAppData);
                com.alibaba.fastjson.JSONObject markReadArgs = markReadJson.getJSONObject(ARGS);
                markGroupMessageAsRead(markReadArgs.getString(GROUP_ID));
                break;
            case "pay":
                pypay(sn, jsCallAppData);
                break;
            // This runs on the UI thread. When checkPermission has to ask, it returns false and
            // nothing is sent yet; the grant result initialises and starts the dialog. With
            // permissions held but no engine, the page gets an init-failed error.
            case "cmdStartRecord":
                runOnUiThread(() -> {
                    if (checkPermission()) {
                        if(mInit){
                            startDialog();
                        }else{
                            appCallWeb(sn, Utils.setAppErrorData("语音识别SDK初始化失败"));
                        }
                    }
                });
                break;
            // Without an initialised engine the command gets no reply. Otherwise the sn is saved
            // before stopDialog, because both its error path and the later recognition result
            // answer recordSn.
            case "cmdEndRecord":
                if (!mInit) {
                    return;
                }
                recordSn = sn;
                stopDialog();
                break;
            // Only type "wechatMiniProgram" is acted on. It goes through goToOtherApp, so its
            // token rule applies, and no reply is sent to the page.
            case "cmdOpenThirdPartyApp":
                com.alibaba.fastjson.JSONObject json2 = JSON.parseObject(jsCallAppData);
                com.alibaba.fastjson.JSONObject arg = json2.getJSONObject(ARGS);
                String appType = arg.getString(TYPE_STRING);
                if (!TextUtils.isEmpty(appType)) {
                    if ("wechatMiniProgram".equals(appType)) {
                        ArgsAppPayWeixin payWeixin = new ArgsAppPayWeixin();
                        payWeixin.setPath(arg.getString(PATH));
                        payWeixin.setUserName(arg.getString("userName"));
                        goToOtherApp(payWeixin);
                    }
                }
                break;
            case "deleteConversation":
                com.alibaba.fastjson.JSONObject mess = JSON.parseObject(jsCallAppData);
                com.alibaba.fastjson.JSONObject args = mess.getJSONObject(ARGS);
                deleteConversation(sn, args.getString("conversationId"));
                break;
            case "setGroupInfo":
                com.alibaba.fastjson.JSONObject setGroupInfo = JSON.parseObject(jsCallAppData);
                com.alibaba.fastjson.JSONObject argsSetGroup = setGroupInfo.getJSONObject(ARGS);
                setGroupInfo(sn, argsSetGroup);
                break;
            case "deleteMessages":
                com.alibaba.fastjson.JSONObject deleteMess = JSON.parseObject(jsCallAppData);
                com.alibaba.fastjson.JSONObject argsDMess = deleteMess.getJSONObject(ARGS);
                deleteMessage(sn, argsDMess.getJSONArray("messages"));
                break;
            case "executeModifiedSQL":
                executeModifiedSQL(jsCallAppData, sn);
                break;
            case "executeQuerySQL":
                executeQuerySQL(jsCallAppData, sn);
                break;
            case "saveBusinessMessageRecord":
                saveBusinessMessageRecord(jsCallAppData, sn);
                break;
            case NOTICE_VOICE_STATUS:
                doNoticeVoiceStatus(jsCallAppData, sn);
                break;
            case "getCurrentLoginHuman":
                getCurrentLoginHuman(sn);
                break;
            case "clearCacheData":
                clearCacheData(sn);
                break;
            // The page is answered first, then a ScanCodeEvent named "appNoticeBaseDataChanged" is
            // posted for other listeners.
            case "h5NoticeBaseDataChanged":
                appCallWeb(sn, Utils.setAppWebData(new HashMap<>()));
                EventBus.getDefault().post(new ScanCodeEvent("appNoticeBaseDataChanged", ""));
                break;
            // Accepted without action or reply, so it does not fall into the not-implemented
            // error.
            case "h5NoticePageStateChange":
                break;
            // Not answered on sn. The args are echoed back under the fixed name
            // "recivedCustomMessage", serialised with GsonUtils rather than toJson.
            case "sendCustomMessage":
                apiResult = new ApiResult();
                map = new HashMap<>();
                map.put(ARGS, baseArgs.getArgs());
                apiResult.setServiceResult(map);
                appCallWeb("recivedCustomMessage", GsonUtils.getInstance().toJson(apiResult));
                break;
            // Any unknown command gets the protocol-not-implemented error on its sn.
            default:
                appCallWeb(sn, Utils.setAppErrorData(getResources().getString(R.string.txt_h5_protocol_not_achieved)));
                break;
        }

    }

    /**
     * Passes the executeSqls array as text to BrokerComponent. The reply comes later through
     * MyComponentCallback's default branch, as success or failure with a reason.
     */
    private void executeModifiedSQL(String jsCallAppData, String sn) {
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsCallAppData);
        com.alibaba.fastjson.JSONObject json = jsonObject.getJSONObject(ARGS);
        JSONArray executeSqls = json.getJSONArray("executeSqls");
        // A missing or empty array is refused before any component call, with the standard SQL
        // error shape.
        if (executeSqls == null || executeSqls.size() == 0) {
            addCallWebError(sn, getString(R.string.txt_js_sql_error));
            return;
        }
        CC.obtainBuilder(BROKER_COMPONENT).setActionName("action_execute_modified_sql").addParam(SQL_JSON_STR, executeSqls.toString()).build().callAsync(new MyComponentCallback(sn, null, ImWebActivity.this));
    }

    /**
     * 查询数据库
     */
    private void executeQuerySQL(String jsonstr, String sn) {
        // The whole args object goes to BrokerComponent. queryType is kept in the callback because
        // it decides the shape of the reply.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonstr);
        com.alibaba.fastjson.JSONObject json = jsonObject.getJSONObject(ARGS);
        String queryType = json.getString("queryType");
        // An empty queryType is refused before the component call.
        if (TextUtils.isEmpty(queryType)) {
            addCallWebError(sn, getString(R.string.txt_js_sql_error));
            return;
        }
        CC.obtainBuilder(BROKER_COMPONENT).setActionName(ACTION_EXECUTE_QUERY_SQL).addParam(SQL_JSON_STR, json.toString()).build().callAsync(new MyComponentCallback(sn, queryType, ImWebActivity.this));
    }

    //保存业务消息内容
    private void saveBusinessMessageRecord(String json, String sn) {
        // Malformed input returns with no reply at all: either no JSON object, or no args object.
        // A valid args object is stored through BrokerComponent, and MyComponentCallback answers
        // it.
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
        if (jsonObject == null) {
            return;
        }
        com.alibaba.fastjson.JSONObject jsonObjects = jsonObject.getJSONObject(ARGS);
        if (jsonObjects == null) {
            return;
        }
        CC.obtainBuilder(BROKER_COMPONENT)
                .setActionName("action_save_business_message_record")
                .addParam(SQL_JSON_STR, jsonObjects.toString())
                .build().callAsync(new MyComponentCallback(sn, null, ImWebActivity.this));

    }

    /**
     * H5调用方法,通知app语音转换状态
     */
    private void doNoticeVoiceStatus(String jsonMsg, String sn) {
        // The raw message is forwarded to AppComponent asynchronously, and success is replied at
        // once without waiting for that call to finish.
        CC.obtainBuilder(APP_COMPONENT).setActionName(NOTICE_VOICE_STATUS).addParam("jsonMsg", jsonMsg).build().callAsync();
        ApiResult apiResult = new ApiResult();
        apiResult.setOpFlag(true);
        Map<String, Object> serviceResult = new HashMap<>();
        serviceResult.put(SUCCESS, true);
        serviceResult.put(REASON, "");
        apiResult.setServiceResult(serviceResult);
        appCallWeb(sn, toJson(apiResult));
    }

    /**
     * Replies with the stored login-person JSON, parsed by fastjson, as serviceResult with opFlag
     * true.
     */
    private void getCurrentLoginHuman(String sn) {
        String queryCurrentLoginHumanInfoByToken = (String) SpUtils.get("queryCurrentLoginHumanInfoByToken", "");
        ApiResult apiResult = new ApiResult();
        apiResult.setOpFlag(true);
        apiResult.setServiceResult(JSON.parse(queryCurrentLoginHumanInfoByToken));
        appCallWeb(sn, toJson(apiResult));
    }

    //清除缓存
    private void clearCacheData(String sn) {
        // The reply is sent before the blocking call() to BrokerComponent and the login restart,
        // so the page receives it while it is still loaded.
        ApiResult apiResult = new ApiResult();
        apiResult.setOpFlag(true);
        appCallWeb(sn, toJson(apiResult));
        CC.obtainBuilder(BROKER_COMPONENT).setActionName("action_clear_cache_data").build().call();
        Utils.reStartLogin();
    }

    /**
     * Error shape used for SQL and storage refusals: opFlag false, error set to msg, and
     * serviceResult holding success false with msg as reason.
     */
    private void addCallWebError(String sn, String msg) {
        ApiResult apiResult = new ApiResult();
        apiResult.setOpFlag(false);
        apiResult.setError(msg);
        Map<String, Object> serviceResult = new HashMap<>();
        serviceResult.put(SUCCESS, false);
        serviceResult.put(REASON, msg);
        apiResult.setServiceResult(serviceResult);
        appCallWeb(sn, toJson(apiResult));
    }

    @Override
    public void webCallSn(String sn) {

    }

    /**
     * Request 803 resumes the image download if the first result was granted. Request 804 counts
     * results equal to 0, the value of PERMISSION_GRANTED. Only when every requested permission is
     * granted does it call getOssToken(true), which initialises the engine and starts recording.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 803) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DownloadUtil.getInstance().downloadImage(ImWebActivity.this, imageUrl);
            } else {
                Toast.makeText(this, "你拒绝了权限申请，无法下载图片!", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == 804) {
            int grantedCount = 0;
            for (int ret : grantResults) {
                if (ret == 0) {
                    grantedCount++;
                }
            }
            if (grantedCount == permissions.length) {
                getOssToken(true);
            } else {
                Toast.makeText(this, "你拒绝了权限申请，无法语音识别!", Toast.LENGTH_SHORT).show();
            }
            mGrantedCount = 0;
        }
    }

    /**
     * Reset in the 804 branch; not read anywhere in this class.
     */
    private int mGrantedCount = 0;


    /**
     * From API 23, missing RECORD_AUDIO or READ_EXTERNAL_STORAGE are requested together under code
     * 804, and false is returned so the caller waits. Below API 23 it always returns true.
     */
    protected boolean checkPermission() {
        int requestCode = 804;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // android6.0以上的系统
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionList.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissionList.toArray(new String[0]), requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Each SDK profile is turned into an IMUserInfo by a fastjson round trip. A conversion failure
     * anywhere in the list replaces the whole reply with a 400 data error.
     */
    public void getUserInfoList(final String sn, List<String> ids) {
        V2TIMManager.getInstance().getUsersInfo(ids, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                try {
                    List<IMUserInfo> imUserInfo = new ArrayList<>();
                    for (V2TIMUserFullInfo info : v2TIMUserFullInfos) {
                        imUserInfo.add(JSON.parseObject(JSON.toJSONString(info), IMUserInfo.class));
                    }
                    ApiResult apiResult = new ApiResult();
                    Map<String, Object> map = new HashMap<>();
                    map.put(LIST, imUserInfo);
                    apiResult.setServiceResult(map);
                    appCallWeb(sn, toJson(apiResult));
                } catch (Exception e) {
                    callWebError(400, getString(R.string.txt_data_error), sn);
                }
            }
        });
    }


    /**
     * The page supplies the full conversation id, which is passed to the SDK unchanged. Success
     * replies with an empty serviceResult.
     */
    private void deleteConversation(final String sn, String s) {
        V2TIMManager.getConversationManager().deleteConversation(s, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }

            @Override
            public void onSuccess() {
                ApiResult apiResult = new ApiResult();
                apiResult.setServiceResult(new HashMap<>());
                appCallWeb(sn, toJson(apiResult));
            }
        });
    }

    /**
     * An empty or missing list gets a 500 error. Otherwise each entry's msgId is collected, and
     * the SDK first finds the message objects, then deletes them. The page is answered only after
     * the delete step, with an error from either step.
     */
    private void deleteMessage(final String sn, final JSONArray messages) {
        if (messages == null || messages.size() == 0) {
            callWebError(500, "请选择要删除的消息", sn);
            return;
        }
        List<String> id = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            id.add(messages.getJSONObject(i).getString(MSG_ID));
        }

        V2TIMManager.getMessageManager().findMessages(id, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                V2TIMManager.getMessageManager().deleteMessages(v2TIMMessages, new V2TIMCallback() {
                    @Override
                    public void onError(int code, String desc) {
                        callWebError(code, desc, sn);
                    }

                    @Override
                    public void onSuccess() {
                        ApiResult apiResult = new ApiResult();
                        apiResult.setServiceResult(new HashMap<>());
                        appCallWeb(sn, toJson(apiResult));
                    }
                });
            }
        });

    }

    /**
     * Only keys present in args are copied. groupID is applied after groupId, so it wins when both
     * are given. A null args object gets no reply.
     */
    private void setGroupInfo(final String sn, final com.alibaba.fastjson.JSONObject jsonObject) {
        if (jsonObject != null) {
            V2TIMGroupInfo v2TIMGroupInfo = new V2TIMGroupInfo();
            if (jsonObject.containsKey(GROUP_ID)) {
                v2TIMGroupInfo.setGroupID(jsonObject.getString(GROUP_ID));
            }
            if (jsonObject.containsKey(GROUP_ID1)) {
                v2TIMGroupInfo.setGroupID(jsonObject.getString(GROUP_ID1));
            }
            if (jsonObject.containsKey(GROUP_NAME)) {
                v2TIMGroupInfo.setGroupName(jsonObject.getString(GROUP_NAME));
            }
            if (jsonObject.containsKey(NOTIFICATION)) {
                v2TIMGroupInfo.setNotification(jsonObject.getString(NOTIFICATION));
            }
            if (jsonObject.containsKey(INTRODUCTION)) {
                v2TIMGroupInfo.setIntroduction(jsonObject.getString(INTRODUCTION));
            }
            if (jsonObject.containsKey(FACE_URL)) {
                v2TIMGroupInfo.setFaceUrl(jsonObject.getString(FACE_URL));
            }
            if (jsonObject.containsKey(ALL_MUTED)) {
                v2TIMGroupInfo.setAllMuted(jsonObject.getBoolean(ALL_MUTED));
            }
            V2TIMManager.getGroupManager().setGroupInfo(v2TIMGroupInfo, new V2TIMCallback() {
                @Override
                public void onError(int code, String desc) {
                    callWebError(code, desc, sn);
                }

                @Override
                public void onSuccess() {
                    ApiResult apiResult = new ApiResult();
                    apiResult.setServiceResult(new HashMap<>());
                    appCallWeb(sn, toJson(apiResult));
                }
            });
        }

    }

    /**
     * JsDataModel results are passed to the page unchanged; the isSendLog flag is not used here.
     */
    @Override
    public void onResponseSuccess(String sn, String data, boolean isSendLog) {
        appCallWeb(sn, data);
    }

    @Override
    public void onResponseFailed(String sn, String data) {
        appCallWeb(sn, data);
    }

    /**
     * Common SDK error shape: opFlag false, error set to desc, and serviceResult holding both desc
     * and the numeric code.
     */
    private void callWebError(int code, String desc, String sn) {
        ApiResult apiResult = new ApiResult();
        HashMap<String, Object> map = new HashMap<>();
        map.put("desc", desc);
        map.put("code", code);
        apiResult.setOpFlag(false);
        apiResult.setError(desc);
        apiResult.setServiceResult(map);
        appCallWeb(sn, toJson(apiResult));
    }

    /**
     * memberList must be present, since its size is read directly. The group id in the reply is
     * the one the SDK returns, which may differ from the requested id when none was given.
     */
    private void createGroupList(ArgsCreateGroupWithMemberList argsbean, String sn) {
        V2TIMGroupInfo v2TIMGroupInfo = new V2TIMGroupInfo();
        v2TIMGroupInfo.setGroupName(argsbean.getInfo().getGroupName());
        v2TIMGroupInfo.setGroupType(argsbean.getInfo().getGroupType());
        v2TIMGroupInfo.setFaceUrl(argsbean.getInfo().getFaceUrl());
        v2TIMGroupInfo.setIntroduction(argsbean.getInfo().getIntroduction());
        v2TIMGroupInfo.setGroupID(argsbean.getInfo().getGroupId());

        List<V2TIMCreateGroupMemberInfo> timCreateGroupMemberInfoList = new ArrayList<>();
        for (int i = 0; i < argsbean.getMemberList().size(); i++) {
            ArgsCreateGroupWithMemberList.MemberListBean memberList = argsbean.getMemberList().get(i);
            V2TIMCreateGroupMemberInfo timCreateGroupMemberInfo = new V2TIMCreateGroupMemberInfo();
            timCreateGroupMemberInfo.setUserID(memberList.getUserId());
            if (memberList.getRole() == 400) {// 角色 400 按 200 传入
                timCreateGroupMemberInfo.setRole(200);
            } else {
                timCreateGroupMemberInfo.setRole(memberList.getRole());
            }
            timCreateGroupMemberInfoList.add(timCreateGroupMemberInfo);
        }

        V2TIMManager.getGroupManager().createGroup(v2TIMGroupInfo, timCreateGroupMemberInfoList, new V2TIMValueCallback<String>() {
            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }

            @Override
            public void onSuccess(String s) {
                ApiResult apiResult = new ApiResult();
                Map<String, Object> map = new HashMap<>();
                map.put(GROUP_ID, s);
                apiResult.setServiceResult(map);
                appCallWeb(sn, toJson(apiResult));
            }
        });
    }

    /**
     * Fetches up to count older cloud messages before lastMsg, or from the newest when it is null,
     * for a user in "chat" mode or otherwise a group. Each message is turned into an IMMessage by
     * a fastjson round trip.
     */
    private void getHistoryMessage(String id, int count, String type, String sn) {
        V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
        option.setCount(count);
        option.setGetType(V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG);
        option.setLastMsg(lastMsg);
        if (type.equals(CHAT)) {
            option.setUserID(id);
        } else {
            option.setGroupID(id);
        }

        V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                try {
                    List<IMMessage> imMessages = new ArrayList<>();
                    for (V2TIMMessage msg : v2TIMMessages) {
                        imMessages.add(JSON.parseObject(JSON.toJSONString(msg), IMMessage.class));
                    }
                    ApiResult apiResult = new ApiResult();
                    Map<String, Object> map = new HashMap<>();
                    map.put(LIST, imMessages);
                    apiResult.setServiceResult(map);
                    appCallWeb(sn, toJson(apiResult));
                    // The cursor moves only after a non-empty page has been sent. For example, a
                    // 20-message page makes its 20th element the start point of the next request,
                    // and an empty page leaves the cursor where it was.
                    if (v2TIMMessages.size() > 0) {
                        lastMsg = v2TIMMessages.get(v2TIMMessages.size() - 1);
                    }
                } catch (Exception e) {
                    callWebError(400, getString(R.string.txt_data_error), sn);
                }
            }
        });
    }

    /**
     * Sends at normal priority. The reply carries the new msgId and the sender's nickname, userId
     * and faceUrl as "info", so the page can render the message without another lookup.
     */
    private void sendTextMsgGroup(ArgsSendMsgGroup sendMsgGroup, String sn) {

        V2TIMManager.getInstance().sendGroupTextMessage(sendMsgGroup.getText(), sendMsgGroup.getGroupId(), V2TIMMessage.V2TIM_PRIORITY_NORMAL, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                ApiResult apiResult = new ApiResult();
                Map<String, Object> map = new HashMap<>();
                map.put(MSG_ID, v2TIMMessage.getMsgID());
                Map<String, Object> info = new HashMap<>();
                info.put("nickName", v2TIMMessage.getNickName());
                info.put(USER_ID, v2TIMMessage.getUserID());
                info.put(FACE_URL, v2TIMMessage.getFaceUrl());
                map.put("info", info);
                apiResult.setServiceResult(map);
                appCallWeb(sn, toJson(apiResult));
            }
        });

    }

    /**
     * Each SDK result is turned into an IMGroupInfo by a fastjson round trip. A conversion failure
     * replaces the reply with a 400 data error.
     */
    private void getGroupsInfo(ArgsGroupsInfo groupsInfo, String sn) {
        V2TIMManager.getGroupManager().getGroupsInfo(groupsInfo.getGroupIdList(), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }

            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                try {
                    List<IMGroupInfo> data = new ArrayList<>();
                    for (V2TIMGroupInfoResult result : v2TIMGroupInfoResults) {
                        data.add(JSON.parseObject(JSON.toJSONString(result), IMGroupInfo.class));
                    }
                    ApiResult apiResult = new ApiResult();
                    Map<String, Object> map = new HashMap<>();
                    map.put(LIST, data);
                    apiResult.setServiceResult(map);
                    appCallWeb(sn, toJson(apiResult));
                } catch (Exception e) {
                    callWebError(400, getString(R.string.txt_data_error), sn);
                }
            }
        });
    }

    /**
     * groupID overrides groupId when both exist. A missing nextSeq reads as 0, which requests the
     * first page. Only filter values 1, 2 and 4 pass; any other value, such as 3, becomes 0. The
     * reply returns the SDK's nextSeq so the page can ask for the next page.
     */
    private void getGroupMember(com.alibaba.fastjson.JSONObject jsonObject, String sn) {
        if (jsonObject != null) {
            String groupId = "";
            if (jsonObject.containsKey(GROUP_ID)) {
                groupId = jsonObject.getString(GROUP_ID);
            }
            if (jsonObject.containsKey(GROUP_ID1)) {
                groupId = jsonObject.getString(GROUP_ID1);
            }
            int nextSeq = jsonObject.getIntValue(NEXT_SEQ);
            int filter = 0;
            if (jsonObject.containsKey(FILTER)) {
                int flag = jsonObject.getIntValue(FILTER);
                if (flag == 1) {
                    filter = 1;
                } else if (flag == 2) {
                    filter = 2;
                } else if (flag == 4) {
                    filter = 4;
                }
            }
            V2TIMManager.getGroupManager().getGroupMemberList(groupId, filter, nextSeq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                @Override
                public void onError(int code, String desc) {
                    callWebError(code, desc, sn);
                }

                @Override
                public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                    try {
                        List<IMGroupMemberInfo> memberInfos = new ArrayList<>();
                        List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfos = v2TIMGroupMemberInfoResult.getMemberInfoList();
                        for (V2TIMGroupMemberFullInfo item : v2TIMGroupMemberFullInfos) {
                            memberInfos.add(JSON.parseObject(JSON.toJSONString(item), IMGroupMemberInfo.class));
                        }
                        Map<String, Object> data = new HashMap<>();
                        data.put(LIST, memberInfos);
                        data.put(NEXT_SEQ, v2TIMGroupMemberInfoResult.getNextSeq());
                        ApiResult apiResult = new ApiResult();
                        apiResult.setServiceResult(data);
                        appCallWeb(sn, toJson(apiResult));
                    } catch (Exception e) {
                        callWebError(400, getString(R.string.txt_data_error), sn);
                    }
                }
            });
        }

    }

    /**
     * Replies with one IMGroupMemberOperation per invited user, so the page can see which
     * invitations succeeded.
     */
    private void inviteUserToGroup(ArgsGroupsUserTo userTo, String sn) {
        V2TIMManager.getGroupManager().inviteUserToGroup(userTo.getGroupId(), userTo.getUserList(), new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }

            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResults) {
                try {
                    List<IMGroupMemberOperation> member = new ArrayList<>();
                    for (V2TIMGroupMemberOperationResult item : v2TIMGroupMemberOperationResults) {
                        member.add(JSON.parseObject(JSON.toJSONString(item), IMGroupMemberOperation.class));
                    }
                    ApiResult apiResult = new ApiResult();
                    Map<String, Object> map = new HashMap<>();
                    map.put(LIST, member);
                    apiResult.setServiceResult(map);
                    appCallWeb(sn, toJson(apiResult));
                } catch (Exception e) {
                    callWebError(400, getString(R.string.txt_data_error), sn);
                }
            }
        });
    }

    /**
     * The reason text goes to the SDK with the member list. Per-member results come back as in
     * inviteUserToGroup.
     */
    private void kickGroupMember(ArgsGroupsUserKick userKick, String sn) {
        V2TIMManager.getGroupManager().kickGroupMember(userKick.getGroupId(), userKick.getMemberList(), userKick.getReason(), new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }

            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResults) {
                try {
                    List<IMGroupMemberOperation> member = new ArrayList<>();
                    for (V2TIMGroupMemberOperationResult item : v2TIMGroupMemberOperationResults) {
                        member.add(JSON.parseObject(JSON.toJSONString(item), IMGroupMemberOperation.class));
                    }
                    ApiResult apiResult = new ApiResult();
                    Map<String, Object> map = new HashMap<>();
                    map.put(LIST, member);
                    apiResult.setServiceResult(map);
                    appCallWeb(sn, toJson(apiResult));
                } catch (Exception e) {
                    callWebError(400, getString(R.string.txt_data_error), sn);
                }
            }
        });
    }

    /**
     * After leaving the group, the matching conversation is deleted as well. The page is answered
     * only after both steps, and a failure in either step is reported with that step's code.
     */
    private void quitGroup(ArgsGroupQuit quit, final String sn) {
        V2TIMManager.getInstance().quitGroup(quit.getGroupId(), new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }

            @Override
            public void onSuccess() {
                String groupId = quit.getGroupId();
                String conversationId;
                // An id without "group" gets the prefix: "123" becomes "group_123", while
                // "group_123" is used unchanged.
                if (!groupId.contains("group")) {
                    conversationId = String.format("group_%s", groupId);
                }else{
                    conversationId =groupId;
                }
                V2TIMManager.getConversationManager().deleteConversation(conversationId, new V2TIMCallback() {
                    @Override
                    public void onError(int code, String s) {
                        callWebError(code, s, sn);
                    }

                    @Override
                    public void onSuccess() {
                        ApiResult apiResult = new ApiResult();
                        apiResult.setServiceResult(new HashMap<>());
                        appCallWeb(sn, toJson(apiResult));
                    }
                });
            }
        });
    }

    /**
     * Unlike quitGroup, dismissal does not delete the local conversation; success replies right
     * after the SDK call.
     */
    private void dismissQuitGroup(ArgsGroupQuit quit, final String sn) {
        V2TIMManager.getInstance().dismissGroup(quit.getGroupId(), new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }

            @Override
            public void onSuccess() {
                ApiResult apiResult = new ApiResult();
                apiResult.setServiceResult(new HashMap<>());
                appCallWeb(sn, toJson(apiResult));
            }
        });
    }

    /**
     * Replies with only the new msgId. SDK errors pass through callWebError with the SDK's code
     * and text.
     */
    private void sendTextMsg(String text, String userId, final String sn) {

        V2TIMManager.getInstance().sendC2CTextMessage(text, userId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                callWebError(i, s, sn);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                ApiResult apiResult = new ApiResult();
                Map<String, Object> map = new HashMap<>();
                map.put(MSG_ID, v2TIMMessage.getMsgID());
                apiResult.setServiceResult(map);
                appCallWeb(sn, toJson(apiResult));
            }
        });
    }

    /**
     * 单聊标为已读
     *
     * @param id
     */
    private void markC2CMessageAsRead(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // An empty id is skipped. Both callbacks are empty, and webCallApp sends no reply for this
        // command.
        V2TIMManager.getMessageManager().markC2CMessageAsRead(id, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * 群聊标为已读
     *
     * @param id
     */
    private void markGroupMessageAsRead(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // An empty id is skipped; the result is ignored, and the page gets no reply.
        V2TIMManager.getMessageManager().markGroupMessageAsRead(id, new V2TIMCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * paySn and isPay are set before parsing, so onResume sends its fallback even if the JSON
     * later fails. A JSONException is only printed, and no reply is sent.
     */
    private void pypay(String sn, String jsCallAppData) {
        this.paySn = sn;
        isPay = true;
        try {
            // The envelope is kept so that pay and doAppCallWeb can later edit its args and send
            // it back under its own sn.
            lastH5JsonObject = new JSONObject(jsCallAppData);
            JSONObject args = lastH5JsonObject.optJSONObject(ARGS);
            String command = lastH5JsonObject.optString("command");
            if (!TextUtils.isEmpty(command)) {
                if ("pay".equals(command)) {
                    pay(args);
                } else if ("openMiniProgram".equals(command)) {
                    if (args != null) {
                        jumpToWXProgram((String) args.opt("appId"), (String) args.opt(PATH));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据appId/path打开微信小程序
     *
     * @param appId 小程序的原始ID
     * @param path  地址
     */
    private void jumpToWXProgram(String appId, String path) {
        // A missing appId or path only shows a toast, and the page gets no reply.
        if (TextUtils.isEmpty(appId)) {
            ZYToastUtils.showLongToast("sorry, appid is null~~");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            ZYToastUtils.showLongToast("sorry, path is null~~");
            return;
        }
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(ImWebActivity.this, DorsanixCloudApplication.getAppConfigDataBean().WECHAT_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId;
        req.path = path;
        if (DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains(TEST)) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
        } else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }
        iwxapi.sendReq(req);
    }

    /**
     * 打开商城支付小程序
     *
     * @param argsJsonStr
     */
    private void jumpToShopWXPayProgram(String argsJsonStr) {
        // The shop-pay mini-program id follows AppConfigInfo's debug flag, while the test or
        // release variant follows SERVICE_URL.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(ImWebActivity.this, DorsanixCloudApplication.getAppConfigDataBean().WECHAT_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // 拉起的小程序的 username 原始ID
        req.userName = AppConfigInfo.getInstance().isDebug() ? ConstantValue.WX_SHOP_PAY_DEBUG_APPID : ConstantValue.WX_SHOP_PAY_RELEASE_APPID;
        // The args JSON is appended as is, without URL encoding. For example, {"payChannel":1}
        // becomes "pages/index/index?args={\"payChannel\":1}".
        req.path = "pages/index/index?args=" + argsJsonStr;
        if (DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains(TEST)) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
        } else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }
        iwxapi.sendReq(req);
    }

    /**
     * payChannel defaults to 0 when absent, which matches neither case. Replies here edit
     * lastH5JsonObject's args, the same object pypay stored, so pay must run after pypay has set
     * it.
     */
    public void pay(JSONObject data) {
        if (data == null) return;
        int payChannel = data.optInt("payChannel");
        JSONObject allArgAfterResp = lastH5JsonObject.optJSONObject(ARGS);
        switch (payChannel) {
            case SHOP_WEIXIN_PAY:
                //微信
                if (!DeviceUtil.checkWeiXinInstalled(ImWebActivity.this)) {
                    // Without WeChat installed, the args get noPayWay true and the envelope is
                    // returned with the not-installed message as error, so opFlag becomes false.
                    try {
                        allArgAfterResp.put(NO_PAY_WAY, true);
                        doAppCallWeb(getResources().getString(R.string.error_activity_wx_no_install), null, lastH5JsonObject, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // payData is only checked for presence. The whole args object, not payData alone,
                // is what goes to the mini-program.
                JSONObject payData = data.optJSONObject(PAY_DATA);
                if (payData == null) {
                    ZYToastUtils.showLongToast("error: payData is null~~");
                    return;
                }
                jumpToShopWXPayProgram(allArgAfterResp.toString());

                break;
            case SHOP_ALI_PAY:
                //支付宝
                if (!DeviceUtil.checkAliPayInstalled(this)) {
                    // Without Alipay installed, payData is removed before the envelope is returned
                    // with noPayWay and the not-installed error.
                    allArgAfterResp.remove(PAY_DATA);
                    try {
                        allArgAfterResp.put(NO_PAY_WAY, true);
                        doAppCallWeb(getResources().getString(R.string.error_activity_alipay_no_install), null, lastH5JsonObject, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                String payDataStr = data.optString(PAY_DATA);
                if (TextUtils.isEmpty(payDataStr)) {
                    return;
                }
                // With Alipay installed and payData present, only a toast is shown, and no reply
                // is sent.
                ToastUtils.showText("银联支付已下架");
                break;
        }
    }


    /**
     * The message goes into args.payStatus rather than error, and payData is stripped. The
     * envelope is sent with error null, so opFlag is true.
     */
    public void doAppCallWeb(String error) {
        if (lastH5JsonObject == null) {
            ZYToastUtils.showLongToast("AppCallWeb异常：木有WebCallApp的数据");
            return;
        }
        try {
            JSONObject args = lastH5JsonObject.optJSONObject(ARGS);
            args.remove(PAY_DATA);
            args.put("payStatus", error);
            doAppCallWeb(null, null, lastH5JsonObject, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isPrint2Web, the original envelope gets opFlag (true when error is empty), error,
     * serviceResult and timestamp, and is sent back whole. Otherwise only serviceResult is sent.
     * Either way the same JSON is shown in a toast first.
     */
    private void doAppCallWeb(String error, String serviceResultJsonStr, JSONObject webCallAppData, boolean isPrint2Web) {
        try {
            String sn = webCallAppData.optString("sn");
            JSONObject serviceData = !TextUtils.isEmpty(serviceResultJsonStr) ? new JSONObject(serviceResultJsonStr) : new JSONObject();
            if (isPrint2Web) {
                webCallAppData.put("opFlag", TextUtils.isEmpty(error));
                webCallAppData.put("error", error);
                webCallAppData.put("serviceResult", serviceData);
                webCallAppData.put("timestamp", System.currentTimeMillis());
            }
            Toast.makeText(this, String.valueOf(isPrint2Web ? webCallAppData : serviceData), Toast.LENGTH_SHORT).show();
            // JSONObject.quote turns the JSON into a valid JS string literal. For sn "7", the
            // script reads javascript:DorsanixJsApi.appCallWeb('7',"{…}").
            PYappCallWeb("javascript:DorsanixJsApi.appCallWeb('" + sn + "'," + JSONObject.quote(String.valueOf(isPrint2Web ? webCallAppData : serviceData)) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 18 the script runs as a javascript: URL. Otherwise evaluateJavascript is posted to
     * the shared handler, and the call is dropped when onDestroy has already nulled the web view.
     */
    private void PYappCallWeb(final String msg) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            myWebView.loadUrl(msg, null);
        } else {
            DorsanixCloudApplication.handler.post(() -> {
                if (myWebView == null) {
                    return;
                }
                myWebView.evaluateJavascript(msg, value -> {
                });
            });
        }
    }

    /**
     * Only the final result is sent: payload.result from the ASR JSON, as {"text": …} to recordSn
     * on the UI thread. Partial results are ignored. An engine error only shows a toast, so the
     * page gets no reply for that record.
     */
    @Override
    public void onNuiEventCallback(Constants.NuiEvent nuiEvent, int resultCode, int arg2,
                                   KwsResult kwsResult, AsrResult asrResult) {
        if (nuiEvent == Constants.NuiEvent.EVENT_ASR_RESULT) {
            if(!TextUtils.isEmpty(asrResult.asrResult)){
                try {
                    JSONObject jsonObject = new JSONObject(asrResult.asrResult);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("payload");
                    String result = jsonObject2.getString("result");
                    runOnUiThread(() -> {
                        Map<String, Object> stringObjectMap = new HashMap<>();
                        stringObjectMap.put("text", result);
                        appCallWeb(recordSn, Utils.setAppWebData(stringObjectMap));
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The parse-failure reply is sent from the engine's callback thread directly,
                    // unlike the success path, which posts to the UI thread.
                    appCallWeb(recordSn, Utils.setAppErrorData("数据解析失败"));
                }
            }

        }else if(nuiEvent == Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT) {

        } else if (nuiEvent == Constants.NuiEvent.EVENT_ASR_ERROR) {
            runOnUiThread(() -> Toast.makeText(ImWebActivity.this, "语音识别失败,请重试", Toast.LENGTH_SHORT).show());
        }

    }

    /**
     * The engine pulls PCM through this method. It gets -1 while the recorder is not initialised,
     * for example after STATE_CLOSE released it; otherwise it gets the byte count read.
     */
    @Override
    public int onNuiNeedAudioData(byte[] bytes, int len) {
        if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            return -1;
        }
        return mAudioRecorder.read(bytes, 0, len);
    }

    /**
     * Maps engine audio states onto the recorder. A release on close makes the recorder unusable
     * until the next doInit creates a new one.
     */
    @Override
    public void onNuiAudioStateChanged(Constants.AudioState audioState) {
        if (audioState == Constants.AudioState.STATE_OPEN) {
            mAudioRecorder.startRecording();
        } else if (audioState == Constants.AudioState.STATE_CLOSE) {
            mAudioRecorder.release();
        } else if (audioState == Constants.AudioState.STATE_PAUSE) {
            mAudioRecorder.stop();
        }
    }

    @Override
    public void onNuiAudioRMSChanged(float v) {

    }

    @Override
    public void onNuiVprEventCallback(Constants.NuiVprEvent nuiVprEvent) {

    }

    /**
     * 登录腾讯云IM
     *
     * @param userId
     * @param userSig
     */
    private void initLoginChatSDK(String userId, String userSig) {
        if(DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType){
            return;
        }
        //登录到腾讯IM即时通讯
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {
                runOnUiThread(() -> {
                    ToastUtils.showLongText("聊天登录失败");
                });

            }
        });
    }

    /**
     * Only events whose "from" matches this instance's toString, the id given to JsDataModel in
     * onCreate, are passed to the page. The response version goes along with them.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent webSocketProxyResultEvent) {

        if (webSocketProxyResultEvent != null) {
            if (toString().equals(webSocketProxyResultEvent.from)) {
                appCallWeb(webSocketProxyResultEvent.oriSn, webSocketProxyResultEvent.responseStr, webSocketProxyResultEvent.version);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanFinished(IpEvent ipEvent) {
    }

    /**
     * Static, and it holds the activity only through a WeakReference, so a pending CC call does
     * not keep a finished activity alive. A result arriving after the activity is gone is dropped.
     */
    private static final class MyComponentCallback implements IComponentCallback {
        private WeakReference<ImWebActivity> webActivityWeakReference;
        private String sn;
        private String queryType;

        MyComponentCallback(String sn, String queryType, ImWebActivity webActivity) {
            this.webActivityWeakReference = new WeakReference<>(webActivity);
            this.sn = sn;
            this.queryType = queryType;
        }

        @Override
        public void onResult(CC cc, CCResult result) {
            if (webActivityWeakReference == null) {
                return;
            }
            ImWebActivity webActivity = webActivityWeakReference.get();
            if (webActivity == null) {
                return;
            }
            String action = cc.getActionName();
            switch (action) {
                case ACTION_EXECUTE_QUERY_SQL:
                    if (result.isSuccess()) {
                        String resultStr = (String) result.getDataMap().get(RESULT);
                        // For a non-paging query, the result string is parsed and sent as
                        // serviceResult as is. "queryPageModel" gets success, reason and rows
                        // instead.
                        if (!"queryPageModel".equals(queryType)) {
                            ApiResult apiResult = new ApiResult();
                            apiResult.setOpFlag(true);
                            apiResult.setServiceResult(JSON.parse(resultStr));
                            webActivity.appCallWeb(sn, webActivity.toJson(apiResult));
                        } else {
                            ApiResult apiResult = new ApiResult();
                            apiResult.setOpFlag(true);
                            Map<String, Object> map = new HashMap<>();
                            map.put(SUCCESS, true);
                            map.put(REASON, "");
                            com.alibaba.fastjson.JSONObject js = JSON.parseObject(resultStr);
                            map.put(ROWS, js.getJSONArray(ROWS));
                            // total is added only when positive. A result of
                            // {"rows":[…],"total":0}, or one without total, reaches the page with
                            // rows only.
                            if (js.getIntValue(TOTAL) > 0) {
                                map.put(TOTAL, js.getIntValue(TOTAL));
                            }
                            apiResult.setServiceResult(map);
                            webActivity.appCallWeb(sn, webActivity.toJson(apiResult));
                        }
                    } else {
                        ApiResult apiResult = new ApiResult();
                        apiResult.setOpFlag(false);
                        apiResult.setError(result.getErrorMessage());
                        Map<String, Object> map = new HashMap<>();
                        map.put(SUCCESS, false);
                        map.put(REASON, result.getErrorMessage());
                        apiResult.setServiceResult(map);
                        webActivity.appCallWeb(sn, webActivity.toJson(apiResult));
                    }
                    break;
                // Modify, save and any other action reply with only success and reason, plus the
                // error message when the component call failed.
                default:
                    if (result.isSuccess()) {
                        ApiResult apiResult = new ApiResult();
                        apiResult.setOpFlag(true);
                        Map<String, Object> map = new HashMap<>();
                        map.put(SUCCESS, true);
                        map.put(REASON, "");
                        apiResult.setServiceResult(map);
                        webActivity.appCallWeb(sn, webActivity.toJson(apiResult));
                    } else {
                        ApiResult apiResult = new ApiResult();
                        apiResult.setOpFlag(false);
                        apiResult.setError(result.getErrorMessage());
                        Map<String, Object> map = new HashMap<>();
                        map.put(SUCCESS, false);
                        map.put(REASON, result.getErrorMessage());
                        apiResult.setServiceResult(map);
                        webActivity.appCallWeb(sn, webActivity.toJson(apiResult));
                    }
                    break;
            }
        }
    }
}
