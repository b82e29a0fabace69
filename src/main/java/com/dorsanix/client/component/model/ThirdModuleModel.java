/*
 * Builds one-field JSON request bodies from app config values and posts them through the shared
 * HTTP service, passing each result to its own view callback. The permission query sends the
 * configured app type with no token. The message-type setting query sends the product id along
 * with a token supplied by the caller. In both, a true op flag sends the bean to the success
 * callback. A false flag or a transport error sends text to the failure callback.
 */
package com.dorsanix.client.component.model;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.client.component.bean.QueryAppMessageTypeSettingAndChannelBean;
import com.dorsanix.client.component.bean.QueryThirdModulePurviewBean;
import com.dorsanix.client.component.exception.ApiException;
import com.dorsanix.client.component.interfacee.contract.AppMessageTypeSettingAndChannelContract;
import com.dorsanix.client.component.interfacee.contract.ThirdModulePurviewContract;
import com.dorsanix.client.component.subscriber.CommonSubscriber;
import com.dorsanix.client.component.transformer.CommonTransformerT;
import com.dorsanix.client.component.utils.GsonUtils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ThirdModuleModel extends BaseModel {
    public static final String APPLICATION_JSON_CHARSET_UTF_8 = "application/json; charset=utf-8";

    /**
     * This callback receives only the permission query results.
     */
    private ThirdModulePurviewContract.QueryThirdModulePurview queryThirdModulePurview;
    /**
     * This callback receives only the message-type setting results; the one-argument constructor
     * leaves it null.
     */
    private AppMessageTypeSettingAndChannelContract.QueryAppMessageTypeSettingAndChannel queryAppMessageTypeSettingAndChannel;

    public ThirdModuleModel(ThirdModulePurviewContract.QueryThirdModulePurview queryThirdModulePurview) {
        // This delegates with null, so queryAppMessageTypeSettingAndChannel needs an instance
        // built with the two-argument constructor.
        this(queryThirdModulePurview, null);
    }

    public ThirdModuleModel(ThirdModulePurviewContract.QueryThirdModulePurview queryThirdModulePurview, AppMessageTypeSettingAndChannelContract.QueryAppMessageTypeSettingAndChannel queryAppMessageTypeSettingAndChannel) {
        this.queryThirdModulePurview = queryThirdModulePurview;
        this.queryAppMessageTypeSettingAndChannel = queryAppMessageTypeSettingAndChannel;
    }

    public void queryThirdModulePurview() {
        // The map becomes a single-key JSON object, for example {"appType": <configured value>},
        // and is sent with the UTF-8 JSON media type.
        HashMap<String, Object> map = new HashMap();
        map.put("appType", DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.queryThirdModulePurview(requestBody).compose(new CommonTransformerT<QueryThirdModulePurviewBean>())
                .subscribe(new CommonSubscriber<QueryThirdModulePurviewBean>(DorsanixCloudApplication.getApplicationsContext()) {
                    @Override
                    public void onNext(QueryThirdModulePurviewBean purviewBean) {

                        if (purviewBean.isOpFlag()) {
                            queryThirdModulePurview.onQueryThirdModulePurviewSuccess(purviewBean);
                        } else {
                            // A failed permission response passes getError() to the callback,
                            // while the setting query below uses getErrorMsg().
                            queryThirdModulePurview.onQueryThirdModulePurviewFailed(purviewBean.getError());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        // The base handling runs before the view is told, and the view gets the
                        // exception message as its failure text.
                        super.onError(e);
                        queryThirdModulePurview.onQueryThirdModulePurviewFailed(e.getMessage());
                    }
                });
    }


    /**
     * The token is passed straight through to the service call and is not read from storage here,
     * so the caller decides which token is sent.
     */
    public void queryAppMessageTypeSettingAndChannel(String token) {
        HashMap<String, Object> map = new HashMap();
        // The body is built like the permission query's, but carries the configured product id
        // under appManageProductId.
        map.put("appManageProductId", DorsanixCloudApplication.getAppConfigDataBean().PRODUCT_ID);
        RequestBody requestBody = RequestBody.create(MediaType.parse(APPLICATION_JSON_CHARSET_UTF_8), GsonUtils.getInstance().toJson(map));
        HTTP_SERVICE.queryAppMessageTypeSettingAndChannel(token,requestBody).compose(new CommonTransformerT<QueryAppMessageTypeSettingAndChannelBean>())
                .subscribe(new CommonSubscriber<QueryAppMessageTypeSettingAndChannelBean>(DorsanixCloudApplication.getApplicationsContext()) {
                    @Override
                    public void onNext(QueryAppMessageTypeSettingAndChannelBean settingBean) {

                        if (settingBean.isOpFlag()) {
                            queryAppMessageTypeSettingAndChannel.onQueryAppMessageTypeSettingAndChannelSuccess(settingBean);
                        } else {
                            // The failure callback gets the response's getErrorMsg() text rather
                            // than the whole bean.
                            queryAppMessageTypeSettingAndChannel.onQueryAppMessageTypeSettingAndChannelFailed(settingBean.getErrorMsg());
                        }
                    }

                    @Override
                    protected void onError(ApiException e) {
                        // As in the permission query, the base handling runs first and then the
                        // exception message is forwarded to the setting callback.
                        super.onError(e);
                        queryAppMessageTypeSettingAndChannel.onQueryAppMessageTypeSettingAndChannelFailed(e.getMessage());
                    }
                });
    }
}
