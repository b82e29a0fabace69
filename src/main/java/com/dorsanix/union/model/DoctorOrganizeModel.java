package com.dorsanix.union.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.union.bean.LoseLoginToken;
import com.dorsanix.union.contract.DoctorOrganizeContract;

import io.reactivex.schedulers.Schedulers;

/**
 * 机构切换与token注销. Answers (whatever their opFlag) come back on an io thread: the caller waits
 * for them on its own thread.
 */
public class DoctorOrganizeModel extends BaseModel {
    private final DoctorOrganizeContract.ChangeDoctorOrganizeDataView changeView;
    private final DoctorOrganizeContract.DeleteUserTokenByUserIdlog deleteTokenView;

    /**
     * The first and third slots take views no caller supplies (always null).
     */
    public DoctorOrganizeModel(Object unusedView1, DoctorOrganizeContract.ChangeDoctorOrganizeDataView changeView,
                               Object unusedView3, DoctorOrganizeContract.DeleteUserTokenByUserIdlog deleteTokenView) {
        this.changeView = changeView;
        this.deleteTokenView = deleteTokenView;
    }

    /**
     * 注销该用户的所有token
     */
    public void deleteUserTokenByUserIdlog(String token) {
        observe(as(HTTP_SERVICE.revokeAllTokens(token, body("{}")), LoseLoginToken.class).subscribeOn(Schedulers.io()),
                bean -> deleteTokenView.onDeleteUserTokenByUserIdlogResponseSuccess(bean),
                msg -> deleteTokenView.onDeleteUserTokenByUserIdlogFailed(msg));
    }

    /**
     * 切换机构, json: {caOrganizeId, organizeId, token}
     */
    public void changeYgjStaffOrganize(String token, String json) {
        observe(HTTP_SERVICE.changeOrganize(token, body(json)).subscribeOn(Schedulers.io()),
                bean -> changeView.onChangeDoctorOrganizeDataResponseSuccess(bean),
                msg -> changeView.onChangeDoctorOrganizeDataFailed(msg));
    }
}
