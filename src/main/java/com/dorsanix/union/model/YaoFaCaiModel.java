/*
 * Binds the shared one-tap login model to the union JuangLoginBean for loginJiGuang replies.
 */
package com.dorsanix.union.model;

import com.dorsanix.union.bean.JuangLoginBean;
import com.dorsanix.union.contract.YaoFaCaiContract;

/**
 * 本机号码一键登录 (loginType "3")
 */
public class YaoFaCaiModel extends JiGuangLoginModel<JuangLoginBean> {

    public YaoFaCaiModel(YaoFaCaiContract.YaoFaCaiLoginView view) {
        super(JuangLoginBean.class, view);
    }
}
