package com.dorsanix.client.component;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 公共Application
 * Prepares storage before anything reads SpUtils and loads the app's settings.
 */
public class DorsanixCloudApplication extends Application {

    private static final String TAG = "DorsanixCloudApplication";
    /** 配置文件 */
    public static final String CONFIG_FILE = "app_config.json";
    /** 服务地址占位符; the system property "dorsanix.server" replaces it, else SERVER_DEFAULT does */
    public static final String SERVER_HOLDER = "{server}";
    public static final String SERVER_DEFAULT = "http://127.0.0.1:8080";

    public static Handler handler;
    private static Context context;
    private static AppConfigDataBean appConfigDataBean;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        MMKV.initialize(this);
        appConfigDataBean = loadAppConfig(this);
    }

    /**
     * 读取配置
     */
    static AppConfigDataBean loadAppConfig(Context ctx) {
        try (InputStream in = ctx.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            String server = System.getProperty("dorsanix.server", SERVER_DEFAULT);
            String json = out.toString("UTF-8").replace(SERVER_HOLDER, server)
                    .replace("{ws}", server.replaceFirst("^http", "ws"));
            return new Gson().fromJson(json, AppConfigDataBean.class);
        } catch (Exception e) {
            Log.e(TAG, "loadAppConfig error:" + e.getMessage());
            return null;
        }
    }

    public static Context getApplicationsContext() {
        return context;
    }

    public static AppConfigDataBean getAppConfigDataBean() {
        return appConfigDataBean;
    }
}
