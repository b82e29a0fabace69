/*
 * Sends org-creation and token-refresh requests through the shared HTTP service and reports each
 * outcome to one of two view callbacks. Both requests send the token field, which is read from
 * SpUtils at construction. After a successful refresh, the new token's second dot-separated part
 * is Base64-decoded as JSON, and the token and the payload's dataOwnerOrgId are stored in SpUtils.
 * Only then is the refresh view told, so later calls on this model send the new token. A response
 * with a false op flag and a transport error both reach the view's failure callback.
 */
package com.dorsanix.client.component.model;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.bean.BaseSixFourBean;
import com.dorsanix.client.component.bean.sildimenubean.CreateOrgBen;
import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;
import com.dorsanix.client.component.exception.ApiException;
import com.dorsanix.client.component.interfacee.contract.OrgDataContract;
import com.dorsanix.client.component.subscriber.CommonSubscriber;
import com.dorsanix.client.component.transformer.CommonTransformerT;
import com.dorsanix.client.component.utils.SpUtils;

import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OrgDataModel extends BaseModel {
    public static final String TOKEN_STR = "token=";
    public static final String LOG_PREFIX = "==";
    public static final String TOKEN_NAME = "token";
    /**
     * Either view can be null, depending on which constructor built this model; each request
     * reports to only one of them.
     */
    OrgDataContract.OrgDataView orgDataView;
    OrgDataContract.RefreshDataView refreshDataView;
    private String token;
    public static final String ON_REFRESH_SUCCESS = "onRefreshSuccess";

    public OrgDataModel(OrgDataContract.OrgDataView orgDataView, OrgDataContract.RefreshDataView refreshDataView) {
        this.orgDataView = orgDataView;
        this.refreshDataView = refreshDataView;
        // Read here, or "" if none was stored; a successful refresh replaces it with the new token.
        token = (String) SpUtils.get(TOKEN_NAME, "");
    }

    /**
     * This constructor leaves orgDataView unset, so createOrgData only works on an instance
     * built with both views.
     */
    public OrgDataModel(OrgDataContract.RefreshDataView refreshDataView) {
        this.refreshDataView = refreshDataView;
        token = (String) SpUtils.get(TOKEN_NAME, "");
    }

    /**
     * This expects serviceResult to have at least two dot-separated parts, where the second holds
     * URL-safe Base64 of a JSON object that maps onto BaseSixFourBean. For example, "x.y.z" splits
     * into three parts and only "y" is decoded.
     */
    public void onRefreshUpdate(RefreshOrgBen refreshOrgBen) {
        Log.d("cmdAppLogout", "onRefreshSuccess");
        String serviceResult = refreshOrgBen.getServiceResult();
        String[] tokenParts = serviceResult.split("\\.");
        // Each part is logged one by one before anything is decoded.
        for (int i = 0; i < tokenParts.length; i++) {
            Log.d(ON_REFRESH_SUCCESS, LOG_PREFIX + tokenParts[i]);
        }
        //使用Base64解密
        //两个参数，第一个是解密的对象，第二个是解密类型
        byte[] base642Byte = Base64.decode(tokenParts[1], Base64.URL_SAFE);
        String payloadJson = null;
        try {
            payloadJson = new String(base642Byte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("onRefreshUpdate", LOG_PREFIX + payloadJson);
        Gson gson = new Gson();
        BaseSixFourBean baseSixFourBean = gson.fromJson(payloadJson, BaseSixFourBean.class);
        // The token is written both to SpUtils and to the field, so models built later and later
        // calls on this one send the same new value.
        SpUtils.put(TOKEN_NAME, serviceResult);
        token = serviceResult;
        SpUtils.put("dataOwnerOrgId", baseSixFourBean.getDataOwnerOrgId());
    }

    /**
     * The json string is sent unchanged as the body, with the token held at call time.
     */
    public void createOrgData(String json) {
        Log.d(TOKEN_STR, token);
        RequestBody requestBody = RequestBody.create(MediaType.parse(""), json);
        HTTP_SERVICE.createOrg(token, requestBody).compose(new CommonTransformerT<CreateOrgBen>()).subscribe(new CommonSubscriber<CreateOrgBen>(DorsanixCloudApplication.getApplicationsContext()) {
            @Override
            public void onNext(CreateOrgBen createOrgBen) {
                if (createOrgBen.isOpFlag()) {
                    // On a true op flag the whole bean goes to the view; on a false flag only the
                    // error's string form is passed.
                    orgDataView.onResponseSuccess(createOrgBen);
                } else {
                    orgDataView.onResponseFailed(createOrgBen.getError().toString());
                }
            }

            @Override
            protected void onError(ApiException e) {
                // The common subscriber's error handling runs first, and then the view gets the
                // exception message.
                super.onError(e);
                orgDataView.onResponseFailed(e.getMessage());
            }
        });
    }

    /**
     * This sends the current token to obtain a replacement; the success path both saves the result
     * and tells the view.
     */
    public void refreshToken(String json) {
        Log.d(TOKEN_STR, token);
        RequestBody requestBody = RequestBody.create(MediaType.parse(""), json);
        HTTP_SERVICE.refreshToken(token, requestBody).compose(new CommonTransformerT<RefreshOrgBen>()).subscribe(new CommonSubscriber<RefreshOrgBen>(DorsanixCloudApplication.getApplicationsContext()) {
            @Override
            public void onNext(RefreshOrgBen refreshOrgBen) {
                Log.d("playBeanData=", refreshOrgBen.isOpFlag() + "更新json文件,更新信息成功");
                if (refreshOrgBen.isOpFlag()) {
                    // The token is stored before the view is notified, so anything the view does
                    // in onRefreshSuccess already uses the new token.
                    onRefreshUpdate(refreshOrgBen);
                    refreshDataView.onRefreshSuccess(refreshOrgBen);
                } else {
                    refreshDataView.onRefreshFailed(refreshOrgBen.getError().toString());
                }
            }

            @Override
            protected void onError(ApiException e) {
                super.onError(e);
                refreshDataView.onRefreshFailed(e.getMessage());
            }
        });
    }


}
