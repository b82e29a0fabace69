package com.dorsanix.client.component.bean;

import com.tencent.imsdk.v2.V2TIMSDKListener;

import java.io.Serializable;

/**
 * 应用配置
 * The app's settings, read once at start-up from assets/app_config.json by DorsanixCloudApplication.
 */
public class AppConfigDataBean implements Serializable {

    /** 服务地址 */
    public String SERVICE_URL;
    /** 日志上报地址 */
    public String SERVICE_LOG_URL;
    /** websocket代理地址 */
    public String WEB_SOCKET_PROXY_URL;
    /** 设备分配workerId地址 */
    public String SERVICE_ASSIGN_WORKER_ID_URL;
    public String SERVICE_ASSIGN_WORKER_ID_NEW_URL;
    /** 用户协议、隐私政策页面 */
    public String USER_AGREEMENT_URL;
    public String PRIVACY_POLICY_URL;

    public String APP_TYPE;
    public String APP_TYPE_FOR_ERROR_CODE;
    public String PRODUCT_ID;
    public String SN;
    public String WECHAT_ID;
    public String FILE_PROVIDER;
    public String OPPO_PUSH_APPKEY;
    public String OPPO_PUSH_APPSECRET;
    public String dataOwnerOrgId;
    public String v;

    /** 本地H5服务端口 */
    public int PORT;
    public int sdkImAppId;
    /** 腾讯IM连接监听; set by the app at start-up, not read from the settings file */
    public transient V2TIMSDKListener v2TIMSDKListener;
    public int SAMPLE_RATE;
    public int WAVE_FRAM_SIZE;

    public boolean isOpenWebsocketProxy;
    public boolean isYangCangTvType;
    public boolean isSendLog;
    public boolean isShowGuestLogin;
    public boolean isTokenExpiredAutoRestartAppWhileJSProxyRequest;
}
