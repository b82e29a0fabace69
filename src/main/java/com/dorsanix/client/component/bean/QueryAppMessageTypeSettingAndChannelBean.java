package com.dorsanix.client.component.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息类型设置及渠道查询返回; serviceResult is stored as a serialized object ("appMessage").
 */
public class QueryAppMessageTypeSettingAndChannelBean extends BaseResultBean<ArrayList<HashMap<String, Object>>> {
}
