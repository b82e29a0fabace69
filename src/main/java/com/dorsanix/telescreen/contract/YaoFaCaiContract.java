/*
 * Fixes the shared one-tap login view type to telescreen's own JuangLoginBean.
 */
package com.dorsanix.telescreen.contract;

import com.dorsanix.telescreen.bean.JuangLoginBean;

/**
 * 本机号码一键登录
 */
public interface YaoFaCaiContract {

    interface YaoFaCaiLoginView extends com.dorsanix.union.contract.YaoFaCaiContract.JgLoginView<JuangLoginBean> {
    }
}
