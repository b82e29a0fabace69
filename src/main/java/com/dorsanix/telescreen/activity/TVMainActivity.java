/*
 * Runs the TV main screen on top of MainActivity, turning push messages and remote keys into local
 * actions or messages for the embedded web page. A local broadcast delivers each push message to
 * getPushMessage, which parses it as JSON, acknowledges it with pushRecord, reports it with
 * sendWarnMessage and then acts on its "type", forwarding unknown types to the page as type
 * "2000". Remote keys become EVENT_TARGET codes sent to the page as type "2001" through EventBus.
 * On the isYangCangTvType device, focus listeners keep isMainTopViewFocused current, and
 * dispatchKeyEvent skips the key mapping while it is true.
 */
package com.dorsanix.telescreen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.billy.cc.core.component.CC;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.activity.MainActivity;
import com.dorsanix.client.component.bean.ApiResult;
import com.dorsanix.client.component.bean.AppLog;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.event.AppCallWebEvent;
import com.dorsanix.client.component.bean.event.AppUpdateEvent;
import com.dorsanix.client.component.exception.ApiException;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.subscriber.CommonSubscriber;
import com.dorsanix.client.component.transformer.CommonTransformerT;
import com.dorsanix.client.component.utils.DeviceInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.telescreen.R;
import com.dorsanix.telescreen.bean.DialectDataBean;
import com.dorsanix.telescreen.bean.ServiceBean;
import com.dorsanix.telescreen.device.DeviceAdapter;
import com.dorsanix.telescreen.httpservice.ScreenService;
import com.dorsanix.telescreen.util.DesityUtil;
import com.dorsanix.telescreen.util.DisplayUtil;
import com.dorsanix.telescreen.util.Logger;
import com.dorsanix.union.MyApplicationHelper;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TVMainActivity extends MainActivity {

    /**
     * The only action MessageReceiver accepts, and the only one registerMessageReceiver adds to
     * the filter; a sender must use this exact string with LocalBroadcastManager.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * Request code passed with the overlay-permission settings screen in checkOverlayPermission.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 2002;
    /**
     * The remote's green and red programme keys. Only the two EVENT_TARGET values below are
     * forwarded to the page, never these.
     */
    public static final int KEYCODE_START_LIVE = KeyEvent.KEYCODE_PROG_GREEN;//开启直播/关闭直播
    public static final int KEYCODE_EXIT_LIVE = KeyEvent.KEYCODE_PROG_RED; // 退出直播
    public static final String DISPATCH_KEY_EVENT = "dispatchKeyEvent" ;
    public static final String TV_MAIN_ACTIVITY = "TvMainActivity";//tv主页
    public static final String SCREEN_ON = "screenOn";
    public static final String SCREEN_OFF = "screenOff";
    /**
     * Joins the SN and the stored app id in log text, giving "<SN>;appid:<appId>".
     */
    public static final String APPID = ";appid:";
    /**
     * Error code for the lifecycle and Back-key logs; the pushRecord failure log uses "444444"
     * instead.
     */
    public static final String LOG_ERR_CODE = "1111";
    public static final String APP_MSG = "appMsg";
    public static final String KDKDKD = "kdkdkd";
    public static final String APP_SEND_DATA_TO_H_5 = "appSendDataToH5";
    public static final String TVMAIN_ACTIVITY_PUSH_RECORD_ON_ERROR = "TVMainActivity.pushRecord onError():";
    public static final String HAHAA = "hahaa";
    public static final String GF_COMPONENT = "GFComponent";
    public static final String APP_ID = "AppId";
    public static final String CEXO = "cexo";
    public static final String KEY_VALUE_SEPARATOR = " : ";

    /**
     * Opened in onCreate before the receiver is registered, and written only by push type "06".
     */
    private MMKV mmkv;
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String TYPE = "type";
    public static final String MSG = "msg";
    public static final String MESSAGE_ID = "messageId";
    private MessageReceiver mMessageReceiver;
    /**
     * Time of the last Back press forwarded to the page. It starts at 0, so the first Back always
     * passes the 300 ms gap test.
     */
    private long firstBackKeyPressTime = 0;
    /**
     * Written by the top-bar focus listeners in initListeners; read only in dispatchKeyEvent and
     * only on the isYangCangTvType device.
     */
    private boolean isMainTopViewFocused;
    /**
     * Http.getInstance() is called when the activity object is constructed, before onCreate runs.
     */
    private ScreenService screenService = Http.getInstance().getApiService(ScreenService.class);
    /**
     * Set once the web page finishes loading and never cleared; until then every Back press closes
     * the activity.
     */
    private boolean isH5PageLoadSuccessed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mmkv must exist before registerMessageReceiver, because a type "06" message written to
        // it can arrive as soon as the receiver is registered.
        mmkv = MMKV.mmkvWithID("YunPingS4");
        registerMessageReceiver();  // used for receive msg
        initListeners();
        printfData();
        // The result is ignored here; the call only prompts for the overlay permission when it is
        // missing.
        checkOverlayPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Http.sendLog(TV_MAIN_ACTIVITY, "TvMainActivity.onResume()",
                DorsanixCloudApplication.getAppConfigDataBean().SN + APPID + SpUtils.get(APP_ID,""), LOG_ERR_CODE, "warn");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if onCreate never reached registerMessageReceiver.
        if (mMessageReceiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        }
        Http.sendLog(TV_MAIN_ACTIVITY, "TvMainActivity.onDestroy()",
                DorsanixCloudApplication.getAppConfigDataBean().SN + APPID + SpUtils.get(APP_ID,""), LOG_ERR_CODE, "warn");
    }

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app's process
     * through it reach the receiver.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getPushMessage catches only JSONException. Other failures, such as the
            // NullPointerException from switching on a message with no "type", are caught here so
            // the receiver does not crash.
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + KEY_VALUE_SEPARATOR + messge);
                    if (!DesityUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + KEY_VALUE_SEPARATOR + extras);
                    }
                    Logger.e(CEXO, "MainActivity onReceive::" + messge);

                    getPushMessage(messge);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once while either update dialog is showing, so a second update event cannot start
     * another update on top of one in progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void appUpdateEvent(AppUpdateEvent appUpdateEvent) {
        if ((appUpdateDialog != null && appUpdateDialog.isShowing())
                || (dialogProgress != null && dialogProgress.isShowing())) {
            return;
        }
        Log.e("kdkdkdkkdkd", "TVMainActivity.appUpdateEvent():" + appUpdateEvent.toString());
        if (htmlZipModel != null) {
            htmlZipModel.updateApp(tokenStr);
        }
    }

    /**
     * Only key-down events are mapped. Each mapped key except Back is posted to the page and then
     * still passed to super; Back is always consumed. Key-up events and unmapped keys go straight
     * to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On this device type, while a top-bar view has focus, every key goes to super only, so
        // the top bar's key listeners and Back handle it; the page does not get it.
        if (DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType
                && isMainTopViewFocused) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                    // Opens the system Settings screen; the event still reaches super afterwards.
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    doRemoteControlEvent(EVENT_TARGET_KEYCODE_DPAD_UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    doRemoteControlEvent(EVENT_TARGET_KEYCODE_DPAD_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    doRemoteControlEvent(EVENT_TARGET_KEYCODE_DPAD_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    doRemoteControlEvent(EVENT_TARGET_KEYCODE_DPAD_RIGHT);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    doRemoteControlEvent(EVENT_TARGET_KEYCODE_DPAD_CENTER);
                    break;
                // KEYCODE_START_LIVE and KEYCODE_EXIT_LIVE are compile-time constants, which is
                // what lets them serve as case labels.
                case KEYCODE_START_LIVE:
                    doRemoteControlEvent(EVENT_TARGET_KEYCODE_START_LIVE);
                    break;
                case KEYCODE_EXIT_LIVE:
                    doRemoteControlEvent(EVENT_TARGET_KEYCODE_EXIT_LIVE);
                    break;
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        long secondBackKeyPressTime = System.currentTimeMillis();
                        // Example with the page loaded: a Back at t=1000 ms after the last
                        // forwarded one at 0 gives 1000 > 300, so it is sent and the time becomes
                        // 1000. Another Back at t=1200 gives 200, fails the test, and closes the
                        // activity. Any Back before the page has loaded also closes it.
                        if (secondBackKeyPressTime - firstBackKeyPressTime > 300 && isH5PageLoadSuccessed) {
                            doRemoteControlEvent(EVENT_TARGET_KEYCODE_BACK);
                            firstBackKeyPressTime = secondBackKeyPressTime;
                            Http.sendLog(TV_MAIN_ACTIVITY, DISPATCH_KEY_EVENT, "KEYCODE_BACK sn:" + DorsanixCloudApplication.getAppConfigDataBean().SN + APPID + SpUtils.get(APP_ID, ""), LOG_ERR_CODE, "warn");
                            return true;
                        } else {
                            Http.sendLog(TV_MAIN_ACTIVITY, DISPATCH_KEY_EVENT, "KEYCODE_BACK 1111 sn:" + DorsanixCloudApplication.getAppConfigDataBean().SN + APPID + SpUtils.get(APP_ID, ""), LOG_ERR_CODE, "warn");
                            finish();
                            return true;
                        }
                    }
                    break;
            }
        }
        // Reached by every key-up event and by every key-down event except Back.
        Log.e(HAHAA, "TVMainActivity.dispatchKeyEvent() keyCode:" + event.getKeyCode());
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onWebViewPageFinished() {
        isH5PageLoadSuccessed = true;
    }

    /**
     * Runs once from onCreate. Views that are null or hidden at that moment never get listeners.
     * Focus moves this way: the title row hands focus to titleIv; from titleIv, Right goes to
     * mainTopRight and Down goes to ly_content; from mainTopRight, Left goes back to titleIv and
     * Down goes to ly_content. Each top-bar view writes its focus state into isMainTopViewFocused.
     */
    private void initListeners() {
        if (DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType) {
            if (id_main_title_rl != null
                    && id_main_title_rl.getVisibility() == View.VISIBLE) {
                id_main_title_rl.setFocusable(true);
                id_main_title_rl.setFocusableInTouchMode(true);
                id_main_title_rl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        isMainTopViewFocused = hasFocus;
                        Log.e(HAHAA, "TVMainActivity.initListeners id_main_title_rl hasFocus():" + hasFocus);
                        // A focused title row passes focus on to titleIv, whose own listener then
                        // records the focus state.
                        if (isMainTopViewFocused) {
                            titleIv.requestFocus();
                        }
                    }
                });
            }
            if (ly_content != null) {
                ly_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Only logs; ly_content gaining focus affects the flag only through the
                        // top-bar views losing it.
                        Log.e(HAHAA, "TVMainActivity.initListeners ly_content hasFocus():" + hasFocus);
                    }
                });
            }
            if (titleIv != null
                    && titleIv.getVisibility() == View.VISIBLE) {
                titleIv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        isMainTopViewFocused = hasFocus;
                        Log.e(HAHAA, "TVMainActivity.initListeners titleIv hasFocus():" + hasFocus);
                    }
                });
                titleIv.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Returning true keeps the default focus search from also moving.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                mainTopRight.requestFocus();
                                return true;
                            }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                                ly_content.requestFocus();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
            if (mainTopRight != null
                    && mainTopRight.getVisibility() == View.VISIBLE) {
                // The list keeps the focus itself (not its items), so its own listeners below run.
                mainTopRight.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mainTopRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        isMainTopViewFocused = hasFocus;
                        Log.e(HAHAA, "TVMainActivity.initListeners mainTopRight hasFocus():" + hasFocus);
                    }
                });
                mainTopRight.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            // Left moves focus back to titleIv.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                titleIv.requestFocus();
                                return true;
                            }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                                ly_content.requestFocus();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Logs the full display size from getRealMetrics, plus density, screen inch and the
     * device-type check, once at start-up.
     */
    private void printfData() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

        Log.e(CEXO, "MainActivity.onCreate() screean wight:"+displayMetrics.widthPixels + ";height:"+displayMetrics.heightPixels +
                ";density:"+ displayMetrics.density + ";densityDpi:"+ displayMetrics.densityDpi
                + ";inch:"+ DisplayUtil.getScreenInch(this)
                + ";isZVT:"+ DeviceInfoUtils.isZVTDevice());
    }

    /**
     * pushRecord and sendWarnMessage run before the type is read, so every message that parses is
     * acknowledged and reported whatever its type. msgData is used only by type "06".
     */
    private void getPushMessage(String messge) {
        try {
            JSONObject msg = JSON.parseObject(messge);
            JSONObject msgData = msg.getJSONObject("data");
            pushRecord( msg.getString(MESSAGE_ID));
            sendWarnMessage(messge, "", "推送正常消息");
            switch (msg.getString(TYPE)) {
                case "12":
                    if (htmlZipModel != null) {
                        htmlZipModel.updateApp(tokenStr);
                    }
                    break;
                case "06":
                    DialectDataBean data = JSON.parseObject(JSON.toJSONString(msgData), DialectDataBean.class);
                    mmkv.encode("speakLocal", data.getDialect());
                    break;
                case "13":
                    // Uses return rather than break, so on other devices a type "13" message does
                    // nothing more.
                    if (!DeviceAdapter.isCloudScreenDevice()) return;   // 只有云屏才执行
                    Intent powerOffIntent = new Intent();
                    powerOffIntent.setAction("android.action.POWER_OFF");
                    // A normal, system-wide broadcast through the Context, unlike the local
                    // broadcast this activity receives on.
                    sendBroadcast(powerOffIntent);
                    break;
                case "15":
                    updateZipSetting();
                    break;
                case APP_MSG:
                    Log.e(KDKDKD, "appMsg:" + messge);
                    // Passes the re-serialized whole message, which showAppMsg parses again,
                    // rather than the raw string.
                    showAppMsg(msg.toString());
                    break;
                case SCREEN_ON:
                    Log.e(KDKDKD, SCREEN_ON);
                    sendBroadcast(new Intent("zvt.intent.action.PICTURE_ON"));
                    break;
                case SCREEN_OFF:
                    Log.e(KDKDKD, "screenOff");
                    sendBroadcast(new Intent("zvt.intent.action.PICTURE_OFF"));
                    break;
                default:
                    // 其他类型的消息都发到js
                    ApiResult apiResult = new ApiResult();
                    HashMap<String, Object> serviceResult = new HashMap<>();
                    serviceResult.put("type", "2000");
                    serviceResult.put("msg", messge);
                    apiResult.setServiceResult(serviceResult);
                    String json = toJson(apiResult);
                    EventBus.getDefault().post(new AppCallWebEvent(APP_SEND_DATA_TO_H_5, json));
                    break;
            }
        } catch (JSONException e) {
            // A parse failure is logged and reported as a warning carrying the raw text and the
            // parser's message; nothing else is done with it.
            Log.i("cexo", "jsonException--" + e.getMessage());
            sendWarnMessage(messge, e.getMessage(), "推送数据解析异常");
        }

    }

    /**
     * Posts {"messageId", "appId"} as JSON to acknowledge receipt; the app id comes from SpUtils
     * and is "" when none is stored. A successful reply is ignored. A failure is logged with the
     * message id in the tag and the app id, then handed to the default handler.
     */
    private void pushRecord(String messageId) {
        String appId = (String) SpUtils.get(APP_ID,"");
        HashMap<String, Object> params = new HashMap<>();
        params.put(MESSAGE_ID, messageId);
        params.put("appId", appId);
        RequestBody body = RequestBody.create(MediaType.parse(""), JSON.toJSONString(params));
        screenService.pushRecord(body)
                .compose(new CommonTransformerT<ServiceBean>( ))
                .subscribe(new CommonSubscriber<ServiceBean>(MyApplicationHelper.getInstance().getApplication()) {
                    @Override
                    protected void onError(ApiException e) {
                        Http.sendLog(TVMAIN_ACTIVITY_PUSH_RECORD_ON_ERROR + messageId, appId, TVMAIN_ACTIVITY_PUSH_RECORD_ON_ERROR + e.getMessage(), "444444", "warn");
                        super.onError(e);
                    }
                    @Override
                    public void onNext(ServiceBean entity) {
                    }
                });
    }

    /**
     * Returns without showing anything if the text does not parse to an object or if the overlay
     * permission is missing; in the second case checkOverlayPermission opens the settings prompt
     * again. Otherwise it asks the GFComponent component, asynchronously, to show the text as a
     * marquee.
     */
    private void showAppMsg(String messge) {
        JSONObject data = null;
        try {
            data = JSONObject.parseObject(messge);
        } catch (Exception e) {
            Log.e(KDKDKD, "MainActivity.showAppMsg error return:" + e.getMessage());
        }
        if (data == null) {
            Log.e(KDKDKD, "MainActivity.showAppMsg return:" + messge);
            return;
        }

        if (!checkOverlayPermission()) {
            return;
        }

        CC
                .obtainBuilder(GF_COMPONENT)
                .setActionName("action_show_marquee_msg")
                .addParam(APP_MSG, messge)
                .build()
                .callAsync();
    }

    /**
     * Returns true below Android M, where no runtime overlay permission exists, or once it is
     * granted. Otherwise it shows a toast, opens the overlay settings screen and returns false; an
     * exception from starting that screen is printed and ignored.
     */
    private boolean checkOverlayPermission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !Settings.canDrawOverlays(this)) {
            ToastUtils.showLongText(getString(R.string.txt_overlay_permission_tips));
            try {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION), OVERLAY_PERMISSION_REQ_CODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Starts the H5 zip download through GFComponent, with the callback run on the main thread. On
     * success it logs each web app's id and zip path, then reloads the organization list with the
     * current token. On failure it shows a toast with the error message.
     */
    private void updateZipSetting() {
        CC.obtainBuilder(GF_COMPONENT)
                .setActionName("action_download_h5_zip")
                .build()
                .callAsyncCallbackOnMainThread((cc, result) -> {
                    if (result.isSuccess()) {
                        AppZipBean appZipBean = (AppZipBean) result.getDataMap().get("appZipBean");
                        for (AppZipBean.ServiceResultBean.WebAppsBean app : appZipBean.getServiceResult().getWebApps()) {
                            Log.e(KDKDKD, "sofeId:" + app.getSoftware_id() + "--->" + app.getZip_path());
                        }
                        htmlZipModel.getOrganizationList(tokenStr);
                    } else {
                        Toast.makeText(this, "下载失败" + result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds a device-info log entry with a fixed error code and level "warn", storing the raw
     * message, the error text ("" for a normal message) and the event name. It is posted to
     * SERVICE_LOG_URL only when the isSendLog config flag is on.
     */
    private void sendWarnMessage(String messge, String msg, final String typeInfo) {
        AppLog phoneInfo = OkHttpUtil.getInstance().getPhoneInfo(this);
        phoneInfo.setErrCode("ANDyfc0005200001");
        phoneInfo.setErrLevel("warn");
        phoneInfo.setReqResult(messge);
        phoneInfo.setErrMsg(msg);
        phoneInfo.setEventName(typeInfo);
        if (DorsanixCloudApplication.getAppConfigDataBean().isSendLog) {
            OkHttpUtil.getInstance()
                    .sendPostRequest(DorsanixCloudApplication.getAppConfigDataBean().
                                    SERVICE_LOG_URL,
                            phoneInfo);
        }
    }

    /**
     * Wraps the target code as "msg" with type "2001", serializes it with toJson and posts it as
     * an appSendDataToH5 event. For example, DPAD_RIGHT sends msg 5.
     */
    private void doRemoteControlEvent(int eventTargetKey) {
        ApiResult apiResult = new ApiResult();
        HashMap<String, Object> serviceResult = new HashMap<>();
        serviceResult.put("type", "2001");
        serviceResult.put("msg", eventTargetKey);
        apiResult.setServiceResult(serviceResult);
        String json = toJson(apiResult);
        EventBus.getDefault().post(new AppCallWebEvent(APP_SEND_DATA_TO_H_5, json));
    }

    //  不同产品和UI界面对应不同的KeyEvent
    public static final int EVENT_TARGET_KEYCODE_DPAD_UP = 0x01;//上
    public static final int EVENT_TARGET_KEYCODE_DPAD_DOWN = 0x02;//下
    public static final int EVENT_TARGET_KEYCODE_DPAD_LEFT = 0x03;//左
    /**
     * Right is 0x05 and center is 0x04, the reverse of the order they are declared in; the page
     * must use these exact numbers.
     */
    public static final int EVENT_TARGET_KEYCODE_DPAD_RIGHT = 0x05;//右
    public static final int EVENT_TARGET_KEYCODE_DPAD_CENTER = 0x04;//中间
    public static final int EVENT_TARGET_KEYCODE_BACK = 0x06;//返回键
    /**
     * The live keys send 9 and 10, leaving 7 and 8 unused.
     */
    public static final int EVENT_TARGET_KEYCODE_START_LIVE = 0x09;//开启直播
    public static final int EVENT_TARGET_KEYCODE_EXIT_LIVE = 0x0A;//退出直播


}
