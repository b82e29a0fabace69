/*
 * Holds process-wide setup and shared state. onCreate sets up MMKV, loads the bundled JSON config
 * with the server address filled in, opens the database session, and connects activity lifecycle
 * and IM connection callbacks to EventBus events. Other code reads this state through static
 * getters, so each returns null until onCreate has run. The class also keeps one shared resend
 * timer for SMS codes and a NanoHTTPD server on the loopback address that serves the unpacked H5
 * packages under files/App.
 */
package com.dorsanix.client.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorsanix.client.component.bean.AppConfigDataBean;
import com.dorsanix.client.component.databases.DaoMaster;
import com.dorsanix.client.component.databases.DaoSession;
import com.dorsanix.client.component.utils.SpUtils;
import com.dorsanix.client.component.utils.print.AppActivityManager;
import com.google.gson.Gson;
import com.dorsanix.client.component.bean.event.TencentIMEvent;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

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

    /** 数据库名 */
    public static final String DB_NAME = "dorsanix-db";
    /** 本地H5服务只在本机可访问 */
    public static final String LOCAL_HOST = "127.0.0.1";

    /**
     * Main-looper handler created in onCreate and shared for posting work to the UI thread.
     */
    public static Handler handler;
    private static Context context;
    private static AppConfigDataBean appConfigDataBean;
    private static DaoSession daoSession;
    private static CountTimer countTimer;
    private static LocalWebServer localWebServer;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        MMKV.initialize(this);
        // Null when the asset is missing or cannot be parsed. The listener setup below and
        // startMyService both check for that.
        appConfigDataBean = loadAppConfig(this);
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, DB_NAME).getWritableDb()).newSession();
        countTimer = null; // 倒计时只在本进程内有效
        AppActivityManager.init(this);
        registerActivityLifecycleCallbacks(new ForegroundCounter());
        if (appConfigDataBean != null) {
            // Each connection callback posts a TencentIMEvent with its own code. The listener is
            // only stored on the config bean here; it is not registered with the SDK in this
            // method.
            appConfigDataBean.v2TIMSDKListener = new V2TIMSDKListener() {
                @Override
                public void onConnectSuccess() {
                    EventBus.getDefault().post(new TencentIMEvent(false, 2003));
                }

                @Override
                public void onConnectFailed(int code, String error) {
                    EventBus.getDefault().post(new TencentIMEvent(false, 2000));
                }

                @Override
                public void onKickedOffline() {
                    EventBus.getDefault().post(new TencentIMEvent(false, 2001));
                }

                @Override
                public void onUserSigExpired() {
                    EventBus.getDefault().post(new TencentIMEvent(false, 2004));
                }
            };
        }
    }

    /**
     * 读取配置
     */
    static AppConfigDataBean loadAppConfig(Context ctx) {
        // Reads the whole asset into memory in 4 KB chunks and decodes it as UTF-8, then
        // substitutes placeholders before Gson parses it. Any failure is logged and returns null
        // instead of crashing onCreate.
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

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 短信验证码重发倒计时，所有登录/注册/找回密码页共用
     */
    public static CountTimer getCountTimer() {
        // Created on first request and kept for the life of the process, so every caller shares
        // the same start times for each phone.
        if (countTimer == null) {
            countTimer = new CountTimer();
        }
        return countTimer;
    }

    /**
     * 启动本地H5服务：http://127.0.0.1:PORT/<包名>/<版本>/... 对应 files/App 下解压的H5资源包。
     * 已在运行时不重复启动；SpUtils "ip" 记录页面使用的地址。
     */
    public static synchronized void startMyService() {
        // Does nothing before onCreate has set context, or if the config failed to load, because
        // the port comes from the config.
        if (context == null || appConfigDataBean == null) {
            return;
        }
        File root = new File(context.getFilesDir(), "App");
        // A running server on the same root is kept. A stopped one, or one on another root, is
        // stopped and replaced.
        if (localWebServer != null) {
            if (localWebServer.isAlive() && localWebServer.root.equals(root)) {
                return;
            }
            localWebServer.stop();
        }
        // Pages build their URLs from this stored address, as MainActivity.loadForm does.
        SpUtils.put("ip", LOCAL_HOST);
        try {
            localWebServer = new LocalWebServer(root, appConfigDataBean.PORT);
            // true runs the server thread as a daemon, so it does not keep the process alive.
            localWebServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            Log.e(TAG, "startMyService error:" + e.getMessage());
        }
    }

    /**
     * 倒计时窗口内（COUNT_SECONDS秒）同一手机号不能再次发送验证码
     */
    public static class CountTimer extends CountDownTimer {
        public static final int COUNT_SECONDS = 100;
        private static final long WINDOW_MILLIS = COUNT_SECONDS * 1000L;
        /** 手机号 -> 开始倒计时的毫秒数 */
        private final Map<String, Long> startTimes = new HashMap<>();

        CountTimer() {
            // The countdown only affects onFinish, which prunes expired entries. canSend compares
            // wall-clock times and does not need the timer to be running.
            super(WINDOW_MILLIS, 1000L);
        }

        public synchronized void storeStartTime(String phone, long startMillis) {
            startTimes.put(phone, startMillis);
        }

        /**
         * 该手机号是否可以发送验证码：从未发送过，或上次发送已超过倒计时窗口
         */
        public synchronized boolean canSend(String phone) {
            Long start = startTimes.get(phone);
            // Example: a number stored at 1_000_000 ms gets false at 1_050_000 and true from
            // 1_100_000 onward, which is 100 000 ms later.
            return start == null || System.currentTimeMillis() - start >= WINDOW_MILLIS;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public synchronized void onFinish() {
            long now = System.currentTimeMillis();
            // Only expired entries are removed, so numbers stored later in the window stay
            // blocked.
            for (Iterator<Long> it = startTimes.values().iterator(); it.hasNext(); ) {
                if (now - it.next() >= WINDOW_MILLIS) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 前后台切换：第一个页面可见时发 TencentIMEvent(true, 100)（回到前台），最后一个不可见时发 (true, 200)（切到后台）
     */
    private static class ForegroundCounter implements ActivityLifecycleCallbacks {
        private int started;

        @Override
        public void onActivityStarted(Activity activity) {
            // started counts the activities between onStart and onStop, and the event fires only
            // when it goes from 0 to 1. When the app switches between two of its own activities,
            // the new one starts before the old one stops, so nothing is posted.
            if (started++ == 0) {
                EventBus.getDefault().post(new TencentIMEvent(true, 100));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--started == 0) {
                EventBus.getDefault().post(new TencentIMEvent(true, 200));
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * 本地H5静态文件服务
     */
    private static class LocalWebServer extends NanoHTTPD {
        final File root;

        LocalWebServer(File root, int port) {
            super(LOCAL_HOST, port);
            this.root = root;
        }

        @Override
        public Response serve(IHTTPSession session) {
            try {
                // The request URI is resolved under root, and a directory maps to the index.html
                // inside it.
                File file = new File(root, session.getUri());
                if (file.isDirectory()) {
                    file = new File(file, "index.html");
                }
                // The canonical form resolves .. segments and links before its prefix is compared
                // with root's. Anything outside root, or anything that is not a regular file, gets
                // a 404.
                if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
                }
                // The stream is handed to NanoHTTPD together with its length, and the library
                // sends it and closes it with the response.
                return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                        new FileInputStream(file), file.length());
            } catch (IOException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
        }
    }
}
