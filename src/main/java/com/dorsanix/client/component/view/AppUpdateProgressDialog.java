package com.dorsanix.client.component.view;

import android.content.Context;
import android.os.Environment;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.cloudbutler.views.UpdateProgressDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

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
    protected void init(AppClientUpdateBean.ServiceResultBean bean) {
        super.init(bean);
        String path = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), bean.getCurrent_version() + ".apk").getAbsolutePath();
        BaseDownloadTask.IRunningTask running = FileDownloadList.getImpl().get(FileDownloadUtils.generateId(bean.getApp_file_url(), path, false));
        if (running == null) {
            return;
        }
        running.getOrigin().addFinishListener(task -> DorsanixCloudApplication.handler.post(() -> {
            if (downloadListener == null) {
                return;
            }
            if (task.getStatus() == FileDownloadStatus.completed) {
                downloadListener.completed(task);
            } else if (task.getStatus() == FileDownloadStatus.error) {
                downloadListener.error(task, task.getErrorCause());
            }
        }));
    }

    public interface DownloadListener {
        void completed(BaseDownloadTask task);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void error(BaseDownloadTask task, Throwable e);
    }
}
