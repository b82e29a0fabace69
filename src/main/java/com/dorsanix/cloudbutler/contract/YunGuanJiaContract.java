/*
 * Fixes the shared one-tap login view type to cloudbutler's own JuangLoginBean.
 */
package com.dorsanix.cloudbutler.contract;

import com.dorsanix.cloudbutler.bean.JuangLoginBean;

/**
 * 本机号码一键登录
 */
public interface YunGuanJiaContract {

    interface YaoFaCaiLoginView extends com.dorsanix.union.contract.YaoFaCaiContract.JgLoginView<JuangLoginBean> {
    }
}
