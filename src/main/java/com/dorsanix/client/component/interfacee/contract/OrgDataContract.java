/*
 * Declares the callbacks for creating an organisation and for refreshing the token after a switch,
 * each with the parsed bean on success or a message on failure.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.sildimenubean.CreateOrgBen;
import com.dorsanix.client.component.bean.sildimenubean.RefreshOrgBen;

/**
 * 机构: create and token refresh (switch)
 */
public interface OrgDataContract {

    interface OrgDataView {
        void onResponseSuccess(CreateOrgBen bean);

        void onResponseFailed(String msg);
    }

    interface RefreshDataView {
        void onRefreshSuccess(RefreshOrgBen bean);

        void onRefreshFailed(String msg);
    }
}
