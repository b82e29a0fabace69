/*
 * JgLoginView is generic in the reply bean, so each app's JiGuangLoginModel subclass reports its
 * own JuangLoginBean. YaoFaCaiLoginView fixes the type to the union bean.
 */
package com.dorsanix.union.contract;

import com.dorsanix.union.bean.JuangLoginBean;

/**
 * 本机号码一键登录
 */
public interface YaoFaCaiContract {

    /** 一键登录结果, for each app's JuangLoginBean */
    interface JgLoginView<B> {
        void onJgLoginSuccess(B bean);

        void onJgLoginFatal(String msg);
    }

    interface YaoFaCaiLoginView extends JgLoginView<JuangLoginBean> {
    }
}
