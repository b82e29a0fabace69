/*
 * Callback pair for DoctorOrganizeModel. Organization switching and token revocation each report
 * either the parsed reply bean or a failure message string.
 */
package com.dorsanix.union.contract;

import com.dorsanix.client.component.bean.ChangeDoctorOrganizeBean;
import com.dorsanix.union.bean.LoseLoginToken;

/**
 * 机构切换与token注销
 */
public interface DoctorOrganizeContract {

    interface ChangeDoctorOrganizeDataView {
        void onChangeDoctorOrganizeDataResponseSuccess(ChangeDoctorOrganizeBean bean);

        void onChangeDoctorOrganizeDataFailed(String msg);
    }

    interface DeleteUserTokenByUserIdlog {
        void onDeleteUserTokenByUserIdlogResponseSuccess(LoseLoginToken bean);

        void onDeleteUserTokenByUserIdlogFailed(String msg);
    }
}
