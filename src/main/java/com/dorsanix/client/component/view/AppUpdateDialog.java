/*
 * Shows an update prompt built from an AppClientUpdateBean's service result. The install button
 * delegates to the caller's listener. The later button delegates to its own listener or falls back
 * to dismiss(). Listeners may be set before or after show(), because each click reads the field at
 * that moment. The install label depends on whether an APK named after the new version already
 * sits in the app's external Downloads folder with the expected MD5.
 */
package com.dorsanix.client.component.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorsanix.client.component.R;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.utils.FileUtils;

import java.io.File;

/**
 * 应用更新提示：安装按钮交给调用方（下载或安装）；非强制更新时还可以"以后再说"继续使用
 */
public class AppUpdateDialog extends Dialog {
    private final AppClientUpdateBean updateBean;
    private View.OnClickListener installListener;
    private View.OnClickListener laterListener;
    private TextView installView;

    public AppUpdateDialog(Context context, AppClientUpdateBean updateBean) {
        super(context, R.style.MyDialogStyleTop);
        this.updateBean = updateBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_update);
        AppClientUpdateBean.ServiceResultBean result = updateBean.getServiceResult();
        // For a forced update, back press cannot cancel and the later button is hidden, leaving
        // the install button as the only control. Outside touches never cancel, forced or not.
        boolean force = result.isForce_update();
        setCancelable(!force);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.tv_update_title)).setText("发现新版本 " + result.getCurrent_version());
        installView = findViewById(R.id.btn_update_install);
        installView.setOnClickListener(v -> {
            if (installListener != null) {
                installListener.onClick(v);
            }
        });
        View later = findViewById(R.id.btn_update_later);
        later.setVisibility(force ? View.GONE : View.VISIBLE);
        later.setOnClickListener(v -> {
            if (laterListener != null) {
                laterListener.onClick(v);
            } else {
                dismiss();
            }
        });
        updateDownloadState();
    }

    /**
     * 安装按钮的点击处理
     */
    public void showUpdateDialog(View.OnClickListener installListener) {
        this.installListener = installListener;
    }

    /**
     * 非强制更新时"以后再说"的点击处理
     */
    public void setLaterListener(View.OnClickListener laterListener) {
        this.laterListener = laterListener;
    }

    /**
     * 新版本安装包已下载完整（MD5相符）时按钮显示"立即安装"，否则"立即更新"
     */
    public void updateDownloadState() {
        // installView is null before onCreate, so an early call is ignored, and onCreate calls
        // this once the view exists. Call it again after a download to refresh the label.
        if (installView == null) {
            return;
        }
        AppClientUpdateBean.ServiceResultBean result = updateBean.getServiceResult();
        // With current_version 2.1.0, the file checked is 2.1.0.apk in the app's external Download
        // directory.
        File apk = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), result.getCurrent_version() + ".apk");
        String md5 = FileUtils.getFileMD5(apk);
        // An empty or differing MD5 leaves the "立即更新" label. String.equals compares
        // case-sensitively, so the hash must match file_hash_code letter for letter.
        installView.setText(!TextUtils.isEmpty(md5) && md5.equals(result.getFile_hash_code()) ? "立即安装" : "立即更新");
    }
}
