/*
 * Binds the shared one-tap login model to telescreen's JuangLoginBean, so loginJiGuang parses
 * replies into that class.
 */
package com.dorsanix.telescreen.model;

import com.dorsanix.telescreen.bean.JuangLoginBean;
import com.dorsanix.telescreen.contract.YaoFaCaiContract;
import com.dorsanix.union.model.JiGuangLoginModel;

/**
 * 本机号码一键登录 (loginType "11")
 */
public class YaoFaCaiModel extends JiGuangLoginModel<JuangLoginBean> {

    public YaoFaCaiModel(YaoFaCaiContract.YaoFaCaiLoginView view) {
        super(JuangLoginBean.class, view);
    }
}
