/*
 * Binds the shared one-tap login model to cloudbutler's JuangLoginBean, so loginJiGuang parses
 * replies into that class for the view.
 */
package com.dorsanix.cloudbutler.model;

import com.dorsanix.cloudbutler.bean.JuangLoginBean;
import com.dorsanix.cloudbutler.contract.YunGuanJiaContract;
import com.dorsanix.union.model.JiGuangLoginModel;

/**
 * 本机号码一键登录 (loginType "7")
 */
public class YunGuanJiaModel extends JiGuangLoginModel<JuangLoginBean> {

    public YunGuanJiaModel(YunGuanJiaContract.YaoFaCaiLoginView view) {
        super(JuangLoginBean.class, view);
    }
}
