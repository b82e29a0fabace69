/*
 * Groups the callback interfaces for the main screen's requests, which HtmlZipModel calls. Each
 * interface pairs a success method taking the parsed bean with a failure method taking a message,
 * except the toolbar view. Implementers receive whatever thread the model's request helper
 * delivers on.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.AppClientUpdateBean;
import com.dorsanix.client.component.bean.AppZipBean;
import com.dorsanix.client.component.bean.ToolBarBean;
import com.dorsanix.client.component.bean.UpdateInfoVBean;
import com.dorsanix.client.component.bean.YfcUserBean;
import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;

/**
 * 主页数据: H5 packages, toolbar, organisation, user info, app update
 */
public interface HtmlContract {

    interface HtmlCodeView {
        void onHtmlSuccess(AppZipBean bean);

        void onHtmlFaile(String msg);
    }

    interface UpdateJsonInfoCodeView {
        void onSaveSuccess(UpdateInfoVBean bean);

        void onSaveFaile(String msg);
    }

    /**
     * This view has no failure method, so HtmlZipModel.queryToolBar only logs a failed toolbar
     * query.
     */
    interface QueryToolBarMenusInfoCodeView {
        void onQuerySuccess(ToolBarBean bean);
    }

    interface OrganizationInfoCodeView {
        void onOrganizationSuccss(HumanOrganizationBean bean);

        void onOrganizationFaile(String msg);
    }

    interface YaoFaCaiInfoView {
        void onYaoFaCaiInfoSuccess(YfcUserBean bean);

        void onYaoFaCaiInfoFaile(String msg);
    }

    interface AppClientUpdate {
        void onUpdateSuccess(AppClientUpdateBean bean);

        void onUpdateFaile(String msg);
    }
}
