/*
 * Shows a non-cancelable dialog that downloads an update APK with FileDownloader and then starts
 * the installer. The bean constructor stores the context and update data. onCreate binds the views
 * and calls init, which builds the file name from the version and calls downloadApk. The listener
 * callbacks then drive both progress views, launch the install intent on completion, or show a
 * toast and dismiss on error. Both outcomes end in downloadEnded, an empty hook that subclasses
 * can override. The cancel button is wired inside downloadApk, because it needs the task created
 * there.
 */
package com.dorsanix.cloudbutler.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.http.Http;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.union.R;

import java.io.File;

public class UpdateProgressDialog extends Dialog {

    private View view;
    private Context context;
    private Button bt_cancel;
    private ProgressBar progress_background;
    private HorizontalProgressView hpv_rocket;
    /**
     * Log tag used by the progress callback for local error output.
     */
    private static final String TAG = "ZT5";

    public UpdateProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Only this constructor sets context and updateBean, and onCreate reads both, so the dialog
     * must be built through it.
     */
    public UpdateProgressDialog(Context context, AppClientUpdateBean appClientUpdateBean) {
        this(context, R.style.MyDialogStyleTop);
        this.context=context;
        this.updateBean=appClientUpdateBean;
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches are ignored, so the cancel button or a download error
        // are the only ways the dialog closes itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.view=LayoutInflater.from(context).inflate(R.layout.fragment_new_version_download, null);
        bt_cancel =  view.findViewById(R.id.bt_cancel);
        progress_background =  view.findViewById(R.id.progress_background);
        hpv_rocket =  view.findViewById(R.id.hpv_rocket);
        setContentView(view);
        // The download starts as soon as the dialog is created, with no separate start call.
        init(updateBean.getServiceResult());

    }

    //下载文件相关的变量
    private String updateContentAddress;

    private String updateContentName;
    private Integer updateSize=0;
    private String updateContentSize;
    private AppClientUpdateBean updateBean;

    /**
     * Derives the target name from the version, so version 2.3.1 is saved as "2.3.1.apk".
     * file_size is turned into text and parsed back; for example, 1048576 becomes "1048576" and
     * then updateSize 1048576, with 1 used when the text is empty.
     */
    protected void init(AppClientUpdateBean.ServiceResultBean bean) {
        updateContentAddress = bean.getApp_file_url();
        updateContentName=bean.getCurrent_version()+".apk";
        updateContentSize=String.valueOf(bean.getFile_size());
        updateSize=updateContentSize==null||"".equals(updateContentSize)?1:Integer.valueOf(updateContentSize);
        downloadApk(updateContentAddress);
    }

    private void downloadApk(String path) {
        // Downloading only happens while external storage reports MEDIA_MOUNTED.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // The APK goes into the app's own external Downloads directory under the version-based
            // name.
            final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), updateContentName);
            // An existing file with the same version name is deleted first, so the download always
            // writes a fresh copy instead of reusing an old or partial one.
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists() && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // The false flag tells FileDownloader that the path names the target file itself, not
            // a directory.
            final BaseDownloadTask downloadTask = FileDownloader.getImpl().create(path).setPath(file.getAbsolutePath(), false);
            downloadTask.setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.pending(task, soFarBytes, totalBytes);

                        }





                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.progress(task, soFarBytes, totalBytes);
                            // The fraction is computed in float before scaling. For example,
                            // 512000 of 2048000 bytes gives 0.25, and then 25 percent on both
                            // views.
                            progress_background.setProgress((int)(((float) soFarBytes / totalBytes) * 100f));
                            hpv_rocket.setProgress((int)(((float) soFarBytes / totalBytes) * 100f));
                            try {
                                // If FileDownloader reports its service as disconnected while
                                // progress is still arriving, the byte counts are sent as a remote
                                // warn log and written locally. Any exception from this logging is
                                // caught, so it cannot break the progress callback.
                                if(FileDownloader.getImpl().isServiceConnected()==false){
                                    String log="isServiceConnected:"+FileDownloader.getImpl().isServiceConnected();
                                    log+=",soFarBytes:"+soFarBytes;
                                    log+=",totalBytes:"+totalBytes;
                                    Http.sendLog("UpdateProgressDialog.downloadApk", "downloadApk", log, "1111", "warn");
                                    Log.e(TAG, "UpdateProgressDialog.downloadApk:" + log);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "UpdateProgressDialog.downloadApk error:" + e.getMessage());

                            }
                        }


                        @Override
                        protected void completed(BaseDownloadTask task) {
                            super.completed(task);
                            // The installer is launched on the downloaded file's path. The dialog
                            // is not dismissed here; only the hook runs afterwards, with a null
                            // error.
                            context.startActivity(Utils.getInstallApkIntent(context, task.getPath()));
                            downloadEnded(task, null);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            super.error(task, e);
                            // A failure shows a short toast, closes the dialog, and passes the
                            // throwable to the hook.
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                            dismiss();
                            downloadEnded(task, e);
                        }


                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.paused(task, soFarBytes, totalBytes);


                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            super.warn(task);

                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {
                            super.blockComplete(task);

                        }

                    }
            );
            // Cancel pauses the task rather than deleting it. The next downloadApk call for the
            // same version removes the partial file.
            bt_cancel.setOnClickListener(v -> {
                downloadTask.pause();
                dismiss();
            });
            // The task starts only after its listener and the cancel handler are set, so no
            // callback is missed.
            downloadTask.start();
        } else {
            // When storage is not mounted, only a toast is shown and no task is created.
            Toast.makeText(context, "请检查SD卡", Toast.LENGTH_SHORT).show();
        }
    }

    /** The download has ended: completed (error null) or failed. */
    protected void downloadEnded(BaseDownloadTask task, Throwable error) {
    }

}
