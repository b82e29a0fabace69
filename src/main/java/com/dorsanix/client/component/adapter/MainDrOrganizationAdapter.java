/*
 * Holds only a listener interface through which a chosen organization entry is handed to its
 * implementer.
 */
package com.dorsanix.client.component.adapter;

import com.dorsanix.client.component.bean.sildimenubean.HumanOrganizationBean;

/**
 * 机构选择的监听（主界面实现）
 */
public class MainDrOrganizationAdapter {

    public interface OnOrganizationLibraryListener {
        void onOrSelected(HumanOrganizationBean.ServiceResultBean.DataOwnerOrgListBean bean);
    }
}
