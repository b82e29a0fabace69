/*
 * Handles two CC actions: showing a pushed message as a scrolling text strip in an overlay window,
 * and bringing the local H5 packages up to date. The marquee action extracts the text on the
 * calling thread, replies at once, and builds the view on the main thread, where a single static
 * reference tracks the strip on screen so a new message replaces the old one. The download action
 * replies later: onCall returns true, and a ZipDownload instance works through the package list
 * one package at a time. It sends the result when its queue is empty, or straight away if the list
 * request fails.
 */
package com.dorsanix.client.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.http.utils.DownloadUtil;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.model.HtmlZipModel;
import com.dorsanix.client.component.utils.FileUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.fileUtils.ZipTask;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * CC 组件 "GFComponent"。
 * <ul>
 * <li>action_show_marquee_msg：参数 "appMsg"（推送消息 JSON），把消息文字以跑马灯显示在应用之上（悬浮窗，调用方已检查悬浮窗权限）。</li>
 * <li>action_download_h5_zip：查询 H5 资源包列表，下载并解压需要更新的包，完成后返回 dataMap "appZipBean"（AppZipBean）；
 * 任一包失败则返回错误。</li>
 * </ul>
 */
public class GFComponent implements IComponent {
    private static final String TAG = "GFComponent";
    /**
     * Keys are checked in this order, and the first non-empty string value is used.
     */
    private static final String[] TEXT_KEYS = {"content", "msg", "message", "text", "title"};
    /** 跑马灯显示时长 */
    private static final long MARQUEE_MILLIS = 20_000;
    /**
     * All window changes and every read or write of marquee happen in posts to this main-thread
     * handler.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The strip currently in the window, or null.
     */
    private static TextView marquee;

    @Override
    public String getName() {
        return GFComponent.class.getSimpleName();
    }

    @Override
    public boolean onCall(CC cc) {
        switch (cc.getActionName()) {
            case "action_show_marquee_msg":
                String text = marqueeText((String) cc.getParamItem("appMsg"));
                if (TextUtils.isEmpty(text)) {
                    CC.sendCCResult(cc.getCallId(), CCResult.error("no message text"));
                    return false;
                }
                Context context = cc.getContext();
                // The result is sent before the view is added, so success means the message was
                // accepted, not that the overlay appeared; addView failures are only logged.
                MAIN.post(() -> showMarquee(context, text));
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case "action_download_h5_zip":
                // The model reports the package list to ZipDownload. The other five view slots are
                // null because only that callback is used, and the stored token goes with the list
                // request.
                new HtmlZipModel(new ZipDownload(cc), null, null, null, null, null)
                        .updateZipSetting((String) SpUtils.get("token", ""));
                // true tells CC to wait for ZipDownload to send the result later.
                return true;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
                return false;
        }
    }

    /** 消息文字：data 或消息本身的 content/msg/message/text/title，都没有时用整条消息。 */
    private static String marqueeText(String appMsg) {
        // Looks in data first, then at the top level, key by key, skipping values that are not
        // strings or are empty. Example: {"data":{"title":"A"},"msg":"B"} yields A, because data
        // is searched before the top level even though msg comes before title in the key list.
        // Text that is not JSON, or JSON with none of the keys, is shown unchanged.
        if (TextUtils.isEmpty(appMsg)) {
            return null;
        }
        try {
            JSONObject msg = JSON.parseObject(appMsg);
            for (JSONObject node : new JSONObject[]{msg.getJSONObject("data"), msg}) {
                for (String key : TEXT_KEYS) {
                    if (node != null && node.get(key) instanceof String && !node.getString(key).isEmpty()) {
                        return node.getString(key);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "appMsg is not JSON: " + e.getMessage());
        }
        return appMsg;
    }

    private static void showMarquee(Context context, String text) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Any strip still on screen is removed first, so only one is ever added at a time.
        hideMarquee(wm);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setBackgroundColor(0x99000000);
        view.setPadding(24, 12, 24, 12);
        view.setSingleLine(true);
        view.setEllipsize(TruncateAt.MARQUEE);
        view.setMarqueeRepeatLimit(-1);
        // setSelected(true) is what starts a single-line MARQUEE TextView scrolling, and a repeat
        // limit of -1 keeps it scrolling with no end.
        view.setSelected(true);
        // The window is full width, pinned to the top, and neither focusable nor touchable, so
        // input passes to the app underneath. From API 26 apps must use TYPE_APPLICATION_OVERLAY;
        // older versions use TYPE_PHONE.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP;
        try {
            wm.addView(view, lp);
            marquee = view;
            // The delayed hide checks for this exact view. If a newer message has replaced it
            // within the 20 s, this timer does nothing and the new strip gets its own full 20 s.
            MAIN.postDelayed(() -> {
                if (marquee == view) {
                    hideMarquee(wm);
                }
            }, MARQUEE_MILLIS);
        } catch (RuntimeException e) {
            Log.e(TAG, "showMarquee: " + e.getMessage());
        }
    }

    private static void hideMarquee(WindowManager wm) {
        View view = marquee;
        // The field is cleared before removeView, so it never points to a view that has already
        // been taken out.
        marquee = null;
        if (view != null && view.getParent() != null) { // added but not yet laid out counts too
            wm.removeView(view);
        }
    }

    /** 一次 action_download_h5_zip：查询列表，下载、解压，全部结束后回复。 */
    private static final class ZipDownload extends Handler implements HtmlContract.HtmlCodeView {
        private final CC cc;
        private final String filesDir;
        /**
         * Holds software_id:error for each package that fails. A failure does not stop the rest of
         * the queue.
         */
        private final List<String> failures = new ArrayList<>();
        private final ArrayDeque<PlistPackageBean> queue = new ArrayDeque<>();
        private AppZipBean appZipBean;

        ZipDownload(CC cc) {
            super(Looper.getMainLooper());
            this.cc = cc;
            this.filesDir = cc.getContext().getFilesDir().getAbsolutePath();
        }

        @Override
        public void onHtmlFaile(String msg) {
            CC.sendCCResult(cc.getCallId(), CCResult.error(msg));
        }

        @Override
        public void onHtmlSuccess(AppZipBean bean) {
            if (bean == null || bean.getServiceResult() == null || bean.getServiceResult().getWebApps() == null) {
                CC.sendCCResult(cc.getCallId(), CCResult.error("no package list"));
                return;
            }
            appZipBean = bean;
            List<PlistPackageBean> downloads = new ArrayList<>();
            for (AppZipBean.ServiceResultBean.WebAppsBean app : bean.getServiceResult().getWebApps()) {
                PlistPackageBean p = toPackage(app);
                // Packages that use an online URL are never downloaded; only their metadata is
                // saved. Other packages are queued unless they are already unpacked at the same
                // version or already in the list, and the contains check depends on
                // PlistPackageBean's equals.
                if (p.isUsing_online_url()) {
                    FileUtils.saveDataToFile(p, new Gson().toJson(p));
                } else if (!isCurrent(p) && !downloads.contains(p)) {
                    downloads.add(p);
                }
            }
            queue.addAll(downloads);
            next();
        }

        /** 逐个下载（不同包的 zip 可能同名），上一个解压完再下载下一个 */
        private void next() {
            PlistPackageBean p = queue.poll();
            if (p == null) {
                // Success is returned only when no package failed. Otherwise the error joins every
                // failure with semicolons, for example 12:timeout;15:bad zip.
                CC.sendCCResult(cc.getCallId(), failures.isEmpty() ? CCResult.success("appZipBean", appZipBean)
                        : CCResult.error(TextUtils.join(";", failures)));
                return;
            }
            // Zips are saved to files/Zip. Unzipping starts in onSuccess, and the next download
            // starts only after handleMessage receives that unzip result.
            DownloadUtil.getInstance().downloadSingleFile(p, filesDir + File.separator + "Zip", new DownloadUtil.DownloadCallBack() {
                @Override
                public void onError(String errMsg) {
                    failed(p, errMsg);
                }

                @Override
                public void onSuccess(PlistPackageBean downloaded, String zipPath) {
                    // The task is given this Handler, so its result arrives in handleMessage on
                    // the main thread.
                    new ZipTask(zipPath, unZipPath(p), p, ZipDownload.this).execute();
                }
            });
        }

        /** ZipTask 的解压结果 */
        @Override
        public void handleMessage(Message msg) {
            PlistPackageBean p = msg.getData().getParcelable(ZipTask.KEY_PACKAGE_BEAN);
            // Messages with any other what value are ignored and do not move the queue forward.
            if (msg.what == ZipTask.MSG_UNZIP_SUCCESS) {
                // Metadata is saved only after a successful unzip, and that is the record
                // isCurrent checks on later runs.
                FileUtils.saveDataToFile(p, new Gson().toJson(p));
                FileUtils.deleteOldFile(cc.getContext(), p);
                next();
            } else if (msg.what == ZipTask.MSG_UNZIP_FAILED) {
                // The downloaded zip is deleted before the failure is recorded and the queue moves
                // on.
                DownloadUtil.zipFile(filesDir + "/Zip", p).delete();
                failed(p, msg.getData().getString(ZipTask.KEY_ERROR));
            }
        }

        private void failed(PlistPackageBean p, String error) {
            failures.add(p.getSoftware_id() + ":" + error);
            next();
        }

        /** 已解压且版本相同的包不再下载 */
        private boolean isCurrent(PlistPackageBean p) {
            // A package counts as current only if its saved metadata has the same version string
            // and its unzip directory exists. A deleted directory therefore forces a new download
            // even at the same version.
            String saved = FileUtils.getDatafromFile(p.getSoftware_id());
            if (TextUtils.isEmpty(saved)) {
                return false;
            }
            PlistPackageBean old = new Gson().fromJson(saved, PlistPackageBean.class);
            return p.getVersion().equals(old.getVersion()) && new File(unZipPath(p)).exists();
        }

        /** 类型 "3" 解压到 App/<包名>/，其他解压到 App/<包名>/<版本> */
        private String unZipPath(PlistPackageBean p) {
            String dir = filesDir + "/App/" + p.getApp_package_name() + "/";
            // Example: package name demo at version 1.2 gives files/App/demo/1.2. This matches the
            // /<package>/<version>/ path that MainActivity.loadForm requests from the local
            // server.
            return "3".equals(p.getSoftware_type()) ? dir : dir + p.getVersion();
        }

        private static PlistPackageBean toPackage(AppZipBean.ServiceResultBean.WebAppsBean app) {
            // Null strings become empty strings, so the version equals in isCurrent and the path
            // building in unZipPath never receive null. local_path is taken through toString,
            // whatever its declared type.
            PlistPackageBean p = new PlistPackageBean();
            p.setSoftware_id(nonNull(app.getSoftware_id()));
            p.setSoftware_name(nonNull(app.getSoftware_name()));
            p.setApp_package_name(nonNull(app.getApp_package_name()));
            p.setWebapp_url(nonNull(app.getWebapp_url()));
            p.setLocal_path(app.getLocal_path() == null ? "" : app.getLocal_path().toString());
            p.setZip_path(nonNull(app.getZip_path()));
            p.setVersion(nonNull(app.getVersion()));
            p.setVersion_id(nonNull(app.getVersion_id()));
            p.setForce_update(app.isForce_update());
            p.setSoftware_type(nonNull(app.getSoftware_type()));
            p.setFile_hash_code(nonNull(app.getFile_hash_code()));
            p.setUsing_online_url(app.isUsing_online_url());
            return p;
        }

        private static String nonNull(String s) {
            return s == null ? "" : s;
        }
    }
}
