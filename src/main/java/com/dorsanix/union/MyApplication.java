/*
 * Application for the union app. onCreate registers the instance with MyApplicationHelper.
 * initData sets up FileDownloader, starts the inherited local service and then raises a static
 * flag, which isIsInitialed reports. The class also names the login and welcome activity classes.
 */
package com.dorsanix.union;

import android.app.Activity;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.union.activity.LoginActivity;
import com.dorsanix.union.activity.WelcomeActivity;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * 联盟版Application
 */
public class MyApplication extends DorsanixCloudApplication {

    /** 用户同意隐私政策后 initData 完成初始化 */
    private static boolean isInitialed;

    @Override
    public void onCreate() {
        super.onCreate();
        MyApplicationHelper.getInstance().setApplication(this);
    }

    /**
     * 同意隐私政策后初始化：下载器、本地H5服务
     */
    public void initData() {
        FileDownloader.setup(this);
        startMyService();
        // Set last, so if an earlier step throws, the flag stays false.
        isInitialed = true;
    }

    public static boolean isIsInitialed() {
        return isInitialed;
    }

    public static Class<? extends Activity> getLoginActivityClass() {
        return LoginActivity.class;
    }

    public static Class<? extends Activity> getWelcomeActivityClass() {
        return WelcomeActivity.class;
    }
}
