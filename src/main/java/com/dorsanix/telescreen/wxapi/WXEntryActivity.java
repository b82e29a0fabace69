/*
 * Receives results from the WeChat Open SDK and turns them into app actions. onCreate builds the
 * IWXAPI and hands it the launching intent, onNewIntent hands it later ones, and the SDK calls
 * back onResp. Denied or cancelled results close the activity; a mini program result is parsed
 * from extMsg into a PayWxEvent posted on EventBus; an auth result sends its code through
 * getAccessToken and getPhoneData to LoginPhoneModel, whose outcome comes back through the login
 * view callbacks. MMKV records auth codes already sent, and SpUtils holds the token and the
 * tagWxLogin flag that onRestart checks.
 */
package com.dorsanix.telescreen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorsanix.client.component.bean.WxLoginBean;
import com.dorsanix.client.component.bean.event.PayWxEvent;
import com.dorsanix.client.component.bean.updatebean.PayWxAppletsRespBean;
import com.dorsanix.client.component.interfacee.contract.LoginContract;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.telescreen.R;
import com.dorsanix.union.activity.LoadingActivity;
import com.dorsanix.union.activity.WxBandActivity;
import com.dorsanix.union.model.LoginPhoneModel;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 由于分享跳转分享到会跳转到这里来，所有在此处也一些跳转代码
 *
 * 微信回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, LoginContract.QyWxLoginResponseView {
    public static final String WX_ENTRYON_RESP = "WxEntryonResp";
    public static final String LOG_PREFIX = "======";
    /**
     * Maps each submitted auth code to true so getPhoneData can skip repeats; defaultMMKV needs
     * MMKV to be initialized before this activity is constructed.
     */
    private final MMKV mmkv;
    /**
     * Set in onCreate and reused by onNewIntent, which the system only calls on an instance that
     * is already created.
     */
    private IWXAPI iwxapi;

    public WXEntryActivity() {
        mmkv = MMKV.defaultMMKV();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //配置文件的ID
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        // A failure in handleIntent is only printed and leaves the activity open.
        try {
            Intent intent = getIntent();
            iwxapi.handleIntent(intent, WXEntryActivity.this);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the one just handled.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(WX_ENTRYON_RESP, LOG_PREFIX + resp.errCode);
        Log.d(WX_ENTRYON_RESP, LOG_PREFIX + resp.getType());
        // Denied and cancelled results close at once, and so does any errCode not listed.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED://认证被否决
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK://成功
                // A message share only closes. Success of any other type leaves the
                // activity open, and the auth path stays open until a login callback finishes it.
                if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {  // 微信小程序回调
                    WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
                    Log.d(WX_ENTRYON_RESP, LOG_PREFIX + launchMiniProResp.extMsg);
                    String extra_msg = launchMiniProResp.extMsg;
                    // A message without a brace is not treated as JSON, so no event is posted and
                    // the activity just closes.
                    if (TextUtils.isEmpty(extra_msg) || !extra_msg.contains("{")) {
                        finish();
                        return;
                    }
                    // Only errMsg and opFlag of the parsed bean are copied onto the posted event.
                    PayWxAppletsRespBean payWxAppletsRespBean = new Gson().fromJson(launchMiniProResp.extMsg, PayWxAppletsRespBean.class);

                    PayWxEvent payWxEvent = new PayWxEvent();

                    payWxEvent.setMsg(payWxAppletsRespBean.getErrMsg());
                    payWxEvent.setOpFlag(payWxAppletsRespBean.isOpFlag());
                    EventBus.getDefault().post(payWxEvent);
                    finish();
                }else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//微信鉴权
                    SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
                    String code = sendAuthResp.code;
                    // The activity stays open here; a login callback, or onRestart once the flag
                    // is stored, closes it.
                    getAccessToken(code);
                } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    finish();
                }
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * 获取WX的token
     */
    private void getAccessToken(String code) {
        getPhoneData(code);
    }

    /**
     * 使用微信授权码登录，同一授权码只提交一次
     */
    private void getPhoneData(String code) {
        // A result of -1 sends no request and shows the page_login_connect_wifi text instead.
        int verify = NetWorkInfoUtils.verify(getApplicationContext());

        // This activity is passed to the model as the view that receives the login callbacks.
        LoginPhoneModel loginPhoneModel = new LoginPhoneModel(this);

        if (verify != -1) {
            try {
                // A code already stored returns silently, so the same response delivered twice
                // does not log in twice.
                if(mmkv.decodeBool(code,false)){
                    return;
                }
                JSONObject object = new JSONObject();
                // Fixed login type, terminal type and product id travel with the code in the JSON
                // body.
                object.put("loginType", "34");
                object.put("code", code);

                object.put("terminalType", "YunPingS4_Client_Android");
                object.put("productId", "12");

                loginPhoneModel.qyLogin(object
                        .toString());
                // Marked only after qyLogin is called; if building the JSON throws, the code stays
                // unmarked and can be sent again.
                mmkv.encode(code,true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showText(getResources().getString(R.string
                    .page_login_connect_wifi));
        }
    }

    @Override
    public void onQyWxloginSuccess(WxLoginBean wxLoginBean) {
        // A null result or service result returns without storing anything and leaves the activity
        // open.
        if (null == wxLoginBean) {
            return;
        }
        if (null == wxLoginBean.getServiceResult()) {
            return;
        }
        // onRestart reads this flag to close the activity later; the token and the save time are
        // stored alongside it.
        SpUtils.put("tagWxLogin", 1);
        SpUtils.put("curTimeMillis", String.valueOf(System.currentTimeMillis()));
        SpUtils.put("token", wxLoginBean.getServiceResult().getToken());

        Toast.makeText(getApplicationContext(), "" + wxLoginBean
                .getServiceResult().getMsg(), Toast.LENGTH_SHORT).show();

        SpUtils.clearH5Cache();

        // NEW_TASK with CLEAR_TASK empties the current task, so LoadingActivity, given login set
        // to true, becomes its root.
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("login", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                .FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onQyWxloginFaile(String msg) {
        // When the network looks broken, the net_error3 text replaces the message from the server.
        Toast.makeText(this, NetWorkInfoUtils.isNetWorkError(this) ? getString(R.string
                .net_error3) : msg, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A non-zero flag, which onQyWxloginSuccess stores, closes this activity whenever it comes
        // back to the front.
        if ((int) SpUtils.get("tagWxLogin", 0) != 0) {
            finish();
        }
    }

    @Override
    public void onWXBand(WxLoginBean wxLoginBean) {
        if (null == wxLoginBean) {
            return;
        }
        if (null == wxLoginBean.getServiceResult()) {
            return;
        }
        // Opens the binding screen with the unionid from the result, then closes this one.
        Intent intent = new Intent(this, WxBandActivity.class);
        intent.putExtra("unionid", wxLoginBean.getServiceResult().getUnionid());
        startActivity(intent);
        finish();
    }
}
