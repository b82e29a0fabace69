/*
 * Declares the callback pair for the third-party module permission query, with the parsed bean on
 * success or a message on failure.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.QueryThirdModulePurviewBean;

/**
 * 第三方模块权限
 */
public interface ThirdModulePurviewContract {

    interface QueryThirdModulePurview {
        void onQueryThirdModulePurviewSuccess(QueryThirdModulePurviewBean bean);

        void onQueryThirdModulePurviewFailed(String msg);
    }
}
