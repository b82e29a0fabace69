/*
 * Sends the main screen's requests through BaseModel's request helper and routes each answer to
 * one view callback. Each method builds a body, calls an HTTP_SERVICE endpoint with the token and
 * hands the success bean or failure message to the matching view. The body is either the product()
 * map, the empty object or the caller's JSON. The two-argument constructor sets only the update
 * and app-update views, so with it only updateApp and updatePackageInfo have a view to call.
 */
package com.dorsanix.client.component.model;

import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.interfacee.contract.HtmlContract;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页数据: app update check, H5 package list and report, toolbar, organisation, user info.
 * Views a screen does not use may be null.
 */
public class HtmlZipModel extends BaseModel {
    private static final String TAG = "HtmlZipModel";
    /**
     * Body for endpoints that take no parameters.
     */
    private static final String EMPTY = "{}";
    private HtmlContract.HtmlCodeView htmlCodeView;
    /**
     * The update and app-update views are final because both constructors set them.
     */
    private final HtmlContract.UpdateJsonInfoCodeView updateJsonInfoCodeView;
    private HtmlContract.QueryToolBarMenusInfoCodeView queryToolBarView;
    private HtmlContract.OrganizationInfoCodeView organizationView;
    private HtmlContract.YaoFaCaiInfoView yaoFaCaiInfoView;
    private final HtmlContract.AppClientUpdate appClientUpdate;

    public HtmlZipModel(HtmlContract.UpdateJsonInfoCodeView updateJsonInfoCodeView, HtmlContract.AppClientUpdate appClientUpdate) {
        this.updateJsonInfoCodeView = updateJsonInfoCodeView;
        this.appClientUpdate = appClientUpdate;
    }

    public HtmlZipModel(HtmlContract.HtmlCodeView htmlCodeView, HtmlContract.UpdateJsonInfoCodeView updateJsonInfoCodeView,
                        HtmlContract.QueryToolBarMenusInfoCodeView queryToolBarView, HtmlContract.OrganizationInfoCodeView organizationView,
                        HtmlContract.YaoFaCaiInfoView yaoFaCaiInfoView, HtmlContract.AppClientUpdate appClientUpdate) {
        // Delegating keeps the two final fields assigned in one place.
        this(updateJsonInfoCodeView, appClientUpdate);
        this.htmlCodeView = htmlCodeView;
        this.queryToolBarView = queryToolBarView;
        this.organizationView = organizationView;
        this.yaoFaCaiInfoView = yaoFaCaiInfoView;
    }

    /**
     * Builds a new map on each call from the current app config, giving a body of the form
     * {"appType":…, "productId":…} that jsonBody serializes.
     */
    private static Map<String, String> product() {
        AppConfigDataBean config = DorsanixCloudApplication.getAppConfigDataBean();
        Map<String, String> map = new HashMap<>();
        map.put("appType", config.APP_TYPE);
        map.put("productId", config.PRODUCT_ID);
        return map;
    }

    /**
     * 检查应用更新; token may be null.
     */
    public void updateApp(String token) {
        // The token can be null here, and the request is still sent.
        request(HTTP_SERVICE.checkVersion(token, jsonBody(product())), bean -> appClientUpdate.onUpdateSuccess(bean),
                msg -> appClientUpdate.onUpdateFaile(msg));
    }

    /**
     * 上报已更新的H5包, json: [{software_id, version_id}]
     */
    public void updatePackageInfo(String token, String json) {
        // The caller's JSON string is passed to body() unchanged.
        request(HTTP_SERVICE.reportPackages(token, body(json)), bean -> updateJsonInfoCodeView.onSaveSuccess(bean),
                msg -> updateJsonInfoCodeView.onSaveFaile(msg));
    }

    /**
     * 查询工具栏菜单; a failure is only logged (the view has no failure callback).
     */
    public void queryToolBar(String token) {
        // A failure goes only to the log, because the toolbar view has no failure method.
        request(HTTP_SERVICE.toolbar(token, jsonBody(product())), bean -> queryToolBarView.onQuerySuccess(bean),
                msg -> Log.e(TAG, "queryToolBar:" + msg));
    }

    public void getOrganizationList(String token) {
        // The organisation list takes no parameters, so the body is the empty object.
        request(HTTP_SERVICE.organization(token, body(EMPTY)), bean -> organizationView.onOrganizationSuccss(bean),
                msg -> organizationView.onOrganizationFaile(msg));
    }

    /**
     * 查询H5资源包
     */
    public void updateZipSetting(String token) {
        // Sends the same product map as updateApp, so the package list matches the configured app
        // type and product.
        request(HTTP_SERVICE.zipList(token, jsonBody(product())), bean -> htmlCodeView.onHtmlSuccess(bean),
                msg -> htmlCodeView.onHtmlFaile(msg));
    }

    /**
     * 查询用户信息(角色)
     */
    public void getYaoFaCaiInfo(String token) {
        // Sends the empty object, and the user is identified only by the token.
        request(HTTP_SERVICE.yfcUserInfo(token, body(EMPTY)), bean -> yaoFaCaiInfoView.onYaoFaCaiInfoSuccess(bean),
                msg -> yaoFaCaiInfoView.onYaoFaCaiInfoFaile(msg));
    }
}
