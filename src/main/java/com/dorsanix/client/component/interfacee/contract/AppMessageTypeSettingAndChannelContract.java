/*
 * Declares the callback pair a view implements to receive the message type setting and channel
 * query, with the parsed bean on success or a message on failure.
 */
package com.dorsanix.client.component.interfacee.contract;

import com.dorsanix.client.component.bean.QueryAppMessageTypeSettingAndChannelBean;

/**
 * 消息类型设置及渠道
 */
public interface AppMessageTypeSettingAndChannelContract {

    interface QueryAppMessageTypeSettingAndChannel {
        void onQueryAppMessageTypeSettingAndChannelSuccess(QueryAppMessageTypeSettingAndChannelBean bean);

        void onQueryAppMessageTypeSettingAndChannelFailed(String msg);
    }
}
