/*
 * Runs the app's main screen: a side WebView in a bottom sheet, a tab bar of web fragments, and a
 * row of top-right buttons, all built from a toolbar description that the server sends and MMKV
 * caches. onCreate checks the stored session, starts the toolbar query, sets up Tencent IM and
 * reports the device once per app version. When the web-package list arrives, a background
 * database check decides between showing the tabs at once and blocking behind an update dialog. In
 * that case packages are downloaded and unzipped, results come back through MyHandler, and
 * sizePageUI counts them until every package is done. Page scripts reach the native side through
 * webCallApp and webCallAppV2, and answers go back with appCallWeb, either directly or through
 * JsDataModel and the websocket proxy event. EventBus subscribers handle sharing, IM state,
 * toolbar visibility, unread counts and app messages.
 */
package com.dorsanix.union.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.billy.cc.core.component.CC;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.leaf.library.StatusBarUtil;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.MyZxingActivity;
import com.dorsanix.client.component.activity.SettingActivity;
import com.dorsanix.client.component.activity.ImWebActivity;
import com.dorsanix.client.component.adapter.MainDrOrganizationAdapter;
import com.dorsanix.client.component.adapter.MainDrawerAdapter;
import com.dorsanix.client.component.adapter.MainTopRightAdapter;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.ApiResult;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.BaseArgs;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.FromJsBeanRefreshToken;
import com.dorsanix.client.component.bean.ImLoginBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.SaveClientDevicesBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.ToolBarBeanMy;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.YfcUserBean;
import com.dorsanix.client.component.bean.argsbean.ArgsShareView;
import com.dorsanix.client.component.bean.event.AppWebSocketMessageEvent;
import com.dorsanix.client.component.bean.event.DisplayEvent;
import com.dorsanix.client.component.bean.event.ShareEvent;
import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.dorsanix.client.component.bean.event.UnReadCountEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;
import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;
import com.dorsanix.client.component.bean.updatebean.UpdateCurPackBean;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.databases.bean.LocalZipEntity;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.tabutils.LocalZipUtils;
import com.dorsanix.client.component.databases.tabutils.LogUtils;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;
import com.dorsanix.client.component.fragment.NormalWebFragment;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.DownloadUtil;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.interfacee.contract.ImLoginContract;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.interfacee.contract.OrgDataContract;
import com.dorsanix.client.component.model.HtmlZipModel;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.model.OrgDataModel;
import com.dorsanix.client.component.model.web.IMLoginModel;
import com.dorsanix.client.component.service.WebsocketsService;
import com.dorsanix.client.component.thirdpush.HUAWEIHmsMessageService;
import com.dorsanix.client.component.thirdpush.OPPOPushImpl;
import com.dorsanix.client.component.thirdpush.ThirdPushTokenMgr;
import com.dorsanix.client.component.utils.AppUtils;
import com.dorsanix.client.component.utils.DensityUtils;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.ImUtils.BrandUtil;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.TimMessageListener;
import com.dorsanix.client.component.utils.SystemUtil;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.fileUtils.ZipTask;
import com.dorsanix.client.component.utils.wxUtuls.WxShareUtils;
import com.dorsanix.client.component.utils.yfcUtils.LocalWebInfoUtil;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.dorsanix.client.component.websocketproxy.WebsocketsProxyService;
import com.dorsanix.union.MyApplicationHelper;
import com.dorsanix.union.R;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.mmkv.MMKV;
import com.vivo.push.PushClient;
import com.vivo.push.listener.IPushQueryActionListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class serves as the view for every model it creates, so HtmlZipModel, IMLoginModel,
 * OrgDataModel and JsDataModel report their results by calling the on...Success and on...Faile(d)
 * methods below, and the adapters and the JS bridge call back through the listener methods.
 */
public class XiaokeMainActivity extends BaseWebActivity implements RadioGroup.OnCheckedChangeListener, MainDrawerAdapter.OnMusicLibraryListener,
        HtmlContract.HtmlCodeView, HtmlContract.UpdateJsonInfoCodeView,
        HtmlContract.QueryToolBarMenusInfoCodeView, ImLoginContract.ImLoginView,
        MainDrOrganizationAdapter.OnOrganizationLibraryListener, HtmlContract.OrganizationInfoCodeView,
        OrgDataContract.RefreshDataView, HtmlContract.YaoFaCaiInfoView, HtmlContract.AppClientUpdate, MainTopRightAdapter.OnListener, ImLoginContract.SaveClientDevicesView,
        JsDataContract.JsGetDataView, WebJsFunction.CallbackJsFun {
    /**
     * One entry per center tab, in the same order as centerList; the checked RadioButton id is
     * used directly as an index here, because setRaidBtnAttribute gives each button its position
     * as its id.
     */
    private final List<ToolBarBeanMy> fragmentList = new ArrayList<>();
    private LinearLayout main_layout;
    private RadioGroup radiogroup;
    private TextView iconText;
    /**
     * Forms whose bottombar align is "2"; they become both the RadioButtons and the ToolBarBeanMy
     * entries in fragmentList.
     */
    private ArrayList<ToolBarBean.ServiceResultBean.FormsBean> centerList = new ArrayList<>();
    /**
     * Side-bar entries from the toolbar answer; showFragment loads only the first one into the
     * side WebView.
     */
    private List<ToolBarBean.ServiceResultBean.SiderbarsBean> siderbarsBeanArrayList = new ArrayList<>();
    /**
     * Id of the tab currently drawn at 1.2x scale, so onCheckedChanged knows which button to
     * shrink back to 1x.
     */
    private int uIcheckBtn = 0;
    private static final String TAG = "MainActivity";
    private MainTopRightAdapter mainTopRightAdapter;
    private LinearLayout web_layout;
    /**
     * Index into fragmentList of the tab on screen; replaceFragment sets it, and the back key and
     * the forwarded permission results read it.
     */
    private int fragmentTag;
    private HtmlZipModel htmlZipModel;
    private ImageView mHeaderChrysanthemumIv;
    private RotateAnimation rotate;
    /**
     * Packages that are served from local files (using_online_url false), each one checked by
     * ifPackage for an existing copy or a download.
     */
    private ArrayList<PlistPackageBean> packList;
    /**
     * The force_update subset of packList; its size is compared with the matching database rows to
     * decide whether the blocking update dialog is needed.
     */
    private ArrayList<PlistPackageBean> frocePackage;
    private final int REQUEST_CODE = 302;
    /**
     * Forms with align "3", shared by reference with MainTopRightAdapter, so setToolBarData clears
     * and refills this same list before dataNotify is called.
     */
    private List<ToolBarBean.ServiceResultBean.FormsBean> rightBtnList;
    private ImageView titleIv;
    private RelativeLayout id_main_title_left;
    private LinearLayout screen_layout;
    /**
     * True while the blocking update dialog is up; it makes sizePageUI count finished packages and
     * makes a finished download unzip at once instead of being queued in LocalZipUtils.
     */
    private boolean updateStaue;
    // 查询工具栏接口会返回一个版本号，和这个本地保存的版本号比较
    private String toolBarVersion = "";
    private IMLoginModel imLoginModel;
    /**
     * main_layout used as a side panel that starts hidden and can only be fully expanded or
     * hidden.
     */
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    /** 收到音视频通话邀请的消息监听，IM登录成功后注册一次 */
    private static final TimMessageListener TIM_MESSAGE_LISTENER = new TimMessageListener();
    private MMKV mmkv;

    /**
     * Software id and version id of every package unzipped in this session; after the last package
     * finishes, sizePageUI sends them to the server as one JSON array.
     */
    private List<UpdateCurPackBean> updateCurPackBeanList = new ArrayList<>();
    /**
     * Set by the 15-minute background refresh so showFragment reloads the side WebView once after
     * loading its URL.
     */
    private boolean isReload = false;

    /**
     * Number of database rows whose software id and version match a forced package; it is reset
     * only by the 15-minute refresh in onTencentIM.
     */
    private int froceSize = 0;
    private String filePath;
    private Dialog forceDialog;
    /**
     * Intent extra set when the screen opens straight after logging in; it makes
     * onOrganizationSuccss write a "login" report.
     */
    private boolean login = false;
    /**
     * Makes sure showFileErrorDialog is shown at most once per activity instance, whether a
     * download or an unzip fails.
     */
    private boolean showDialog = false;
    private String token;
    private RelativeLayout id_main_title_rl;
    /**
     * Receives ZipTask results and the 100001 message; it holds the activity only weakly.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Static, so the flag outlives this activity for the life of the process; it becomes true
     * right after initSDK is called, before the SDK has reported anything.
     */
    private static boolean IS_TENCENT_IM_SDK_INITIALIZED = false;
    /**
     * True only after the IM status event 2003; while it is false, a 2000 event shows the
     * init-failed dialog.
     */
    private static boolean IS_TENCENT_IM_SDK_INITIALIZED_SUCCESSED = false;
    /**
     * Error code put on every download and unzip failure report that this class sends to
     * SERVICE_LOG_URL.
     */
    private final static String ERROR_CODE = "ANDyfc0002400001";

    /**
     * Both setters are static synchronized methods, so they share the class lock.
     */
    public static synchronized void setIsTencentImSdkInitialized(boolean isInitialized) {
        IS_TENCENT_IM_SDK_INITIALIZED = isInitialized;
    }

    public static synchronized void setIsTencentImSdkInitializedSuccessed(boolean isSuccessed) {
        IS_TENCENT_IM_SDK_INITIALIZED_SUCCESSED = isSuccessed;
    }

    /**
     * Clears the shared state that the next instance depends on: the download counter and
     * background timestamp go back to zero, and the WebView is detached from web_layout before
     * destroy() so it is no longer attached to the layout when it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SpUtils.put("tagWxLogin", 0);
        removeALLActivity();
        packageForceSize = 0;
        startTimeMillions = 0L;
        EventBus.getDefault().unregister(this);
        // myWebView is set to null after destroy, so a second teardown skips this block.
        if (myWebView != null) {
            web_layout.removeAllViews();
            myWebView.destroy();
            myWebView = null;
        }
        stopWebSocketService();
    }


    /**
     * The order matters: the view and the cached toolbar come first, then the session check, and
     * only a valid session creates the models, starts the network calls and registers for
     * EventBus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparentForWindow(this);
        setContentView(R.layout.activity_main_xiaoke);
        mmkv = MMKV.defaultMMKV();
        initView();
        token = (String) SpUtils.get("token", "");
        String curTimeMillis = (String) SpUtils.get("curTimeMillis", "10000");
        long now = System.currentTimeMillis();
        // The session counts as expired when there is no token or when Utils.differHours between
        // the saved curTimeMillis and now reaches 360. The return skips model creation and
        // EventBus registration, so the dialog's only button, which restarts login, is the one way
        // forward.
        if (TextUtils.isEmpty(token) || Utils.differHours(Long.parseLong(Objects.requireNonNull(curTimeMillis)), now) >= 360) {
            new androidx.appcompat.app.AlertDialog.Builder(this).setCancelable(false)
                    .setMessage("您的登录信息已失效,请退出重新登录").setPositiveButton("确定", (dialog, which) -> reStartLogin()).show();
            return;
        }
        // login defaults to false when the extra is missing, so a normal relaunch writes no login
        // report.
        if (getIntent() != null) {
            login = getIntent().getBooleanExtra("login", false);
        }
        // The activity is passed once for each view interface the model calls back.
        htmlZipModel = new HtmlZipModel(this, this, this, this, this, this);
        imLoginModel = new IMLoginModel(this, this);
        // toString() gives this instance an identity string; onWebsocketEvent accepts only proxy
        // results whose from field equals it, so replies meant for another screen are ignored.
        jsDataModel = new JsDataModel(this, token, toString());
        // The toolbar answer arrives in onQuerySuccess, which also starts the organization query.
        htmlZipModel.queryToolBar(token);
        OkHttpUtil.getInstance().getAcceleratedLink(token);

        // The IM switch defaults to on. When it is off, any SDK left from an earlier instance is
        // torn down and the unread badge is set to zero.
        if ((Boolean) SpUtils.get(KEY_TENCENT_IM_ENABLE, true)) {
            initImSdk();
        } else {
            unInitImSdk();
            isVisiUnRead(0, false);
        }
        // KEY_SAVE_DEVICES holds the last app version reported, which onSaveDevicesSuccess writes,
        // so the device report is sent once per new version name and retried on each launch until
        // it succeeds.
        String saveDevices = (String) SpUtils.get(KEY_SAVE_DEVICES, "");
        String appVersionName = SystemUtil.getAppVersionName(this);
        if (!TextUtils.isEmpty(appVersionName)) {
            if (!saveDevices.equals(appVersionName)) {
                imLoginModel.saveClientDevices(this, token);
            }
        }
        // Registration comes last, so events are only delivered to a screen whose models exist.
        EventBus.getDefault().register(this);
    }

    /**
     * Cached credentials from an earlier imLogin are reused without a network call. Without them
     * the server is asked, and onImLoginSuccess both logs in and caches the answer for next time.
     */
    private void loginImSdk() {
        ImLoginBean.ServiceResultBean imLoginInfo = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
        if (imLoginInfo != null) {
            // Skips a second login when the SDK already reports the logged-in state.
            if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
                initLoginChatSDK(imLoginInfo.getUserId(), imLoginInfo.getUserSig());
            }
        } else {
            imLoginModel.imLogin(token);
        }
    }

    /**
     * When the static flag shows the SDK was already set up, it goes straight to login. Otherwise
     * it only initializes, and login starts later, when onTencentIM receives status 2003.
     */
    private void initImSdk() {
        if (IS_TENCENT_IM_SDK_INITIALIZED) {
            loginImSdk();
            return;
        }
        //腾讯IM SDK
        // 首先构造 config 对象
        V2TIMSDKConfig config = new V2TIMSDKConfig();
        // 设置 log 输出级别（详情请参考 SDK API 文档 ）
        config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_DEBUG);
        // The SDK listener comes from the application config, not from this activity, so SDK
        // events do not hold a reference to this screen.
        V2TIMManager.getInstance().addIMSDKListener(DorsanixCloudApplication.getAppConfigDataBean().v2TIMSDKListener);
        // 初始化 SDK 并设置 V2TIMSDKListener 的监听对象
        V2TIMManager.getInstance().initSDK(this, DorsanixCloudApplication.getAppConfigDataBean().sdkImAppId, config);
        // Marks that init was requested; whether it worked is tracked on its own by
        // IS_TENCENT_IM_SDK_INITIALIZED_SUCCESSED.
        setIsTencentImSdkInitialized(true);
    }

    /**
     * Does nothing when init was never requested. Otherwise it clears both flags, so the next
     * initImSdk runs initSDK again.
     */
    private void unInitImSdk() {
        if (!IS_TENCENT_IM_SDK_INITIALIZED) {
            return;
        }
        V2TIMManager.getInstance().unInitSDK();
        setIsTencentImSdkInitialized(false);
        setIsTencentImSdkInitializedSuccessed(false);
    }

    /**
     * The WebView comes from the base class and is attached here before anything else, so every
     * later step, including setToolBarData from the cache, runs with the bridge in place.
     */
    private void initView() {
        main_layout = findViewById(R.id.main_layout);
        web_layout = findViewById(R.id.web_layout);
        web_layout.removeAllViews();
        // The base class's WebView fills the layout. Pages call back into this activity through
        // the "DorsanixJsApi" object, which reaches webCallApp and webCallAppV2.
        web_layout.addView(myWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        myWebView.addJavascriptInterface(new WebJsFunction(this, myWebView, this), "DorsanixJsApi");
        screen_layout = findViewById(R.id.screen_layout);
        screen_layout.setOnClickListener(v -> hideBottomSheet());
        // BottomSheetBehavior.from requires main_layout to be a direct child of a
        // CoordinatorLayout in activity_main_xiaoke, and it throws otherwise.
        bottomSheetBehavior = BottomSheetBehavior.from(main_layout);
        hideBottomSheet();
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Any drag is turned back into EXPANDED, so the user cannot drag the panel halfway
                // or closed; only a tap on screen_layout or a key press hides it, through
                // hideBottomSheet.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        radiogroup = findViewById(R.id.tabs_rg);
        iconText = findViewById(R.id.id_main_title_icon_text);
        id_main_title_left = findViewById(R.id.id_main_title_left);
        titleIv = findViewById(R.id.id_main_title_icon_iv);
        String userInfo = (String) SpUtils.get("userInfo", "");
        // The avatar text is the first character of the name cached by setTextName on an earlier
        // run; with no cache it stays as the layout sets it.
        if (!TextUtils.isEmpty(userInfo))
            iconText.setText(userInfo.substring(0, 1));

        rightBtnList = new ArrayList<>();
        RecyclerView right_rl = findViewById(R.id.id_main_top_right_rl);
        mainTopRightAdapter = new MainTopRightAdapter(this, rightBtnList);
        mainTopRightAdapter.setOnMusicLibraryListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        right_rl.setLayoutManager(manager);
        right_rl.setAdapter(mainTopRightAdapter);

        id_main_title_rl = findViewById(R.id.id_main_title_rl);
        // The toolbar saved by onQuerySuccess on an earlier run is applied at once, so tabs appear
        // before the network answers. Its version goes into toolBarVersion, so an unchanged server
        // answer does not rebuild the buttons. The early returns below only end initView, because
        // nothing follows them.
        String toolBarJson = mmkv.decodeString("toolBarData");
        if (!TextUtils.isEmpty(toolBarJson)) {
            ToolBarBean toolBarBean = new Gson().fromJson(toolBarJson, ToolBarBean.class);
            if (toolBarBean == null) {
                return;
            }
            ToolBarBean.ServiceResultBean serviceResult = toolBarBean.getServiceResult();
            if (serviceResult == null) {
                return;
            }
            // onQuerySuccess compares the next server version with this value to decide whether
            // the buttons are rebuilt.
            toolBarVersion = serviceResult.getVersion();
            if (!serviceResult.isShowHeaderPortrait()) {
                id_main_title_left.setVisibility(View.INVISIBLE);
            } else {
                id_main_title_left.setVisibility(View.VISIBLE);
            }
            setToolBarData(toolBarBean);
        }
    }

    /**
     * Tapping the dim screen_layout or pressing a key while the panel is open both end here.
     */
    private void hideBottomSheet() {
        //侧边栏
        if (bottomSheetBehavior != null) {
            // BottomSheetBehavior only accepts STATE_HIDDEN on a hideable sheet, so the flag is
            // set first on every call.
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Every RadioButton is rebuilt from the list; a button's id is its index, which fragmentList
     * and onCheckedChanged rely on.
     */
    public void addGroupview(RadioGroup radioGroup, List<ToolBarBean.ServiceResultBean.FormsBean> centerList) {
        radioGroup.removeAllViews();
        for (int i = 0; i < centerList.size(); i++) {
            ToolBarBean.ServiceResultBean.FormsBean item = centerList.get(i);
            ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombar = item.getBottombar();
            RadioButton button = new RadioButton(this);
            setRaidBtnAttribute(button, bottombar.getName(), bottombar, i);
            radioGroup.addView(button);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
            // dp2px of 0 is 0. The -10 px right margin makes neighbouring buttons overlap
            // slightly.
            layoutParams.setMargins(DensityUtils.dp2px(this, 0), 0, -10, 0);
            button.setLayoutParams(layoutParams);
        }
        // On the first build no listener exists yet while button 0 is checked, so no tab switch
        // runs. On later builds onCheckedChanged returns early as long as fragmentList is still
        // empty.
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * The id doubles as the tab index. Position 0 starts checked and enlarged to match uIcheckBtn
     * = 0, so the first switch shrinks it back.
     */
    private void setRaidBtnAttribute(RadioButton bt, String btStr, ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombarBean, int id) {
        if (bt == null) return;
        bt.setBackgroundResource(R.drawable.radio_group_selector);
        ColorStateList colorStateList = getResources().getColorStateList(R.drawable.color_radiobutton_xiaoke);
        bt.setTextColor(colorStateList);
        bt.setTextSize(15);
        // An empty StateListDrawable replaces the radio circle, so only the text and the underline
        // show.
        bt.setButtonDrawable(new StateListDrawable());
        bt.setId(id);
        // Animates through ViewCompat before the button is attached; the 1.2x scale matches the
        // animation onCheckedChanged applies to the selected tab.
        if (id == 0) {
            ViewCompat.animate(bt).setDuration(200).
                    scaleX(1.2f).scaleY(1.2f).start();
            uIcheckBtn = 0;
            bt.setChecked(true);
        }
        bt.setText(btStr);
        bt.setPadding(25, 5, 25, 5);
        bt.setGravity(Gravity.CENTER);
        Drawable drawable = getResources().getDrawable(R.drawable.sel_face_main);
        // The bottom indicator is 50 dp wide and 8 px tall; sel_face_main is expected to change
        // with the checked state.
        drawable.setBounds(0, 0, DensityUtils.dp2px(this, 50), 8);
        bt.setCompoundDrawables(null, null, null, drawable);
        // Weight 1 with WRAP_CONTENT width shares the spare width of the group among the buttons;
        // addGroupview then reads these params back to add margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT, 1f));
        bt.setLayoutParams(layoutParams);
    }

    /**
     * The event carries one share request. The tapped view picks the target: the first two targets
     * call the same WxShareUtils methods with last argument 1 or 0, and the third calls the QyWx
     * variants. An unknown share type falls through and shares nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTencentShare(ShareEvent event) {
        // msg is captured by the click lambda and read only when the user taps a target in the
        // popup.
        ArgsShareView msg = event.getMsg();
        //分享弹窗
        runOnUiThread(() -> showSharePop(view -> {

            // A tap outside the three ids matches no case and does nothing.
            switch (view.getId()) {
                //朋友圈
                case R.id.pengyouquan:
                    String shareType = msg.getShareType();
                    switch (shareType) {
                        case "web":
                            WxShareUtils.shareWeb(XiaokeMainActivity.this, msg.getWebpageUrl(), msg.getTitle(), msg.getDescription(), msg.getThumbImage(), 1);
                            break;
                        case "text":
                            WxShareUtils.shareText(XiaokeMainActivity.this, msg.getTitle(), msg.getDescription(), 1);
                            break;
                        case "image":
                            WxShareUtils.shareImage(XiaokeMainActivity.this, msg.getHdImage(), 1);
                            break;
                    }
                    break;

                //微信
                case R.id.weixinghaoyou:
                    switch (msg.getShareType()) {
                        case "web":
                            WxShareUtils.shareWeb(XiaokeMainActivity.this,
                                    msg.getWebpageUrl(), msg.getTitle(), msg.getDescription(),
                                    msg.getThumbImage(), 0);
                            break;
                        case "text":
                            WxShareUtils.shareText(XiaokeMainActivity.this,
                                    msg.getTitle(), msg.getDescription(), 0);
                            break;
                        case "image":
                            WxShareUtils.shareImage(XiaokeMainActivity.this,
                                    msg.getHdImage(), 0);
                            break;
                    }
                    break;
                //企业微信
                case R.id.qywx_share:
                    switch (msg.getShareType()) {
                        case "web":
                            WxShareUtils.QyWxshareWeb(XiaokeMainActivity.this,
                                    msg.getWebpageUrl(), msg.getTitle(), msg.getDescription(),
                                    msg.getThumbImage());
                            break;
                        case "text":
                            WxShareUtils.QyWxShareText(XiaokeMainActivity.this,
                                    msg.getTitle(), msg.getDescription());
                            break;
                        case "image":
                            WxShareUtils.QyWxShareImage(XiaokeMainActivity.this,
                                    msg.getHdImage());
                            break;
                    }

                    break;
            }
        }));
    }

    /**
     * Offline events carry an IM status code handled case by case. Online events tell whether the
     * app went to the background (status 200) or came back; coming back may trigger a full reload
     * of packages and tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTencentIM(TencentIMEvent event) {
        // Codes not listed below are ignored.
        if (!event.isOnLine()) {
            // 登录异常状态
            switch (event.getStatus()) {
                // The init-failure dialog appears only while the SDK has not yet reported success,
                // so a 2000 that comes after 2003 is ignored.
                case 2000:
                    if (!IS_TENCENT_IM_SDK_INITIALIZED_SUCCESSED) {
                        showTencentImErrorDialog(true, getString(R.string.txt_tencent_init_failed));
                    }
                    break;
                case 2001:
                    // 用户已别处账号踢下线
                    showTencentImErrorDialog(true, getString(R.string.txt_tencent_kicked_offline_tips));
                    break;
                case 2003:
                    setIsTencentImSdkInitializedSuccessed(true);
                    loginImSdk();
                    break;
                // Asks the server for fresh IM credentials; onImLoginSuccess then logs in again
                // and replaces the cached ones.
                case 2004:
                    if (!TextUtils.isEmpty(token) && imLoginModel != null) {
                        imLoginModel.imLogin(token);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Any status other than 200 is treated as returning to the foreground.
            if (event.getStatus() == 200) {
                // 切换到后台，记录时间
                startTimeMillions = System.currentTimeMillis();
                // Background and foreground switches are written to the local log table with
                // fromType "2", the same source type used for click and login reports in this
                // class.
                String switchBackData = Utils.setReportDataApp("switchBack", (String) SpUtils.get("caId", ""), new ArrayList<>());
                LogEntity logEntity = new LogEntity();
                logEntity.setFromType("2");
                logEntity.setTime(Long.parseLong(Utils.getDate(0)));
                logEntity.setArgs(switchBackData);
                LogUtils.getInstance().insert(logEntity);
            } else {
                // 切换到前台
                // 腾讯云IM
                ImLoginBean.ServiceResultBean imLoginInfo = (ImLoginBean.ServiceResultBean) SpUtils.getObject("imLoginInfo");
                // On return, IM is refreshed only when enabled and credentials are cached: log in
                // again if the SDK dropped the session, otherwise just reload the unread count.
                boolean tencentImEnable = (Boolean) SpUtils.get(KEY_TENCENT_IM_ENABLE, true);
                if (tencentImEnable) {
                    if (imLoginInfo != null) {
                        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
                            initLoginChatSDK(imLoginInfo.getUserId(), imLoginInfo.getUserSig());
                        } else {
                            getUnReadCount();
                        }
                    }
                }
                long switchOnForcegroundTimeMillions = System.currentTimeMillis();
                // startTimeMillions stays 0 until the first background event, so the very first
                // foreground event never triggers a reload.
                if (startTimeMillions > 0L) {
                    // The limit is 60 * 15 * 1000 = 900000 ms, 15 minutes. For example, leaving at
                    // 10:00:00 and returning at 10:16:00 gives 960000 ms, so packages and tabs are
                    // reloaded; returning at 10:14:00 only writes the log entry.
                    if ((switchOnForcegroundTimeMillions - startTimeMillions) > (60 * 15 * 1000)) {
                        if (!TextUtils.isEmpty(token) && htmlZipModel != null) {
                            packageForceSize = 0;
                            froceSize = 0;
                            fragmentList.clear();
                            uIcheckBtn = 0;
                            // fragmentList has just been cleared, so onCheckedChanged returns at
                            // once. The check only moves the radio selection back to tab 0, and
                            // the tabs are rebuilt when updateZipSetting answers through
                            // onHtmlSuccess.
                            radiogroup.check(0);
                            isReload = true;
                            htmlZipModel.updateZipSetting(token);
                        }
                    }
                }
                String switchBackData = Utils.setReportDataApp("switchFront", (String) SpUtils.get("caId", ""), new ArrayList<>());
                LogEntity logEntity = new LogEntity();
                logEntity.setFromType("2");
                logEntity.setTime(Long.parseLong(Utils.getDate(0)));
                logEntity.setArgs(switchBackData);
                LogUtils.getInstance().insert(logEntity);
            }
        }
    }

    /**
     * retryDialog comes from the base class and serves as a single slot, so repeated errors do not
     * stack dialogs. Cancel tears the SDK down and goes back to the login screen.
     */
    private void showTencentImErrorDialog(boolean isInitRetry, String tips) {
        // While a dialog is already showing, the later error's tips text is dropped.
        if (retryDialog != null && retryDialog.isShowing()) {
            return;
        }
        retryDialog = new androidx.appcompat.app.AlertDialog.Builder(this).setCancelable(false)
                .setMessage(tips).setNegativeButton(getString(R.string.txt_cancel), (dialog, which) -> {
                    unInitImSdk();
                    reStartLogin();
                }).setPositiveButton(getString(R.string.txt_retry), (dialog, which) -> {
                    // A retry after an init error runs initSDK again from scratch (unInit first if
                    // needed). A retry after a login error only logs in again with the cached or
                    // server credentials.
                    if (isInitRetry) {
                        if (IS_TENCENT_IM_SDK_INITIALIZED) {
                            unInitImSdk();
                        }
                        initImSdk();
                    } else {
                        loginImSdk();
                    }
                }).show();
    }

    /**
     * Pages control the title bar through this event. The spellings "hidden", "visisable" and
     * "show" are matched exactly, and any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disPlayToolBar(DisplayEvent event) {
        String disPlay = event.getDisPlay();
        if (TextUtils.isEmpty(disPlay)) {
            return;
        }
        switch (disPlay) {
            case "hidden":
                //隐藏工具栏
                id_main_title_rl.setVisibility(View.GONE);
                break;
            case "visisable":
                //显示工具栏
                id_main_title_rl.setVisibility(View.VISIBLE);
                break;
            // The delayed show is a Runnable on MyHandler, so it runs through the Handler's
            // callback and never reaches handleMessage.
            case "show":
                //延迟显示工具栏
                handler.postDelayed(() -> id_main_title_rl.setVisibility(View.VISIBLE), 1000);
                break;
        }
    }

    /**
     * Triggered from elsewhere in the app; it asks the SDK for the total instead of adding to the
     * count kept here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUnReadCount(UnReadCountEvent unReadCountEvent) {
        // 刷新未读消息数量
        getUnReadCount();
    }

    /**
     * A title bar hidden by a page is shown again every time the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (id_main_title_rl.getVisibility() == View.GONE) {
            id_main_title_rl.setVisibility(View.VISIBLE);
        }
        // Runs on every resume. The message service starts only if it is not already running,
        // while the proxy service is asked to start each time.
        startWebsocketService();
    }


    /**
     * name must be non-empty, because substring(0, 1) throws on an empty string; the caller checks
     * first. The cached name is what initView shows on the next launch.
     */
    private void setTextName(String name) {
        // 获取当前登陆人的姓，直接显示
        iconText.setText(name.substring(0, 1));
        SpUtils.put("userInfo", name);
    }

    /**
     * checkedId is both the child index in the RadioGroup and the index into fragmentList, which
     * holds because ids are set to positions.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (fragmentList.size() == 0) return;
        // The new tab grows to 1.2x and the one in uIcheckBtn shrinks to 1x. When the same tab is
        // picked again, the second animation undoes the first on that same button.
        ViewCompat.animate(group.getChildAt(checkedId)).setDuration(200).scaleX(1.2f).scaleY(1.2f).start();
        ViewCompat.animate(group.getChildAt(uIcheckBtn)).setDuration(200).scaleX(1f).scaleY(1f).start();
        uIcheckBtn = checkedId;
        ToolBarBeanMy toolBarBeanMy = fragmentList.get(checkedId);
        // The fragment from the previous tab (fragmentTag) is hidden and the chosen one shown.
        // replaceFragment then stores checkedId as the new fragmentTag, unless that tab has none.
        replaceFragment(fragmentList.get(fragmentTag).getFragment(), toolBarBeanMy.getFragment(), checkedId);
        List<String> arg = new ArrayList<>();
        int[] location = new int[2];
        group.getLocationOnScreen(location);
        // The report argument is the group's screen position as "x,y", for example "0,1840"; it is
        // not the position of the tapped button.
        arg.add(location[0] + DOUHAO + location[1]);
        // 上报数据
        String stringDataApp = Utils.setReportDataApp(CLICK, toolBarBeanMy.getName(), arg);
        LogEntity logEntity = new LogEntity();
        logEntity.setTime(Long.parseLong(Utils.getDate(0)));
        logEntity.setFromType("2");
        logEntity.setArgs(stringDataApp);
        LogUtils.getInstance().insert(logEntity);
    }

    /**
     * Side-bar entries of type "2" open their web app in ImWebActivity, type "1" opens settings,
     * and any other type does nothing.
     */
    @Override
    public void onTabSelected(ToolBarBean.ServiceResultBean.SiderbarsBean sideBar) {
        if (sideBar.getType().equals(TWO)) {
            Intent intent = new Intent(this, ImWebActivity.class);
            intent.putExtra(KEY_FROM, PUSH_NEW_VIEW);
            intent.putExtra(KEY_APPID, sideBar.getWeb_app_id());
            intent.putExtra(KEY_URL, sideBar.getUrl_path());
            intent.putExtra(KEY_TYPE, sideBar.getType());
            startActivity(intent);
        } else if (sideBar.getType().equals(ONE)) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Each package ends in one of two ways: sizePageUI when the local copy is current, or
     * downloadPackage when it is not. A copy counts as current when the saved JSON's version
     * equals the server's and the target directory exists.
     */
    private void ifPackage(PlistPackageBean p) {
        String savedPackageJson = FileUtils.getDatafromFile(p.getSoftware_id());
        // No saved JSON means this package was never installed.
        if (TextUtils.isEmpty(savedPackageJson)) {
            downloadPackage(p);
        } else {
            PlistPackageBean packageBean = new Gson().fromJson(savedPackageJson, PlistPackageBean.class);
            // 判断版本号
            String judgePath = getFilesDir().getAbsolutePath() + PATH_APP + p.getApp_package_name() + XIE_GANG + p.getVersion();
            String softWarePath;
            // Type "3" packages live in one folder per package name, all others in a folder per
            // version. For example, for package "pkg" at version "2", type "3" checks
            // filesDir/App/pkg and any other type checks filesDir/App/pkg/2.
            if (!TextUtils.isEmpty(p.getSoftware_type()) && p.getSoftware_type().equals(THREE))
                softWarePath = getFilesDir().getAbsolutePath() + PATH_APP + p.getApp_package_name();
            else
                softWarePath = judgePath;
            // A missing folder forces a download even when the saved JSON has the same version.
            if (new File(softWarePath).exists()) {
                if (packageBean.getVersion().equals(p.getVersion())) {
                    sizePageUI();
                } else {
                    downloadPackage(p);
                }
            } else {
                downloadPackage(p);
            }
        }
    }

    /**
     * Converts the server's web apps into PlistPackageBean, with null or empty strings stored as
     * "". Packages using an online URL are only saved to file; local ones go to packList, and
     * forced ones also go to frocePackage. A background thread then counts the forced packages
     * already recorded in the database and picks the normal or the blocking path on the UI thread.
     */
    @Override
    public void onHtmlSuccess(AppZipBean beans) {
        if (beans == null) {
            return;
        }
        AppZipBean.ServiceResultBean serviceResult = beans.getServiceResult();
        if (serviceResult == null) {
            return;
        }
        AppZipBean.ServiceResultBean.ClientInfo clientInfo = serviceResult.getClientInfo();
        if (clientInfo == null) {
            return;
        }
        List<AppZipBean.ServiceResultBean.WebAppsBean> webApps = serviceResult.getWebApps();
        // Writing "" when no IP comes back replaces any IP stored by an earlier call.
        if (clientInfo.getIp() != null) {
            SpUtils.put(KEY_SERVICE_IP, clientInfo.getIp());
        } else {
            SpUtils.put(KEY_SERVICE_IP, "");
        }
        if (packList == null) packList = new ArrayList<>();
        else packList.clear();
        if (frocePackage == null) frocePackage = new ArrayList<>();
        else frocePackage.clear();
        // The for-loop calls webApps.size(), so a missing web-app list is not handled here.
        for (int j = 0; j < webApps.size(); j++) {
            PlistPackageBean packageBean = new PlistPackageBean();
            packageBean.setSoftware_id(TextUtils.isEmpty(webApps.get(j).getSoftware_id()) ? "" : webApps.get(j).getSoftware_id());
            packageBean.setSoftware_name(TextUtils.isEmpty(webApps.get(j).getSoftware_name()) ? "" : webApps.get(j).getSoftware_name());
            packageBean.setApp_package_name(TextUtils.isEmpty(webApps.get(j).getApp_package_name()) ? "" : webApps.get(j).getApp_package_name());
            packageBean.setWebapp_url(TextUtils.isEmpty(webApps.get(j).getWebapp_url()) ? "" : webApps.get(j).getWebapp_url());
            packageBean.setLocal_path(webApps.get(j).getLocal_path() == null ? "" : webApps.get(j).getLocal_path().toString());
            packageBean.setZip_path(TextUtils.isEmpty(webApps.get(j).getZip_path()) ? "" : webApps.get(j).getZip_path());
            packageBean.setVersion(TextUtils.isEmpty(webApps.get(j).getVersion()) ? "" : webApps.get(j).getVersion());
            packageBean.setVersion_id(webApps.get(j).getVersion_id() == null ? "" : webApps.get(j).getVersion_id());
            packageBean.setForce_update(webApps.get(j).isForce_update());
            packageBean.setSoftware_type(TextUtils.isEmpty(webApps.get(j).getSoftware_type()) ? "" : webApps.get(j).getSoftware_type());
            packageBean.setFile_hash_code(TextUtils.isEmpty(webApps.get(j).getFile_hash_code()) ? "" : webApps.get(j).getFile_hash_code());
            packageBean.setUsing_online_url(webApps.get(j).isUsing_online_url());
            // 添加至文件用于webfragment直接读取展示
            if (!packageBean.isUsing_online_url()) {
                // contains uses PlistPackageBean's equals to keep one entry per package in
                // packList.
                if (!packList.contains(packageBean)) {// 防止内存标签重复
                    packList.add(packageBean);
                }
                if (packageBean.isForce_update()) {
                    frocePackage.add(packageBean);
                }
            } else {
                // Online-URL packages skip download; the saved JSON alone lets the web fragment
                // find their URL.
                FileUtils.saveDataToFile(packageBean, new Gson().toJson(packageBean));
            }
        }

        // The database query runs off the UI thread, while showing tabs and dialogs is posted back
        // to it through runOnUiThread.
        new Thread(() -> {
            List<WebVersionEntity> webVersionEntities = WebVersionUtils.getInstance().queryAllDevices();
            if (webVersionEntities != null && webVersionEntities.size() > 0) {
                for (int i = 0; i < webVersionEntities.size(); i++) {
                    // 数据库对象
                    String dbSoftID = webVersionEntities.get(i).getSoftware_id();
                    String dbVersion = webVersionEntities.get(i).getVersion();
                    //  本地对比对象
                    for (int j = 0; j < frocePackage.size(); j++) {
                        // A row counts only when both the software id and the version match. For
                        // example, with forced packages A at 3 and B at 5, database rows A at 3
                        // and B at 4 give froceSize 1, which is not 2, so the update dialog opens.
                        if (dbSoftID.equals(frocePackage.get(j).getSoftware_id())
                                && dbVersion.equals(frocePackage.get(j).getVersion())) {
                            froceSize++;
                        }
                    }
                }
            }

            runOnUiThread(() -> {
                // With no forced packages the sizes are 0 and 0 (as long as froceSize was not left
                // over), so the tabs show at once. calculationData then still updates out-of-date
                // packages in the background, without counting them.
                if (froceSize == frocePackage.size()) {
                    updateStaue = false;
                    // 不显示更新页面 正常展示页面
                    showFragment(centerList);
                    // 计算
                    calculationData();
                    htmlZipModel.updateApp(token);
                } else {
                    updateStaue = true;
                    // 显示更新页面
                    visiUpdateUi();
                }
            });

        }).start();

    }

    /**
     * Any dialog already showing is dismissed and its spinner stopped first, so updateDialog
     * always builds and shows a fresh one.
     */
    private void visiUpdateUi() {
        if (forceDialog != null && !isFinishing()) {
            mHeaderChrysanthemumIv.clearAnimation();
            rotate = null;
            forceDialog.dismiss();
            forceDialog = null;
        }
        updateDialog();
    }

    /**
     * Ends the blocking update: the spinner stops and the dialog is dismissed and cleared, so a
     * later visiUpdateUi builds it anew.
     */
    private void invisiUpdateUi() {
        if (forceDialog != null && !isFinishing()) {
            mHeaderChrysanthemumIv.clearAnimation();
            rotate = null;
            forceDialog.dismiss();
            forceDialog = null;
        }
    }

    /**
     * rotate is kept in a field only so it can be cleared; clearAnimation on the view is what
     * stops it.
     */
    private void initAnimation() {
        // A pivot of 0.5 relative to itself is the view's center. The spinner turns once every
        // 2000 ms, without end.
        rotate = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(2000);//设置动画持续时间
        rotate.setRepeatCount(RotateAnimation.INFINITE);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        rotate.setStartOffset(10L);//执行前的等待时间
        // setAnimation leaves the start to the first frame the view draws, so the spin begins once
        // the dialog is on screen.
        mHeaderChrysanthemumIv.setAnimation(rotate);
    }

    /**
     * Builds the non-cancelable progress dialog, shows it, and then starts checking and
     * downloading every package. The dialog stays up until sizePageUI has counted all of packList.
     */
    private void updateDialog() {
        if (forceDialog == null) {
            forceDialog = new Dialog(this, R.style.mainDownLoadStyle);
            forceDialog.setContentView(R.layout.dialog_appupdate);
            forceDialog.setCancelable(false);
        }
        Window window = forceDialog.getWindow();
        // With FLAG_DIM_BEHIND cleared, the screen behind the dialog is not darkened.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        LinearLayout linearLayout = window.findViewById(R.id.downloading_ll);
        mHeaderChrysanthemumIv = window.findViewById(R.id.id_loading_iv);
        initAnimation();
        linearLayout.setVisibility(View.VISIBLE);
        forceDialog.show();
        // Downloads start only after the dialog is on screen, so results that arrive later always
        // have a dialog to close.
        calculationData();
    }


    /**
     * Any failure of the package query sends the user back to the login screen.
     */
    @Override
    public void onHtmlFaile(String err) {
        reStartLogin();
    }

    /**
     * Runs ifPackage once for each entry in packList; each package then reports to sizePageUI
     * directly, after its unzip succeeds, or after its download fails.
     */
    private void calculationData() {
        for (int j = 0; j < packList.size(); j++) {
            PlistPackageBean packageBean = packList.get(j);
            ifPackage(packageBean);
        }
    }

    /**
     * Works out the unzip folder, with the same per-name or per-version rule as ifPackage, and
     * hands off to downloadWebAppPackage.
     */
    private void downloadPackage(PlistPackageBean packageBean) {
        if (packageBean == null)
            return;
        String judgePath = getFilesDir().getAbsolutePath() + PATH_APP + packageBean.getApp_package_name() + XIE_GANG + packageBean.getVersion();
        // software_type cannot be null here, because onHtmlSuccess replaced a missing value with
        // "".
        String target = packageBean.getSoftware_type().equals(THREE) ? (getFilesDir().getAbsolutePath() + PATH_APP + packageBean.getApp_package_name() + XIE_GANG) : judgePath;
        downloadWebAppPackage(packageBean, target);
    }

    /**
     * Number of packages finished during a forced update; sizePageUI compares it with
     * packList.size(), and onDestroy and the 15-minute refresh reset it.
     */
    private int packageForceSize = 0;
    /**
     * Time of the last switch to the background; 0 means none yet, and onDestroy sets it back to
     * 0.
     */
    private long startTimeMillions = 0L;

    /**
     * Does nothing outside a forced update. Inside one, each call counts one finished package, and
     * when the count reaches packList.size() the tabs show, the app-update check runs, the dialog
     * closes, and the unzipped versions go to the server.
     */
    private void sizePageUI() {
        if (updateStaue) {
            packageForceSize++;
            // Example: packList has 4 entries. Two are already current and call this at once
            // (counts 1 and 2). The other two download, unzip, and report through MyHandler
            // (counts 3 and 4), and the fourth call ends the update. MSG_UNZIP_FAILED does not
            // call this; it shows showFileErrorDialog instead.
            if (packageForceSize == packList.size()) {
                showFragment(centerList);
                htmlZipModel.updateApp(token);
                invisiUpdateUi();
                // The server is told only about packages that actually unzipped this session; when
                // everything was current, nothing is sent.
                if (updateCurPackBeanList.size() > 0) {
                    String json = new Gson().toJson(updateCurPackBeanList);
                    htmlZipModel.updatePackageInfo(token, json);
                }
            }
        }
    }

    /**
     * Before downloading, a zip at cacheDir/<package>/<version>.zip is reused if its MD5 equals
     * the server's file_hash_code. An empty hash or a mismatch downloads into filesDir/Zip, and
     * the result comes back through MyDownloadUtilDownloadCallBack.
     */
    private void downloadWebAppPackage(PlistPackageBean bean, String unZipPath) {
        String fileName = bean.getApp_package_name() + File.separator + bean.getVersion() + ".zip";
        //本地临时路径
        String zipPath = getCacheDir().getAbsolutePath() + File.separator + fileName;
        // Example: package "pkg" at version "2" is looked for as cacheDir/pkg/2.zip, and that
        // file's MD5 is compared with file_hash_code.
        String fileMD5 = FileUtils.getFileMD5(new File(zipPath));
        //检查zip包文件的md5值是否一致
        if (TextUtils.isEmpty(bean.getFile_hash_code()) || !fileMD5.equals(bean.getFile_hash_code())) {
            DownloadUtil.getInstance().downloadSingleFile(bean,
                    getFilesDir() + File.separator + "Zip",
                    new MyDownloadUtilDownloadCallBack(this, bean, unZipPath));
        } else {
            //启动解压线程
            new ZipTask(zipPath, unZipPath, bean, handler).execute();

        }
    }

    /**
     * Starts the organization query, caches the toolbar JSON for the next launch, updates the
     * avatar area, rebuilds the buttons only if the version changed, and then builds the tab
     * fragments.
     */
    @Override
    public void onQuerySuccess(ToolBarBean toolBarBeans) {
        if (toolBarBeans == null) {
            return;
        }
        if (toolBarBeans.getServiceResult() == null) {
            return;
        }
        // Its answer arrives in onOrganizationSuccss, which fills the avatar name and caId.
        htmlZipModel.getOrganizationList(token);
        // Saved as JSON under "toolBarData", which initView reads on the next start.
        mmkv.encode("toolBarData", new Gson().toJson(toolBarBeans));
        if (!toolBarBeans.getServiceResult().isShowHeaderPortrait()) {
            id_main_title_left.setVisibility(View.INVISIBLE);
        } else {
            id_main_title_left.setVisibility(View.VISIBLE);
        }
        // 判断是否需要重新添加Fragment 防止重复添加
        if (!toolBarVersion.equals(toolBarBeans.getServiceResult().getVersion())) {
            // When the versions match, the buttons built from the cache in initView stay, and
            // centerList keeps the cached forms.
            setToolBarData(toolBarBeans);
        }
        // Replaced before showFragment so the side WebView uses the current first entry.
        siderbarsBeanArrayList = toolBarBeans.getServiceResult().getSiderbars();
        // Builds fragments from whatever centerList now holds, either rebuilt just now or left
        // from the cache.
        showFragment(centerList);
    }

    /**
     * Sorts the forms by bottombar align into left ("1"), center ("2") and right ("3"); forms with
     * no align or another value are skipped. Only the center list turns into buttons here, and the
     * right list is shown later by showFragment.
     */
    private void setToolBarData(ToolBarBean toolBarBeans) {
        if (toolBarBeans != null) {
            List<ToolBarBean.ServiceResultBean.FormsBean> forms = toolBarBeans.getServiceResult().getForms();
            centerList.clear();
            List<ToolBarBean.ServiceResultBean.FormsBean> leftList = new ArrayList<>();
            // Cleared in place, so the adapter that shares this list sees the new contents once
            // dataNotify is called.
            rightBtnList.clear();
            //根据forms的数据容器分裂三等份（左，中，右）
            if (forms == null) return;
            // The clears above run even when forms is null, so a null forms list leaves centerList
            // and rightBtnList empty while the existing buttons stay.
            for (int i = 0; i < forms.size(); i++) {
                ToolBarBean.ServiceResultBean.FormsBean itemBean = forms.get(i);
                String align = itemBean.getBottombar().getAlign();
                if (TextUtils.isEmpty(align))
                    continue;
                switch (align) {
                    case "1": // 左
                        leftList.add(itemBean);
                        break;
                    case "2": // 中
                        centerList.add(itemBean);
                        break;
                    case "3": //右
                        rightBtnList.add(itemBean);
                        break;
                }
            }
            // Rebuilds the RadioGroup from centerList, giving each button its index as its id.
            addGroupview(radiogroup, centerList);
        }
    }

    /**
     * Appends one ToolBarBeanMy per center form to fragmentList, shows the first tab, refreshes
     * the right-hand buttons, and loads the first side-bar entry into the side WebView when its
     * local package holds an index.html. It ends with initAllLog from the base class.
     */
    private void showFragment(List<ToolBarBean.ServiceResultBean.FormsBean> centerList) {
        for (int i = 0; i < centerList.size(); i++) {
            ToolBarBean.ServiceResultBean.FormsBean item = centerList.get(i);
            ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bottombar = item.getBottombar();
            // ToolBarBeanMy copies the bottombar fields and carries the tab's fragment, if it has
            // one.
            ToolBarBeanMy my = new ToolBarBeanMy(bottombar.getId(), bottombar.getForm_id(), bottombar.getName(),
                    bottombar.getType(), bottombar.getWeb_app_id(), bottombar.getUrl_path(), bottombar.getIcon(),
                    bottombar.getIcon_hover(), bottombar.getAlign(), bottombar.getToolbar_type());
            // Only type "2" entries get a WebFragment. Other types keep a null fragment, and
            // selecting such a tab passes null to replaceFragment, which then changes nothing.
            if (bottombar.getType().equals("2")) {
                // The fragment's own "id" argument is its position i in centerList.
                NormalWebFragment webFragment = NormalWebFragment.getInstance(PUSH_NEW_VIEW, bottombar.getUrl_path(), bottombar.getName(), bottombar.getType(), false, false);
                Bundle bundle = webFragment.getArguments();
                bundle.putString(KEY_APPID, bottombar.getWeb_app_id());
                bundle.putInt("id", i);
                webFragment.setArguments(bundle);
                my.setFragment(webFragment);
            }

            // Every form is appended, with or without a fragment, so indexes stay in step with the
            // RadioButton ids.
            fragmentList.add(my);
        }

        // Passing tab 0 as both old and new takes the path in replaceFragment that only adds or
        // shows, without hiding.
        if (fragmentList.size() > 0) {
            replaceFragment(fragmentList.get(0).getFragment(), fragmentList.get(0).getFragment(), 0);
            mainTopRightAdapter.dataNotify(rightBtnList);
        }
        // The side WebView is loaded only when the toolbar answer had at least one side-bar entry.
        if (siderbarsBeanArrayList.size() > 0) {
            try {
                // Blocks the calling thread for 800 ms before the side page loads.
                Thread.sleep(800);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToolBarBean.ServiceResultBean.SiderbarsBean siderbarsBean = siderbarsBeanArrayList.get(0);
            String soft_id = siderbarsBean.getWeb_app_id();
            String url_path = siderbarsBean.getUrl_path();
            // The package JSON saved by FileUtils gives the name and version that make up the
            // local path.
            PlistPackageBean packageBean = Utils.getPackageBean(soft_id);
            if (packageBean != null) {
                String path = getFilesDir().getAbsolutePath() + PATH_APP;
                String judgePath = path + packageBean.getApp_package_name() + XIE_GANG + packageBean.getVersion()
                        + "/index.html";
                File file = new File(judgePath);
                // If the index.html of the installed version is missing, nothing loads and the
                // title icon gets no click listener, so the side panel cannot be opened from it.
                if (file.exists()) {
                    // The URL points at a local HTTP server and is built from the package name,
                    // version and the entry's url_path.
                    String softWarePath = "http://localhost:8360/" + packageBean.getApp_package_name() + XIE_GANG + packageBean.getVersion() + XIE_GANG + url_path;
                    if (myWebView != null) {
                        myWebView.loadUrl(softWarePath);
                        // After a 15-minute refresh the page reloads once, and isReload is cleared
                        // so later calls load without the extra reload.
                        if (isReload) {
                            myWebView.reload();
                            isReload = false;
                        }
                    }
                    // The title icon opens the side panel only from the hidden state, and it
                    // reports each tap as a "侧栏" click with the icon's screen position.
                    titleIv.setOnClickListener(v -> {

                        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                        List<String> arg = new ArrayList<>();
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        arg.add(location[0] + DOUHAO + location[1]);
                        // 上报数据
                        String stringDataApp = Utils.setReportDataApp(CLICK, "侧栏", arg);
                        LogEntity logEntity = new LogEntity();
                        logEntity.setTime(Long.parseLong(Utils.getDate(0)));
                        logEntity.setFromType("2");
                        logEntity.setArgs(stringDataApp);
                        LogUtils.getInstance().insert(logEntity);
                    });
                }

            }
        }
        // initAllLog from the base class runs after every tab build, whether or not the side page
        // loaded.
        initAllLog();
    }

    /**
     * fragmentTag is stored before the finishing check, so it moves to the new tab even if no
     * transaction runs. A tab without a fragment (type other than "2") changes nothing, and a
     * null old fragment is not hidden. The web_app_id is used as the fragment
     * tag. commitAllowingStateLoss lets a switch that arrives after state was saved go through
     * instead of throwing.
     */
    public void replaceFragment(Fragment fragment_old, Fragment fragment_new, int fragmentTag) {
        if (fragment_new == null) return;
        // 保存全局变量
        this.fragmentTag = fragmentTag;
        // Looked up only after the new fragment is known to exist; the tab's web_app_id becomes
        // the fragment's tag in the FragmentManager.
        String web_app_id = fragmentList.get(fragmentTag).getWeb_app_id();
        if (this.isFinishing()) {
            Log.e("TAG", "MainActivity have no init finished and getActivity() == null");
            return;
        }
        // Switching hides the old fragment instead of removing it, so each tab's page stays
        // loaded. A fragment is added on its first visit and shown on later ones.
        if (fragment_old != null && fragment_old != fragment_new) {
            if (!fragment_new.isAdded()) {
                this.getSupportFragmentManager()
                        .beginTransaction()
                        .hide(fragment_old)
                        .add(R.id.ly_content, fragment_new, web_app_id)
                        .commitAllowingStateLoss();
            } else {
                this.getSupportFragmentManager()
                        .beginTransaction()
                        .hide(fragment_old)
                        .show(fragment_new)
                        .commitAllowingStateLoss();
            }
        } else {

            if (!fragment_new.isAdded()) {
                this.getSupportFragmentManager()
                        .beginTransaction().add(R.id.ly_content, fragment_new, web_app_id)
                        .commitAllowingStateLoss();
            } else {
                this.getSupportFragmentManager()
                        .beginTransaction()
                        .show(fragment_new)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Logs in with the returned user id and signature and caches them under "imLoginInfo", where
     * loginImSdk and the foreground handler read them.
     */
    @Override
    public void onImLoginSuccess(ImLoginBean imLoginBean) {
        if (imLoginBean == null) {
            return;
        }
        if (imLoginBean.getServiceResult() == null) {
            return;
        }
        initLoginChatSDK(imLoginBean.getServiceResult().getUserId(), imLoginBean.getServiceResult().getUserSig());
        SpUtils.setObject("imLoginInfo", imLoginBean.getServiceResult());
    }

    /**
     * A failed credential request is ignored; nothing retries until a later 2004 event or a
     * foreground switch.
     */
    @Override
    public void onImLoginFatal(String err) {

    }

    /**
     * Any login error shows the dialog with isInitRetry false, so Retry only logs in again, and it
     * also sends a log entry. On success the message listener is registered, push tokens are
     * passed on, and the unread badge is filled.
     */
    private void initLoginChatSDK(String userId, String userSig) {

        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                // The callback may run off the UI thread; the dialog builder is used here as is.
                showTencentImErrorDialog(false, getString(R.string.txt_tencent_init_failed));
                Log.i(TAG, "IM  login " + "onError() code:" + code + ";----> desc:" + desc);
                Http.sendLog("im_login_error", "IM login " + "onError() code:" + code + ";---->desc:" + desc, "reset", "LoginChatSDK");

            }

            @Override
            public void onSuccess() {
                // TIM_MESSAGE_LISTENER is one static instance, added again after each successful
                // login.
                V2TIMManager.getMessageManager().addAdvancedMsgListener(TIM_MESSAGE_LISTENER);
                prepareThirdPushToken();
                getUnReadCount();
            }
        });

    }

    private void prepareThirdPushToken() {
        // Pushes whatever token ThirdPushTokenMgr already holds before any brand-specific token is
        // fetched.
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
        if (BrandUtil.isBrandHuawei()) {
            // HmsInstanceId.getToken blocks, so it runs on its own thread. The app id comes from
            // the agconnect config, and a new non-empty token is stored and then pushed to IM.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // read from agconnect-services.json
                        String appId =
                                AGConnectServicesConfig.fromContext(XiaokeMainActivity.this).getString("client/app_id");
                        // This local token is the push token and hides the session token field
                        // only inside run().
                        String token =
                                HmsInstanceId.getInstance(XiaokeMainActivity.this).getToken(appId, "HCM");
                        if (!TextUtils.isEmpty(token)) {
                            ThirdPushTokenMgr.getInstance().setThirdPushToken(token);
                            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                        }
                    } catch (ApiException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        } else if (BrandUtil.isBrandVivo()) {
            // On vivo devices the registration id is requested only after turnOnPush reports state
            // 0; failures are ignored.
            PushClient.getInstance(getApplicationContext()).turnOnPush(state -> {
                if (state == 0) {
                    PushClient.getInstance(getApplicationContext()).getRegId(new IPushQueryActionListener() {
                        @Override
                        public void onSuccess(String regId) {
                            ThirdPushTokenMgr.getInstance().setThirdPushToken(regId);
                            ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
                        }

                        @Override
                        public void onFail(Integer state) {
                        }
                    });
                }
            });
        } else if (HeytapPushManager.isSupportPush(this)) {
            // OPPO push is set up with the key and secret from the app config, and its
            // notification channel is created before registering. Devices matching none of the
            // three branches get only the initial setPushTokenToTIM call.
            HeytapPushManager.init(this, true);
            OPPOPushImpl oppoPush = new OPPOPushImpl();
            oppoPush.createNotificationChannel(this);
            HeytapPushManager.register(this, DorsanixCloudApplication.getAppConfigDataBean().OPPO_PUSH_APPKEY,
                    DorsanixCloudApplication.getAppConfigDataBean().OPPO_PUSH_APPSECRET, oppoPush);
        }
    }

    /**
     * Last total from the IM SDK plus any push increments added by isVisiUnRead.
     */
    private int allUnReadCount;

    /**
     * Asks the SDK for the total across all conversations and replaces the badge value with it. On
     * error the badge keeps its old value.
     */
    private void getUnReadCount() {
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                // The Long goes through its decimal string to become an int before it is stored.
                int unReadCount = Integer.parseInt(String.valueOf(aLong));
                allUnReadCount = unReadCount;
                isVisiUnRead(unReadCount, false);
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
    }

    /**
     * With isPush the count is added to the running total. Otherwise the given count replaces what
     * is shown, and 0 clears both the button badge and the launcher badge.
     */
    private void isVisiUnRead(int unread, boolean isPush) {
        // Example: the total is 3 and a push brings 2, so 5 is shown and stored. A later
        // getUnReadCount result of 4 shows 4.
        if (isPush) {
            allUnReadCount += unread;
            mainTopRightAdapter.notifyMsg(allUnReadCount, isPush);
            HUAWEIHmsMessageService.updateBadge(this, allUnReadCount);
        } else {
            // HUAWEIHmsMessageService.updateBadge is called on every brand, not only inside the
            // Huawei branch of prepareThirdPushToken.
            if (unread == 0) {
                mainTopRightAdapter.notifyMsg(unread, false);
                HUAWEIHmsMessageService.updateBadge(this, 0);
            } else {
                mainTopRightAdapter.notifyMsg(unread, isPush);
                HUAWEIHmsMessageService.updateBadge(this, unread);
            }

        }

    }

    /**
     * Cases not listed, PERMISSION_CAMERA_SCAN from the base class among them, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // PERMISSION_CAMERA_SCAN is the camera request for the scanner and 806 the storage
            // request for the APK download. 806 uses the updateBean saved in onUpdateSuccess.
            case PERMISSION_CAMERA_SCAN:
                // When granted, the scanner opens with REQUEST_CODE 302, and onActivityResult
                // passes its result to disposeScanResult.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, MyZxingActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Toast.makeText(this, "请设置摄像头权限,要不您无法使用二维码扫描功能", Toast.LENGTH_LONG).show();
                }
                break;
            case 806:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the download dialog for the saved updateBean without the MD5 check
                    // that the update click does.
                    AppUpdateProgressDialog progressDialog = new AppUpdateProgressDialog(XiaokeMainActivity.this, updateBean);
                    if (!isFinishing()) {
                        progressDialog.show();
                    }
                } else {
                    Toast.makeText(this, "请设置存储权限,要不您无法下载安装包", Toast.LENGTH_LONG).show();
                }
                break;
            // 801 (location) and 804 (voice) are asked by the visible tab's page
            case 801:
            case 804:
                // Only the fragment of the current tab receives the result; tabs without a
                // fragment drop it.
                Fragment tab = fragmentList.get(fragmentTag).getFragment();
                if (tab != null) {
                    tab.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
        }
    }


    /**
     * The selected organization is not read. A fixed body {"manageProductId":1} goes to
     * refreshToken, and a success restarts the whole app through onRefreshSuccess.
     */
    @Override
    public void onOrSelected(HumanOrganizationBean.ServiceResultBean.DataOwnerOrgListBean bean) {
        Map<String, Object> orMap = new HashMap<>();
        orMap.put("manageProductId", 1);
        String json = GsonUtils.getInstance().toJson(orMap);
        OrgDataModel orgDataModel = new OrgDataModel(this);
        orgDataModel.refreshToken(json);
    }

    /**
     * Request code for the overlay settings screen opened by showAppMsg.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG = 2003;

    /**
     * resultCode 900 is checked before the request code, so any screen that returns 900 sends the
     * user back to login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 900) {
            // 被踢
            reStartLogin();
        } else if (requestCode == REQUEST_CODE) {
            //解析返回的数据
            disposeScanResult(data);
        } else if (requestCode == OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A refusal only shows a toast; the message that asked for the permission was
                    // already dropped by showAppMsg.
                    if (!Settings.canDrawOverlays(this)) {
                        ToastUtils.showLongText(getString(R.string.txt_overlay_permission_deny));
                    }
                }
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long firstTime = 0;

    /**
     * Before any tab exists, keys behave as usual. An open side panel takes any key to hide
     * itself. Back on a visible tab needs a second press within 2000 ms to exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (fragmentList.size() <= 0) {
            return super.onKeyDown(keyCode, event);
        }
        // Any key, not only Back, closes the panel and is consumed.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            hideBottomSheet();
            return true;
        }
        // Every fragment in fragmentList is a NormalWebFragment or null, so the cast holds; a tab
        // without a fragment falls through to the default handling.
        NormalWebFragment visibleFragment = (NormalWebFragment) fragmentList.get(fragmentTag).getFragment();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (visibleFragment != null && !visibleFragment.isHidden()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    long secondTime = System.currentTimeMillis();
                    // Example: a press at t = 5000 ms shows the hint and stores 5000. Another at
                    // 6500 ms (1500 ms later) exits through super. One at 7500 ms (2500 ms later)
                    // shows the hint again.
                    if (secondTime - firstTime > 2000) {//如果两次按键时间间隔大于2秒，则不退出
                        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();//提示
                        firstTime = secondTime;//更新firstTime
                        return true;
                    } else {//两次按键小于2秒时，退出应用
                        return super.onKeyDown(keyCode, event);
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Both services start on every onResume and stop in onDestroy.
     */
    private void startWebsocketService() {
        startAppMsgWebsocketService();
        startWebsocketsProxyService();
    }

    /**
     * Skipped when the app config marks a TV build. The running check uses the class name as a
     * string, so renaming WebsocketsService also means changing the string.
     */
    private void startAppMsgWebsocketService() {
        if(DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType){//养仓的tv不用连socket
            return;
        }
        try {
            // A failure to start is reported with Http.sendLog at WARN level and does not stop the
            // activity.
            if (!AppUtils.isServiceRunning(this,
                    "com.dorsanix.client.component.service.WebsocketsService")) {
                startService(new Intent(this, WebsocketsService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Http.sendLog(TAG, "startAppMsgWebsocketService", e.getMessage(), "1111", WARN);
        }
    }

    /**
     * Starting is left to the service's own static helper.
     */
    private void startWebsocketsProxyService() {
        WebsocketsProxyService.startWebsocketProxyService(this);
    }

    /**
     * Both services are stopped with plain stopService intents.
     */
    private void stopWebSocketService() {
        stopAppMsgWebsocketService();
        stopWebsocketsProxyService();
    }

    private void stopAppMsgWebsocketService() {
        stopService(new Intent(this, WebsocketsService.class));
    }

    private void stopWebsocketsProxyService() {
        stopService(new Intent(this, WebsocketsProxyService.class));
    }

    @Override
    public void onFocusSelected(int position) {

    }

    /**
     * Stores the logged-in person's data, puts the name into the avatar text, and saves caId; a
     * login report follows only when the screen opened right after login.
     */
    @Override
    public void onOrganizationSuccss(HumanOrganizationBean hops) {
        if (hops == null) {
            return;
        }
        if (hops.getServiceResult() == null) {
            return;
        }
        // the logged-in person, answered to the pages' getCurrentLoginHuman
        SpUtils.put("queryCurrentLoginHumanInfoByToken", new Gson().toJson(hops.getServiceResult()));
        if (!TextUtils.isEmpty(hops.getServiceResult().getName())) {
            setTextName(hops.getServiceResult().getName());
        }
        // Both the caid and the id are written under KEY_CAID, and id is written second. For
        // example, caid "A" with id "B" stores "B", and caid "A" with no id keeps "A".
        if (!TextUtils.isEmpty(hops.getServiceResult().getCaid())) {
            SpUtils.put(KEY_CAID, hops.getServiceResult().getCaid());
        }
        if (!TextUtils.isEmpty(hops.getServiceResult().getId())) {
            SpUtils.put(KEY_CAID, hops.getServiceResult().getId());
        }
        // The report carries the caId saved just above.
        if (login) {
            String stringDataApp = Utils.setReportDataApp("login", (String) SpUtils.get(KEY_CAID, ""), new ArrayList<>());
            LogEntity logEntity = new LogEntity();
            logEntity.setTime(Long.parseLong(Utils.getDate(0)));
            logEntity.setFromType("2");
            logEntity.setArgs(stringDataApp);
            LogUtils.getInstance().insert(logEntity);
        }
    }

    @Override
    public void onOrganizationFaile(String err) {

    }

    /**
     * Restarts the app through its launch intent and then kills the current process, so nothing
     * after startActivity in this process runs.
     */
    @Override
    public void onRefreshSuccess(RefreshOrgBen beans) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onRefreshFailed(String err) {

    }

    /**
     * Collects, into a local list, the names from R.array.son_list that match one of the user's
     * role names; a name matching several roles is added once per match.
     */
    @Override
    public void onYaoFaCaiInfoSuccess(YfcUserBean yfcUserBean) {
        if (yfcUserBean == null) {
            return;
        }
        if (yfcUserBean.getServiceResult() == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        List<YfcUserBean.ServiceResultBean.RoleBean> role = yfcUserBean.getServiceResult().getRole();
        String[] stringArray = getResources().getStringArray(R.array.son_list);
        for (String aStringArray : stringArray) {
            for (int j = 0; j < role.size(); j++) {
                if (aStringArray.equals(role.get(j).getRoleName())) {
                    list.add(aStringArray);
                }
            }
        }
    }

    @Override
    public void onYaoFaCaiInfoFaile(String err) {
        Toast.makeText(this, "" + err, Toast.LENGTH_SHORT).show();
    }


    private AppUpdateDialog appUpdateDialog;

    /**
     * An update is offered only when the server's inner version is greater than this build's
     * version code. updateBean is stored first so the 806 permission result can open the download
     * dialog.
     */
    @Override
    public void onUpdateSuccess(AppClientUpdateBean updateInfoVBean) {
        if (updateInfoVBean == null) {
            return;
        }
        if (updateInfoVBean.getServiceResult() == null) {
            return;
        }
        int appVersionCode = HeaderUtils.getAppVersionCode(this);
        // Set before the version check, so the permission path also has it when no dialog opens.
        this.updateBean = updateInfoVBean;
        //切记是内部版本号与内部版本号判断
        if (updateInfoVBean.getServiceResult().getCurrent_inner_version() > appVersionCode) {
            // The dialog's button decides between installing a file already downloaded and
            // downloading a new one.
            appUpdateDialog = new AppUpdateDialog(this, updateInfoVBean);
            appUpdateDialog.show();
            appUpdateDialog.showUpdateDialog(v -> {
                // Storage permission comes first, because both paths touch the Downloads folder
                // under the app's external files.
                if (checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    File file = new File(externalFilesDir, updateInfoVBean.getServiceResult().getCurrent_version() + FILE_SUFFIX);
                    String fileMD5 = FileUtils.getFileMD5(file);
                    String file_hash_code = updateInfoVBean.getServiceResult().getFile_hash_code();

                    // A file that is missing, has an empty MD5, or has an MD5 different from
                    // file_hash_code is downloaded again; only an exact match goes straight to the
                    // install intent. For example, Downloads/<current_version>.apk.
                    if (TextUtils.isEmpty(fileMD5) || (!fileMD5.equals(file_hash_code)) || (!file.exists())) {
                        appUpdateDialog.dismiss();
                        AppUpdateProgressDialog progressDialog = new AppUpdateProgressDialog(XiaokeMainActivity.this, updateInfoVBean);
                        if (!isFinishing()) {
                            progressDialog.show();
                        }
                    } else {
                        startActivity(Utils.getInstallApkIntent(this, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + updateInfoVBean.getServiceResult().getCurrent_version() + FILE_SUFFIX));
                    }
                } else {
                    // Request code 806 is handled in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 806);
                }
            });

        }
    }


    /**
     * The update answer kept for the storage permission callback.
     */
    private AppClientUpdateBean updateBean;

    @Override
    public void onUpdateFaile(String err) {

    }

    /**
     * Each right-hand button opens its bottombar's web app in ImWebActivity, with the same extras
     * that onTabSelected uses for side-bar type "2".
     */
    @Override
    public void onTopRightSelected(ToolBarBean.ServiceResultBean.FormsBean formsBean) {
        if (rightBtnList == null)
            return;
        Intent intent = new Intent(this, ImWebActivity.class);
        intent.putExtra(KEY_FROM, PUSH_NEW_VIEW);
        intent.putExtra(KEY_APPID, formsBean.getBottombar().getWeb_app_id());
        intent.putExtra(KEY_URL, formsBean.getBottombar().getUrl_path());
        intent.putExtra(KEY_TYPE, formsBean.getBottombar().getType());
        startActivity(intent);
    }

    @Override
    public void onSaveSuccess(UpdateInfoVBean updateInfoVBean) {

    }

    @Override
    public void onSaveFaile(String err) {

    }

    /**
     * Storing the current version name makes onCreate skip the device report until the version
     * changes.
     */
    @Override
    public void onSaveDevicesSuccess(SaveClientDevicesBean saveSuccess) {
        // 保存上报信息成功
        SpUtils.put(KEY_SAVE_DEVICES, SystemUtil.getAppVersionName(this));
    }

    @Override
    public void onSaveDevicesFaile(String err) {

    }

    /**
     * Extra keys, SpUtils keys and code strings compared with server fields; ONE, TWO and THREE
     * are matched against string type values, not numbers.
     */
    private static final String KEY_URL = "url";
    private static final String KEY_APPID = "appid";
    private static final String KEY_TEXT = "text";
    private static final String KEY_CAID = "caId";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_SERVICE_IP = "serviceIp";
    private static final String KEY_FROM = "from";
    private static final String PUSH_NEW_VIEW = "pushNewView";
    private static final String KEY_WEB = "web";
    private static final String KEY_SAVE_DEVICES = "saveDevices";
    private static final String KEY_TENCENT_IM_ENABLE = "tencentImEnable";
    private static final String KEY_IMAGE = "image";
    private static final String CLICK = "click";
    private static final String DOUHAO = ",";
    private static final String PATH_APP = "/App/";
    private static final String FILE_SUFFIX = ".apk";
    private static final String KEY_TYPE = "type";
    private static final String ONE = "1";
    private static final String TWO = "2";
    private static final String THREE = "3";
    private static final String XIE_GANG = "/";
    private static final String WARN = "warn";
    private static final String SERVICE = "service";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_PACKAGE_BEAN = "packageBean";
    private static final String KEY_TOOLBAR_DATA = "toolBarData";
    private static final String GET_APP_PROXY_DATA = "getAppProxyData";

    /**
     * Parsed with fastjson. The sn is rewritten to "sn,command" before the model gets it; for
     * example sn "7" with command "getAppProxyData" becomes "7,getAppProxyData". Only
     * getAppProxyData is handled, and other commands get no reply.
     */
    @Override
    public void webCallAppV2(String data) {
        BaseArgsV2 baseArgsV2 = JSON.parseObject(data, BaseArgsV2.class);
        String rawSn = baseArgsV2.getSn();
        String command = baseArgsV2.getCommand();
        // The combined sn is what comes back as oriSn, or in the proxy event, for appCallWeb.
        baseArgsV2.setSn(rawSn + "," + command);
        if (GET_APP_PROXY_DATA.equals(command)) {
            jsDataModel.getJsDataV2(baseArgsV2);
        }
    }

    @Override
    public void webCallSn(String data) {

    }

    /**
     * Parsed once as BaseArgs to read the command and sn, then again as the command's own type
     * where needed. Every branch except getAppProxyData and refreshToken answers at once through
     * appCallWeb, and those two answer later through onResponseSuccess or onResponseFailed.
     */
    @Override
    public void webCallApp(String data) {
        BaseArgs baseArgs = new Gson().fromJson(data, BaseArgs.class);
        String command = baseArgs.getCommand();
        String sn = baseArgs.getSn();
        // A command not listed gets an error reply made from txt_h5_protocol_not_achieved, so the
        // page's callback for that sn still fires.
        switch (command) {
            case GET_APP_PROXY_DATA:
                FromJsBean bean = new Gson().fromJson(data, FromJsBean.class);
                jsDataModel.getJsData(bean);
                break;
            case "scanQRCode":
                //保存sn
                scanZing(sn);
                break;
            case "getAppInfo":
                appCallWeb(sn, LocalWebInfoUtil.getLocalWebInfoAll());
                break;
            case "refreshToken":
                FromJsBeanRefreshToken fromJsBeanRefreshToken = new Gson().fromJson(data, FromJsBeanRefreshToken.class);
                jsDataModel.refreshToken(fromJsBeanRefreshToken);
                break;

            case "queryNetStatus":
                // NetWorkInfoUtils.verify above -1 counts as connected, which sets status 1 in the
                // serviceResult map, and 0 otherwise.
                boolean status = NetWorkInfoUtils.verify(this) > -1;
                ApiResult resultBean = new ApiResult();
                Map<String, Object> map = new HashMap<>();
                map.put("status", status ? 1 : 0);
                resultBean.setServiceResult(map);
                String appData = toJson(resultBean);
                appCallWeb(sn, appData);
                break;
            default:
                appCallWeb(sn, Utils.setAppErrorData(getResources().getString(R.string.txt_h5_protocol_not_achieved)));
                break;
        }
    }

    /**
     * Created in onCreate with the token and this instance's toString(); it is still null if the
     * session check fails.
     */
    private JsDataModel jsDataModel;

    /**
     * isComplete is not read; every chunk is passed to the page under the sn it came with.
     */
    @Override
    public void onResponseSuccess(String oriSn, String data, boolean isComplete) {
        appCallWeb(oriSn, data);
    }

    @Override
    public void onResponseFailed(String oriSn, String errorJson) {
        appCallWeb(oriSn, errorJson);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent event) {
        // Only results tagged with this instance's toString() are sent on, together with their
        // version for the reply format.
        if (event != null && toString().equals(event.from)) {
            appCallWeb(event.oriSn, event.responseStr, event.version);
        }
    }

    /**
     * The text must parse as JSON, or it is logged and dropped. Without the overlay permission on
     * Android M and later, the settings screen is opened and this message is dropped. Otherwise
     * the raw text, not the parsed object, is sent in an asynchronous CC call.
     */
    private void showAppMsg(String appMsg) {
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(appMsg);
        } catch (Exception e) {
            Log.e("kdkdkd ", "MainActivity.showAppMsg error return:" + e.getMessage());
        }
        if (jsonObject == null) {
            Log.e("kdkdkd", "MainActivity.showAppMsg return:" + appMsg);
            return;
        }
        // Settings.canDrawOverlays exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                ToastUtils.showLongText(getString(R.string.txt_overlay_permission_tips));
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE_FOR_APP_MSG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // The call targets "GFComponent" with action "action_show_marquee_msg" and passes the text
        // as appMsg.
        CC.obtainBuilder("GFComponent")
                .setActionName("action_show_marquee_msg")
                .addParam("appMsg", appMsg)
                .build()
                .callAsync();
    }

    /**
     * Messages from the app-message websocket arrive here, and empty ones are logged and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showAppMsg(AppWebSocketMessageEvent event) {
        if (event == null || TextUtils.isEmpty(event.getMsg())) {
            Log.e("cexo", "MainScreenActivity.showAppMsg():" + event);
            return;
        }
        String appMsg = event.getMsg();
        showAppMsg(appMsg);
    }

    /**
     * Holds the activity weakly so a slow download does not keep a closed screen alive; results
     * that arrive after it is gone are dropped.
     */
    private static final class MyDownloadUtilDownloadCallBack implements DownloadUtil.DownloadCallBack {
        /**
         * Checked in both callbacks before the activity is used.
         */
        private final WeakReference<XiaokeMainActivity> mainActivityWeakReference;
        private final PlistPackageBean packageBean;
        private final String unZipPath;

        /**
         * packageBean and unZipPath are fixed per download, so each callback knows which package
         * and folder it serves.
         */
        MyDownloadUtilDownloadCallBack(XiaokeMainActivity activity, PlistPackageBean packageBean, String unZipPath) {
            mainActivityWeakReference = new WeakReference<>(activity);
            this.packageBean = packageBean;
            this.unZipPath = unZipPath;
        }

        /**
         * A failed download still counts toward the forced-update total, so one bad package cannot
         * hold the dialog open. It is reported to SERVICE_LOG_URL, and for a forced package the
         * error dialog is shown once.
         */
        @Override
        public void onError(String errMsg) {
            if (mainActivityWeakReference == null || mainActivityWeakReference.get() == null) {
                return;
            }
            XiaokeMainActivity activity = mainActivityWeakReference.get();
            // sizePageUI only counts during a forced update, so outside one a failure just gets
            // reported.
            activity.sizePageUI();
            // 上报下载失败
            AppLog phoneInfo = OkHttpUtil.getInstance().getPhoneInfo(MyApplicationHelper.getInstance().getApplication());
            phoneInfo.setReqUrl(packageBean.getZip_path());
            phoneInfo.setReqParam(packageBean.getZip_path());
            phoneInfo.setErrLevel(WARN);
            phoneInfo.setErrMsg(errMsg);
            phoneInfo.setEventName("H5资源包下载失败");
            phoneInfo.setErrCode(ERROR_CODE);
            phoneInfo.setRemark(SERVICE);
            OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, phoneInfo);
            // Failures of packages that are not forced are reported but show no dialog.
            if (packageBean.isForce_update() && !activity.isFinishing() && !activity.showDialog) {
                activity.showFileErrorDialog();
                activity.showDialog = true;
            }
        }

        /**
         * During a forced update the zip is unzipped at once and MyHandler gets the result.
         * Otherwise it is recorded in LocalZipUtils with its path, id, version and package JSON,
         * to be unzipped later.
         */
        @Override
        public void onSuccess(PlistPackageBean bean, String zipPath) {
            if (mainActivityWeakReference == null || mainActivityWeakReference.get() == null) {
                return;
            }
            XiaokeMainActivity activity = mainActivityWeakReference.get();
            // Reads updateStaue when the download finishes, not when it started.
            if (activity.updateStaue) {
                //启动解压线程
                new ZipTask(zipPath, unZipPath, packageBean, activity.handler).execute();
            } else {
                // 不需要强制更新时先记录到本地，稍后再解压
                LocalZipEntity localZipEntity = new LocalZipEntity();
                // The id and version come from the bean the downloader returns, while the JSON is
                // taken from the one stored in the callback.
                localZipEntity.setPath(zipPath);
                localZipEntity.setSoftware_id(bean.getSoftware_id());
                localZipEntity.setVersion(bean.getVersion());
                localZipEntity.setJson(new Gson().toJson(packageBean));
                LocalZipUtils.getInstance().insert(localZipEntity);
            }
        }
    }

    /**
     * A static class with a weak reference, so pending messages do not keep a destroyed activity.
     */
    static final class MyHandler extends Handler {
        WeakReference<XiaokeMainActivity> mainActivityWeakReference;

        MyHandler(XiaokeMainActivity activity) {
            mainActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XiaokeMainActivity activity = mainActivityWeakReference.get();
            // Messages that arrive after the activity is gone or finishing are ignored.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // On success the package is recorded for the server report, its JSON is saved for
                // the web fragments, older versions are deleted, and during a forced update it
                // counts toward sizePageUI.
                case ZipTask.MSG_UNZIP_SUCCESS: {
                    // 解压完成
                    Bundle data = msg.getData();
                    // A message without data closes the update dialog instead of counting a
                    // package.
                    if (data == null) {
                        activity.invisiUpdateUi();
                        return;
                    }
                    PlistPackageBean packageBean = data.getParcelable(KEY_PACKAGE_BEAN);
                    // Added in every mode, but sent only when a forced update ends in sizePageUI.
                    activity.updateCurPackBeanList.add(new UpdateCurPackBean(packageBean.getSoftware_id(), packageBean.getVersion_id()));
                    FileUtils.saveDataToFile(packageBean, new Gson().toJson(packageBean));
                    FileUtils.deleteOldFile(activity, packageBean);
                    if (activity.updateStaue) {
                        activity.sizePageUI();
                    }
                    break;
                }
                // On failure the broken zip is deleted and the failure is reported, but no package
                // is counted. The error dialog opens instead, at most once per activity.
                case ZipTask.MSG_UNZIP_FAILED: {
                    // 解压失败
                    Bundle data = msg.getData();
                    if (data == null) {
                        activity.invisiUpdateUi();
                        return;
                    }
                    PlistPackageBean packageBean = data.getParcelable(KEY_PACKAGE_BEAN);
                    if (packageBean != null) {
                        // The zip file is the last "/" segment of zip_path under the package's name, where
                        // DownloadUtil saved it. For example, ".../web/pkg_2.zip" of package pkg maps to
                        // filesDir/Zip/pkg/pkg_2.zip. That file is deleted
                        // so the next attempt downloads it fresh instead of reusing a bad archive.
                        File file = DownloadUtil.zipFile(activity.getFilesDir().getAbsolutePath() + "/Zip", packageBean);
                        if (file.exists()) {
                            file.delete();
                        }
                        AppLog phoneInfo = OkHttpUtil.getInstance().getPhoneInfo(MyApplicationHelper.getInstance().getApplication());
                        phoneInfo.setReqUrl(packageBean.getZip_path());
                        phoneInfo.setReqParam(packageBean.getZip_path());
                        phoneInfo.setErrLevel(WARN);
                        phoneInfo.setErrMsg(data.getString("error"));
                        phoneInfo.setEventName("H5资源包解压失败");
                        phoneInfo.setErrCode(ERROR_CODE);
                        phoneInfo.setRemark(SERVICE);
                        OkHttpUtil.getInstance().sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_LOG_URL, phoneInfo);
                    }
                    // This dialog shows for forced and optional packages alike, unlike the
                    // download-error path.
                    if (!activity.isFinishing() && !activity.showDialog) {
                        activity.showFileErrorDialog();
                        activity.showDialog = true;
                    }
                    break;
                }
                // Uploads the file at filePath through the base class's initOSS with the tag
                // "log", if that file exists.
                case 100001: {
                    File file = new File(activity.filePath);
                    if (file.exists()) {
                        activity.initOSS(file, "log");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
