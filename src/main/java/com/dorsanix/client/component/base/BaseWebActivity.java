/*
 * Base for screens that host an H5 page in myWebView, which is created in onCreate, attached by
 * subclasses and destroyed in onDestroy. Native results reach the page through appCallWeb, which
 * builds a script for the page's JS API and runs it on the main handler. Scanning, the file
 * chooser and geolocation answer through onRequestPermissionsResult and onActivityResult, keyed by
 * request code, with scanSn, cameraFile and mUploadMessageForAndroid5 holding the pending state.
 * Log and file uploads go straight to the service through OkHttp, with the stored token as a
 * header.
 */
package com.dorsanix.client.component.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.activity.MyZxingActivity;
import com.dorsanix.client.component.bean.event.ScanCodeEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.databases.LogEntityDao;
import com.dorsanix.client.component.databases.bean.LogEntity;
import com.dorsanix.client.component.http.OkHttpClientUtil;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.KeyboardUtil;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.UrlUtil;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.view.MyWebView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 承载H5页面的基类：onCreate 里先建好 myWebView（未放入布局，由子类加入），提供 app→H5 的 appCallWeb、
 * 扫码、选图、分享弹窗、加载框、日志上传等公共能力
 */
public class BaseWebActivity extends BaseActivity {
    private static final String TAG = "BaseWebActivity";
    /** 扫码页的请求码（XiaokeMainActivity 也按此码取扫码结果） */
    public static final int REQUEST_CODE_SCAN = 302;
    public static final int PERMISSION_CAMERA_SCAN = 805;
    private static final int PERMISSION_CAMERA_CHOOSER = 800;
    private static final int PERMISSION_STORAGE_CHOOSER = 802;
    /**
     * Request codes that choose the onActivityResult branch: 2000 for a file picked from storage
     * and 3000 for a camera photo.
     */
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2000;
    private static final int FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5 = 3000;
    /** 用户行为日志上传地址、文件上传地址（相对 SERVICE_URL） */
    public static final String BEHAVIOR_LOG_PATH = "app/log/behavior";
    public static final String OSS_UPLOAD_PATH = "app/oss/upload";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created in onCreate but not attached here; it is null after onDestroy, which is why posted
     * scripts check for null.
     */
    protected MyWebView myWebView;
    /**
     * Pending answer for the page's file input. answerFileChooser delivers it once and clears it.
     * Cancel, a denied permission and a camera failure all answer with null, so the page gets a
     * reply on each of these paths.
     */
    protected ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Held until the permission result for request code 901 arrives; orgin is the origin handed
     * back with it.
     */
    protected GeolocationPermissions.Callback geolocationCallback;
    protected String orgin;
    protected Dialog retryDialog;
    /**
     * sn waiting for a scan result; set in scanZing and cleared once the page has been answered.
     */
    private String scanSn;
    /**
     * Photo target for the file chooser's camera path; onActivityResult reads it back.
     */
    private File cameraFile;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myWebView = new MyWebView(this);
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy and then nulled, so scripts posted
        // later find null and do nothing.
        super.onDestroy();
        hideLoading();
        if (myWebView != null) {
            if (myWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) myWebView.getParent()).removeView(myWebView);
            }
            myWebView.destroy();
            myWebView = null;
        }
    }

    /**
     * app→H5：sn 含 "," 或是 app 主动推送的事件名时走 appCallWebV2，否则 appCallWeb(sn, msg)；在主线程执行
     */
    public void appCallWeb(String sn, String msg) {
        // Nothing is sent when either sn or msg is null or empty.
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(msg)) {
            return;
        }
        // The payload is URL-encoded and each '+' is rewritten, so "a+b" becomes "a%20b" and a
        // page decoding with decodeURIComponent reads a space where the '+' stood.
        String data = UrlUtil.getURLEncoderString(Utils.reportDataForProtocol(sn, msg)).replace("+", "%20");
        // The single-argument V2 call is chosen when sn contains a comma (for example "scan,1",
        // which splits into two parts) or when Utils.isAppCallWeb is true for sn; otherwise sn and
        // data are passed as two arguments.
        String script = sn.split(",").length > 1 || Utils.isAppCallWeb(sn)
                ? "javascript:DorsanixJsApi.appCallWebV2('" + data + "')"
                : "javascript:DorsanixJsApi.appCallWeb('" + sn + "','" + data + "')";
        // evaluateJavascript must run on the UI thread, so the script is posted to the main
        // handler; myWebView is checked when the task runs because the activity may be destroyed
        // by then.
        DorsanixCloudApplication.handler.post(() -> {
            if (myWebView != null) {
                myWebView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * 代理通道（websocket）的应答，version 为请求的接口版本
     */
    public void appCallWeb(String oriSn, String responseStr, String version) {
        Log.i(TAG, "appCallWeb sn:" + oriSn + " version:" + version);
        appCallWeb(oriSn, responseStr);
    }

    /**
     * 子类用 @Subscribe 覆盖；只处理自己（toString）发出的代理请求
     */
    public void onWebsocketEvent(WebSocketProxyResultEvent event) {
        // Only events whose from equals this activity's toString are answered, so a proxy reply
        // meant for another page is ignored.
        if (event != null && toString().equals(event.from)) {
            appCallWeb(event.oriSn, event.responseStr, event.version);
        }
    }

    /**
     * 软键盘弹出/收起时通知页面 keyboardChange {status:"1"/"0", hight}
     */
    public void initKeyWordStatus() {
        // Showing the keyboard sends status "1" with its height under "hight"; hiding it sends
        // status "0" with no height.
        new KeyboardUtil(this).setOnKeyboardChangeListener(new KeyboardUtil.KeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                Map<String, Object> map = new HashMap<>();
                map.put("status", "1");
                map.put("hight", keyboardHeight);
                appCallWeb("keyboardChange", Utils.setAppWebData(map));
            }

            @Override
            public void onKeyboardHide() {
                Map<String, Object> map = new HashMap<>();
                map.put("status", "0");
                appCallWeb("keyboardChange", Utils.setAppWebData(map));
            }
        });
    }

    public String toJson(Object object) {
        return GsonUtils.getInstance().toJson(object);
    }

    public void showLoading(String msg) {
        // Runs on the UI thread and first dismisses any earlier dialog, so at most one loading
        // dialog is held; back cannot cancel it.
        runOnUiThread(() -> {
            hideLoadingDialog();
            loadingDialog = new Dialog(this, R.style.mainDownLoadStyle);
            loadingDialog.setContentView(R.layout.dialog_appupdate);
            loadingDialog.setCancelable(false);
            TextView text = loadingDialog.findViewById(R.id.loading_text);
            if (text != null && msg != null) {
                text.setText(msg);
            }
            // One full turn about the view's centre every 2000 ms, repeated until
            // hideLoadingDialog clears it.
            RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(2000);
            rotate.setRepeatCount(Animation.INFINITE);
            loadingDialog.findViewById(R.id.id_loading_iv).startAnimation(rotate);
            loadingDialog.findViewById(R.id.downloading_ll).setVisibility(View.VISIBLE);
            // Showing a dialog on a finishing activity can fail with a bad window token, so the
            // dialog is not shown then.
            if (!isFinishing()) {
                loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(this::hideLoadingDialog);
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.findViewById(R.id.id_loading_iv).clearAnimation();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 扫码，结果（result_type/result_string）在 onActivityResult 里回给 sn
     */
    public void scanZing(String sn) {
        // sn is saved before the permission check, so it is still set when the scan result
        // returns.
        scanSn = sn;
        if (checkSinglePermission(Manifest.permission.CAMERA)) {
            startActivityForResult(new Intent(this, MyZxingActivity.class), REQUEST_CODE_SCAN);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_SCAN);
        }
    }

    /**
     * 分享弹窗（朋友圈 / 微信好友 / 企业微信），点击项交给 listener 后关闭
     */
    public void showSharePop(View.OnClickListener listener) {
        // Inflated without a parent, so the root's own layout attributes are ignored and the
        // popup's width and height apply.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_share, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener click = v -> {
            popupWindow.dismiss();
            // Every item closes the popup first; cancel stops there, and the other items are then
            // handed to listener.
            if (v.getId() != R.id.share_cancel) {
                listener.onClick(v);
            }
        };
        view.findViewById(R.id.pengyouquan).setOnClickListener(click);
        view.findViewById(R.id.weixinghaoyou).setOnClickListener(click);
        view.findViewById(R.id.qywx_share).setOnClickListener(click);
        view.findViewById(R.id.share_cancel).setOnClickListener(click);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void reStartLogin() {
        Utils.reStartLogin();
    }

    /**
     * 上传本地记录的用户行为日志，上传成功后删除
     */
    public void initAllLog() {
        // Runs on a background thread because execute blocks until the server answers.
        new Thread(() -> {
            try {
                LogEntityDao dao = DorsanixCloudApplication.getDaoSession().getLogEntityDao();
                List<LogEntity> logs = dao.loadAll();
                if (logs.isEmpty()) {
                    return;
                }
                Request request = new Request.Builder()
                        .url(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL + BEHAVIOR_LOG_PATH)
                        .header("token", (String) SpUtils.get("token", ""))
                        .post(RequestBody.create(JSON_TYPE, JSON.toJSONString(logs))).build();
                try (Response response = OkHttpClientUtil.getInstance().newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        // Only the entries that were loaded are deleted, so logs written during
                        // the upload stay for the next call; a failed response keeps all of them.
                        dao.deleteInTx(logs);
                    }
                }
            } catch (Exception e) {
                // Database, network and parse errors are only logged, and logs that were not
                // deleted stay in place.
                Log.e(TAG, "initAllLog error:" + e.getMessage());
            }
        }).start();
    }

    /**
     * H5资源包下载或解压失败的提示，确定后重新登录
     */
    public void showFileErrorDialog() {
        // The dialog cannot be dismissed, and its only button restarts login.
        new AlertDialog.Builder(this).setCancelable(false)
                .setMessage("资源包加载失败,请检查网络后重新登录")
                .setPositiveButton("确定", (dialog, which) -> reStartLogin()).show();
    }

    /**
     * 把文件（如日志）上传到文件服务
     */
    public void initOSS(File file, String type) {
        // Multipart form with a type field and the file's raw bytes under "file".
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder()
                .url(DorsanixCloudApplication.getAppConfigDataBean().SERVICE_URL + OSS_UPLOAD_PATH)
                .header("token", (String) SpUtils.get("token", ""))
                .post(body).build();
        // Asynchronous; the outcome is only logged and nothing is reported to the caller.
        OkHttpClientUtil.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "initOSS onFailure:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i(TAG, "initOSS " + file.getName() + " code:" + response.code());
                response.close();
            }
        });
    }

    /**
     * 页面的文件选择：拍照或从相册选取，结果交给 mUploadMessageForAndroid5
     */
    public void openImageChooserActivity() {
        // The dialog cannot be dismissed by back or by an outside touch, so the user must pick an
        // item or press the cancel button, which answers the page with null.
        new MaterialDialog.Builder(this).items("拍照", "从相册选取").positiveText("取消")
                .onPositive((dialog, which) -> {
                    answerFileChooser(null);
                    dialog.dismiss();
                }).cancelable(false).canceledOnTouchOutside(false)
                .itemsCallback((dialog, view, which, text) -> {
                    // Item 0 takes a photo and any other item opens the file picker; each path
                    // checks its own permission first, and when that permission is missing it
                    // continues in onRequestPermissionsResult.
                    if (which == 0) {
                        if (checkSinglePermission(Manifest.permission.CAMERA)) {
                            openCamera();
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA_CHOOSER);
                        }
                    } else if (checkSinglePermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        openFileChooser();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORAGE_CHOOSER);
                    }
                }).show();
    }

    private void openCamera() {
        try {
            cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), "camera_photos.jpg");
            Uri uri = FileProvider.getUriForFile(this, DorsanixCloudApplication.getAppConfigDataBean().FILE_PROVIDER, cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5);
        } catch (Exception e) {
            // A missing FileProvider setup or no camera app ends here: the page gets null and the
            // user sees a toast.
            answerFileChooser(null);
            Toast.makeText(this, "您的设备暂不支持拍照", Toast.LENGTH_LONG).show();
        }
    }

    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    private void answerFileChooser(Uri[] uris) {
        // Delivered at most once; the callback is cleared, so a second answer is dropped.
        if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(uris);
            mUploadMessageForAndroid5 = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == PERMISSION_CAMERA_CHOOSER) {
            if (granted) {
                openCamera();
            } else {
                answerFileChooser(null);
            }
        } else if (requestCode == PERMISSION_STORAGE_CHOOSER) {
            if (granted) {
                openFileChooser();
            } else {
                answerFileChooser(null);
            }
        } else if (requestCode == 901 && geolocationCallback != null) {
            // Passes the grant with retain false, so the decision for this origin is not
            // remembered for later requests.
            geolocationCallback.invoke(orgin, granted, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            // A cancel or a result without a URI answers null; otherwise the page gets a
            // one-element array.
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            answerFileChooser(uri == null ? null : new Uri[]{uri});
        } else if (requestCode == FILECHOOSER_CAMERA_RESULTCODE_FOR_ANDROID_5) {
            // RESULT_OK alone is not enough: the photo counts only if the file has content, and
            // length() is 0 for a missing file.
            boolean taken = resultCode == RESULT_OK && cameraFile != null && cameraFile.length() > 0;
            answerFileChooser(taken ? new Uri[]{Uri.fromFile(cameraFile)} : null);
        } else if (requestCode == REQUEST_CODE_SCAN && !TextUtils.isEmpty(scanSn)) {
            Bundle bundle = data == null ? null : data.getExtras();
            if (bundle != null && bundle.getInt(MyZxingActivity.RESULT_TYPE) == MyZxingActivity.RESULT_SUCCESS) {
                Map<String, Object> result = new HashMap<>();
                result.put("result", bundle.getString(MyZxingActivity.RESULT_STRING));
                appCallWeb(scanSn, Utils.setAppWebData(result));
            } else {
                appCallWeb(scanSn, Utils.setAppErrorData("解析二维码失败"));
            }
            // Cleared so that a later scan result without a new request is not sent to this sn.
            scanSn = null;
        }
    }

    /** 扫码页的结果：解析出的码以 ScanCodeEvent 发给各页面（NormalWebFragment） */
    public void disposeScanResult(Intent data) {
        // Unlike onActivityResult, this reads the result keys as literals that match
        // MyZxingActivity's constants, and it broadcasts the text as a ScanCodeEvent instead of
        // answering one sn.
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }
        // A result_type of 1 is a decoded code and 2 a decode failure. Any other value is ignored.
        if (bundle.getInt("result_type") == 1) {
            String result = bundle.getString("result_string");
            // Any subscriber registered with the default EventBus receives the event named
            // "recivedScanResult" with the decoded text.
            EventBus.getDefault().post(new ScanCodeEvent("recivedScanResult", result));
        } else if (bundle.getInt("result_type") == 2) {
            Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
        }
    }
}
