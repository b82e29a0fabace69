/*
 * Shares a web page, text or image to WeChat (IWXAPI) or to the enterprise WeChat client (IWWAPI).
 * Every public method hands its work to run(), which executes it on a new background thread and
 * turns any exception into a log line and a failure toast. Image sources are fetched on that
 * thread through loadBitmap. sendToWx and sendToWw register the app, fill in the request and toast
 * when the send is refused. sendToWx also toasts when WeChat is not installed.
 */
package com.dorsanix.client.component.utils.wxUtuls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.utils.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信 / 企业微信分享。scene 0 分享给好友，1 分享到朋友圈。
 * 图片参数可以是 http(s) 地址或 base64（可带 data: 前缀），在后台线程里取得后再发起分享。
 */
public class WxShareUtils {
    private static final String TAG = "WxShareUtils";
    /** 企业微信注册信息，与登录页一致 */
    private static final String WW_SCHEMA = "YOUR_WW_SCHEMA";
    private static final String WW_CORP_ID = "YOUR_WW_CORP_ID";
    private static final String WW_AGENT_ID = "YOUR_WW_AGENT_ID";
    /**
     * Edge in pixels of the square thumbnail. thumbData scales every image to 150 x 150 whatever
     * its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    public static void shareWeb(Context context, String url, String title, String desc, String thumb, int scene) {
        run(() -> {
            WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
            msg.title = title;
            msg.description = desc;
            // A missing or undecodable thumb still shares the page, only without thumbData. A
            // failed download throws and ends in the failure toast.
            Bitmap bitmap = loadBitmap(thumb);
            if (bitmap != null) {
                msg.thumbData = thumbData(bitmap);
            }
            sendToWx(context, "webpage", msg, scene);
        });
    }

    public static void shareText(Context context, String title, String desc, int scene) {
        // An empty desc falls back to the title, so title "Hi" with desc "" sends the text "Hi".
        // The message is built on the caller's thread; only the send runs in the background.
        WXTextObject text = new WXTextObject(TextUtils.isEmpty(desc) ? title : desc);
        WXMediaMessage msg = new WXMediaMessage(text);
        msg.title = title;
        msg.description = text.text;
        run(() -> sendToWx(context, "text", msg, scene));
    }

    public static void shareImage(Context context, String hdImage, int scene) {
        run(() -> {
            // Here a null bitmap stops the share, unlike shareWeb where the image is optional. The
            // full bitmap goes into the image object and a scaled copy into the thumbnail.
            Bitmap bitmap = loadBitmap(hdImage);
            if (bitmap == null) {
                toast("图片获取失败");
                return;
            }
            WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
            msg.thumbData = thumbData(bitmap);
            sendToWx(context, "img", msg, scene);
        });
    }

    public static void QyWxshareWeb(Context context, String url, String title, String desc, String thumb) {
        WWMediaMessage.WWMediaLink link = new WWMediaMessage.WWMediaLink();
        link.webpageUrl = url;
        link.title = title;
        link.description = desc;
        // The thumbnail is passed on as a string, not loaded into a bitmap as in shareWeb.
        link.thumbUrl = thumb;
        run(() -> sendToWw(context, link));
    }

    public static void QyWxShareText(Context context, String title, String desc) {
        WWMediaMessage.WWMediaText text = new WWMediaMessage.WWMediaText();
        text.text = TextUtils.isEmpty(desc) ? title : desc;
        run(() -> sendToWw(context, text));
    }

    public static void QyWxShareImage(Context context, String hdImage) {
        run(() -> {
            Bitmap bitmap = loadBitmap(hdImage);
            if (bitmap == null) {
                toast("图片获取失败");
                return;
            }
            // The image is written as a JPEG at quality 90 into the cache directory's share
            // folder, named after the current millisecond. sendToWw receives its name and absolute
            // path instead of pixels.
            File file = new File(context.getCacheDir(), "share/" + System.currentTimeMillis() + ".jpg");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            WWMediaMessage.WWMediaImage image = new WWMediaMessage.WWMediaImage();
            image.fileName = file.getName();
            image.filePath = file.getAbsolutePath();
            sendToWw(context, image);
        });
    }

    private interface Task {
        void run() throws Exception;
    }

    /**
     * Task lets the lambdas throw checked exceptions such as IOException. Each call gets its own
     * thread named after TAG, so several shares can run at once.
     */
    private static void run(Task task) {
        new Thread(() -> {
            try {
                task.run();
            } catch (Exception e) {
                Log.e(TAG, "share failed", e);
                toast("分享失败");
            }
        }, TAG).start();
    }

    private static void sendToWx(Context context, String type, WXMediaMessage msg, int scene) {
        // The app id is read from the application's config bean at send time. The same id goes to
        // createWXAPI and registerApp.
        String appId = DorsanixCloudApplication.getAppConfigDataBean().WECHAT_ID;
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, false);
        if (!api.isWXAppInstalled()) {
            toast("您还未安装微信客户端");
            return;
        }
        api.registerApp(appId);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction is the share type followed by the current millisecond count, such as "img"
        // plus that number.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // Only scene 1 goes to the timeline; 0 and any other value send to a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Only a false return from sendReq is reported; nothing further about the outcome is
        // checked here.
        if (!api.sendReq(req)) {
            toast("分享失败");
        }
    }

    private static void sendToWw(Context context, WWMediaMessage msg) {
        IWWAPI api = WWAPIFactory.createWWAPI(context);
        // The schema is registered before each send, and the message gets this app's package,
        // display label, corp id and agent id, so callers set only the content.
        api.registerApp(WW_SCHEMA);
        msg.appPkg = context.getPackageName();
        msg.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        msg.appId = WW_CORP_ID;
        msg.agentId = WW_AGENT_ID;
        if (!api.sendMessage(msg)) {
            toast("分享失败");
        }
    }

    /** http(s) 地址或 base64 图片 */
    private static Bitmap loadBitmap(String image) throws Exception {
        // Null or empty input yields null, letting each caller decide whether the image is
        // optional.
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        if (image.startsWith("http://") || image.startsWith("https://")) {
            try (InputStream in = new URL(image).openStream()) {
                return BitmapFactory.decodeStream(in);
            }
        }
        byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static byte[] thumbData(Bitmap bitmap) {
        // The scale ignores aspect ratio, and the thumbnail is compressed as JPEG at quality 80.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    private static void toast(String text) {
        // toast is called from background threads, so the work is posted to the application's
        // static handler and runs on the thread that handler serves.
        DorsanixCloudApplication.handler.post(() -> ToastUtils.showText(text));
    }
}
