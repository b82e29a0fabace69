/*
 * Unpacks a zip into a target directory on a new thread and reports the outcome to the caller's
 * Handler as one Message. execute() starts run(). run() builds the Bundle first so the package
 * bean travels with both outcomes, then calls unzip. Only after a clean unzip does it record the
 * package's software id and version through WebVersionUtils. unzip streams entries one at a time,
 * creates parent directories as needed, and rejects any entry whose canonical path leaves the
 * target.
 */
package com.dorsanix.client.component.utils.fileUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorsanix.client.component.bean.PlistPackageBean;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 在后台线程把H5资源包解压到 unZipPath，完成后通过 handler 通知：
 * 成功 what=10002，失败 what=10003；Bundle 里 "packageBean" 为资源包描述，失败时 "error" 为原因。
 * 成功后在 WebVersion 表记录该包的版本。
 */
public class ZipTask {

    public static final int MSG_UNZIP_SUCCESS = 10002;
    public static final int MSG_UNZIP_FAILED = 10003;
    public static final String KEY_PACKAGE_BEAN = "packageBean";
    public static final String KEY_ERROR = "error";

    private final String zipPath;
    private final String unZipPath;
    private final PlistPackageBean packageBean;
    private final Handler handler;

    public ZipTask(String zipPath, String unZipPath, PlistPackageBean packageBean, Handler handler) {
        this.zipPath = zipPath;
        this.unZipPath = unZipPath;
        this.packageBean = packageBean;
        this.handler = handler;
    }

    public void execute() {
        // Each call starts a fresh thread. The Handler decides which thread receives the result.
        new Thread(this::run, "ZipTask").start();
    }

    private void run() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PACKAGE_BEAN, packageBean);
        Message message = Message.obtain();
        try {
            unzip(new File(zipPath), new File(unZipPath));
            // This runs only when unzip returned without throwing, so the version table never
            // records a package that failed to unpack.
            WebVersionUtils.getInstance().save(packageBean.getSoftware_id(), packageBean.getVersion());
            message.what = MSG_UNZIP_SUCCESS;
        } catch (IOException e) {
            Log.e("ZipTask", "unzip " + zipPath + " error:" + e.getMessage());
            bundle.putString(KEY_ERROR, e.getMessage());
            message.what = MSG_UNZIP_FAILED;
        }
        message.setData(bundle);
        handler.sendMessage(message);
    }

    private static void unzip(File zip, File target) throws IOException {
        // The trailing separator makes the prefix test exact. With root /data/h5/, a sibling
        // /data/h5x/a fails the test, though a bare /data/h5 prefix would accept it.
        String root = target.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            int count = 0;
            // count tallies every entry, directories included. So only an archive yielding no
            // entries at all reaches the check below: an empty zip, or data ZipInputStream does
            // not read as a zip.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; count++) {
                File file = new File(target, entry.getName());
                // Canonical paths resolve ".." segments, so an entry such as ../x aborts the whole
                // unzip. Files already written stay on disk.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    mkdirs(file);
                    continue;
                }
                // A zip may list a file without a separate entry for its directory, so the parent
                // is created here too.
                mkdirs(file.getParentFile());
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns only the current entry's data and -1 at its end, so each file
                    // gets just its own bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            if (count == 0) {
                throw new IOException("not a zip or empty: " + zip);
            }
        }
    }

    private static void mkdirs(File dir) throws IOException {
        // An existing directory passes. Otherwise mkdirs must succeed, so a path already taken by
        // a plain file fails.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }
}
