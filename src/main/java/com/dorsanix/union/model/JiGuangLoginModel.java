package com.dorsanix.union.model;

import com.dorsanix.client.component.base.BaseModel;
import com.dorsanix.union.bean.JuangLoginBean;
import com.dorsanix.union.contract.YaoFaCaiContract;

/**
 * 本机号码一键登录, shared by the apps' models; B is the app's own JuangLoginBean.
 */
public class JiGuangLoginModel<B extends JuangLoginBean> extends BaseModel {
    private final Class<B> type;
    private final YaoFaCaiContract.JgLoginView<B> view;

    protected JiGuangLoginModel(Class<B> type, YaoFaCaiContract.JgLoginView<B> view) {
        this.type = type;
        this.view = view;
    }

    /**
     * json: {loginToken, loginType, terminalType, productId}
     */
    public void loginJiGuang(String json) {
        request(as(HTTP_SERVICE.loginOneKey(body(json)), type), bean -> view.onJgLoginSuccess(bean),
                msg -> view.onJgLoginFatal(msg));
    }
}
