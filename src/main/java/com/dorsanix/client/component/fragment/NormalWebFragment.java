/*
 * Shows a WebView with either a given URL or a locally installed web app, and acts as the native
 * end of a JSON message bridge with the page's scripts. Page messages arrive in
 * callbackJsFunListener and are dispatched by command to SQL broker calls, IM SDK calls, payment
 * launches, QR scanning or speech recognition. Every answer goes back through appCallWeb, keyed by
 * the sn of the request. The fragment keeps its own page stack in urlHis and urlParams next to the
 * WebView's history, and handleBack walks both. Results that arrive after a call has returned are
 * carried by EventBus events, the recognizer callbacks and the payment fields isPay, paySn,
 * onWxFlg and lastH5JsonObject, and onDestroyView undoes the setup done in onViewCreated.
 */
package com.dorsanix.client.component.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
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
import com.dorsanix.client.component.activity.HWQrcodeActivity;
import com.dorsanix.client.component.activity.MainActivity;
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
import com.dorsanix.client.component.bean.argsbean.ArgsOpenUrl;
import com.dorsanix.client.component.bean.argsbean.ArgsSendMsgGroup;
import com.dorsanix.client.component.bean.argsbean.ArgsShareView;
import com.dorsanix.client.component.bean.argsbean.ArgsUserInfoList;
import com.dorsanix.client.component.bean.event.AppCallWebEvent;
import com.dorsanix.client.component.bean.event.IpEvent;
import com.dorsanix.client.component.bean.event.PayWxEvent;
import com.dorsanix.client.component.bean.event.ScanCodeEvent;
import com.dorsanix.client.component.bean.event.ShareEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.im.IMGroupInfo;
import com.dorsanix.client.component.bean.im.IMGroupMemberInfo;
import com.dorsanix.client.component.bean.im.IMGroupMemberOperation;
import com.dorsanix.client.component.bean.im.IMMessage;
import com.dorsanix.client.component.bean.im.IMUserInfo;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.common.AppConfigInfo;
import com.dorsanix.client.component.common.ConstantValue;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.manager.WBH5FaceVerifySDK;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.oss.OssNui;
import com.dorsanix.client.component.pay.DeviceUtil;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.KeyboardUtil;
import com.dorsanix.client.component.utils.SDCardUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.UrlUtil;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.ZYToastUtils;
import com.dorsanix.client.component.utils.yfcUtils.LocalWebInfoUtil;
import com.dorsanix.client.component.view.MyWebView;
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
import java.io.IOException;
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
 * Desc: 加载h5的页面
 */
public class NormalWebFragment extends Fragment {
    private static final String TAG = "NormalWebFragment";
    public static final String IS_BACK_TITLE_BAR = "isBackTitleBar";
    private String fromMode;
    protected MyWebView myWebView;
    public static final String BROKER_COMPONENT = "BrokerComponent";
    /**
     * Request codes that tell gallery results (2000) from camera results (3000) in
     * onActivityResult; both finish the pending upload callback.
     */
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2000;
    private static final int FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5 = 3000;
    /**
     * The page's pending file-chooser callback. It must be answered once, with null meaning
     * cancel, and it is set to null after use so the next chooser starts fresh.
     */
    protected ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * The callback and origin from the page's geolocation prompt are kept until the result of
     * permission request 801 answers them for the same origin.
     */
    protected GeolocationPermissions.Callback geolocationCallback;
    protected String origin;

    /**
     * Filled from the argument bundle by getParams. In open-url mode url is a complete address; in
     * installed-app mode it is a path inside the package, and query is appended after '?' when it
     * is not empty.
     */
    private String url, type, query, topTitle;
    private String appid;
    private boolean isTopBack;
    private RelativeLayout rlTop;
    private TextView tvTitle;

    /**
     * Set as a side effect of getName and read by loadUrl for both the local file path and the
     * served URL, so getName must run before either is built.
     */
    private String app_package_name;
    /**
     * Page args may use either spelling. Where both are present, setGroupInfo and getGroupMember
     * read groupID last, so its value wins.
     */
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_ID1 = "groupID";
    public static final String STATUS = "status";
    public static final String SUCCESS = "success";
    public static final String REASON = "reason";
    public static final String MSG_ID = "msgId";
    public static final String RETRY_MSG = "处理数据异常,请退出重试";
    public static final String SQL_JSON_STR = "sqlJsonStr";
    public static final String VOICE_IDENTIFY_FAILED = "语音识别失败";
    public static final String PROTOCOL = "http://";
    /**
     * Paging cursor for history message queries: the oldest message of the last page returned.
     * One-to-one and group listings share it, so commands that start a listing from the newest
     * message reset it to null.
     */
    private V2TIMMessage lastMsg;
    private LinearLayout main_layout;
    /**
     * Set when a payment app is launched; onResume then sends a fallback notice to paySn unless a
     * payment result event has already answered.
     */
    boolean isPay = false;
    public String paySn;
    public static final String CMD_APP_OPEN_URL = "cmdAppOpenUrl";
    private boolean isAnimated = false;
    public static final String ANIMATED = "animated";
    public static final int SHOP_WEIXIN_PAY = 1;
    public static final int SHOP_ALI_PAY = 2;
    public static final String PAY_DATA = "payData";
    /**
     * The whole last 'pay' request as received. doAppCallWeb edits its args and sends the object
     * back as the payment answer.
     */
    private JSONObject lastH5JsonObject;

    public static final String TXT_CAMERA_ERROR = "您的设备暂不支持拍照";
    /**
     * Request code for the QR scanner; onActivityResult hands its result to the host activity.
     */
    private static final int REQUEST_CODE_SCAN = 3010;
    /**
     * Speech recognizer. doInit initializes it, and onDestroyView releases it only when mInit
     * shows the init succeeded.
     */
    NativeNui nui_instance = new NativeNui();
    private JsDataModel jsDataModel;
    private AudioRecord mAudioRecorder;
    /**
     * Set by onPayWxFinished when a payment result has already reached the page, so the next
     * onResume skips its fallback notice.
     */
    boolean onWxFlg = false;
    /**
     * True only after the recognizer's initialize returned 0; cmdStartRecord and cmdEndRecord
     * check it before they start or stop.
     */
    private boolean mInit = false;
    private HandlerThread processThread;
    public static final String FACE_URL = "faceUrl";
    /**
     * sn of the page request that the next recognition result, or a stop failure, is sent to;
     * cmdEndRecord sets it.
     */
    private String recordSn = "";
    /**
     * App-side page stack, oldest first, of URLs loaded through this fragment. urlParams maps each
     * URL to the bundle that opened it, so handleBack can restore the mode and title bar along
     * with the page.
     */
    private List<String> urlHis = new ArrayList<>();//保存url
    private Map<String, Bundle> urlParams = new HashMap<>();//保存url对应的params

    /**
     * Bundles the open-url style arguments. The 'from' value selects the mode in getParams:
     * CMD_APP_OPEN_URL treats url as a complete address, and any other value selects installed-app
     * mode, which also needs an appid that this factory does not set.
     */
    public static NormalWebFragment getInstance(String from, String url, String title, String type, boolean isAnimated, boolean isBackTitleBar) {
        NormalWebFragment instance = new NormalWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("type", type);
        bundle.putBoolean(ANIMATED, isAnimated);
        bundle.putBoolean(IS_BACK_TITLE_BAR, isBackTitleBar);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("haha", "majie onCreateView " + System.currentTimeMillis());
        return inflater.inflate(R.layout.activity_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.e("haha", "majie onViewCreated " + System.currentTimeMillis());
        // History belongs to one view: it is cleared here and rebuilt as loadWebView loads the
        // first page.
        urlHis.clear();
        urlParams.clear();
        rlTop = view.findViewById(R.id.id_web_title_rl);
        tvTitle = view.findViewById(R.id.id_web_title_tv);
        // getParams must run before handleTopBackBtn and loadWebView, because both read the fields
        // it fills.
        getParams(getArguments());
        handleTopBackBtn();
        main_layout = view.findViewById(R.id.main_layout);
        // Registered here and unregistered in onDestroyView; the @Subscribe handlers below receive
        // events only between those two calls.
        EventBus.getDefault().register(this);
        String token = (String) SpUtils.get("token", "");
        // toString() gives this instance's identity. onWebsocketEvent accepts only proxy replies
        // whose from field equals it, so each page gets back only its own requests.
        jsDataModel = new JsDataModel(jsDataModelCallback, token, toString());
        // initWebView creates myWebView, which loadWebView needs, so it must come first.
        initWebView();
        loadWebView(getArguments());
        initKeyWordStatus();
        //语音转写初始化
        processThread = new HandlerThread("process_thread");
        processThread.start();
        // Speech setup starts early only when both permissions are already held. Otherwise it
        // waits for cmdStartRecord, whose 804 permission request leads back to getOssToken(true).
        if (Utils.checkSinglePermission(Manifest.permission.RECORD_AUDIO) && Utils.checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            getOssToken(false);
        }

        // Logs in to the IM SDK only when the stored switch (default true) is on, login info was
        // saved and the SDK is not already logged in. A successful login needs no further action.
        ImLoginBean.ServiceResultBean serviceResultBean = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
        boolean isEnable = (boolean) SpUtils.get("tencentImEnable", true);
        if (isEnable && serviceResultBean != null) {
            if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
                initLoginChatSDK(serviceResultBean.getUserId(), serviceResultBean.getUserSig());
            }
        }
    }

    /**
     * Shows the title bar when isTopBack is set and puts topTitle in it; an empty title leaves the
     * layout's own text. Without the flag the bar is GONE.
     */
    private void handleTopBackBtn() {
        if (isTopBack) {
            rlTop.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(topTitle)) {
                tvTitle.setText(topTitle);
            }
        } else {
            rlTop.setVisibility(View.GONE);
        }
    }

    private void initLoginChatSDK(String id, String userSig) {
        V2TIMManager.getInstance().login(id, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {
                // Login failure only shows a toast, run on the UI thread because the SDK callback
                // thread is not the one Toast needs.
                getActivity().runOnUiThread(() -> ToastUtils.showLongText("聊天登录失败"));
            }
        });
    }

    /**
     * Reuses the cached token when one is stored and its saved time is at most 23 hours old;
     * otherwise it fetches a new one. Either way doInit then runs on the application handler.
     * Example: saved 20 hours ago uses the cache; saved 24 hours ago fetches. isCheck goes through
     * to doInit and makes a recording start right after init. If the fetch fails, only a log line
     * is written and nothing is initialized.
     */
    private void getOssToken(boolean isCheck) {
        MMKV kv = MMKV.defaultMMKV();
        String ossToken = kv.decodeString("ossToken");
        // The timestamp is stored under the token string itself as the key, so it only matches the
        // token currently cached.
        long time = kv.decodeLong(ossToken);
        if (!TextUtils.isEmpty(ossToken) && Utils.differHours(time, System.currentTimeMillis()) <= 23) {
            DorsanixCloudApplication.handler.post(() -> {
                doInit(isCheck);
            });
        } else {
            OssNui.getInstance().getToken(new OssNui.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    DorsanixCloudApplication.handler.post(() -> doInit(isCheck));
                }

                @Override
                public void onFailure() {
                    Log.e(TAG, "NormalWebFragment.getOssToken() onFailure():" + isCheck);
                }
            });
        }
    }

    /**
     * Reports keyboard changes to the page under the fixed sn keyboardChange. A show sends status
     * "1" with the height under the key hight; a hide sends status "0" only.
     */
    public void initKeyWordStatus() {
        KeyboardUtil keyboardUtil = new KeyboardUtil(getActivity());
        keyboardUtil.setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                ApiResult<Object> result = new ApiResult<>();
                Map<String, Object> map = new HashMap<>();
                map.put(STATUS, "1");
                map.put("hight", keyboardHeight);
                result.setServiceResult(map);
                String webData = GsonUtils.getInstance().toJson(result);
                appCallWeb("keyboardChange", webData);
            }

            @Override
            public void onKeyboardHide() {
                ApiResult<Object> result = new ApiResult<>();
                Map<String, Object> map = new HashMap<>();
                map.put(STATUS, "0");
                result.setServiceResult(map);
                String webData = GsonUtils.getInstance().toJson(result);
                appCallWeb("keyboardChange", webData);
            }
        });
    }

    /**
     * Single path for sending an answer to the page. Nothing is sent when there is no WebView or
     * when sn or msg is empty, so a caller with an empty sn gets no reply.
     */
    public void appCallWeb(String sn, String msg) {
        if (myWebView == null) {
            return;
        }
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(msg)) {
            return;
        }
        // Utils.reportDataForProtocol wraps the payload, which is then URL-encoded. Encoded spaces
        // come out as '+', so they are changed to '%20' and the text can sit inside a
        // single-quoted JS string without breaking it.
        msg = UrlUtil.getURLEncoderString(Utils.reportDataForProtocol(sn, msg)).replace("+", "%20");
        String js;
        // An sn that contains a comma (webCallAppV2 builds these as sn,command), or one that
        // Utils.isAppCallWeb accepts, goes to the V2 entry with the payload alone. Any other sn is
        // passed as a separate first argument. Example: 'a1,getAppProxyData' goes to appCallWebV2.
        if (sn.split(",").length > 1 || Utils.isAppCallWeb(sn)) {
            js = "javascript:DorsanixJsApi.appCallWebV2('" + msg + "')";
        } else {
            js = "javascript:DorsanixJsApi.appCallWeb('" + sn + "','" + msg + "')";
        }
        final String script = js;
        // Posted to the application handler and null-checked again there, because onDestroyView
        // may null myWebView before the post runs. The script's return value is ignored.
        DorsanixCloudApplication.handler.post(() -> {
            if (myWebView != null) {
                myWebView.evaluateJavascript(script, value -> {

                });
            }
        });
    }

    /**
     * Loads nothing when no mode is set. In open-url mode the url is loaded as given; URLs on the
     * fixed site host are not pushed onto urlHis, so handleBack cannot step back to them. All
     * other modes go through loadUrl.
     */
    private void loadWebView(Bundle arguments) {
        if (TextUtils.isEmpty(fromMode)) {
            return;
        }
        if (fromMode.equals(CMD_APP_OPEN_URL)) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.contains("www.dorsanix.com")) {//这个url不需要拼接ip，直接加载
                myWebView.loadUrl(url);
            } else {
                myWebView.loadUrl(url);
                urlHis.add(url);
                urlParams.put(url, arguments);
            }
        } else {
            loadUrl(arguments);
        }
    }

    /**
     * Each guard needs more data: an appid, a stored ip, then a matching package descriptor. If
     * any is missing nothing loads and the page gets no error.
     */
    private void loadUrl(Bundle arguments) {
        if (TextUtils.isEmpty(appid)) {
            return;
        }
        String ip = (String) SpUtils.get("ip", "");
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        PlistPackageBean packageBean = getName(appid);
        if (packageBean == null) {
            return;
        }
        String app_version = packageBean.getVersion();
        // Online packages load webapp_url followed by url, with one '/' added when webapp_url
        // lacks it. Example: base 'root' and url 'a.html' give 'root/a.html'.
        if (packageBean.isUsing_online_url()) {
            String webapp_url = packageBean.getWebapp_url();
            if (!webapp_url.endsWith("/")) {
                webapp_url += "/";
            }
            myWebView.loadUrl(webapp_url + url);
            urlHis.add(webapp_url + url);
            urlParams.put(webapp_url + url, arguments);
        } else {
            // Offline packages must have index.html unpacked under
            // filesDir/App/<package>/<version>. Only that file's presence is checked; the page
            // itself is fetched over http from the stored ip and the configured PORT.
            String path = getActivity().getFilesDir().getAbsolutePath() + "/App" + "/" + app_package_name + "/" + app_version + "/index.html";
            File file = new File(path);
            if (file.exists()) {
                if (url.substring(0, 1).equals("/")) {
                    if (TextUtils.isEmpty(query)) {
                        String url = PROTOCOL + ip + ":" + DorsanixCloudApplication.getAppConfigDataBean().PORT + "/" + app_package_name + "/" + app_version + this.url;
                        myWebView.loadUrl(url);
                        urlHis.add(url);
                        urlParams.put(url, arguments);
                    } else {
                        String url = PROTOCOL + ip + ":" + DorsanixCloudApplication.getAppConfigDataBean().PORT + "/" + app_package_name + "/" + app_version + this.url + "?" + this.query;
                        myWebView.loadUrl(url);
                        urlHis.add(url);
                        urlParams.put(url, arguments);
                    }
                } else {
                    if (TextUtils.isEmpty(query)) {
                        String url = PROTOCOL + ip + ":" + DorsanixCloudApplication.getAppConfigDataBean().PORT + "/" + app_package_name + "/" + app_version + "/" + this.url;
                        myWebView.loadUrl(url);
                        urlHis.add(url);
                        urlParams.put(url, arguments);
                    } else {
                        String url = PROTOCOL + ip + ":" + DorsanixCloudApplication.getAppConfigDataBean().PORT + "/" + app_package_name + "/" + app_version + "/" + this.url + "?" + this.query;
                        myWebView.loadUrl(url);
                        urlHis.add(url);
                        urlParams.put(url, arguments);
                    }
                }
            }
        }
    }

    /**
     * Reads the descriptor saved for appsoftid, parses it with Gson, and accepts it only when its
     * software_id equals appsoftid. On a match it also sets app_package_name. Empty file content
     * or an id mismatch returns null.
     */
    public PlistPackageBean getName(String appsoftid) {
        String datafromFile = FileUtils.getDatafromFile(appsoftid);
        if (!TextUtils.isEmpty(datafromFile)) {
            Gson gson = new Gson();
            PlistPackageBean bean = gson.fromJson(datafromFile, PlistPackageBean.class);
            if (appsoftid.equals(bean.getSoftware_id())) {
                app_package_name = bean.getApp_package_name();
                return bean;
            }
        }
        return null;
    }

    /**
     * Order matters. The AudioRecord must exist before initialize, because the recognizer
     * callbacks read from it, and the assets must be copied before initialize uses modelPath. If
     * copying fails the method returns before initialize, so mInit stays false and cmdStartRecord
     * later reports the SDK as not initialized.
     */
    private void doInit(boolean startAfterInit) {
        String modelPath = CommonUtils.getModelPath(getActivity());
        Log.i(TAG, "use workspace " + modelPath);
        // Each init gets its own timestamped debug folder inside the cache dir.
        String debugPath = getActivity().getCacheDir().getAbsolutePath() +
                "/debug_" + System.currentTimeMillis();
        FileUtils.createOrExistsDir(debugPath);

        // Mono 16-bit PCM at the configured SAMPLE_RATE, with a buffer of four times
        // WAVE_FRAM_SIZE.
        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, DorsanixCloudApplication.getAppConfigDataBean().SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, DorsanixCloudApplication.getAppConfigDataBean().WAVE_FRAM_SIZE * 4);
        if (CommonUtils.copyAssetsData(getActivity())) {
            Log.i(TAG, "copy assets data done");
        } else {
            Log.i(TAG, "copy assets failed");
            AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(getActivity());
            // The error code is put together from 'AND', the configured app type (or 'yfc' when
            // that is empty), '0005', '2' and '00001'. The log is sent only when isSendLog is on.
            appLog.setErrCode("AND" + (!TextUtils.isEmpty(DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE) ? DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE_FOR_ERROR_CODE : "yfc") + "0005" + "2" + "00001");
            appLog.setErrLevel("warn");
            appLog.setErrMsg("语音SDK初始化基础数据失败");
            appLog.setEventName("语音SDK初始化基础数据失败");
            if (DorsanixCloudApplication.getAppConfigDataBean().isSendLog) {
                OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);
            }
            return;
        }

        Constants.LogLevel logLevel = Constants.LogLevel.LOG_LEVEL_VERBOSE; // 基础调试使用LOG_LEVEL_VERBOSE等级
        boolean saveLog = false; // 基础调试使用true, 将交互日志保存到debugPath中
        // Returns 0 on success. Any other value becomes the error code of a log entry, which is
        // posted without checking isSendLog, and mInit stays false.
        int ret = nui_instance.initialize(iNativeNuiCallback, OssNui.getInstance().genInitParams(modelPath, debugPath), logLevel, saveLog);
        if (ret == 0) {
            mInit = true;
        } else {
            AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(getActivity());
            appLog.setErrCode(ret + "");
            appLog.setErrLevel("warn");
            appLog.setErrMsg("语音SDK初始化失败");
            appLog.setEventName("语音SDK初始化失败");
            OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);
        }
        // The recognizer params are applied whether or not initialize succeeded.
        nui_instance.setParams(OssNui.getInstance().genParams());
        // startAfterInit is true only on the 804 permission path, so the recording the page asked
        // for starts once init has finished.
        if (startAfterInit) {
            if (mInit) {
                startDialog();
            }
        }
    }


    /**
     * Starts push-to-talk recognition on the application handler. Audio is pulled through
     * onNuiNeedAudioData, and the text arrives in onNuiEventCallback.
     */
    private void startDialog() {
        DorsanixCloudApplication.handler.post(() -> nui_instance.startDialog(Constants.VadMode.TYPE_P2T, OssNui.getInstance().genDialogParams()));
    }

    /**
     * Builds the WebView in code and attaches both clients. Link handling, connection retries,
     * file uploads and geolocation prompts all go through the handlers defined here.
     */
    private void initBaseWebView() {
        myWebView = new MyWebView(getActivity());
        WebSettings webSetting = myWebView.getSettings();
        // 设置缓存
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Default cache mode with an app cache of 8 * 1024 * 1024 bytes (8 MB); the app cache and
        // the database both live in the app's cache dir.
        webSetting.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        webSetting.setDatabasePath(getActivity().getCacheDir().getAbsolutePath());
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCacheMaxSize(8 * 1024 * 1024);

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only connection errors are handled. They restart the app's service and reload
                // the page 250 ms later; other errors are left to the WebView.
                if (description.contains("ERR_CONNECTION")) {
                    DorsanixCloudApplication.startMyService();
                    DorsanixCloudApplication.handler.postDelayed(view::reload, 250);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  // 当打开新网页时，不使用默认浏览器
                // Package downloads (.apk, .zip) and alipay/weixin scheme links go to an outside
                // app through ACTION_VIEW. If no app can open them, the current page stays as it
                // is.
                if (url.endsWith(".apk") || url.endsWith(".zip") || url.startsWith("alipay") || url.startsWith("alipays:") || url.startsWith("weixin:")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) { // 未安装能打开该地址的应用：留在本页
                        return true;
                    }
                    // After a weixin: launch, this page is also reloaded.
                    if (url.startsWith("weixin:")) myWebView.reload();
                    return true;
                } else {
                    // Every other link loads inside this WebView. Returning true keeps it from
                    // opening in an outside browser.
                    view.loadUrl(url);
                    return true;
                }
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        myWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                Activity activity = NormalWebFragment.this.getActivity();

                // The face verification SDK gets the request first; when it takes it, no chooser
                // dialog is shown.
                if (WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, activity, fileChooserParams))
                    return true;
                // The callback is kept until the dialog's cancel, the camera result or the gallery
                // result answers it.
                mUploadMessageForAndroid5 = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                geolocationCallback = callback;
                NormalWebFragment.this.origin = origin;
                // With fine location already granted, the origin is allowed at once and not
                // remembered (third argument false). Otherwise the answer waits for request 801 in
                // onRequestPermissionsResult.
                if (Utils.checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    callback.invoke(origin, true, false);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 801);
                }
            }
        });
    }

    /**
     * A dialog that cannot be dismissed by back or outside touch: item 0 takes a photo, item 1
     * picks a file, and the positive button cancels by giving the page null. The camera needs a
     * usable device and CAMERA permission (requested as 800); the gallery needs storage permission
     * (requested as 802).
     */
    public void openImageChooserActivity() {
        new MaterialDialog.Builder(getActivity()).items("拍照", "从相册选取").positiveText("取消").onPositive((dialog, which) -> {
            if (mUploadMessageForAndroid5 != null) {
                mUploadMessageForAndroid5.onReceiveValue(null);
                mUploadMessageForAndroid5 = null;
            }
            dialog.dismiss();
        }).cancelable(false).canceledOnTouchOutside(false).itemsCallback((dialog, view, which, text) -> {
            if (which == 0) {
                if (Utils.isCameraCanUse(getActivity())) {
                    if (Utils.checkSinglePermission(Manifest.permission.CAMERA)) {
                        openCamera();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 800);
                    }
                } else {
                    Toast.makeText(getActivity(), TXT_CAMERA_ERROR, Toast.LENGTH_LONG).show();
                }
            } else if (which == 1) {
                if (Utils.checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openFileChooseImplyForAndroid();
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 802);
                }
            }
        }).show();

    }

    /**
     * Allows any MIME type, openable documents only, wrapped in a system chooser. The picked Uri
     * comes back under request code 2000.
     */
    private void openFileChooseImplyForAndroid() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);

    }

    /**
     * The photo goes to one fixed file, camera_photos.jpg in the app's external DCIM files dir,
     * which onActivityResult reads back for code 3000. Each failure path here answers the page
     * with null, so the upload is not left waiting.
     */
    public void openCamera() {
        boolean result = SDCardUtil.isSDCardEnableByEnvironment();
        if (result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // An existing file from an earlier capture is deleted and a new empty one is
                // created before the camera runs.
                File photoFileSave = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsoluteFile() + File.separator + "camera_photos.jpg");
                if (photoFileSave.exists()) {
                    photoFileSave.delete();
                }
                try {
                    photoFileSave.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Uri photoUri = null;
                try {
                    // 将File转化为Uri(Content Provider) 7.0后不能使用file://
                    photoUri = FileProvider.getUriForFile(getActivity(), DorsanixCloudApplication.getAppConfigDataBean().FILE_PROVIDER, photoFileSave);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5);
                } catch (Exception e) {
                    if (mUploadMessageForAndroid5 != null) {
                        mUploadMessageForAndroid5.onReceiveValue(null);
                        mUploadMessageForAndroid5 = null;
                    }
                    Toast.makeText(getActivity(), TXT_CAMERA_ERROR, Toast.LENGTH_LONG).show();
                }


            } else {
                try {
                    // Before Android N, the camera is given a file Uri to the same fixed photo
                    // path.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 指定开启系统相机的Action
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsoluteFile() + File.separator + "camera_photos.jpg")));
                    startActivityForResult(intent, FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5);
                } catch (Exception e) {
                    if (mUploadMessageForAndroid5 != null) {
                        mUploadMessageForAndroid5.onReceiveValue(null);
                        mUploadMessageForAndroid5 = null;
                    }
                    Toast.makeText(getActivity(), TXT_CAMERA_ERROR, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // With no external storage available, the user sees a toast and the upload is
            // cancelled with null.
            Toast.makeText(getActivity(), "请检查您的SD卡!", Toast.LENGTH_SHORT).show();
            if (mUploadMessageForAndroid5 != null) {
                mUploadMessageForAndroid5.onReceiveValue(null);
                mUploadMessageForAndroid5 = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner results belong to the host activity, which has to be a BaseWebActivity for this
        // cast.
        if (requestCode == REQUEST_CODE_SCAN) {
            ((BaseWebActivity) getActivity()).disposeScanResult(data);
            return;
        }
        // With no pending upload, or a request code that is neither chooser code, nothing happens.
        if (mUploadMessageForAndroid5 == null || (requestCode != FILECHOOSER_RESULTCODE_FOR_ANDROID_5 && requestCode != FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5)) {
            return;
        }
        // Not OK gives null (cancel). Camera gives the fixed photo file as a file Uri, not the
        // FileProvider Uri handed to the camera. Gallery gives data's Uri, or null when no data
        // came back.
        Uri uri = resultCode != Activity.RESULT_OK ? null : requestCode == FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5
                ? Uri.fromFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM), "camera_photos.jpg"))
                : data == null ? null : data.getData();
        // A null array tells the page the choice was cancelled. The callback is cleared
        // afterwards, so it is used only once.
        mUploadMessageForAndroid5.onReceiveValue(uri == null ? null : new Uri[]{uri});
        mUploadMessageForAndroid5 = null;
    }

    /**
     * The new WebView replaces whatever main_layout held, then gets the JS bridge object under the
     * name that appCallWeb's scripts call. Page messages arrive in callbackJsFunListener.
     */
    private void initWebView() {
        initBaseWebView();
        main_layout.removeAllViews();

        main_layout.addView(myWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置交互
        myWebView.addJavascriptInterface(new WebJsFunction((BaseWebActivity) getActivity(), myWebView, callbackJsFunListener), "DorsanixJsApi");
        registerForContextMenu(myWebView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty stored token means the session is gone. A dialog that cannot be cancelled
        // restarts login and finishes the activity.
        if (TextUtils.isEmpty((String) SpUtils.get("token", ""))) {
            new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage("您的登录信息已失效,请退出重新登录").setPositiveButton("确定", (dialog, which) -> {
                Utils.reStartLogin();
                getActivity().finish();
            }).show();
        }
        // Resumes the WebView along with its JS timers.
        if (myWebView != null) {
            myWebView.onResume();
            myWebView.resumeTimers();
        }
        // Runs after a payment app returns. If onPayWxFinished already answered, the flag is
        // consumed and nothing is sent. Otherwise, after 1 second, paySn gets opFlag true with a
        // "no result yet, refreshing" message, and isPay is cleared.
        if (isPay) {
            if (onWxFlg) {
                onWxFlg = false;
                return;
            }
            DorsanixCloudApplication.handler.postDelayed(() -> {
                ApiResult payResult = new ApiResult();
                payResult.setOpFlag(true);
                payResult.setError("暂未获取到支付结果,正为您刷新页面...");
                payResult.setServiceResult(new HashMap<String, Object>());
                String webData = GsonUtils.getInstance().toJson(payResult);

                appCallWeb(paySn, webData);
            }, 1000);

            isPay = false;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Registered with this fragment as the lifecycle owner, so the callback only gets back
        // presses while the fragment is at least started.
        super.onAttach(context);
        requireActivity().getOnBackPressedDispatcher().addCallback(this, mBackCallback);
    }

    /**
     * The two modes use different keys: open-url reads title and animated, while installed-app
     * mode reads appid, query and topTitle. Fields the active branch does not read keep the values
     * they had before.
     */
    private void getParams(Bundle arguments) {
        if (null != arguments) {
            fromMode = arguments.getString("from");
            if (TextUtils.isEmpty(fromMode)) {
                return;
            }
            if (fromMode.equals(CMD_APP_OPEN_URL)) {
                url = arguments.getString("url");
                topTitle = arguments.getString("title");
                isTopBack = arguments.getBoolean(IS_BACK_TITLE_BAR, false);
                isAnimated = arguments.getBoolean(ANIMATED, false);
                type = arguments.getString("type");
            } else {
                appid = arguments.getString("appid");
                url = arguments.getString("url");
                query = arguments.getString("query");
                type = arguments.getString("type");
                isTopBack = arguments.getBoolean(IS_BACK_TITLE_BAR, false);
                topTitle = arguments.getString("topTitle");
            }
        }
    }

    /**
     * Bridge receiver for page messages. Each handled command answers through appCallWeb with the
     * request's sn, sometimes later from an SDK or component callback.
     */
    WebJsFunction.CallbackJsFun callbackJsFunListener = new WebJsFunction.CallbackJsFun() {
        @Override
        public void webCallSn(String sn) {

        }

        //webcall  app : appCallWeb
        @Override
        public void webCallApp(String message) {
            // Each message is JSON with command, sn and args, and sn is the key the reply is sent
            // under. Bridge calls come in off the UI thread, so the cases below that touch views
            // switch with runOnUiThread.
            BaseArgs gsonBean = new Gson().fromJson(message, BaseArgs.class);
            String command = gsonBean.getCommand();
            String sn = gsonBean.getSn();
            Log.d(TAG, "msg=" + message);
            switch (command) {
                case "getAppInfo":
                    appCallWeb(sn, LocalWebInfoUtil.getLocalWebInfoAll());
                    break;
                case "executeModifiedSQL":
                    executeModifiedSQL(message, sn);
                    break;
                case "executeQuerySQL":
                    executeQuerySQL(message, sn);
                    break;
                case "saveBusinessMessageRecord":
                    saveBusinessMessageRecord(message, sn);
                    break;
                case "getAppProxyData":
                    FromJsBean fromJsBean = new Gson().fromJson(message, FromJsBean.class);
                    jsDataModel.getJsData(fromJsBean);
                    break;
                case "noticeVoiceStatus":
                    doNoticeVoiceStatus(message, sn);
                    break;
                case CMD_APP_OPEN_URL:
                    BaseArgs<ArgsOpenUrl> cmdAppOpenUrl = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsOpenUrl>>() {
                    });
                    // Only an attached, visible fragment acts on the command; hidden ones ignore
                    // it and send no reply.
                    if (isAdded() && !isHidden() && myWebView != null) {
                        myWebView.loadUrl(cmdAppOpenUrl.getArgs().getUrl());
                        String type = cmdAppOpenUrl.getArgs().getConfig().getType();
                        boolean animated = cmdAppOpenUrl.getArgs().getConfig().isAnimated();
                        Bundle bundle = new Bundle();
                        bundle.putString("from", CMD_APP_OPEN_URL);
                        bundle.putString("url", cmdAppOpenUrl.getArgs().getUrl());
                        bundle.putString("title", cmdAppOpenUrl.getArgs().getTitle());
                        bundle.putString("type", type);
                        bundle.putBoolean(ANIMATED, animated);
                        bundle.putBoolean(IS_BACK_TITLE_BAR, cmdAppOpenUrl.getArgs().getConfig().isBackTitleBar());
                        // Updates mode, title text and back bar from the new bundle, as a fresh
                        // open would.
                        getParams(bundle);
                        handleTopBackBtn();
                        // A URL already in urlHis cuts off everything after it; a new URL is
                        // appended along with its bundle. Example: with [A, B, C], opening B gives
                        // [A, B], and opening D gives [A, B, C, D].
                        if (urlHis.contains(cmdAppOpenUrl.getArgs().getUrl())) {
                            int index = urlHis.indexOf(cmdAppOpenUrl.getArgs().getUrl());
                            if (index < urlHis.size()) {
                                urlHis = urlHis.subList(0, index + 1);
                            }
                        } else {
                            urlHis.add(cmdAppOpenUrl.getArgs().getUrl());
                            urlParams.put(cmdAppOpenUrl.getArgs().getUrl(), bundle);
                        }
                    }
                    break;
                case "getCurrentLoginHuman":
                    getCurrentLoginHuman(sn);
                    break;
                case "shareView":
                    BaseArgs<ArgsShareView> shareView = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsShareView>>() {
                    });
                    // Sharing is handed to whatever subscribes to ShareEvent; the page gets no
                    // reply here.
                    EventBus.getDefault().post(new ShareEvent(shareView.getArgs()));
                    break;
                case "clearCacheData":
                    clearCacheData(sn);
                    break;
                case "appPay":
                    BaseArgs<ArgsAppPay> appPay = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsAppPay>>() {
                    });
                    // appPay reads both the request type and payType; getDeviceInfo answers at
                    // once, while other types launch a payment app.
                    appPay(sn, appPay.getArgs().getType(), message, appPay.getArgs().getPayType());
                    break;
                case "scanQRCode":
                    scanZing(sn);
                    break;
                // Accepted with no reply.
                case "h5NoticePageStateChange":break;
                case "h5NoticeBaseDataChanged":
                    // Acknowledges the page, then notifies every page through ScanCodeEvent.
                    // onScanCodeEvent forwards it to each fragment under the sn
                    // appNoticeBaseDataChanged.
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                    EventBus.getDefault().post(new ScanCodeEvent("appNoticeBaseDataChanged", ""));
                    break;
                case "pay":
                    pypay(sn, message);
                    break;
                case "cmdStartRecord":
                    // Runs on the UI thread. With permissions missing, checkPermission requests
                    // 804 and the recording starts later from onRequestPermissionsResult. With
                    // permissions held but no successful init, the page gets an error at once.
                    getActivity().runOnUiThread(() -> {
                        if (checkPermission()) {
                            if (!mInit) {
                                appCallWeb(sn,
                                        Utils.setAppErrorData("语音识别SDK初始化失败"));
                                return;
                            }
                            startDialog();
                        }
                    });
                    break;
                case "cmdEndRecord":
                    // Ignored until init has succeeded. Otherwise the sn is stored so the
                    // recognizer's final text, or a stop failure, reaches this request.
                    if (!mInit) {
                        return;
                    }
                    recordSn = sn;
                    stopDialog();
                    break;
                case "cmdOpenThirdPartyApp":
                    // Only type wechatMiniProgram is handled: its path and userName launch the
                    // mini program through goToOtherApp. Other types get no reply.
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(message);
                    com.alibaba.fastjson.JSONObject args = jsonObject.getJSONObject("args");
                    String appType = args.getString("type");
                    if (!TextUtils.isEmpty(appType) && appType.equals("wechatMiniProgram")) {
                        ArgsAppPayWeixin argsAppPayWeixin = new ArgsAppPayWeixin();
                        argsAppPayWeixin.setPath(args.getString("path"));
                        argsAppPayWeixin.setUserName(args.getString("userName"));
                        goToOtherApp(argsAppPayWeixin);
                    }
                    break;
                case "getUsersInfo":
                    BaseArgs<ArgsUserInfoList> getUsersInfo = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsUserInfoList>>() {
                    });
                    getUserInfoList(sn, getUsersInfo.getArgs().getUserIdList());
                    break;
                case "sendC2CTextMessage":
                    BaseArgs<ArgsSendCtcMsg> sendC2CTextMessage = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsSendCtcMsg>>() {
                    });
                    sendTextMsg(sendC2CTextMessage.getArgs().getText(), sendC2CTextMessage.getArgs().getUserId(), sn);
                    break;
                case "sendCustomMessage":
                    // Echoes args back under the fixed sn recivedCustomMessage instead of the
                    // caller's sn, so every listening page receives it as an event.
                    ApiResult<Object> result = new ApiResult<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("args", gsonBean.getArgs());
                    result.setServiceResult(map);
                    appCallWeb("recivedCustomMessage", GsonUtils.getInstance().toJson(result));
                    break;
                case "markGroupMessageAsRead":
                    // Resets the history cursor and marks the group read; the SDK result is not
                    // reported to the page.
                    lastMsg = null;
                    com.alibaba.fastjson.JSONObject jsonObject1 = JSON.parseObject(message);
                    com.alibaba.fastjson.JSONObject args1 = jsonObject1.getJSONObject("args");
                    markGroupMessageAsRead(args1.getString(GROUP_ID));
                    break;

                case "getC2CHistoryMessageList":
                    BaseArgs<ArgsGetCtcMsg> getHistoryMessage = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsGetCtcMsg>>() {
                    });
                    // An empty last msgId starts again from the newest messages. Any other value
                    // continues from the stored cursor; the id text itself is not passed on.
                    if (TextUtils.isEmpty(getHistoryMessage.getArgs().getLastMsg().getMsgId())) {
                        lastMsg = null;
                    }
                    getHistoryMessage(getHistoryMessage.getArgs().getUserId(), getHistoryMessage.getArgs().getCount(), "chat", sn);
                    break;
                case "markC2CMessageAsRead":
                    BaseArgs<ArgsMsgRead> readMsg = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsMsgRead>>() {
                    });
                    // Resets the history cursor before marking the one-to-one conversation read.
                    lastMsg = null;
                    markC2CMessageAsRead(readMsg.getArgs().getUserId());
                    break;

                case "deleteConversation":
                    com.alibaba.fastjson.JSONObject jsonObject3 = JSON.parseObject(message);
                    com.alibaba.fastjson.JSONObject args3 = jsonObject3.getJSONObject("args");
                    String conversationId = args3.getString("conversationId");
                    deleteConversation(sn, conversationId);
                    break;

                case "getGroupHistoryMessageList":
                    BaseArgs<ArgsGroupHistoryMsg> getGroupHistoryMessageList = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsGroupHistoryMsg>>() {
                    });
                    if (TextUtils.isEmpty(getGroupHistoryMessageList.getArgs().getLastMsg().getMsgId())) {
                        lastMsg = null;
                    }
                    getHistoryMessage(getGroupHistoryMessageList.getArgs().getGroupId(), getGroupHistoryMessageList.getArgs().getCount(), "groupChat", sn);
                    break;
                case "createGroup":
                // Both commands share one handler; the member list may be empty, but
                // request.getMemberList() must not be null.
                case "createGroupWithMemberList":
                    BaseArgs<ArgsCreateGroupWithMemberList> createGroupWithMemberList = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsCreateGroupWithMemberList>>() {
                    });
                    createGroupList(createGroupWithMemberList.getArgs(), sn);
                    break;
                case "sendGroupTextMessage":
                    BaseArgs<ArgsSendMsgGroup> sendGroupTextMessage = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsSendMsgGroup>>() {
                    });
                    sendTextMsgGroup(sendGroupTextMessage.getArgs(), sn);
                    break;

                case "setGroupInfo":
                    com.alibaba.fastjson.JSONObject jsonObject4 = JSON.parseObject(message);
                    com.alibaba.fastjson.JSONObject args4 = jsonObject4.getJSONObject("args");
                    setGroupInfo(sn, args4);
                    break;

                case "deleteMessages":
                    com.alibaba.fastjson.JSONObject jsonObject5 = JSON.parseObject(message);
                    com.alibaba.fastjson.JSONObject args5 = jsonObject5.getJSONObject("args");
                    JSONArray messages = args5.getJSONArray("messages");
                    deleteMessage(sn, messages);
                    break;

                case "getLocalUserInfo":
                    // Answers with the saved IM userId, or null when no login info was stored.
                    ImLoginBean.ServiceResultBean serviceResultBean = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
                    result = new ApiResult<>();
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("userId", serviceResultBean != null ? serviceResultBean.getUserId() : null);
                    result.setServiceResult(map1);
                    appCallWeb(sn, GsonUtils.getInstance().toJson(result));
                    break;

                case "getGroupMemberList":
                    com.alibaba.fastjson.JSONObject jsonObject6 = JSON.parseObject(message);
                    com.alibaba.fastjson.JSONObject args6 = jsonObject6.getJSONObject("args");
                    getGroupMember(args6, sn);
                    break;

                case "getGroupsInfo":
                    BaseArgs<ArgsGroupsInfo> getGroupsInfo = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsGroupsInfo>>() {
                    });
                    getGroupsInfo(getGroupsInfo.getArgs(), sn);
                    break;

                case "inviteUserToGroup":
                    BaseArgs<ArgsGroupsUserTo> inviteUserToGroup = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsGroupsUserTo>>() {
                    });
                    inviteUserToGroup(inviteUserToGroup.getArgs(), sn);
                    break;

                case "kickGroupMember":
                    BaseArgs<ArgsGroupsUserKick> kickGroupMember = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsGroupsUserKick>>() {
                    });
                    kickGroupMember(kickGroupMember.getArgs(), sn);
                    break;

                case "popView":
                    // Plays the exit animation only for pages opened with animated set; the page
                    // gets no reply.
                    getActivity().runOnUiThread(() -> {
                        if (!isAnimated) {
                            return;
                        }
                        getActivity().overridePendingTransition(R.anim.anim_no, R.anim.pop_exit_anim);
                    });
                    break;

                case "quitGroup":
                    BaseArgs<ArgsGroupQuit> quitGroup = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsGroupQuit>>() {
                    });
                    quitGroup(quitGroup.getArgs(), sn);
                    break;

                case "dismissGroup":
                    BaseArgs<ArgsGroupQuit> dismissGroup = com.alibaba.fastjson.JSONObject.parseObject(message, new TypeReference<BaseArgs<ArgsGroupQuit>>() {
                    });
                    dismissQuitGroup(dismissGroup.getArgs(), sn);
                    break;

                case "appLocalPrescriptionChargeSucceeded":
                    // Replies first, then passes the status to AppComponent as an int with isDel
                    // 0. A non-numeric status throws NumberFormatException after the reply has
                    // already gone out.
                    appCallWeb(sn, Utils.setAppWebData(new HashMap<String, Object>()));
                    com.alibaba.fastjson.JSONObject jsonObject7 = JSON.parseObject(message);
                    com.alibaba.fastjson.JSONObject args7 = jsonObject7.getJSONObject("args");
                    String status = args7.getString(STATUS);
                    if (!TextUtils.isEmpty(status)) {
                        CC.obtainBuilder("AppComponent").setActionName("prescriptionStatusChanged").addParam("prescriptionStatus", Integer.parseInt(status))
                                .addParam("isDel", 0).build().callAsync();
                    }
                    break;

                default:
                    // Unknown commands get an error reply using the "protocol not implemented"
                    // string resource.
                    appCallWeb(sn, Utils.setAppErrorData(getResources().getString(R.string.txt_h5_protocol_not_achieved)));
                    break;
            }
        }

        // The reply key becomes 'sn,command', and the comma routes answers through appCallWeb's V2
        // branch. Only getAppProxyData is served; other commands get no reply.
        @Override
        public void webCallAppV2(String message) {
            BaseArgsV2 baseArgsV2 = JSON.parseObject(message, BaseArgsV2.class);
            String sn = baseArgsV2.getSn();
            String command = baseArgsV2.getCommand();
            baseArgsV2.setSn(sn + "," + command);
            if (command.equals("getAppProxyData")) {
                jsDataModel.getJsDataV2(baseArgsV2);
            }
        }
    };
    /**
     * Forwards the data model's replies unchanged. Success and failure both go to the page under
     * the sn the model returns.
     */
    JsDataContract.JsGetDataView jsDataModelCallback = new JsDataContract.JsGetDataView() {
        @Override
        public void onResponseSuccess(String sn, String msg, boolean result) {
            appCallWeb(sn, msg);
        }

        @Override
        public void onResponseFailed(String sn, String msg) {
            appCallWeb(sn, msg);
        }
    };

    /**
     * Steps back in WebView history first. Otherwise the callback disables itself so the
     * dispatcher passes the press on to the activity, then enables itself again; while still
     * enabled, the activity's onBackPressed would dispatch straight back here.
     */
    private OnBackPressedCallback mBackCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (NormalWebFragment.this.myWebView != null && NormalWebFragment.this.myWebView.canGoBack()) {
                NormalWebFragment.this.myWebView.goBack();
            } else {
                // 页面不能后退时交还给 Activity（如主界面的再按一次退出）
                setEnabled(false);
                requireActivity().onBackPressed();
                setEnabled(true);
            }
        }
    };

    /**
     * Result handler for component calls. It keeps the fragment through a weak reference, so a
     * slow call does not hold a destroyed fragment, and a cleared reference drops the result.
     */
    private static final class MyComponentCallback implements IComponentCallback {
        public static final String TOTAL = "total";

        private WeakReference<NormalWebFragment> fragmentReference;
        private String sn;
        private String queryType;

        public MyComponentCallback(String sn, String queryType, NormalWebFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
            this.sn = sn;
            this.queryType = queryType;
        }

        @Override
        public void onResult(CC cc, CCResult result) {
            if (fragmentReference == null) return;
            NormalWebFragment fragment = fragmentReference.get();
            if (fragment == null) return;
            String actionName = cc.getActionName();

            switch (actionName) {
                // Every action except the query one, such as modified SQL and saving records,
                // answers success true with an empty reason, or opFlag false with the component's
                // error message as both error and reason.
                default://执行插入、更新、删除语句的返回成功或者失败
                    if (result.isSuccess()) {
                        ApiResult<Object> webResult = new ApiResult<>();
                        webResult.setOpFlag(true);
                        Map<String, Object> serviceResult = new HashMap<>();
                        serviceResult.put(SUCCESS, true);
                        serviceResult.put(REASON, "");
                        webResult.setServiceResult(serviceResult);
                        String webData = GsonUtils.getInstance().toJson(webResult);
                        fragment.appCallWeb(sn, webData);
                    } else {
                        ApiResult<Object> webResult = new ApiResult<>();
                        webResult.setOpFlag(false);
                        webResult.setError(result.getErrorMessage());
                        Map<String, Object> serviceResult = new HashMap<>();
                        serviceResult.put(SUCCESS, false);
                        serviceResult.put(REASON, result.getErrorMessage());
                        webResult.setServiceResult(serviceResult);
                        String webData = GsonUtils.getInstance().toJson(webResult);
                        fragment.appCallWeb(sn, webData);
                    }
                    break;
                case "action_execute_query_sql":
                    if (result.isSuccess()) {
                        Map<String, Object> dataMap = result.getDataMap();
                        String jsonResult = (String) dataMap.get("result");
                        // The queryType sent with the request selects the shape. querySingleModel
                        // returns one object, queryPageModel returns rows plus total, and any
                        // other type returns the parsed array as serviceResult.
                        if (!"queryPageModel".equals(queryType)) {
                            ApiResult<Object> webResult = new ApiResult<>();
                            webResult.setOpFlag(true);
                            if ("querySingleModel".equals(queryType)) {
                                webResult.setServiceResult(com.alibaba.fastjson.JSONObject.parse(jsonResult));
                            } else {
                                webResult.setServiceResult(JSONArray.parse(jsonResult));
                            }
                            String webData = GsonUtils.getInstance().toJson(webResult);
                            fragment.appCallWeb(sn, webData);
                        } else {
                            ApiResult<Object> webResult = new ApiResult<>();
                            webResult.setOpFlag(true);
                            Map<String, Object> serviceResult = new HashMap<>();
                            serviceResult.put(SUCCESS, true);
                            serviceResult.put(REASON, "");
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonResult);
                            serviceResult.put("rows", jsonObject.getJSONArray("rows"));
                            // total is included only when it is above zero. Example: total 0 sends
                            // only success, reason and rows.
                            int total = jsonObject.getIntValue(TOTAL);
                            if (total > 0) {
                                serviceResult.put(TOTAL, jsonObject.getIntValue(TOTAL));
                            }
                            webResult.setServiceResult(serviceResult);
                            String webData = GsonUtils.getInstance().toJson(webResult);
                            fragment.appCallWeb(sn, webData);
                        }
                    } else {
                        ApiResult<Object> webResult = new ApiResult<>();
                        webResult.setOpFlag(false);
                        webResult.setError(result.getErrorMessage());
                        Map<String, Object> serviceResult = new HashMap<>();
                        serviceResult.put(SUCCESS, false);
                        serviceResult.put(REASON, result.getErrorMessage());
                        webResult.setServiceResult(serviceResult);
                        String webData = GsonUtils.getInstance().toJson(webResult);
                        fragment.appCallWeb(sn, webData);
                    }
                    break;
            }
        }
    }

    /**
     * Requires a non-empty executeSqls array; otherwise the page gets the SQL error string without
     * a call. The array is passed to the broker as JSON text.
     */
    private void executeModifiedSQL(String msg, String sn) {
        com.alibaba.fastjson.JSONObject jsonObject2 = JSON.parseObject(msg);
        com.alibaba.fastjson.JSONObject args2 = jsonObject2.getJSONObject("args");
        JSONArray executeSqls = args2.getJSONArray("executeSqls");
        if (executeSqls == null || executeSqls.size() == 0) {
            addCallWebError(sn, getString(R.string.txt_js_sql_error));
            return;
        }
        CC.obtainBuilder(BROKER_COMPONENT)
                .setActionName("action_execute_modified_sql")
                .addParam(SQL_JSON_STR, executeSqls.toString())
                .build()
                .callAsync(new MyComponentCallback(sn, null, this));
    }

    /**
     * Requires a queryType. The whole args object goes to the broker, and queryType also travels
     * into the callback to choose the reply shape.
     */
    private void executeQuerySQL(String msg, String sn) {
        com.alibaba.fastjson.JSONObject jsonObject3 = JSON.parseObject(msg);
        com.alibaba.fastjson.JSONObject args3 = jsonObject3.getJSONObject("args");
        String queryType = args3.getString("queryType");
        if (TextUtils.isEmpty(queryType)) {
            addCallWebError(sn, getString(R.string.txt_js_sql_error));
            return;
        }
        CC.obtainBuilder(BROKER_COMPONENT)
                .setActionName("action_execute_query_sql")
                .addParam(SQL_JSON_STR, args3.toString())
                .build()
                .callAsync(new MyComponentCallback(sn, queryType, this));
    }

    /**
     * A message that is not JSON, or one without args, is dropped silently with no reply.
     */
    private void saveBusinessMessageRecord(String message, String sn) {
        com.alibaba.fastjson.JSONObject object = JSON.parseObject(message);
        if (object == null) return;
        com.alibaba.fastjson.JSONObject args = object.getJSONObject("args");
        if (args == null) return;
        CC.obtainBuilder(BROKER_COMPONENT)
                .setActionName("action_save_business_message_record")
                .addParam(SQL_JSON_STR, args.toString())
                .build()
                .callAsync(new MyComponentCallback(sn, null, this));
    }

    /**
     * Forwards the raw message to AppComponent without waiting, and answers success to the page at
     * once.
     */
    private void doNoticeVoiceStatus(String jsonMsg, String sn) {
        CC.obtainBuilder("AppComponent").setActionName("noticeVoiceStatus")
                .addParam("jsonMsg", jsonMsg).build().callAsync();
        ApiResult<Object> webResult = new ApiResult<>();
        webResult.setOpFlag(true);
        Map<String, Object> serviceResult = new HashMap<>();
        serviceResult.put(SUCCESS, true);
        serviceResult.put(REASON, "");
        webResult.setServiceResult(serviceResult);
        String webData = GsonUtils.getInstance().toJson(webResult);
        appCallWeb(sn, webData);
    }

    /**
     * Launches a mini program named by userName through the WeChat SDK registered with the
     * configured WECHAT_ID.
     */
    private void goToOtherApp(ArgsAppPayWeixin argsAppPayWeixin) {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), DorsanixCloudApplication.getAppConfigDataBean().WECHAT_ID);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = argsAppPayWeixin.getUserName();
        String path = argsAppPayWeixin.getPath();
        // 无路径时打开小程序首页；登录令牌只带给本应用自己的支付小程序
        if (path == null || path.contains("token") || !ConstantValue.WX_SHOP_PAY_DEBUG_APPID.equals(req.userName) && !ConstantValue.WX_SHOP_PAY_RELEASE_APPID.equals(req.userName)) {
            req.path = path;
        } else {
            req.path = path + "&token=" + SpUtils.get("token", "");
        }

        //测试阶段使用
        if (DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains("test")) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        } else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }

        api.sendReq(req);
    }

    /**
     * Answers with the cached login-human JSON, parsed by fastjson, as serviceResult.
     */
    private void getCurrentLoginHuman(String sn) {
        String queryResult = (String) SpUtils.get("queryCurrentLoginHumanInfoByToken", "");
        ApiResult<Object> webResult = new ApiResult<>();
        webResult.setOpFlag(true);
        webResult.setServiceResult(com.alibaba.fastjson.JSONObject.parse(queryResult));
        String webData = GsonUtils.getInstance().toJson(webResult);
        appCallWeb(sn, webData);
    }

    /**
     * Replies before clearing, because the synchronous call() and the login restart follow right
     * after.
     */
    private void clearCacheData(String sn) {
        ApiResult<Object> webResult = new ApiResult<>();
        webResult.setOpFlag(true);
        String webData = GsonUtils.getInstance().toJson(webResult);
        appCallWeb(sn, webData);
        CC.obtainBuilder(BROKER_COMPONENT).setActionName("action_clear_cache_data").build().call();
        Utils.reStartLogin();//清除成功后重新登录
    }

    /**
     * Error shape for IM calls: opFlag false, error set to desc, and serviceResult holding desc
     * and the numeric code.
     */
    private void callWebError(int code, String desc, String sn) {
        ApiResult<Object> result = new ApiResult<>();
        Map<String, Object> map = new HashMap<>();
        map.put("desc", desc);
        map.put("code", code);
        result.setOpFlag(false);
        result.setError(desc);
        result.setServiceResult(map);
        String webData = GsonUtils.getInstance().toJson(result);
        appCallWeb(sn, webData);
    }

    /**
     * Used for payment results. It takes the last 'pay' request, drops payData, adds payStatus and
     * sends the whole request back with a timestamp. Without a stored request it only shows a
     * toast.
     */
    public void doAppCallWeb(String payStatus) {
        if (lastH5JsonObject == null) {
            ZYToastUtils.showLongToast("AppCallWeb异常：木有WebCallApp的数据");
            return;
        }
        try {
            JSONObject optJSONObject = lastH5JsonObject.optJSONObject("args");
            optJSONObject.remove(PAY_DATA);
            optJSONObject.put("payStatus", payStatus);
            doAppCallWeb(null, null, lastH5JsonObject, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When isPrint2Web is set, the source request itself is annotated and sent; opFlag is true
     * when error is null or empty. Otherwise only serviceResult is sent. A short toast shows the
     * JSON that goes out.
     */
    private void doAppCallWeb(String error, String serviceResult, JSONObject srcJsonObject, boolean isPrint2Web) {
        try {
            String sn = srcJsonObject.optString("sn");
            JSONObject serviceResultJson;
            if (!TextUtils.isEmpty(serviceResult)) {
                serviceResultJson = new JSONObject(serviceResult);
            } else {
                serviceResultJson = new JSONObject();
            }
            if (isPrint2Web) {
                srcJsonObject.put("opFlag", error == null || TextUtils.isEmpty(error));
                srcJsonObject.put("error", error);
                srcJsonObject.put("serviceResult", serviceResultJson);
                srcJsonObject.put("timestamp", System.currentTimeMillis());
            }

            Toast.makeText(getActivity(), String.valueOf(isPrint2Web ? srcJsonObject : serviceResultJson), Toast.LENGTH_SHORT).show();

            // JSONObject.quote turns the payload into a double-quoted JS string literal with
            // escaping; sn is placed in single quotes as it is.
            String script = "javascript:DorsanixJsApi.appCallWeb('" + sn + "'," +
                    JSONObject.quote(isPrint2Web ? String.valueOf(srcJsonObject)
                            : String.valueOf(serviceResultJson)) + ")";
            PYappCallWeb(script);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 18 the script runs as a javascript: URL through loadUrl. From 18 on it is posted
     * for evaluateJavascript, with the same null check that appCallWeb uses.
     */
    private void PYappCallWeb(String script) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            myWebView.loadUrl(script, null);
        } else {
            DorsanixCloudApplication.handler.post(() -> {
                if (myWebView == null) {
                    return;
                }
                myWebView.evaluateJavascript(script, value -> {

                });
            });
        }
    }

    /**
     * Same shape as the component failure reply: opFlag false, with success false and the message
     * as reason.
     */
    private void addCallWebError(String sn, String errorMessage) {
        ApiResult<Object> webResult = new ApiResult<>();
        webResult.setOpFlag(false);
        webResult.setError(errorMessage);
        Map<String, Object> serviceResult = new HashMap<>();
        serviceResult.put(SUCCESS, false);
        serviceResult.put(REASON, errorMessage);
        webResult.setServiceResult(serviceResult);
        String webData = GsonUtils.getInstance().toJson(webResult);
        appCallWeb(sn, webData);
    }

    /**
     * Lets other parts of the app answer this page by posting an AppCallWebEvent with an sn and
     * payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppCallWeb(AppCallWebEvent event) {
        appCallWeb(event.getSn(), event.getMsg());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanFinished(IpEvent result) {
    }

    /** 扫码结果交给显示中的页面，H5 的数据变更通知交给每个页面 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCodeEvent(ScanCodeEvent event) {
        if ("recivedScanResult".equals(event.type) && (!isAdded() || isHidden())) {
            return;
        }
        Map<String, Object> result = new HashMap<>();
        result.put("type", event.type);
        result.put("result", event.result);
        // The event type also serves as the sn, so pages receive these as named events and not as
        // replies.
        appCallWeb(event.type, Utils.setAppWebData(result));
    }

    /** 代理通道（websocket）的应答：只处理本页面（toString）发出的请求 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent event) {
        if (event != null && toString().equals(event.from)) {
            appCallWeb(event.oriSn, event.responseStr);
        }
    }

    /** 由宿主转交：801 定位（应答页面的定位请求），804 录音（初始化语音识别后开始） */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted only when there is at least one result and every result is granted. Example:
        // [GRANTED, DENIED] gives false, and an empty array (request cancelled) also gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Request 801 is answered even when denied, so the page learns of the refusal. Request 804
        // starts speech init, followed by a recording, only when granted.
        if (requestCode == 801 && geolocationCallback != null) {
            geolocationCallback.invoke(origin, granted, false);
        } else if (requestCode == 804 && granted) {
            getOssToken(true);
        }
    }

    /**
     * Messages with a type come from the pay flow and are sent back as payStatus through
     * doAppCallWeb. Messages without a type go to paySn and set onWxFlg, so onResume skips its
     * fallback notice. An empty message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayWxFinished(PayWxEvent result) {
        if (!TextUtils.isEmpty(result.getMsg())) {
            if (!TextUtils.isEmpty(result.getType())) {
                doAppCallWeb(result.getMsg());
            } else {
                onWxFlg = true;
                ApiResult payResult = new ApiResult();
                payResult.setOpFlag(result.isOpFlag());
                payResult.setError(result.getMsg());
                payResult.setServiceResult(new HashMap<String, Object>());
                String webData = GsonUtils.getInstance().toJson(payResult);
                appCallWeb(paySn, webData);
            }
        }
    }

    /**
     * Undoes onViewCreated. It posts IpEvent("system") for externalSystem pages, unregisters from
     * EventBus, blanks and destroys the WebView, and nulls it so posted scripts skip it. It then
     * releases the data model, stops the handler thread, and releases the recognizer only if it
     * was initialized.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("haha", "majie onDestroyView " + System.currentTimeMillis());
        if (!TextUtils.isEmpty(type) && type.equals("externalSystem")) {
            EventBus.getDefault().post(new IpEvent("system"));
        }
        EventBus.getDefault().unregister(this);
        if (myWebView != null) {
            myWebView.loadUrl("");
            myWebView.clearCache(true);
            myWebView.clearHistory();
            main_layout.removeAllViews();
            myWebView.destroy();
            myWebView = null;
        }
        if (jsDataModel != null) {
            jsDataModel.release();
        }
        processThread.quit();
        if (mInit) {
            nui_instance.release();
            mInit = false;
        }
    }

    /**
     * Stops recognition on the application handler. A nonzero return sends the failure to recordSn
     * and logs it when isSendLog is on; on success the text arrives later through
     * onNuiEventCallback.
     */
    private void stopDialog() {
        DorsanixCloudApplication.handler.post(() -> {
            long ret = nui_instance.stopDialog();
            if (ret != 0) {
                appCallWeb(recordSn,
                        Utils.setAppErrorData(VOICE_IDENTIFY_FAILED));
                AppLog appLog = OkHttpUtil.getInstance().getPhoneInfo(getActivity());
                appLog.setErrCode("" + ret);
                appLog.setErrLevel("warn");
                appLog.setErrMsg(VOICE_IDENTIFY_FAILED);
                appLog.setEventName(VOICE_IDENTIFY_FAILED);
                if (DorsanixCloudApplication.getAppConfigDataBean().isSendLog) {
                    OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, appLog);
                }
            }
        });
    }

    /**
     * Recognizer callbacks. The SDK pulls audio from mAudioRecorder and drives its state, and
     * final text is sent to the page under recordSn.
     */
    INativeNuiCallback iNativeNuiCallback = new INativeNuiCallback() {

        @Override
        public void onNuiEventCallback(Constants.NuiEvent event, final int resultCode, int arg2, KwsResult kwsResult, AsrResult asrResult) {
            if (event == Constants.NuiEvent.EVENT_ASR_RESULT) {
                if (!TextUtils.isEmpty(asrResult.asrResult)) {
                    try {
                        // A final result is JSON whose payload.result holds the text, which is
                        // sent to recordSn as {text}. An empty result sends nothing.
                        JSONObject json = new JSONObject(asrResult.asrResult);
                        final String result = json.getJSONObject("payload").getString("result");
                        getActivity().runOnUiThread(() -> {
                            Map<String, Object> params = new HashMap<>();
                            params.put("text", result);
                            appCallWeb(recordSn, Utils.setAppWebData(params));
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors are reported from the callback thread directly, because
                        // appCallWeb posts its own script.
                        appCallWeb(recordSn,
                                Utils.setAppErrorData("数据解析失败"));
                    }
                }
            } else if (event == Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT) {
            } else if (event == Constants.NuiEvent.EVENT_ASR_ERROR) {
                // Recognition errors only show a toast; the waiting page request gets no reply.
                getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), VOICE_IDENTIFY_FAILED + ",请重试", Toast.LENGTH_SHORT).show());
            }
        }

        @Override
        public int onNuiNeedAudioData(byte[] buffer, int len) {
            // Returns -1 when the recorder did not initialize, otherwise whatever count
            // AudioRecord.read returns for up to len bytes.
            if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                return -1;
            }
            return mAudioRecorder.read(buffer, 0, len);
        }

        @Override
        public void onNuiAudioStateChanged(Constants.AudioState state) {
            // The SDK drives the recorder: open starts recording, pause stops it, and close
            // releases it. A released AudioRecord cannot record again until doInit builds a new
            // one.
            if (state == Constants.AudioState.STATE_OPEN) {
                mAudioRecorder.startRecording();
            } else if (state == Constants.AudioState.STATE_CLOSE) {
                mAudioRecorder.release();
            } else if (state == Constants.AudioState.STATE_PAUSE) {
                mAudioRecorder.stop();
            }
        }

        @Override
        public void onNuiAudioRMSChanged(float val) {
            Log.e(TAG, "INativeNuiCallback.onNuiAudioRMSChanged():" + val);
        }

        @Override
        public void onNuiVprEventCallback(Constants.NuiVprEvent event) {
            Log.e(TAG, "INativeNuiCallback.onNuiVprEventCallback():" + event);
        }
    };

    /**
     * From Android M on, collects whichever of RECORD_AUDIO and READ_EXTERNAL_STORAGE are missing
     * and requests them together as 804, returning false. Before M, or with both held, it returns
     * true.
     */
    protected boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this.getActivity(), permissions.toArray(new String[0]),
                        804);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Sends a one-to-one text message; success answers with the new msgId, and failure answers
     * through callWebError.
     */
    private void sendTextMsg(String text, String userId, String sn) {
        V2TIMManager.getInstance().sendC2CTextMessage(text, userId, new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                ApiResult<Object> result = new ApiResult<>();

                Map<String, Object> map = new HashMap<>();
                map.put(MSG_ID, v2TIMMessage.getMsgID());
                result.setServiceResult(map);
                String webData = GsonUtils.getInstance().toJson(result);

                appCallWeb(sn, webData);
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });
    }


    /**
     * Pulls up to count cloud messages older than the cursor (lastMsg) for a user ("chat") or a
     * group (any other type). A null cursor starts from the newest message.
     */
    private void getHistoryMessage(String id, int count, String type, String sn) {

        V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
        option.setCount(count);
        // 拉取时间维度 新->老
        option.setGetType(V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG);
        option.setLastMsg(lastMsg);
        if (type.equals("chat")) {
            option.setUserID(id);
        } else {
            option.setGroupID(id);
        }

        V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                try {
                    List<IMMessage> results = new ArrayList<>();
                    for (V2TIMMessage message : list) {
                        // SDK messages are copied into IMMessage beans through a fastjson
                        // serialize/parse round trip. Any failure here answers code 400 with
                        // RETRY_MSG.
                        String s = JSON.toJSONString(message);
                        IMMessage imMessage = JSON.parseObject(s, IMMessage.class);
                        results.add(imMessage);
                    }

                    ApiResult<Object> result = new ApiResult<>();

                    Map<String, Object> map = new HashMap<>();
                    map.put("list", results);
                    result.setServiceResult(map);
                    String webData = GsonUtils.getInstance().toJson(result);

                    appCallWeb(sn, webData);

                    // The oldest message on this page becomes the cursor, so the next call
                    // continues further back. An empty page leaves the cursor unchanged.
                    if (list.size() > 0) {
                        lastMsg = list.get(list.size() - 1);
                    }
                } catch (Exception e) {
                    callWebError(400, RETRY_MSG, sn);
                }
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });
    }

    /**
     * An empty id is a no-op; the SDK result is ignored either way.
     */
    private void markC2CMessageAsRead(String userID) {

        if (TextUtils.isEmpty(userID)) return;

        V2TIMManager.getMessageManager().markC2CMessageAsRead(userID, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * Same as markC2CMessageAsRead, for a group.
     */
    private void markGroupMessageAsRead(String groupID) {

        if (TextUtils.isEmpty(groupID)) return;

        V2TIMManager.getMessageManager().markGroupMessageAsRead(groupID, new V2TIMCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }


    /**
     * Stores paySn and isPay, and keeps the whole request in lastH5JsonObject so later results can
     * be sent back inside it. A message without args only shows a toast; command "pay" goes to pay
     * and "openMiniProgram" goes to jumpToWXProgram.
     */
    private void pypay(String paySn, String msg) {
        this.paySn = paySn;
        isPay = true;
        try {
            JSONObject h5JsonObject = new JSONObject(msg);
            this.lastH5JsonObject = h5JsonObject;
            JSONObject paramArgsJsonObject = h5JsonObject.optJSONObject("args");
            if (paramArgsJsonObject == null) {
                ZYToastUtils.showLongToast("sorry, paramArgsJsonObject is null~~");
                return;
            }
            String command = h5JsonObject.optString("command");
            if (!TextUtils.isEmpty(command)) {
                if ("pay".equals(command)) {
                    pay(paramArgsJsonObject);
                } else if ("openMiniProgram".equals(command)) {
                    jumpToWXProgram((String) paramArgsJsonObject.opt("appId"), (String) paramArgsJsonObject.opt("path"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param appId 应用APPID
     * @param path  小程序路径
     */
    private void jumpToWXProgram(String appId, String path) {
        // Both appId and path are required; each missing value only shows a toast.
        if (TextUtils.isEmpty(appId)) {
            ZYToastUtils.showLongToast("sorry, appid is null~~");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            ZYToastUtils.showLongToast("sorry, path is null~~");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), DorsanixCloudApplication.getAppConfigDataBean().WECHAT_ID);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appId;
        req.path = path;
        //测试阶段使用
        if (DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains("test")) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        } else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }
        api.sendReq(req);
    }

    /**
     * The pay mini program is chosen by debug or release build config. The params JSON goes, as it
     * is, after 'args=' in its index page path.
     */
    private void jumpToShopWXPayProgram(String params) {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), DorsanixCloudApplication.getAppConfigDataBean().WECHAT_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = (AppConfigInfo.getInstance().isDebug() ? ConstantValue.WX_SHOP_PAY_DEBUG_APPID : ConstantValue.WX_SHOP_PAY_RELEASE_APPID);
        req.path = "pages/index/index?args=" + params;
        //测试阶段使用
        if (DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains("test")) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        } else {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }
        api.sendReq(req);
    }

    /**
     * payChannel 1 is WeChat and 2 is Alipay; other values, including a missing one (0), do
     * nothing.
     */
    public void pay(JSONObject args) {
        if (args == null) {
            return;
        }
        int payChannel = args.optInt("payChannel");
        // args is read again from lastH5JsonObject, the same object that the error paths below
        // edit and send back, so flags such as noPayWay reach the page inside the echoed request.
        JSONObject argsParamJsonObject = lastH5JsonObject.optJSONObject("args");
        switch (payChannel) {
            case SHOP_WEIXIN_PAY:
                if (!DeviceUtil.checkWeiXinInstalled(getActivity())) {
                    try {
                        argsParamJsonObject.put("noPayWay", true);
                        doAppCallWeb(getResources().getString(R.string.error_activity_wx_no_install), null, lastH5JsonObject, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (args.optJSONObject(PAY_DATA) == null) {
                    ZYToastUtils.showLongToast("error: payData is null~~");
                    return;
                }
                // The whole args JSON, payData included, goes into the mini program path.
                jumpToShopWXPayProgram(argsParamJsonObject.toString());
                break;
            case SHOP_ALI_PAY:
                if (!DeviceUtil.checkAliPayInstalled(getActivity())) {
                    argsParamJsonObject.remove(PAY_DATA);
                    try {
                        argsParamJsonObject.put("noPayWay", true);
                        doAppCallWeb(getResources().getString(R.string.error_activity_alipay_no_install), null, lastH5JsonObject, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // An empty payData ends the call here.
                if (TextUtils.isEmpty(args.optString(PAY_DATA))) return;
                break;
            default:
                break;
        }
    }

    /**
     * With camera permission the scanner opens, and its result comes back as REQUEST_CODE_SCAN.
     * Otherwise the permission is requested with the host activity's scan code.
     */
    public void scanZing(String sn) {
        if (Utils.checkSinglePermission(Manifest.permission.CAMERA)) {
            Intent intentTemp = new Intent(getActivity(), HWQrcodeActivity.class);
            startActivityForResult(intentTemp, REQUEST_CODE_SCAN);
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, BaseWebActivity.PERMISSION_CAMERA_SCAN);
        }
    }

    /**
     * type getDeviceInfo answers at once with whether the WeChat and Alipay apps are installed.
     * Any other type sets isPay and launches a payment app, and the answer comes later through
     * onPayWxFinished or onResume.
     */
    private void appPay(String sn, String type, String args, String payType) {
        this.paySn = sn;
        Map<String, Object> webMsg = new HashMap<>();
        if (type.equals("getDeviceInfo")) {
            if (!DeviceUtil.checkWeiXinInstalled(getActivity())) {
                webMsg.put("isWXAppInstalled", false);
            } else {
                webMsg.put("isWXAppInstalled", true);
            }
            if (!DeviceUtil.checkAliPayInstalled(getActivity())) {
                webMsg.put("isAlipayAppInstalled", false);
            } else {
                webMsg.put("isAlipayAppInstalled", true);
            }
            ApiResult<Object> result = new ApiResult<>();
            result.setServiceResult(webMsg);
            String webData = GsonUtils.getInstance().toJson(result);
            appCallWeb(sn, webData);
        } else {
            isPay = true;
            // payType "5" or "9" goes to WeChat; any other value opens Alipay through its
            // qrCodeUrl. A WeChat request without a path clears isPay and sends no reply.
            if (payType.equals("5") || payType.equals("9")) {//微信支付
                BaseArgs<ArgsAppPayWeixin> appPayWeixin = com.alibaba.fastjson.JSONObject.parseObject(args, new TypeReference<BaseArgs<ArgsAppPayWeixin>>() {
                });
                if (appPayWeixin.getArgs().getPath() == null) {
                    isPay = false;
                    return;
                }
                goToOtherApp(appPayWeixin.getArgs());
            } else {//支付宝支付
                BaseArgs<ArgsAppPayZhiAi> appPayZhiAiBaseArgs = com.alibaba.fastjson.JSONObject.parseObject(args, new TypeReference<BaseArgs<ArgsAppPayZhiAi>>() {
                });
                goToAliPay(appPayZhiAiBaseArgs.getArgs().getData().getQrCodeUrl());
            }
        }
    }

    /**
     * SDK user objects are copied into IMUserInfo beans with a fastjson round trip. A conversion
     * failure answers code 400 with RETRY_MSG, and SDK errors pass their own code.
     */
    public void getUserInfoList(String sn, List<String> list) {
        V2TIMManager.getInstance().getUsersInfo(list, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                try {
                    List<IMUserInfo> mList = new ArrayList<>();
                    for (V2TIMUserFullInfo info : v2TIMUserFullInfos) {
                        String s = JSON.toJSONString(info);
                        IMUserInfo userInfo = JSON.parseObject(s, IMUserInfo.class);
                        mList.add(userInfo);
                    }

                    ApiResult<Object> webResult = new ApiResult<>();
                    Map<String, Object> serviceResult = new HashMap<>();
                    serviceResult.put("list", mList);
                    webResult.setServiceResult(serviceResult);
                    String webData = GsonUtils.getInstance().toJson(webResult);
                    appCallWeb(sn, webData);
                } catch (Exception e) {
                    callWebError(400, RETRY_MSG, sn);
                }
            }

            @Override
            public void onError(int i, String s) {
                callWebError(i, s, sn);
            }
        });
    }

    /**
     * Builds the group from the request info plus one entry per member, and answers with the new
     * group id under groupId.
     */
    private void createGroupList(ArgsCreateGroupWithMemberList request, String sn) {
        V2TIMGroupInfo groupInfo = new V2TIMGroupInfo();
        groupInfo.setGroupName(request.getInfo().getGroupName());
        groupInfo.setGroupType(request.getInfo().getGroupType());
        groupInfo.setFaceUrl(request.getInfo().getFaceUrl());
        groupInfo.setIntroduction(request.getInfo().getIntroduction());
        groupInfo.setGroupID(request.getInfo().getGroupId());

        List<V2TIMCreateGroupMemberInfo> memberList = new ArrayList<>();
        for (int i = 0; i < request.getMemberList().size(); i++) {
            ArgsCreateGroupWithMemberList.MemberListBean member = request.getMemberList().get(i);
            V2TIMCreateGroupMemberInfo memberInfo = new V2TIMCreateGroupMemberInfo();
            memberInfo.setUserID(member.getUserId());
            // A member role of 400 is sent to the SDK as 200; every other role is passed through
            // unchanged.
            if (member.getRole() == 400) {
                memberInfo.setRole(200);
            } else {
                memberInfo.setRole(member.getRole());
            }
            memberList.add(memberInfo);
        }

        V2TIMManager.getGroupManager().createGroup(groupInfo, memberList, new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ApiResult<Object> result = new ApiResult<>();
                Map<String, Object> map = new HashMap<>();
                map.put(GROUP_ID, s);
                result.setServiceResult(map);
                String webData = GsonUtils.getInstance().toJson(result);
                appCallWeb(sn, webData);
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });

    }


    /**
     * Deletes one conversation by id and answers with an empty serviceResult on success.
     */
    private void deleteConversation(String sn, String conversationID) {
        V2TIMManager.getConversationManager().deleteConversation(conversationID, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ApiResult<Object> result = new ApiResult<>();
                result.setServiceResult(new HashMap<String, Object>());
                String webData = GsonUtils.getInstance().toJson(result);
                appCallWeb(sn, webData);
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });
    }


    /**
     * Needs at least one message, otherwise it answers error 500. The ids are looked up first
     * because deleteMessages takes message objects, and an error from either step is passed to the
     * page.
     */
    private void deleteMessage(String sn, JSONArray messages) {
        if (messages == null || messages.size() == 0) {
            callWebError(500, "请选择要删除的消息", sn);
            return;
        }

        List<String> msgIDList = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            com.alibaba.fastjson.JSONObject object = messages.getJSONObject(i);
            msgIDList.add(object.getString(MSG_ID));
        }

        V2TIMManager.getMessageManager().findMessages(msgIDList, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
                V2TIMManager.getMessageManager().deleteMessages(v2TIMMessages, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        ApiResult<Object> result = new ApiResult<>();
                        result.setServiceResult(new HashMap<String, Object>());
                        String webData = GsonUtils.getInstance().toJson(result);
                        appCallWeb(sn, webData);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callWebError(code, desc, sn);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });

    }

    /**
     * Only the keys present in args are set, so absent fields are not sent to the SDK as changes.
     * Null args sends no reply.
     */
    private void setGroupInfo(String sn, com.alibaba.fastjson.JSONObject args) {
        if (args == null) return;
        V2TIMGroupInfo v2TIMGroupInfo = new V2TIMGroupInfo();
        if (args.containsKey(GROUP_ID)) {
            v2TIMGroupInfo.setGroupID(args.getString(GROUP_ID));
        }
        if (args.containsKey(GROUP_ID1)) {
            v2TIMGroupInfo.setGroupID(args.getString(GROUP_ID1));
        }
        if (args.containsKey("groupName")) {
            v2TIMGroupInfo.setGroupName(args.getString("groupName"));
        }
        if (args.containsKey("notification")) {
            v2TIMGroupInfo.setNotification(args.getString("notification"));
        }
        if (args.containsKey("introduction")) {
            v2TIMGroupInfo.setIntroduction(args.getString("introduction"));
        }
        if (args.containsKey(FACE_URL)) {
            v2TIMGroupInfo.setFaceUrl(args.getString(FACE_URL));
        }
        if (args.containsKey("allMuted")) {
            v2TIMGroupInfo.setAllMuted(args.getBoolean("allMuted"));
        }
        V2TIMManager.getGroupManager().setGroupInfo(v2TIMGroupInfo, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ApiResult<Object> result = new ApiResult<>();
                result.setServiceResult(new HashMap<String, Object>());
                String webData = GsonUtils.getInstance().toJson(result);
                appCallWeb(sn, webData);
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });
    }

    /**
     * A missing nextSeq reads as 0, which starts from the first page. The reply includes the SDK's
     * nextSeq so the page can ask for the next page.
     */
    private void getGroupMember(com.alibaba.fastjson.JSONObject args, String sn) {
        if (args == null) return;
        String id = "";
        if (args.containsKey(GROUP_ID)) {
            id = args.getString(GROUP_ID);
        }
        if (args.containsKey(GROUP_ID1)) {
            id = args.getString(GROUP_ID1);
        }
        int nextSeq;
        nextSeq = args.getIntValue("nextSeq");

        // 成员过滤类型：0 全部，其余取值原样传给SDK
        int v2FilterType = 0;
        // Example: filter 3 or 5 falls to the default and stays 0.
        if (args.containsKey("filter")) {
            int type = args.getIntValue("filter");
            switch (type) {
                case 0:
                    v2FilterType = 0;
                    break;
                case 1:
                    v2FilterType = 1;
                    break;
                case 2:
                    v2FilterType = 2;
                    break;
                case 4:
                    v2FilterType = 4;
                    break;
                default:
                    break;
            }
        }

        V2TIMManager.getGroupManager().getGroupMemberList(id, v2FilterType, nextSeq, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                try {
                    List<IMGroupMemberInfo> resultList = new ArrayList<>();
                    List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberShipInfos = v2TIMGroupMemberInfoResult.getMemberInfoList();
                    for (V2TIMGroupMemberFullInfo info : v2TIMGroupMemberShipInfos) {
                        String s = JSON.toJSONString(info);
                        IMGroupMemberInfo memberInfo = JSON.parseObject(s, IMGroupMemberInfo.class);
                        resultList.add(memberInfo);
                    }

                    ApiResult<Object> result = new ApiResult<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("list", resultList);
                    map.put("nextSeq", v2TIMGroupMemberInfoResult.getNextSeq());
                    result.setServiceResult(map);
                    String webData = GsonUtils.getInstance().toJson(result);
                    appCallWeb(sn, webData);
                } catch (Exception e) {
                    callWebError(400, RETRY_MSG, sn);
                }
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });
    }


    /**
     * Fetches several groups by id and converts each result into an IMGroupInfo bean for the reply
     * list.
     */
    private void getGroupsInfo(ArgsGroupsInfo args, String sn) {
        V2TIMManager.getGroupManager().getGroupsInfo(args.getGroupIdList(), new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                try {
                    List<IMGroupInfo> resultList = new ArrayList<>();
                    for (V2TIMGroupInfoResult result : v2TIMGroupInfoResults) {
                        String s = JSON.toJSONString(result);
                        IMGroupInfo groupInfo = JSON.parseObject(s, IMGroupInfo.class);
                        resultList.add(groupInfo);
                    }
                    ApiResult<Object> result = new ApiResult<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("list", resultList);
                    result.setServiceResult(map);
                    String webData = GsonUtils.getInstance().toJson(result);
                    appCallWeb(sn, webData);
                } catch (Exception e) {
                    callWebError(400, RETRY_MSG, sn);
                }
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });
    }


    /**
     * Answers with one IMGroupMemberOperation per invited user, so the page sees each user's
     * result.
     */
    private void inviteUserToGroup(ArgsGroupsUserTo args, String sn) {
        V2TIMManager.getGroupManager().inviteUserToGroup(args.getGroupId(), args.getUserList(), new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResults) {
                try {
                    List<IMGroupMemberOperation> resultList = new ArrayList<>();
                    for (V2TIMGroupMemberOperationResult result : v2TIMGroupMemberOperationResults) {
                        String s = JSON.toJSONString(result);
                        IMGroupMemberOperation memberOperation = JSON.parseObject(s, IMGroupMemberOperation.class);
                        resultList.add(memberOperation);
                    }

                    ApiResult<Object> result = new ApiResult<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("list", resultList);
                    result.setServiceResult(map);
                    String webData = GsonUtils.getInstance().toJson(result);
                    appCallWeb(sn, webData);
                } catch (Exception e) {
                    callWebError(400, RETRY_MSG, sn);
                }
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });
    }

    /**
     * Same reply shape as inviteUserToGroup; the reason from args goes to the SDK along with the
     * member list.
     */
    private void kickGroupMember(ArgsGroupsUserKick args, String sn) {
        V2TIMManager.getGroupManager().kickGroupMember(args.getGroupId(), args.getMemberList(), args.getReason(), new V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberOperationResult> v2TIMGroupMemberOperationResults) {
                try {
                    List<IMGroupMemberOperation> resultList = new ArrayList<>();
                    for (V2TIMGroupMemberOperationResult result : v2TIMGroupMemberOperationResults) {
                        String s = JSON.toJSONString(result);
                        IMGroupMemberOperation memberOperation = JSON.parseObject(s, IMGroupMemberOperation.class);
                        resultList.add(memberOperation);
                    }
                    ApiResult<Object> result = new ApiResult<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("list", resultList);
                    result.setServiceResult(map);
                    String webData = GsonUtils.getInstance().toJson(result);
                    appCallWeb(sn, webData);
                } catch (Exception e) {
                    callWebError(400, RETRY_MSG, sn);
                }
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });
    }


    /**
     * Leaves the group, then deletes its conversation, and answers the page only after both have
     * succeeded.
     */
    private void quitGroup(ArgsGroupQuit args, String sn) {
        V2TIMManager.getInstance().quitGroup(args.getGroupId(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                String groupId = args.getGroupId();
                String conversationID;
                // Conversation ids carry a 'group_' prefix. Example: group 'abc' gives
                // 'group_abc', while an id that already contains 'group' is used as it is.
                if (!groupId.contains("group")) {
                    conversationID = String.format("group_%s", groupId);
                } else {
                    conversationID = groupId;
                }
                V2TIMManager.getConversationManager().deleteConversation(conversationID, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        ApiResult<Object> result = new ApiResult<>();
                        result.setServiceResult(new HashMap<String, Object>());
                        String webData = GsonUtils.getInstance().toJson(result);
                        appCallWeb(sn, webData);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callWebError(code, desc, sn);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });
    }

    /**
     * Dismisses the group and answers with an empty serviceResult; unlike quitGroup, the
     * conversation is not deleted here.
     */
    private void dismissQuitGroup(ArgsGroupQuit args, String sn) {
        V2TIMManager.getInstance().dismissGroup(args.getGroupId(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                ApiResult<Object> result = new ApiResult<>();
                result.setServiceResult(new HashMap<String, Object>());
                String webData = GsonUtils.getInstance().toJson(result);
                appCallWeb(sn, webData);
            }

            @Override
            public void onError(int code, String desc) {
                callWebError(code, desc, sn);
            }
        });
    }

    /**
     * On success the reply carries the msgId plus the sender's nickName, userId and faceUrl under
     * info.
     */
    private void sendTextMsgGroup(ArgsSendMsgGroup requestArgs, String sn) {
        V2TIMManager.getInstance().sendGroupTextMessage(requestArgs.getText(), requestArgs.getGroupId(),
                V2TIMMessage.V2TIM_PRIORITY_NORMAL, new V2TIMValueCallback<V2TIMMessage>() {
                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        ApiResult<Object> result = new ApiResult<>();

                        Map<String, Object> map = new HashMap<>();
                        map.put(MSG_ID, v2TIMMessage.getMsgID());
                        Map<String, Object> info = new HashMap<>();
                        info.put("nickName", v2TIMMessage.getNickName());
                        info.put("userId", v2TIMMessage.getUserID());
                        info.put(FACE_URL, v2TIMMessage.getFaceUrl());
                        map.put("info", info);
                        result.setServiceResult(map);
                        String webData = GsonUtils.getInstance().toJson(result);

                        appCallWeb(sn, webData);
                    }


                    @Override
                    public void onError(int code, String desc) {
                        callWebError(code, desc, sn);
                    }
                });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("haha", "majie onHiddenChanged " + System.currentTimeMillis() + "  hidden = " + hidden);
        // Once hidden, the page is blanked and the cache cleared. Nothing here reloads it when the
        // fragment is shown again; setDatas loads a page.
        if (hidden) {
            if (myWebView != null) {
                myWebView.loadUrl("");
                myWebView.clearCache(true);
            }
        }
    }

    /**
     * Opens the Alipay URL in whichever app handles it, in a new task.
     */
    private void goToAliPay(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Reuses the fragment for a new page: it takes the same bundle shape as getInstance and the
     * same load path as onViewCreated. It does nothing before the WebView exists.
     */
    public void setDatas(String from, String url, String title, String type, boolean isAnimated, boolean isBackTitleBar) {
        if (myWebView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("from", from);
            bundle.putString("url", url);
            bundle.putString("title", title);
            bundle.putString("type", type);
            bundle.putBoolean(ANIMATED, isAnimated);
            bundle.putBoolean(IS_BACK_TITLE_BAR, isBackTitleBar);
            getParams(bundle);
            handleTopBackBtn();
            loadWebView(bundle);
        }
    }

    /**
     * WebView history goes first. Otherwise, with two or more entries in urlHis, the previous
     * entry is reloaded with its own bundle and the top entry is removed, and the method returns
     * true. False means the caller should handle the back press.
     */
    public boolean handleBack() {
        if (myWebView != null && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        } else {
            if (urlHis.size() > 1) {
                if (myWebView != null) {
                    // Example: with [A, B, C], B is loaded with B's bundle and the list becomes
                    // [A, B].
                    Bundle bundle = urlParams.get(urlHis.get(urlHis.size() - 2));
                    getParams(bundle);
                    handleTopBackBtn();
                    myWebView.loadUrl(urlHis.get(urlHis.size() - 2));
                    urlHis.remove(urlHis.size() - 1);
                    return true;
                }
            } else {
                // With one entry left, a MainActivity host drops the history and returns false, so
                // the back press goes on to the activity.
                if (urlHis.size() == 1) {
                    if (getActivity() instanceof MainActivity) {
                        urlHis.clear();
                        urlParams.clear();
                    }
                }
            }
        }
        return false;
    }

}
