/*
 * Single hook that drops the tracked Call for a request id.
 */
package com.dorsanix.client.component.utils.print.http.manager;

import okhttp3.Call;

/**
 * Description：请求管理,请求完成后移除
 */
public interface ICallManager {
    void removeCall(int id, Call call);
}
