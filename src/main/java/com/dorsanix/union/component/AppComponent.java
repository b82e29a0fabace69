/*
 * Dispatches CC calls by action name. Some actions open the login, welcome or register screens;
 * others post EventBus events. Two actions call DoctorOrganizeModel and block the calling thread
 * on a CountDownLatch until a callback stores its result in one-element arrays.
 * loseLoginAllByToken reports failure only through a toast on DorsanixCloudApplication.handler.
 * changeYgjStaffOrganize sends its own CC result. After the switch, a success result is sent for
 * every action, known or unknown.
 */
package com.dorsanix.union.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.ChangeDoctorOrganizeBean;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.cloudbutler.bean.event.ShowFileDialog;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.R;
import com.dorsanix.union.activity.RegisterActivity;
import com.dorsanix.union.bean.LoseLoginToken;
import com.dorsanix.union.bean.ShowMainFragment;
import com.dorsanix.union.bean.UpdateUI;
import com.dorsanix.union.contract.DoctorOrganizeContract;
import com.dorsanix.union.model.DoctorOrganizeModel;

import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AppComponent   implements IComponent {
    /**
     * Optional Integer parameter holding Intent flags for the login and welcome screens.
     */
    private static final String KEY_FLAG = "flags";
    @Override
    public String getName() {
        // Registered under the simple class name, "AppComponent".
        return AppComponent.class.getSimpleName();
    }

    @Override
    public boolean onCall(CC cc) {
        String actionName = cc.getActionName();
        Context context = cc.getContext();
        switch (actionName) {
            //登录页
            case "showLoginActivity":
                int  flag_login;
                Intent intent_login = new Intent(context, MyApplication.getLoginActivityClass() );
                // A missing value means 0, which adds FLAG_ACTIVITY_NEW_TASK. A positive value
                // replaces it, so flags=CLEAR_TOP alone adds only CLEAR_TOP. A non-Integer value
                // throws ClassCastException.
                if(cc.getParamItem(KEY_FLAG)==null){
                    flag_login=0;
                }else{
                    flag_login = (Integer)cc.getParamItem(KEY_FLAG);
                }
                if(flag_login>0){
                    intent_login.addFlags(flag_login);
                }else{
                    intent_login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent_login);
                break;
            //引导页
            case "showWelcomeActivity":
                int  flag;
                Intent intent = new Intent(context, MyApplication.getWelcomeActivityClass() );
                // Same rule as the login case: a missing or non-positive flags value falls back to
                // NEW_TASK.
                if(cc.getParamItem(KEY_FLAG)==null){
                    flag=0;
                }else{
                    flag = (Integer)cc.getParamItem(KEY_FLAG);
                }
                if(flag>0){
                    intent.addFlags(flag);
                }else{
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                context.startActivity(intent);
                break;
            case "showRegistActivity":
                Intent mIntent= new Intent(context, RegisterActivity.class);
                // The same wxband=4 extra that WxBandActivity passes when it sends a user to
                // registration.
                mIntent.putExtra("wxband", 4);//设置传值
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
                break;
            case "updateUi":
                // Unboxing throws NullPointerException when "isVisible" is absent.
                boolean isVisible = (Boolean)cc.getParams().get("isVisible");
                EventBus.getDefault().post(new UpdateUI(isVisible));
                break;
            case "showFileDialog":
                boolean showDialog = (Boolean)cc.getParams().get("showDialog");
                EventBus.getDefault().post(new ShowFileDialog(showDialog));
                break;
            case "showMainFragment":
                EventBus.getDefault().post(new ShowMainFragment());
                break;
            case "loseLoginAllByToken":
                // Blocks the calling thread until one of the two callbacks counts the latch down.
                final String token =(String) cc.getParamItem("token");
                final CountDownLatch countLoseLoginDownLatch = new CountDownLatch(1);
                // One-element arrays let the anonymous callbacks hand results back to this thread
                // after await.
                final String[] failedMessage_loseLogin = {null};
                final LoseLoginToken[] loseLoginTokens = {null};
                // Only the fourth listener slot is filled, so only the delete-token callbacks can
                // fire here.
                DoctorOrganizeModel loseLoginModel = new DoctorOrganizeModel(null,null, null, new DoctorOrganizeContract.DeleteUserTokenByUserIdlog() {
                    @Override
                    public void onDeleteUserTokenByUserIdlogResponseSuccess(LoseLoginToken loseLoginToken) {
                        loseLoginTokens[0] = loseLoginToken;
                        countLoseLoginDownLatch.countDown();
                    }

                    @Override
                    public void onDeleteUserTokenByUserIdlogFailed(String msg) {
                        failedMessage_loseLogin[0] = msg;
                        countLoseLoginDownLatch.countDown();
                    }
                });
                loseLoginModel.deleteUserTokenByUserIdlog(token);
                try {
                    countLoseLoginDownLatch.await();
                }catch (Exception e) {
                    // Toasts are posted through DorsanixCloudApplication.handler instead of being
                    // shown from the waiting thread. After an interrupt, the final success result
                    // is still sent.
                    DorsanixCloudApplication.handler.post(()->{
                        ToastUtils.showLongText(DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_clear_token_failed)+"--->" + e.getMessage());
                    });
                    break;
                }
                String failedMsg = failedMessage_loseLogin[0];
                // Failure means either a failure message or a response whose opFlag is false. The
                // toast prefers the callback message, then the response msg, then
                // txt_clear_token_failed. A null response with no message shows nothing.
                if (!TextUtils.isEmpty(failedMsg) || (loseLoginTokens[0] != null && !loseLoginTokens[0].isOpFlag())) {
                    if (TextUtils.isEmpty(failedMsg)) {
                        failedMsg = loseLoginTokens[0].getMsg();
                    }
                    final String finalFailedMsg = failedMsg;
                    DorsanixCloudApplication.handler.post(()->{
                        ToastUtils.showLongText(TextUtils.isEmpty(finalFailedMsg) ? DorsanixCloudApplication.getApplicationsContext().getString(R.string.txt_clear_token_failed) : finalFailedMsg);
                    });

                }
                break;
            case "changeYgjStaffOrganize":
                final String[] failedMessage_changeOrganize = {null};
                final ChangeDoctorOrganizeBean[] changeDoctorOrganizeBeans = {null};
                final CountDownLatch countDownLatchChangeOrganize = new CountDownLatch(1);
                // Only the second listener slot is filled, so only the change-organize callbacks
                // can fire.
                DoctorOrganizeModel model = new DoctorOrganizeModel(null,new DoctorOrganizeContract.ChangeDoctorOrganizeDataView() {
                    @Override
                    public void onChangeDoctorOrganizeDataResponseSuccess(ChangeDoctorOrganizeBean changeDoctorOrganizeBean) {
                        changeDoctorOrganizeBeans[0] = changeDoctorOrganizeBean;
                        countDownLatchChangeOrganize.countDown();
                    }

                    @Override
                    public void onChangeDoctorOrganizeDataFailed(String msg) {
                        failedMessage_changeOrganize[0] = msg;
                        countDownLatchChangeOrganize.countDown();
                    }
                }, null, null);
                String caOrganizeId = (String) cc.getParams().get("caOrganizeId");
                String organizeId= (String)cc.getParams().get("organizeId");
                // Read from the "token" preference, which WxBandActivity writes after login, with
                // "" as the default. It is sent both as an argument and in the body.
                String token_changeOrganize = (String) SpUtils.get( "token", "");
                JSONObject jsonObject_changeOrganize = new JSONObject();
                try {
                    jsonObject_changeOrganize.put("caOrganizeId", caOrganizeId);
                    jsonObject_changeOrganize.put("organizeId", organizeId);
                    jsonObject_changeOrganize.put("token", token_changeOrganize);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The request is still sent. A message recorded here is never cleared by a
                    // success callback, so the call then ends in an error result.
                    failedMessage_changeOrganize[0] = e.getMessage();
                }
                model.changeYgjStaffOrganize(token_changeOrganize, jsonObject_changeOrganize.toString());
                try {
                    countDownLatchChangeOrganize.await();
                    // Success requires no failure message and a non-null bean with opFlag true.
                    // Otherwise the error carries the failure message or the bean's msg. If
                    // neither arrived, getMsg on null throws, and the catch below sends an error
                    // instead.
                    CC.sendCCResult(cc.getCallId(), TextUtils.isEmpty(failedMessage_changeOrganize[0]) && changeDoctorOrganizeBeans[0] != null && changeDoctorOrganizeBeans[0].isOpFlag() ? CCResult.success() : CCResult.error(TextUtils.isEmpty(failedMessage_changeOrganize[0]) ? changeDoctorOrganizeBeans[0].getMsg() : failedMessage_changeOrganize[0]));
                }catch (Exception e) {
                    // Also covers an interrupted await.
                    CC.sendCCResult(cc.getCallId(), CCResult.error(e.getMessage()));
                }
                break;
            default:
                break;
        }
        // Runs after every case, including changeYgjStaffOrganize, which has already sent a
        // result, and loseLoginAllByToken after any failure toast.
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

}
