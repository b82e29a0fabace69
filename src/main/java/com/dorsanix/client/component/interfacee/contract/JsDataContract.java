/*
 * Callback for H5 proxy requests. Both results carry the sn string, and success also reports
 * isRefreshToken.
 */
package com.dorsanix.client.component.interfacee.contract;

/**
 * H5代理请求结果
 */
public interface JsDataContract {

    interface JsGetDataView {
        void onResponseSuccess(String sn, String data, boolean isRefreshToken);

        void onResponseFailed(String sn, String errorJson);
    }
}
