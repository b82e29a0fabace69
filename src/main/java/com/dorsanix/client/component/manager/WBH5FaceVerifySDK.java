/*
 * Keeps at most one pending WebView file-chooser callback in a singleton and starts the camera
 * through a headless fragment. recordVideoForApi21 stores the callback and launches capture.
 * ResultFragment routes the result to onVideoResult, which clears the stored callback before
 * answering it, so each callback is answered once.
 */
package com.dorsanix.client.component.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * H5 人脸核身：页面要求录视频（accept 为 video/*）的文件选择由这里处理——打开前置摄像头录像，
 * 录好的视频交回页面（取消则交回 null）。录像结果由一个无界面的 Fragment 接收，宿主不需要转发 onActivityResult。
 */
public class WBH5FaceVerifySDK {
    /**
     * Only results with this request code are taken as the capture result, and other codes pass
     * through unused.
     */
    private static final int VIDEO_REQUEST = 0x11;
    private static final String TAG = "WBH5FaceVerifySDK";
    private static final WBH5FaceVerifySDK INSTANCE = new WBH5FaceVerifySDK();
    /**
     * The callback still waiting for a recording, or null when none is pending.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public static WBH5FaceVerifySDK getInstance() {
        return INSTANCE;
    }

    /**
     * @return true 表示这是录视频的选择，已接手；false 交给调用方按普通文件选择处理
     */
    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
        // A FragmentActivity is needed for the support fragment manager. Choosers without a video
        // accept type are left to the caller.
        if (!(activity instanceof FragmentActivity) || fileChooserParams == null || !acceptsVideo(fileChooserParams.getAcceptTypes())) {
            return false;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Asks the camera app for the front camera, as the class comment describes.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // When no app can record video, the method returns false before touching the stored
        // callback, so the caller still owns it.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        // An older chooser still waiting is answered with null, which cancels it, so it is not
        // left without a reply.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        ResultFragment fragment = new ResultFragment();
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        fragment.startActivityForResult(intent, VIDEO_REQUEST);
        return true;
    }

    private static boolean acceptsVideo(String[] acceptTypes) {
        if (acceptTypes != null) {
            for (String type : acceptTypes) {
                if (type != null && type.startsWith("video")) {
                    return true;
                }
            }
        }
        return false;
    }

    void onVideoResult(int resultCode, Intent data) {
        // The field is cleared before answering, so a new chooser opened from inside the callback
        // is not overwritten.
        ValueCallback<Uri[]> callback = filePathCallback;
        filePathCallback = null;
        if (callback != null) {
            // A cancelled recording, or one with no data or no Uri, is answered with null.
            Uri video = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            callback.onReceiveValue(video == null ? null : new Uri[]{video});
        }
    }

    /** 接收录像结果后移除自己。 */
    public static class ResultFragment extends Fragment {
        /**
         * The fragment is public and static, so the framework can rebuild it and still deliver the
         * result here.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == VIDEO_REQUEST) {
                INSTANCE.onVideoResult(resultCode, data);
                // commitAllowingStateLoss is used because the result can arrive after the activity
                // has saved its state, where a plain commit would throw.
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                }
            }
        }
    }
}
