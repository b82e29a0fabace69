/*
 * A launch screen that gates startup on a stored privacy consent, prepares local web packages and
 * checks for a newer app build before handing off to the next screen. When consent is stored, or
 * once the privacy dialog is accepted, init restores saved settings, starts background file work
 * and asks HtmlZipModel for client update info. The result returns through onUpdateSuccess or
 * onUpdateFaile and leads to an update dialog, an error dialog with retry, or checkData followed
 * by a delayed message 1000. checkData starts ZipTasks that report back through the shared
 * MyHandler, and the handler's 1000 step picks the guide, login or loading screen and finishes
 * this one.
 */
package com.dorsanix.union.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseActivity;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.updatebean.UpdateCurPackBean;
import com.dorsanix.client.component.databases.bean.LocalZipEntity;
import com.dorsanix.client.component.databases.tabutils.LocalZipUtils;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;
import com.dorsanix.client.component.http.utils.OkHttpUtil;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.model.HtmlZipModel;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.ToastUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.fileUtils.ZipTask;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;
import com.dorsanix.cloudbutler.views.UpdateDialog;
import com.dorsanix.cloudbutler.views.UpdateProgressDialog;
import com.dorsanix.union.BuildConfig;
import com.dorsanix.union.MyApplication;
import com.dorsanix.union.MyApplicationHelper;
import com.dorsanix.union.R;
import com.dorsanix.union.utils.AppUtil;
import com.dorsanix.union.view.view.PrivacyDialog;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WelcomeActivity extends BaseActivity implements HtmlContract.UpdateJsonInfoCodeView, HtmlContract.AppClientUpdate {

    /**
     * Set when the download dialog reports completion; onResume reads it to bring the update
     * dialog back after the user returns to this screen.
     */
    private boolean mIsDownloadComplete;
    /**
     * Kept so an update dialog that is still showing is reused rather than stacked, and so
     * onDestroy can dismiss it.
     */
    private AppUpdateDialog appUpdateDialog;
    private PrivacyDialog privacyDialog;
    private Dialog errorDialog;

    /**
     * Separator joining the downloads directory and the apk name, and the package name and version
     * in unpack paths.
     */
    private static final String XIE_GANG = "/";
    private UpdateDialog updateDialog;
    /**
     * Latest server answer from onUpdateSuccess; the install and download paths read its service
     * result and may see null before any answer.
     */
    private AppClientUpdateBean updateBean;
    /**
     * Substring looked for in the configured service URL; when found, init skips copying the
     * bundled zip assets.
     */
    private static final String TEST = "test";

    /**
     * Set to null in onDestroy, so a null check tells callbacks that the screen is gone.
     */
    private MyHandler handler = new MyHandler(this);
    private MMKV mmkv;
    private static final String KEY_PRIVACY = "privacy";
    private static final String KEY_TOKEN = "token";
    /**
     * One-time flag; once written as true, the wipe in init never runs again for this install.
     */
    private static final String KEY_DELETE_DATABASE = "deleteDatabase";
    /**
     * Read once in init and used for the update request, retries, checkData and package reports.
     */
    private String token;

    /**
     * Created lazily in init with this activity as both callback views, then reused by the retry
     * button.
     */
    private HtmlZipModel htmlZipModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BuildConfig.ENVIRONMENT.booleanValue();
        if ("https://log.example/log/sendAppErrorLog".contains(TEST))
            Toast.makeText(this, "测试环境", Toast.LENGTH_LONG).show();
        // A launch that only brings an existing task forward closes at once, so the startup flow
        // does not run again over screens that are already open.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // decodeBool returns false for a missing key, so the first launch shows the privacy
        // dialog; requireNonNull throws if no default MMKV instance exists.
        if (Objects.requireNonNull(MMKV.defaultMMKV()).decodeBool(KEY_PRIVACY))
            init();
        else
            showPrivacyDialog();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed before the handler is cleared, so a queued 1000 step cannot
        // start another screen after destruction. The open dialogs are dismissed so their windows
        // are not leaked.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (privacyDialog != null && privacyDialog.isShowing())
            privacyDialog.dismiss();
        if (appUpdateDialog != null && appUpdateDialog.isShowing())
            appUpdateDialog.dismiss();
        if (errorDialog != null && errorDialog.isShowing())
            errorDialog.dismiss();
    }

    @Override
    public void onUpdateSuccess(AppClientUpdateBean bean) {
        // Compares the server's inner version with the installed version code: installed 41
        // against server 42 shows the update dialog, while 41 against 41 continues startup.
        int oldCode = HeaderUtils.getAppVersionCode(this);
        updateBean = bean;
        if (updateBean != null && updateBean.getServiceResult() != null && updateBean.getServiceResult().getCurrent_inner_version() > oldCode) {
            showUpdateDialog();
        } else if (handler != null) { // null once the screen is destroyed
            checkData();
            // Here the delay before leaving is 1800 ms, against 1500 ms on the "later" path of the
            // update dialog.
            handler.sendEmptyMessageDelayed(1000, 1800);
        }
    }

    @Override
    public void onUpdateFaile(String error) {
        // Local packages are still unpacked on failure; the dialog then lets the user retry or
        // exit. Nothing is done once the screen is destroyed (handler is null).
        if (handler == null) return;
        checkData();
        // A device-side network error gets the local message instead of the server's error text.
        if (NetWorkInfoUtils.isNetWorkError(getApplicationContext())) {
            showErrorDialog(getString(R.string.net_error3));
        } else {
            showErrorDialog(error);
        }
    }

    /**
     * Required by the view contract; save results are not used on this screen.
     */
    @Override
    public void onSaveSuccess(UpdateInfoVBean bean) {

    }

    @Override
    public void onSaveFaile(String error) {

    }


    /**
     * Holds the activity only weakly, so pending delayed messages do not keep a destroyed activity
     * alive. Messages that arrive after it is gone are dropped, and the step that leaves (1000)
     * also once it is finishing; an unpack result is still saved and reported then.
     */
    static final class MyHandler extends Handler {

        /**
         * Read on every message; a cleared reference makes handleMessage return without acting.
         */
        WeakReference<WelcomeActivity> welcomeActivityWeakReference;

        MyHandler(WelcomeActivity welcomeActivity) {
            welcomeActivityWeakReference = new WeakReference<>(welcomeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WelcomeActivity welcomeActivity = welcomeActivityWeakReference.get();
            // && binds tighter than ||, so this returns when the activity is gone, or when the
            // message is 1000 and the activity is already finishing.
            if (welcomeActivity == null || msg.what == 1000 && welcomeActivity.isFinishing()) {
                return;
            }
            // 1000 is the delayed step that leaves this screen; MSG_UNZIP_SUCCESS carries a
            // PlistPackageBean under the key "packageBean".
            switch (msg.what) {
                case 1000: {
                    // Defaults to false, so a user who has never seen the guide is sent there when
                    // AppUtil.isYfc() is true.
                    boolean isGuide = Objects.requireNonNull(MMKV.defaultMMKV()).decodeBool("isGuide", false);
                    if (AppUtil.isYfc() && !isGuide) {
                        welcomeActivity.startActivity(new Intent(welcomeActivity, GuideActivity.class));
                    } else {
                        // Read from SpUtils again rather than from the activity's field, so the
                        // choice reflects the value stored at the moment of leaving.
                        String token = (String) SpUtils.get(KEY_TOKEN, "");
                        if (TextUtils.isEmpty(token) || token == null) {
                            //如果没有token 就走登录页面
                            welcomeActivity.startActivity(new Intent(welcomeActivity, MyApplication.getLoginActivityClass()));
                        } else {
                            welcomeActivity.startActivity(new Intent(welcomeActivity, LoadingActivity.class));
                            welcomeActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }
                    // Runs after every branch, so this screen never stays under the next one.
                    welcomeActivity.finish();
                    break;
                }
                case ZipTask.MSG_UNZIP_SUCCESS: {
                    Bundle bundle = msg.getData();
                    // Without the model the result cannot be reported, so the whole step is
                    // dropped.
                    if (welcomeActivity.htmlZipModel == null) return;
                    if (bundle == null) return;
                    PlistPackageBean plistPackageBean = bundle.getParcelable("packageBean");
                    // The unpacked bean is first written to disk as JSON. Its stored entry, keyed
                    // by software id and version, is then deleted.
                    com.dorsanix.client.component.utils.FileUtils.saveDataToFile(plistPackageBean, new Gson().toJson(plistPackageBean));
                    LocalZipUtils.getInstance().delete(plistPackageBean.getSoftware_id(), plistPackageBean.getVersion());

                    // The server is sent a JSON array with one entry, holding the software id and
                    // version id, together with the token.
                    List<UpdateCurPackBean> updateCurPackBeans = new ArrayList<>();
                    updateCurPackBeans.add(new UpdateCurPackBean(plistPackageBean.getSoftware_id(), plistPackageBean.getVersion_id()));
                    String json = new Gson().toJson(updateCurPackBeans);
                    welcomeActivity.htmlZipModel.updatePackageInfo(welcomeActivity.token, json);
                    // Old files for this package are deleted only after the new version has been
                    // reported.
                    com.dorsanix.client.component.utils.FileUtils.deleteOldFile(welcomeActivity, plistPackageBean);
                    break;
                }
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 comes from the install button in showUpdateDialog. An empty result array, as for
        // an interrupted request, is handled like a denial.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //步骤三：通过申请，调用相应的功能。
                showAppUpdateProgressDialog();
                // The download dialog is opened before the update dialog is closed, and the close
                // is skipped while finishing.
                if (!isFinishing() && appUpdateDialog != null) {
                    appUpdateDialog.dismiss();
                }
            } else {
                //步骤四：未通过申请。
                Toast.makeText(WelcomeActivity.this, "请设置存储权限,要不您无法下载安装包", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets a completed download bring the update dialog back whenever the screen returns to
        // the foreground.
        updateUpdateDialog();
    }

    private void init() {
        // Application data is set up before any stored value below is read.
        MyApplicationHelper.getInstance().getApplication().initData();

        String dataOwnerOrgId = (String) SpUtils.get("dataOwnerOrgId", "");
        // The stored organization id replaces the config value only when both exist; an empty
        // stored id leaves the config as it is.
        if (DorsanixCloudApplication.getAppConfigDataBean() != null && !TextUtils.isEmpty(dataOwnerOrgId)) {
            //恢复以前用户登录的企业id
            DorsanixCloudApplication.getAppConfigDataBean().dataOwnerOrgId = dataOwnerOrgId;
        }
        token = (String) SpUtils.get(KEY_TOKEN, "");
        // The disk wipe and IP lookup run off the main thread, with no ordering against the asset
        // copy or the update request.
        new Thread(() -> {
            Boolean deleteDatabase = (Boolean) SpUtils.get(KEY_DELETE_DATABASE, false);
            if (!deleteDatabase) {
                // The flag is written before deleting, so even an interrupted wipe is not retried.
                SpUtils.put(KEY_DELETE_DATABASE, true);
                FileUtils.delete(new File(getFilesDir().getAbsolutePath() + "/App"));
                WebVersionUtils.getInstance().deleteAll();
            }
            OkHttpUtil.getInstance().getNetIp();
        }).start();
        // Bundled packages are copied only when the service URL lacks the "test" substring.
        if (!DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL.contains(TEST)) {
            initZip();
        }
        if (htmlZipModel == null) {
            htmlZipModel = new HtmlZipModel(WelcomeActivity.this, WelcomeActivity.this);
        }
        // The answer arrives asynchronously through onUpdateSuccess or onUpdateFaile.
        htmlZipModel.updateApp(token);
    }

    /**
     * 显示隐私政策
     */
    private void showPrivacyDialog() {
        // Only one privacy dialog exists at a time; a dialog that is still showing is closed
        // before its replacement.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        privacyDialog = new PrivacyDialog(this);
        privacyDialog.show();
        // Accepting stores the consent flag, so later launches go to init directly. Cancelling
        // closes the screen.
        privacyDialog.setInterfaceListener(new PrivacyDialog.InterfaceListener() {

            @Override
            public void onSubmitClick() {
                Objects.requireNonNull(MMKV.defaultMMKV()).encode(KEY_PRIVACY, true);
                init();
            }

            @Override
            public void onCancelClick() {
                finish();
            }
        });
    }

    /**
     * 加载本地zip
     */
    private void initZip() {
        // The flag is keyed by the version name, so the copy runs once per app version: upgrading
        // to a new version string makes it run again.
        String versionKey = HeaderUtils.getAppVersion();
        boolean isInit = (boolean) SpUtils.get(versionKey, false);
        if (isInit) {
            return;
        }
        try {
            new Thread(() -> {
                // The cache directory is emptied and refilled from the "zip" assets folder. The
                // done flag is written only after the copy, so a process killed midway repeats the
                // copy on the next launch.
                FileUtils.delete(new File(getCacheDir().getAbsolutePath()));
                com.dorsanix.client.component.utils.FileUtils.copyFilesFassets(this, "zip", getCacheDir().getAbsolutePath());
                SpUtils.put(versionKey, true);
            }).start();
        } catch (Exception e) {
            Log.i("eee--", e.getMessage());
        }
    }

    private void installOrDownloadWithUpdateDialog(View v) {
        if (checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), updateBean.getServiceResult().getCurrent_version() + ".apk");
            String md5 = com.dorsanix.client.component.utils.FileUtils.getFileMD5(file);
            String hash_code = updateBean.getServiceResult().getFile_hash_code();
            if (!TextUtils.isEmpty(md5) && md5.equals(hash_code) && file.exists()) {
                startActivity(Utils.getInstallApkIntent(WelcomeActivity.this, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + XIE_GANG + updateBean.getServiceResult().getCurrent_version() + FILE_SUFFIX));
                return;
            }
            updateDialog.dismiss();
            UpdateProgressDialog progressDialog = new UpdateProgressDialog(WelcomeActivity.this, updateBean);
            if (!isFinishing()) {
                progressDialog.show();
            }
        } else {
            ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 806);
        }
    }

    /**
     * The "later" button continues startup the same way as having no update: it unpacks local
     * packages and then leaves after a delay.
     */
    private void dismissUpdateAndCheck(View v) {
        appUpdateDialog.dismiss();
        checkData();
        handler.sendEmptyMessageDelayed(1000, 1500);
    }

    //更新服务检测
    private void showUpdateDialog() {
        // A new dialog is built only when none is showing, and its listeners are wired right after
        // show.
        if (appUpdateDialog == null || !appUpdateDialog.isShowing()) {
            appUpdateDialog = new AppUpdateDialog(this, updateBean);
            appUpdateDialog.show();
            appUpdateDialog.setLaterListener(this::dismissUpdateAndCheck);
            appUpdateDialog.showUpdateDialog(v -> {
                // The expected file is "<current_version>.apk" in the app's external downloads
                // directory; for version "2.3.0" that is Download/2.3.0.apk. A matching MD5
                // installs it directly, and any other case downloads it again.
                if (checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //安装app
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), updateBean.getServiceResult().getCurrent_version() + ".apk");
                    String md5 = com.dorsanix.client.component.utils.FileUtils.getFileMD5(file);
                    String hash_code = updateBean.getServiceResult().getFile_hash_code();
                    if (!TextUtils.isEmpty(md5) && md5.equals(hash_code) && file.exists()) {
                        startActivity(Utils.getInstallApkIntent(WelcomeActivity.this, getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + XIE_GANG + updateBean.getServiceResult().getCurrent_version() + FILE_SUFFIX));
                        return;
                    }
                    appUpdateDialog.dismiss();
                    showAppUpdateProgressDialog();
                } else {
                    // Request code 2 routes the answer to onRequestPermissionsResult, which opens
                    // the download dialog once the permission is granted.
                    ActivityCompat.requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }

            });
        }
        // Refreshes the download state of whichever dialog is showing, including one reused from
        // onResume.
        if (appUpdateDialog.isShowing() && !isFinishing()) {
            appUpdateDialog.updateDownloadState();
        }
    }

    /**
     * Must match the ".apk" used when the file's name is checked, or the install path would point
     * to a different file.
     */
    private static final String FILE_SUFFIX = ".apk";
    //提示网络错误之类的
    private void showErrorDialog(String message) {
        // At most one error dialog is shown; each new message replaces the last.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        // Not cancelable, so only "exit", which finishes the screen, or "retry" can close it.
        errorDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("信息提示")
                .setMessage(message)
                .setNegativeButton("退出", (dialog, which) -> finish())
                .setPositiveButton("重试", (dialog, which) -> {
                    // With the network still down, a toast is shown and the dialog is kept open by
                    // marking it not showing.
                    if (NetWorkInfoUtils.isNetWorkError(this)) {
                        ToastUtils.showText(getString(R.string.net_error3));
                        canCloseDialog(dialog, false);
                        return;
                    }
                    canCloseDialog(dialog, true);
                    // A retry repeats the update request, and its answer again comes back through
                    // onUpdateSuccess or onUpdateFaile.
                    htmlZipModel.updateApp(token);
                }).show();
    }

    private void canCloseDialog(DialogInterface dialog, boolean close) {
        try {
            // Reads the mShowing field of the dialog's superclass, Dialog. Dismissal after a
            // button click checks this field, so false keeps the dialog on screen and true lets it
            // close. A failed lookup is only printed, leaving the normal close behavior.
            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                    "mShowing");
            field.setAccessible(true);
            // 通过修改mShowing控制点击按钮后对话框能否被关闭
            field.set(dialog, close);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据时间
    private void checkData() {
        long curTimeMillis = System.currentTimeMillis();
        // The stored time is a string, with "10000" as its default, and it is parsed as a long
        // below.
        String preTimeMillis = (String) SpUtils.get("curTimeMillis", "10000");
        // Nothing happens without a token, or when Utils.differHours between the stored time and
        // now is 360 or more.
        if (!TextUtils.isEmpty(token)) {
            if (Utils.differHours(Long.parseLong(Objects.requireNonNull(preTimeMillis)), curTimeMillis) < 360) {
                OkHttpUtil.getInstance().getAcceleratedLink(token);
                List<LocalZipEntity> allDevices = LocalZipUtils.getInstance().queryAllDevices();
                if (allDevices != null && allDevices.size() > 0) {
                    for (int i = 0; i < allDevices.size(); i++) {
                        LocalZipEntity localZipEntity = allDevices.get(i);
                        String path = localZipEntity.getPath();
                        File file = new File(path);
                        PlistPackageBean plistPackageBean = new Gson().fromJson(localZipEntity.getJson(), PlistPackageBean.class);
                        // Entries whose zip file is missing, or whose JSON yields no bean, are
                        // skipped.
                        if (!file.exists() || plistPackageBean == null)
                            continue;
                        // The destination is files/App/<package name>/<version>; for package "a.b"
                        // at version "3" that is files/App/a.b/3. This is the folder init wipes
                        // once.
                        String toPath = getFilesDir().getAbsolutePath() +
                                "/App/" + plistPackageBean.getApp_package_name() + XIE_GANG + plistPackageBean.getVersion();
                        // Each task is given the shared handler, which receives MSG_UNZIP_SUCCESS
                        // and saves and reports the package.
                        new ZipTask(localZipEntity.getPath(), toPath, plistPackageBean, handler).execute();
                    }
                }
            }
        }
    }

    private void showAppUpdateProgressDialog() {
        // A new progress dialog is built on each call. Completion closes it and sets
        // mIsDownloadComplete for onResume, while the progress and error callbacks do nothing
        // here.
        AppUpdateProgressDialog dialogProgress = new AppUpdateProgressDialog(WelcomeActivity.this, updateBean);
        dialogProgress.setDownloadListener(new AppUpdateProgressDialog.DownloadListener() {
            @Override
            public void completed(BaseDownloadTask task) {
                if (dialogProgress != null && dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
                mIsDownloadComplete = true;
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {

            }
        });
        if (!isFinishing()) {
            dialogProgress.show();
        }
    }

    private void updateUpdateDialog() {
        int oldCode = HeaderUtils.getAppVersionCode(WelcomeActivity.this);
        // Uses the same version test as onUpdateSuccess, but only after a download has completed.
        if (mIsDownloadComplete && updateBean != null && updateBean.getServiceResult() != null && updateBean.getServiceResult().getCurrent_inner_version() > oldCode) {
            showUpdateDialog();
        }
    }
}
