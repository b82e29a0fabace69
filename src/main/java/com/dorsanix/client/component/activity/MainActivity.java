/*
 * Main screen. At creation it starts three HtmlZipModel requests: the toolbar menu, the
 * organization info and the app update check. The menu becomes bottom tabs and top-right buttons,
 * and the selected tab's H5 page is shown in the WebView from the base class. Pages call native
 * code through the DorsanixJsApi interface; webCallApp and webCallAppV2 either answer a command
 * directly or pass it to JsDataModel. Those replies, and AppCallWebEvent posts, go back to the
 * page through appCallWeb, keyed by the request's sn. Each tab button's id is its index in
 * tabList, which is how a checked id maps back to a form.
 */
package com.dorsanix.client.component.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.R;
import com.dorsanix.client.component.adapter.MainTopRightAdapter;
import com.dorsanix.client.component.base.BaseWebActivity;
import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.BaseArgs;
import com.dorsanix.client.component.bean.FromJsBean;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.WebJsFunction;
import com.dorsanix.client.component.bean.YfcUserBean;
import com.dorsanix.client.component.bean.event.AppCallWebEvent;
import com.dorsanix.client.component.bean.event.WebSocketProxyResultEvent;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;
import com.dorsanix.client.component.bean.v2.BaseArgsV2;
import com.dorsanix.client.component.databinding.ActivityMainBinding;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;
import com.dorsanix.client.component.interfacee.contract.JsDataContract;
import com.dorsanix.client.component.model.HtmlZipModel;
import com.dorsanix.client.component.model.JsDataModel;
import com.dorsanix.client.component.utils.GsonUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.NetWorkInfoUtils;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.Utils;
import com.dorsanix.client.component.utils.yfcUtils.LocalWebInfoUtil;
import com.dorsanix.client.component.view.AppUpdateDialog;
import com.dorsanix.client.component.view.AppUpdateProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面（TVMainActivity 的基类）：标题栏（机构名、右侧按钮）、工具栏中间项做成底部tab，
 * 选中项的H5页面显示在 ly_content 的 myWebView 里；检查应用更新
 */
public class MainActivity extends BaseWebActivity implements HtmlContract.HtmlCodeView, HtmlContract.UpdateJsonInfoCodeView,
        HtmlContract.QueryToolBarMenusInfoCodeView, HtmlContract.OrganizationInfoCodeView, HtmlContract.YaoFaCaiInfoView,
        HtmlContract.AppClientUpdate, JsDataContract.JsGetDataView, WebJsFunction.CallbackJsFun, MainTopRightAdapter.OnListener {
    /** ImWebActivity 关闭（视频通话回执）的时间 */
    public static long IM_VIDEO_RECEIPT_TIME;
    /**
     * Request code that links the storage permission result back to the pending update.
     */
    private static final int PERMISSION_STORAGE_UPDATE = 806;
    /**
     * Command name handled by both the V1 and the V2 page entry points.
     */
    private static final String GET_APP_PROXY_DATA = "getAppProxyData";

    protected ActivityMainBinding binding;
    protected RelativeLayout id_main_title_rl;
    protected FrameLayout ly_content;
    protected ImageView titleIv;
    protected RecyclerView mainTopRight;
    protected AppUpdateDialog appUpdateDialog;
    protected AppUpdateProgressDialog dialogProgress;
    protected HtmlZipModel htmlZipModel;
    protected String tokenStr;
    private JsDataModel jsDataModel;
    private MainTopRightAdapter mainTopRightAdapter;
    /**
     * Rebuilt in onQuerySuccess. The index of each entry equals its RadioButton's id, so the list
     * and the buttons must be kept in step.
     */
    private final List<ToolBarBean.ServiceResultBean.FormsBean> tabList = new ArrayList<>();
    private final List<ToolBarBean.ServiceResultBean.FormsBean> rightBtnList = new ArrayList<>();
    private AppClientUpdateBean updateBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        id_main_title_rl = binding.idMainTitleRl;
        ly_content = binding.lyContent;
        titleIv = binding.idMainTitleIconIv;
        mainTopRight = binding.idMainTopRightRl;
        // Read once and used for all three requests and for JsDataModel.
        tokenStr = (String) SpUtils.get("token", "");

        mainTopRightAdapter = new MainTopRightAdapter(this, rightBtnList);
        mainTopRightAdapter.setOnMusicLibraryListener(this);
        mainTopRight.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mainTopRight.setAdapter(mainTopRightAdapter);
        binding.tabsRg.setOnCheckedChangeListener((group, checkedId) -> {
            // The range check ignores ids that are not tab indices, such as -1.
            if (checkedId >= 0 && checkedId < tabList.size()) {
                loadForm(tabList.get(checkedId));
            }
        });

        ly_content.addView(myWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pages reach native code under the name DorsanixJsApi, and this activity is passed to
        // WebJsFunction as its callback.
        myWebView.addJavascriptInterface(new WebJsFunction(this, myWebView, this), "DorsanixJsApi");
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onWebViewPageFinished();
            }
        });

        jsDataModel = new JsDataModel(this, tokenStr, toString());
        htmlZipModel = new HtmlZipModel(this, this, this, this, this, this);
        // Results come back through the HtmlContract callbacks below.
        htmlZipModel.queryToolBar(tokenStr);
        htmlZipModel.getOrganizationList(tokenStr);
        htmlZipModel.updateApp(tokenStr);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The activity is unregistered before the model is released, so no AppCallWebEvent reaches
        // it during teardown.
        EventBus.getDefault().unregister(this);
        if (jsDataModel != null) {
            jsDataModel.release();
        }
        super.onDestroy();
    }

    /**
     * H5页面加载完成
     */
    protected void onWebViewPageFinished() {
    }

    /**
     * 打开工具栏项对应的本地H5包页面（在线包用 webapp_url）
     */
    private void loadForm(ToolBarBean.ServiceResultBean.FormsBean form) {
        ToolBarBean.ServiceResultBean.FormsBean.BottombarBean bar = form.getBottombar();
        PlistPackageBean bean = Utils.getPackageBean(bar.getWeb_app_id());
        // Nothing loads when no package metadata is found for the tab's web app id.
        if (bean == null || myWebView == null) {
            return;
        }
        String url;
        if (bean.isUsing_online_url()) {
            url = bean.getWebapp_url() + (bean.getWebapp_url().endsWith("/") ? "" : "/") + bar.getUrl_path();
        } else {
            url = "http://" + SpUtils.get("ip", DorsanixCloudApplication.LOCAL_HOST) + ":" + DorsanixCloudApplication.getAppConfigDataBean().PORT
                    + "/" + bean.getApp_package_name() + "/" + bean.getVersion() + "/" + bar.getUrl_path();
        }
        // Skipping an identical URL means re-selecting a tab or a repeated onOrganizationSuccss
        // does not reload the page. A new package version changes the URL and so triggers a load.
        if (!url.equals(myWebView.getUrl())) {
            myWebView.loadUrl(url);
        }
    }

    @Override
    public void onQuerySuccess(ToolBarBean bean) {
        if (bean == null || bean.getServiceResult() == null || bean.getServiceResult().getForms() == null) {
            return;
        }
        tabList.clear();
        rightBtnList.clear();
        for (ToolBarBean.ServiceResultBean.FormsBean form : bean.getServiceResult().getForms()) {
            // Forms with align 2 and type 2 become tabs, forms with align 3 become top-right
            // buttons, and all others are dropped.
            if ("2".equals(form.getBottombar().getAlign()) && "2".equals(form.getBottombar().getType())) {
                tabList.add(form);
            } else if ("3".equals(form.getBottombar().getAlign())) {
                rightBtnList.add(form);
            }
        }
        mainTopRightAdapter.dataNotify(rightBtnList);
        binding.tabsRg.removeAllViews();
        for (int i = 0; i < tabList.size(); i++) {
            RadioButton button = new RadioButton(this);
            // The id is the index into tabList, and both the change listener and
            // onOrganizationSuccss read it back.
            button.setId(i);
            button.setText(tabList.get(i).getBottombar().getName());
            binding.tabsRg.addView(button);
        }
        if (!tabList.isEmpty()) {
            // check(0) selects the first tab, whose id is 0, and the change listener then loads
            // its page.
            binding.tabsRg.check(0);
        }
    }

    @Override
    public void onOrganizationSuccss(HumanOrganizationBean bean) {
        if (bean != null && bean.getServiceResult() != null) {
            // The whole service result is cached as JSON under this key for other code to read.
            SpUtils.put("queryCurrentLoginHumanInfoByToken", GsonUtils.getInstance().toJson(bean.getServiceResult()));
        }
        if (bean != null && bean.getServiceResult() != null && !TextUtils.isEmpty(bean.getServiceResult().getName())) {
            binding.idMainTitleIconText.setText(bean.getServiceResult().getName());
        }
        // H5包可能刚下载完成（TVMainActivity 下载后会重新查询机构）：页面未打开或包的版本已变时再打开
        if (!tabList.isEmpty()) {
            // With no button checked the id is -1, so max picks the first tab. loadForm's URL
            // check makes this call do nothing when that page is already shown.
            loadForm(tabList.get(Math.max(binding.tabsRg.getCheckedRadioButtonId(), 0)));
        }
    }

    @Override
    public void onOrganizationFaile(String msg) {
    }

    @Override
    public void onUpdateSuccess(AppClientUpdateBean bean) {
        // The dialog appears only when the server's inner version is greater than the installed
        // version code. An equal or lower version is ignored.
        if (bean == null || bean.getServiceResult() == null
                || bean.getServiceResult().getCurrent_inner_version() <= HeaderUtils.getAppVersionCode(this)) {
            return;
        }
        updateBean = bean;
        appUpdateDialog = new AppUpdateDialog(this, bean);
        appUpdateDialog.show();
        appUpdateDialog.showUpdateDialog(v -> {
            // When the permission has to be requested, the answer arrives in
            // onRequestPermissionsResult, which opens the progress dialog only if it was granted.
            if (checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showUpdateProgress();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE_UPDATE);
            }
        });
    }

    /**
     * Uses updateBean set in onUpdateSuccess. The progress dialog is built either way but shown
     * only when the activity is not finishing.
     */
    private void showUpdateProgress() {
        if (appUpdateDialog != null) {
            appUpdateDialog.dismiss();
        }
        dialogProgress = new AppUpdateProgressDialog(this, updateBean);
        if (!isFinishing()) {
            dialogProgress.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_STORAGE_UPDATE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showUpdateProgress();
        }
    }

    @Override
    public void onUpdateFaile(String msg) {
    }

    @Override
    public void onTopRightSelected(ToolBarBean.ServiceResultBean.FormsBean formsBean) {
        // Top-right buttons open ImWebActivity instead of the tab WebView, passing along the
        // form's app id, path and type.
        Intent intent = new Intent(this, ImWebActivity.class);
        intent.putExtra("from", "pushNewView");
        intent.putExtra("appid", formsBean.getBottombar().getWeb_app_id());
        intent.putExtra("url", formsBean.getBottombar().getUrl_path());
        intent.putExtra("type", formsBean.getBottombar().getType());
        startActivity(intent);
    }

    @Override
    public void webCallApp(String json) {
        // The JSON is parsed twice: once into BaseArgs for sn and command, and, for proxy requests
        // only, again into FromJsBean for the data model. Every other command is answered at once
        // through appCallWeb with the same sn, and unknown commands get an error payload.
        BaseArgs baseArgs = GsonUtils.getInstance().fromJson(json, BaseArgs.class);
        String sn = baseArgs.getSn();
        // String.valueOf turns a missing command into the text "null", which falls to the default
        // branch instead of making the switch throw.
        String command = String.valueOf(baseArgs.getCommand());
        switch (command) {
            case GET_APP_PROXY_DATA:
                jsDataModel.getJsData(GsonUtils.getInstance().fromJson(json, FromJsBean.class));
                break;
            case "scanQRCode":
                scanZing(sn);
                break;
            case "getAppInfo":
                appCallWeb(sn, LocalWebInfoUtil.getLocalWebInfoAll());
                break;
            case "queryNetStatus":
                Map<String, Object> map = new HashMap<>();
                // Any result from verify above -1 is reported to the page as status 1, otherwise
                // as 0.
                map.put("status", NetWorkInfoUtils.verify(this) > -1 ? 1 : 0);
                appCallWeb(sn, Utils.setAppWebData(map));
                break;
            default:
                appCallWeb(sn, Utils.setAppErrorData(getString(R.string.txt_h5_protocol_not_achieved)));
                break;
        }
    }

    @Override
    public void webCallAppV2(String json) {
        BaseArgsV2 argsV2 = JSON.parseObject(json, BaseArgsV2.class);
        String command = argsV2.getCommand();
        // The command is added to sn after a comma before the request is forwarded, so sn 7 with
        // getAppProxyData becomes 7,getAppProxyData. Other V2 commands are ignored here.
        argsV2.setSn(argsV2.getSn() + "," + command);
        if (GET_APP_PROXY_DATA.equals(command)) {
            jsDataModel.getJsDataV2(argsV2);
        }
    }

    @Override
    public void webCallSn(String sn) {
    }

    @Override
    public void onResponseSuccess(String sn, String data, boolean isRefreshToken) {
        // Success and failure both forward the payload unchanged to the page under its sn. The
        // refresh flag is not used here.
        appCallWeb(sn, data);
    }

    @Override
    public void onResponseFailed(String sn, String data) {
        appCallWeb(sn, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppCallWeb(AppCallWebEvent event) {
        appCallWeb(event.getSn(), event.getMsg());
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebsocketEvent(WebSocketProxyResultEvent event) {
        super.onWebsocketEvent(event);
    }

    /**
     * Required by the HtmlContract views but unused on this screen, like the save and YaoFaCai
     * callbacks below.
     */
    @Override
    public void onHtmlSuccess(AppZipBean bean) {
    }

    @Override
    public void onHtmlFaile(String msg) {
    }

    @Override
    public void onSaveSuccess(UpdateInfoVBean bean) {
    }

    @Override
    public void onSaveFaile(String msg) {
    }

    @Override
    public void onYaoFaCaiInfoSuccess(YfcUserBean bean) {
    }

    @Override
    public void onYaoFaCaiInfoFaile(String msg) {
    }
}
