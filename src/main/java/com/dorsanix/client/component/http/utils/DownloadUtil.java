/*
 * Downloads a URL to a file on OkHttp's thread, then posts the outcome to the main thread through
 * the application handler. downloadSingleFile saves an H5 package zip into a folder per package
 * and reports the bean with the saved path. downloadImage saves into the app's external pictures
 * folder, has the media scanner index the file and shows a toast. Both go through download, which
 * hands back either the file or an error text.
 */
package com.dorsanix.client.component.http.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.http.OkHttpClientUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载: H5 zip packages and images. Callbacks run on the main thread.
 */
public class DownloadUtil {
    private static final DownloadUtil INSTANCE = new DownloadUtil();

    public interface DownloadCallBack {
        void onError(String errMsg);

        void onSuccess(PlistPackageBean bean, String zipPath);
    }

    /**
     * file is non-null only on success, and error is non-null only on failure.
     */
    private interface Done {
        void run(File file, String error);
    }

    public static DownloadUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 下载H5资源包 zip_path into dir/app_package_name/, named after the last segment of zip_path
     * (packages of the same version don't share a file).
     */
    public void downloadSingleFile(PlistPackageBean bean, String dir, DownloadCallBack callBack) {
        download(bean.getZip_path(), zipFile(dir, bean), (f, error) -> {
            if (f != null) {
                callBack.onSuccess(bean, f.getAbsolutePath());
            } else {
                callBack.onError(error);
            }
        });
    }

    /**
     * The file downloadSingleFile saves the package's zip to in dir.
     */
    public static File zipFile(String dir, PlistPackageBean bean) {
        String url = bean.getZip_path();
        // Example: app_package_name "home" with a zip_path ending in "/pkg/home_2.zip" gives
        // dir/home/home_2.zip. A zip_path with no '/' keeps the whole string as the file name.
        return new File(dir, bean.getApp_package_name() + File.separator + url.substring(url.lastIndexOf('/') + 1));
    }

    /**
     * 保存图片到手机
     */
    public void downloadImage(Activity activity, String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        // A URL ending in '/' gives an empty name, and a URL with a query string puts '?' into it;
        // both fall back to the current time in milliseconds plus ".jpg".
        if (name.isEmpty() || name.contains("?")) {
            name = System.currentTimeMillis() + ".jpg";
        }
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        download(url, file, (f, error) -> {
            if (f != null) {
                // Broadcasting the file's URI asks the media scanner to index the image.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
                Toast.makeText(activity, "图片已保存:" + f.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "图片保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void download(String url, File target, Done done) {
        Request request;
        try {
            // OkHttp rejects a malformed or non-HTTP URL here. The error is still posted to the
            // handler, so callers always get their result on the main thread.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            DorsanixCloudApplication.handler.post(() -> done.run(null, "bad url:" + url));
            return;
        }
        OkHttpClientUtil.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DorsanixCloudApplication.handler.post(() -> done.run(null, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String error = null;
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        error = "response code:" + response.code();
                    } else {
                        File parent = target.getParentFile();
                        // Creates missing parent folders, such as the package folder on a first
                        // download; if that fails, the failure becomes the reported error.
                        if (parent != null && !parent.exists() && !parent.mkdirs()) {
                            throw new IOException("cannot create " + parent);
                        }
                        // Streams the body in 8 KB chunks so a large zip is never held in memory
                        // whole; any existing file at target is overwritten.
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) != -1; ) {
                                out.write(buf, 0, n);
                            }
                        }
                    }
                } catch (IOException e) {
                    error = e.getMessage();
                } finally {
                    // Closing in finally releases the connection on every path.
                    response.close();
                }
                // Copied into an effectively final local because the lambda cannot capture the
                // reassigned error variable.
                String err = error;
                DorsanixCloudApplication.handler.post(() -> done.run(err == null ? target : null, err));
            }
        });
    }
}
