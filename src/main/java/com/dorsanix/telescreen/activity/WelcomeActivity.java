/*
 * Splash screen that gets privacy consent first, then asks the server whether a newer app build
 * exists, and finally routes the user to a login or loading screen. onCreate picks a TV or phone
 * splash theme, then either initializes at once (consent already stored in MMKV, a ZVT device or a
 * TV build) or shows the privacy dialog. On resume, requestApkUpdate shows a loading dialog and
 * asks HtmlZipModel for update info, which comes back through onUpdateSuccess or onUpdateFaile. A
 * higher inner version opens AppUpdateDialog, whose button posts a download message to MyHandler;
 * otherwise a delayed login-status message does the routing. Each dialog is kept in a field so it
 * can be replaced, and onDestroy dismisses whichever is still showing.
 */
package com.dorsanix.telescreen.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseActivity;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.model.HtmlZipModel;
import com.dorsanix.client.component.utils.DeviceInfoUtils;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.StateUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.dorsanix.telescreen.R;
import com.dorsanix.union.BuildConfig;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.MyApplicationHelper;
import com.dorsanix.union.activity.LoadingActivity;
import com.dorsanix.union.view.view.PrivacyDialog;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class WelcomeActivity extends BaseActivity implements HtmlContract.AppClientUpdate {

    public static final String KDKDKD = "kdkdkd";                   // 调试用log
    /**
     * MMKV key for a boolean that records that the user accepted the privacy dialog. onCreate
     * reads it and onSubmitClick writes true.
     */
    public static final String PRIVACY = "privacy";

    /**
     * Suffix added to the server's current version string to name the downloaded package file.
     */
    public static final String APK = ".apk";

    private static final int MSG_DOWN_APK_FOR_UPDATE = 1001;    // 下载app更新
    private static final int MSG_CHECK_LOGIN_STATUS = 1002;     // 校验登录状态

    /**
     * Handles both message codes on the thread that created the activity. Pending messages are
     * removed in onDestroy.
     */
    private MyHandler handler = new MyHandler(this);

    private static final int REQUEST_PERMISSION_CODE = 111;     // sdcard permission
    private Dialog errorDialog;
    /**
     * Created on the first update request and reused by every retry. This activity is passed in to
     * receive the update callbacks.
     */
    private HtmlZipModel htmlZipModel;
    private AppUpdateDialog appUpdateDialog;
    /**
     * Latest server reply, kept so the download step, which runs later through MyHandler, can read
     * the version and hash from it.
     */
    private AppClientUpdateBean updateBean;
    /**
     * Loading dialog built by updateDialog. It is null whenever no loading dialog exists, which
     * showLoading and hideLoading rely on.
     */
    private Dialog tipsDialog;
    private RotateAnimation rotate;
    private ImageView headerChrysanthemumIv;
    private PrivacyDialog privacyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen before any content is shown: the TV splash for ZVT devices, TV
        // builds and tablets, the phone splash otherwise.
        setTheme(DeviceInfoUtils.isZVTDevice() || BuildConfig.isTV || StateUtils.isPad(this)
                ? R.style.TvSplashTheme
                : R.style.SplashTheme);

        // ZVT devices and TV builds skip consent. Otherwise onResume runs while the privacy dialog
        // is still open, so onSubmitClick makes its own update request after init.
        if (Objects.requireNonNull(MMKV.defaultMMKV()).decodeBool(PRIVACY) || DeviceInfoUtils.isZVTDevice() || BuildConfig.isTV) {
            init();
        } else {
            showPrivacyDialog();
        }

        Log.e(KDKDKD, "SplashActivity.onCreate()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestApkUpdate();
        Log.e(KDKDKD, "SplashActivity.onResume()");
    }

    // 请求app升级
    private void requestApkUpdate() {
        // Stops until the application reports itself initialized, and while an update dialog is
        // already showing, so repeated resumes do not stack requests.
        if(!MyApplication.isIsInitialed()) return;
        if (appUpdateDialog != null && appUpdateDialog.isShowing()) return;

        // 养仓tv，并且无网络，显示找不到网络，请检查网络弹框，并且提供设置网络与重试功能
        if(DorsanixCloudApplication.getAppConfigDataBean() != null
                && DorsanixCloudApplication.getAppConfigDataBean().isYangCangTvType
                && NetWorkInfoUtils.isNetWorkError(this)) {

            Http.sendLog("SplashActivity", "SplashActivity.requestApkUpdate() 1111",  "networkStatus:" + NetWorkInfoUtils.isNetWorkError(this),"23232332", "warn");

            // Returns after showing the dialog. Its retry button calls this method again.
            showNetWorkErrorDialog();
            return;
        }

        // Both update callbacks call hideLoading, so the spinner never outlives the request.
        showLoading(getString(R.string.loading_hhr));
        if(htmlZipModel == null){
            htmlZipModel = new HtmlZipModel(null, this);
        }
        // The reply arrives in onUpdateSuccess or onUpdateFaile of this activity.
        htmlZipModel.updateApp(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only the first result is read because downLoadAppForUpdate asks for a single
            // permission. When it is granted, the download step is posted again through the
            // handler.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handler.sendEmptyMessage(MSG_DOWN_APK_FOR_UPDATE);
            } else {
                // 未授予存储权限，提示并跳转到应用设置界面
                Toast.makeText(this, R.string.txt_sdcard_permission_error, Toast.LENGTH_LONG).show();
                // On denial the user is sent to this app's settings page and the splash closes, so
                // the flow restarts on the next launch.
                openAppSettings();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending message, so a delayed MSG_CHECK_LOGIN_STATUS
            // cannot start a screen after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        hideLoading();
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
            appUpdateDialog.dismiss();
        }

    }

    @Override
    public void onUpdateSuccess(AppClientUpdateBean updateBean) {
        hideLoading();
        // A null reply and a reply without a service result are both treated as a failed request.
        // The user can then retry or exit.
        if (updateBean == null) {
            showErrorDialog(getString(R.string.txt_request_app_update));
            return;
        }

        if (updateBean.getServiceResult() == null) {
            showErrorDialog(getString(R.string.txt_request_app_update));
            return;
        }

        int appVersionCode = HeaderUtils.getAppVersionCode(this);
        this.updateBean = updateBean;
        // 需要升级
        if (updateBean.getServiceResult().getCurrent_inner_version() > appVersionCode) {
            // Any earlier update dialog is closed, so only one is ever showing.
            if (appUpdateDialog != null && appUpdateDialog.isShowing()) {
                appUpdateDialog.dismiss();
            }

            try {
                appUpdateDialog = new AppUpdateDialog(this, updateBean);
                appUpdateDialog.show();
                // The button only posts a message; MyHandler then calls downLoadAppForUpdate on
                // the handler's thread.
                appUpdateDialog.showUpdateDialog(view -> handler.sendEmptyMessage(MSG_DOWN_APK_FOR_UPDATE));
            } catch (Exception e) {
                // If the dialog fails to build or show, the error dialog appears instead, and its
                // retry runs requestApkUpdate again.
                Log.e("welcome", "SplashActivity.onUpdateSuccess() error:" + e.getMessage());
                showErrorDialog(getString(R.string.txt_request_app_update));
            }
        } else {
            // 不需要升级，延时1s跳转首页
            handler.sendEmptyMessageDelayed(MSG_CHECK_LOGIN_STATUS, 1000);
        }
    }

    private void downLoadAppForUpdate() {
        // Without write permission, this asks for it and stops. A grant re-posts
        // MSG_DOWN_APK_FOR_UPDATE, which comes back here.
        if (!checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
            return;
        }

        if (updateBean != null) {
            // The file name comes from the server version: for example, "2.3.0" gives "2.3.0.apk"
            // in the app's external Downloads directory.
            File downloadApk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), updateBean.getServiceResult().getCurrent_version() + APK);
            // md5校验通过说明文件已经存在，不需要重新下载，直接打开安装APK界面
            String fileMD5 = FileUtils.getFileMD5(downloadApk);
            String file_hash_code = updateBean.getServiceResult().getFile_hash_code();
            // Installs straight away only when the MD5 is non-empty, equals the server hash and
            // the file exists. Any mismatch falls through to a fresh download.
            if (!TextUtils.isEmpty(fileMD5) && fileMD5.equals(file_hash_code) && downloadApk.exists()) {
                // The install path is built from the same directory and file name as downloadApk.
                startActivity(Utils.getInstallApkIntent(this, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + updateBean.getServiceResult().getCurrent_version() + APK));
            } else {
                // md5校验不通过说明文件损坏或者不存在，需要弹框下次，下载完成，请求安装。
                appUpdateDialog.dismiss();
                AppUpdateProgressDialog dialog = new AppUpdateProgressDialog(this, updateBean);
                // The progress dialog is not shown once the activity is finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        } else {
            // updateBean为空时，延时校验登录状态
            handler.sendEmptyMessageDelayed(MSG_CHECK_LOGIN_STATUS, 1500);
        }
    }

    @Override
    public void onUpdateFaile(String content) {
        hideLoading();

        // The failure text and network state are logged before the user sees the dialog.
        Http.sendLog("SplashActivity", "SplashActivity.requestApkUpdate()",  "SplashActivity.onUpdateFaile():" + content + ";networkStatus:" + NetWorkInfoUtils.isNetWorkError(this),"11111", "warn");

        // 出现异常，弹框提醒用户重试或者退出app
        showErrorDialog(getString(!NetWorkInfoUtils.isNetWorkError(this) ? R.string.net_error : R.string.net_error3));
    }

    /**
     * 养仓tv，如果当前未连接网络，提示设置网络弹窗
     */
    private void showNetWorkErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        // Non-cancelable, so the user must pick a button. Coming back from Wi-Fi settings resumes
        // the activity, and onResume requests the update again.
        errorDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.txt_tips))
                .setMessage(getString(R.string.net_error4))
                .setNegativeButton(getString(R.string.net_settings), (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                })
                .setPositiveButton(getString(R.string.txt_retry), (dialog, which) -> requestApkUpdate()).show();
    }

    /**
     * 警告弹框
     */
    private void showErrorDialog(String message) {
        // Any earlier error dialog is dismissed so that only one is shown.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        // Exit closes the splash, while retry runs the update request again.
        errorDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.txt_tips))
                .setMessage(message)
                .setNegativeButton(getString(R.string.txt_exit), (dialog, which) -> finish())
                .setPositiveButton(getString(R.string.txt_retry), (dialog, which) -> requestApkUpdate()).show();
    }

    public void showLoading(String msg) {
        // Runs on the UI thread, so the network callbacks may call it from any thread. An existing
        // dialog is torn down first, so updateDialog builds a fresh one with the new text.
        runOnUiThread(() -> {

            if (tipsDialog != null && !isFinishing()) {
                headerChrysanthemumIv.clearAnimation();
                rotate = null;
                tipsDialog.dismiss();
                tipsDialog = null;
            }
            updateDialog(msg);
        });

    }

    public void hideLoading() {
        runOnUiThread(() -> {
            // Clears the spinner and nulls the dialog so that the next showLoading builds a new
            // one. Nothing is done once the activity is finishing.
            if (tipsDialog != null && !isFinishing()) {
                headerChrysanthemumIv.clearAnimation();
                rotate = null;
                tipsDialog.dismiss();
                tipsDialog = null;
            }
        });
    }

    /**
     * 跳转到本应用设置界面
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The URI "package:" plus this package name targets this app's own details page.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void initAnimation() {
        // Rotates about the view's centre, a full turn every 2000 ms at constant speed for a
        // steady spinner.
        rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(2000);
        // Repeats until clearAnimation in hideLoading or showLoading.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setFillAfter(true);
        rotate.setStartOffset(10);
        // This only attaches the animation; updateDialog calls it before tipsDialog.show, and the
        // spin starts once the view is drawn.
        headerChrysanthemumIv.setAnimation(rotate);
    }

    private void updateDialog(String message) {
        runOnUiThread(() -> {
            // The dialog is built only when the field is null, and is otherwise reused with its
            // existing layout.
            if (tipsDialog == null) {
                tipsDialog = new Dialog(WelcomeActivity.this, R.style.mainDownLoadStyle);
                tipsDialog.setContentView(R.layout.dialog_appupdate);
                tipsDialog.setCancelable(false);
            }
            if (!isFinishing()) {
                Window window = tipsDialog.getWindow();
                // Removing the dim flag keeps the splash behind the spinner fully visible.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setGravity(Gravity.CENTER);
                LinearLayout downloading_ll = window.findViewById(R.id.downloading_ll);
                // Stored so that showLoading and hideLoading can clear this view's animation.
                headerChrysanthemumIv = window.findViewById(R.id.id_loading_iv);
                TextView loading_txt = window.findViewById(R.id.loading_text);
                initAnimation();
                downloading_ll.setVisibility(View.VISIBLE);
                tipsDialog.show();
                loading_txt.setText(message);
            }
        });
    }

    private class MyHandler extends Handler {
        WeakReference<WelcomeActivity> splashActivityWeakReference;

        MyHandler(WelcomeActivity activity) {
            splashActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            final WelcomeActivity activity = splashActivityWeakReference.get();
            // Drops the message if the activity was collected or is already finishing.
            if (activity == null || activity.isFinishing()) return;

            if (msg.what == MSG_CHECK_LOGIN_STATUS) {
                // ZVT设备或TV版本进入TV登录页，否则按token判断
                if(DeviceInfoUtils.isZVTDevice()|| BuildConfig.isTV){
                    activity.startActivity(new Intent(activity, TVLoginActivity.class));
                }else{
                    String token = (String) SpUtils.get("token", "");
                    if(!TextUtils.isEmpty(token) && token != null){
                        activity.startActivity(new Intent(activity, LoadingActivity.class));
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }else{
                        activity.startActivity(new Intent(activity, PhoneLoginActivity.class));
                    }
                }
                // Every routing branch closes the splash, so back navigation does not return to
                // it.
                activity.finish();
            } else if (msg.what == MSG_DOWN_APK_FOR_UPDATE) {
                activity.downLoadAppForUpdate();
            }
        }
    }
    private void init() {
        MyApplicationHelper.getInstance().getApplication().initData();
        // getNetIp runs on a new thread so that it does not block the main thread during startup.
        new Thread(() -> OkHttpUtil.getInstance().getNetIp()).start();
    }

    private void showPrivacyDialog() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }

        privacyDialog = new PrivacyDialog(this);
        privacyDialog.show();
        privacyDialog.setInterfaceListener(new PrivacyDialog.InterfaceListener() {
            @Override
            public void onSubmitClick() {
                // Storing consent lets later launches skip the dialog. The update request follows
                // because the earlier onResume call came before consent.
                Objects.requireNonNull(MMKV.defaultMMKV()).encode(PRIVACY, true);
                init();
                requestApkUpdate();
            }

            @Override
            public void onCancelClick() {
                // Declining the privacy terms closes the splash without initializing anything.
                finish();
            }
        });
    }

}
