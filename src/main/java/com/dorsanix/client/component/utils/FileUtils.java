/*
 * Keeps H5 package descriptions as UTF-8 JSON at files/Plist/<software_id>.json, hashes files to
 * lowercase MD5 hex, copies asset trees to disk and prunes old version folders under
 * files/App/<package name>. Read failures come back as "" and write failures are only logged.
 * saveDataToFile and getDatafromFile meet through plistFile, so a description is found only under
 * the id it was saved with. The Plist path needs the static application context to be set up
 * first.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.bean.PlistPackageBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 文件工具：H5资源包描述文件、md5、assets复制
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    /** H5资源包描述（PlistPackageBean的json）目录，每个 software_id 一个文件 */
    public static final String PLIST_DIR = "Plist";

    private FileUtils() {
    }

    private static File plistFile(String softwareId) {
        return new File(new File(DorsanixCloudApplication.getApplicationsContext().getFilesDir(), PLIST_DIR), softwareId + ".json");
    }

    /**
     * 读取H5资源包描述，没有时返回""
     */
    public static String getDatafromFile(String softwareId) {
        File file = plistFile(softwareId);
        // A null or empty id, a missing file or a directory at that path all give "" without any
        // read.
        if (TextUtils.isEmpty(softwareId) || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "getDatafromFile error:" + e.getMessage());
            return "";
        }
    }

    /**
     * 保存H5资源包描述
     */
    public static void saveDataToFile(PlistPackageBean bean, String json) {
        File file = plistFile(bean.getSoftware_id());
        createOrExistsDir(file.getParent());
        // FileOutputStream truncates an existing file, so a second save with the same software id
        // replaces the earlier description completely.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "saveDataToFile error:" + e.getMessage());
        }
    }

    /**
     * 删除 files/App/<包名> 下除当前版本外的旧版本目录（type "3" 的包没有版本目录）
     */
    public static void deleteOldFile(Context context, PlistPackageBean bean) {
        if ("3".equals(bean.getSoftware_type())) {
            return;
        }
        File[] versions = new File(context.getFilesDir(), "App/" + bean.getApp_package_name()).listFiles();
        if (versions == null) {
            return;
        }
        for (File version : versions) {
            // Every entry whose name differs from the current version is removed recursively,
            // stray files included. For example, with version 1.2 and entries 1.0, 1.1 and 1.2,
            // only 1.2 is kept.
            if (!version.getName().equals(bean.getVersion())) {
                delete(version);
            }
        }
    }

    /**
     * 文件md5（32位小写），文件不存在或读取失败返回""
     */
    public static String getFileMD5(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            // toHex writes two digits per byte, so the 16-byte MD5 becomes 32 characters.
            return HeaderUtils.toHex(digest.digest());
        } catch (Exception e) {
            Log.e(TAG, "getFileMD5 error:" + e.getMessage());
            return "";
        }
    }

    /**
     * 把 assets/<assetDir> 下的所有文件（含子目录）复制到 destDir
     */
    public static void copyFilesFassets(Context context, String assetDir, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            // list returns an empty array for a plain file, so an empty listing is taken as a file
            // to copy. An empty asset folder looks the same and also goes down this path.
            String[] names = assets.list(assetDir);
            if (names == null || names.length == 0) {
                // 是文件
                createOrExistsDir(new File(destDir).getParent());
                try (InputStream in = assets.open(assetDir); OutputStream out = new FileOutputStream(destDir)) {
                    out.write(readAll(in));
                }
                return;
            }
            createOrExistsDir(destDir);
            for (String name : names) {
                // The recursion mirrors the tree. Assets "web" with entries "index.html" and "js"
                // copy to destDir/index.html and then recurse from "web/js" into destDir/js.
                copyFilesFassets(context, assetDir + "/" + name, destDir + "/" + name);
            }
        } catch (IOException e) {
            Log.e(TAG, "copyFilesFassets error:" + e.getMessage());
        }
    }

    public static boolean createOrExistsDir(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Works depth-first: children are deleted before their folder because File.delete fails on a
     * non-empty directory. The result reflects only the top-level delete.
     */
    static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
