/*
 * Bridges page script to the host: each webCallApp or webCallAppV2 call is first logged to the
 * protocol-execution table and then handed to the CallbackJsFun, while webCallSn is only
 * forwarded. A logged row starts with sn, command, raw JSON and start time, and its end time is
 * filled elsewhere. Every construction starts a background thread that purges uploaded rows and
 * posts each finished unuploaded row as JSON, one request per row. Values given to setH5Ver and
 * setH5PackageName apply only to rows logged afterwards.
 */
package com.dorsanix.client.component.bean;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.databases.bean.JSProtocolExecuteResultEntity;
import com.dorsanix.client.component.databases.tabutils.JsProtocolExecuteResultUtils;
import com.dorsanix.client.component.http.OkHttpClientUtil;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.view.MyWebView;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 以 "DorsanixJsApi" 注入页面的对象：页面调用 webCallApp / webCallAppV2 / webCallSn，
 * 原样交给宿主的 CallbackJsFun；每次调用按 sn 记入协议执行记录，应答由 Utils.reportDataForProtocol 补全，
 * 未上传的记录由 updateJsProtocolExecuteResult 上传
 */
public class WebJsFunction {
    private static final String TAG = "WebJsFunction";
    /** H5协议执行记录上传地址（相对 SERVICE_URL） */
    public static final String H5_LOG_UPLOAD_PATH = "log/uploadH5Log";
    /**
     * Content type of each uploaded log body.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private final BaseWebActivity activity;
    private final CallbackJsFun callbackJsFun;
    private String h5Ver;
    private String h5PackageName;
    private String locationSn;
    private boolean openedRecordSmallVideoActivity;

    /**
     * Leaves h5Ver and h5PackageName null, so rows logged before the setters run carry null for
     * both.
     */
    public WebJsFunction(BaseWebActivity activity, MyWebView webView, CallbackJsFun callbackJsFun) {
        this(activity, webView, null, null, callbackJsFun);
    }

    public WebJsFunction(BaseWebActivity activity, MyWebView webView, String h5Ver, String h5PackageName, CallbackJsFun callbackJsFun) {
        this.activity = activity;
        this.h5Ver = h5Ver;
        this.h5PackageName = h5PackageName;
        this.callbackJsFun = callbackJsFun;
        // One upload pass per instance, run off the calling thread because it reads the database.
        new Thread(this::updateJsProtocolExecuteResult).start();
    }

    /**
     * Runs on a WebView-owned thread, not the main thread. Logging comes first and catches its own
     * exceptions, so a malformed or sn-less payload is still forwarded.
     */
    @JavascriptInterface
    public void webCallApp(String json) {
        record(json);
        if (callbackJsFun != null) {
            callbackJsFun.webCallApp(json);
        }
    }

    @JavascriptInterface
    public void webCallAppV2(String json) {
        record(json);
        if (callbackJsFun != null) {
            callbackJsFun.webCallAppV2(json);
        }
    }

    @JavascriptInterface
    public void webCallSn(String sn) {
        // Unlike the other two entry points, nothing is written to the table here.
        if (callbackJsFun != null) {
            callbackJsFun.webCallSn(sn);
        }
    }

    /**
     * 记下一次页面请求（sn、command、原始数据、开始时间）
     */
    private void record(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            String sn = object == null ? null : object.getString("sn");
            // Payloads without an sn are not logged and so never uploaded; for example
            // {"command":"x"} returns here.
            if (sn == null || sn.isEmpty()) {
                return;
            }
            JSProtocolExecuteResultEntity entity = new JSProtocolExecuteResultEntity();
            // A null activity gives an empty source name rather than failing.
            entity.setSourceName(activity == null ? "" : activity.getClass().getSimpleName());
            entity.setSourceType("activity");
            entity.setAppVer(HeaderUtils.getAppVersion());
            entity.setH5Ver(h5Ver);
            entity.setSysVer(HeaderUtils.getSysVersion());
            entity.setH5PackageName(h5PackageName);
            entity.setSn(sn);
            entity.setCommand(object.getString("command"));
            entity.setExecuteData(json);
            // End time stays unset here, so the upload pass skips this row until it is filled.
            entity.setStartTime(System.currentTimeMillis());
            JsProtocolExecuteResultUtils.getInstance().save(entity);
        } catch (Exception e) {
            Log.e(TAG, "WebJsFunction.record error:" + e.getMessage());
        }
    }

    /**
     * 上传未上传的协议执行记录（每次最多1000条），服务端确认后由 JsProtocolUploadCallback 标记已上传
     */
    public void updateJsProtocolExecuteResult() {
        try {
            AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
            // With no service URL the pass ends and rows wait for a later instance.
            if (config == null || config.SERVICE_URL == null) {
                return;
            }
            JsProtocolExecuteResultUtils utils = JsProtocolExecuteResultUtils.getInstance();
            // Purging first keeps rows confirmed in earlier passes out of this query.
            utils.deleteAllUploadSuccessedData();
            for (JSProtocolExecuteResultEntity entity : utils.queryOneThousandUnUploadData()) {
                // Unanswered rows stay unuploaded for a later pass.
                if (entity.getEndTime() <= 0) {
                    continue;
                }
                AppH5Log log = new AppH5Log();
                log.setSourceName(entity.getSourceName());
                log.setSourceType(entity.getSourceType());
                log.setAppVer(entity.getAppVer());
                log.setH5Ver(entity.getH5Ver());
                log.setSysVer(entity.getSysVer());
                log.setH5PackageName(entity.getH5PackageName());
                log.setSn(entity.getSn());
                log.setCommand(entity.getCommand());
                log.setExecuteData(entity.getExecuteData());
                log.setStartTime(entity.getStartTime());
                log.setResultData(entity.getResultData());
                log.setEndTime(entity.getEndTime());
                // The path is appended with no separator: a SERVICE_URL of "x/" gives
                // "x/log/uploadH5Log", so the base needs its trailing slash.
                Request request = new Request.Builder().url(config.SERVICE_URL + H5_LOG_UPLOAD_PATH)
                        .post(RequestBody.create(JSON_TYPE, JSON.toJSONString(log))).build();
                // Requests are queued asynchronously, one per row; the sn tells the callback which
                // row the answer belongs to.
                OkHttpClientUtil.getInstance().newCall(request).enqueue(new JsProtocolUploadCallback(this, entity.getSn()));
            }
        } catch (Exception e) {
            // An exception stops the loop, so the remaining rows wait for the next pass.
            Log.e(TAG, "WebJsFunction.updateJsProtocolExecuteResult error:" + e.getMessage());
        }
    }

    public boolean isOpenedRecordSmallVideoActivity() {
        return openedRecordSmallVideoActivity;
    }

    public String getLocationSn() {
        return locationSn;
    }

    public void setH5Ver(String h5Ver) {
        this.h5Ver = h5Ver;
    }

    public void setH5PackageName(String h5PackageName) {
        this.h5PackageName = h5PackageName;
    }

    /**
     * Implemented by the host; each method receives the page's argument unchanged.
     */
    public interface CallbackJsFun {
        void webCallApp(String json);

        void webCallAppV2(String json);

        void webCallSn(String sn);
    }
}
