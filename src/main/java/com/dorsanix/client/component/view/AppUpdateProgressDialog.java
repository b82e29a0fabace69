/*
 * Subclass of UpdateProgressDialog that forwards the end of each download to an optional
 * DownloadListener.
 */
package com.dorsanix.client.component.view;

import android.content.Context;

import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.cloudbutler.views.UpdateProgressDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * 下载新版本安装包并打开安装（下载与进度显示由 UpdateProgressDialog 完成），下载结束时通知 DownloadListener
 */
public class AppUpdateProgressDialog extends UpdateProgressDialog {
    private DownloadListener downloadListener;

    public AppUpdateProgressDialog(Context context, AppClientUpdateBean appClientUpdateBean) {
        super(context, appClientUpdateBean);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    protected void downloadEnded(BaseDownloadTask task, Throwable error) {
        // Without a listener, the end of the download is ignored here. A null error means
        // completed; any other value goes to error with that Throwable.
        if (downloadListener == null) {
            return;
        }
        if (error == null) {
            downloadListener.completed(task);
        } else {
            downloadListener.error(task, error);
        }
    }

    /**
     * Listener for the download's outcome. Each time downloadEnded runs with a listener set,
     * exactly one of completed or error is called.
     */
    public interface DownloadListener {
        void completed(BaseDownloadTask task);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void error(BaseDownloadTask task, Throwable e);
    }
}
