package com.dorsanix.telescreen.httpservice;

import com.dorsanix.telescreen.bean.ServiceBean;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 云屏接口
 */
public interface ScreenService {

    /** 推送回执 {messageId, appId} */
    @POST("app/push/record")
    Observable<ServiceBean> pushRecord(@Body RequestBody body);
}
