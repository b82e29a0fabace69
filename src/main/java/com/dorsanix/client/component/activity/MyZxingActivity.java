/*
 * Takes one photo of a code with the camera app, or lets the user pick an image when the camera
 * intent cannot be started, then decodes it with zxing and finishes. onCreate starts one external
 * activity, and onActivityResult loads the bitmap and passes it to decode. finishWith is the exit
 * on both paths and packs the outcome into extras. photoFile links the launch and the result: the
 * camera writes into it through a FileProvider URI, and onActivityResult reads it back.
 */
package com.dorsanix.client.component.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码：用相机拍下二维码（没有相机应用时从相册选图），用 zxing 解码后返回
 * result_type（1 成功，2 失败）和 result_string
 */
public class MyZxingActivity extends AppCompatActivity {
    /**
     * Result contract read by callers: RESULT_TYPE holds RESULT_SUCCESS or RESULT_FAILED, and
     * RESULT_STRING holds the decoded text or an empty string.
     */
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity does not launch again, so the camera or picker is not opened twice;
        // the pending result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        try {
            // The file has a fixed name in the app's own DCIM folder, so each scan overwrites the
            // previous photo.
            photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), "scan_photo.jpg");
            // An unconfigured FileProvider authority or path, or no camera app to handle the
            // intent, throws into the catch, and the gallery picker is tried instead.
            Uri uri = FileProvider.getUriForFile(this, DorsanixCloudApplication.getAppConfigDataBean().FILE_PROVIDER, photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
            } catch (Exception e2) {
                finishWith(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text = null;
        if (resultCode == RESULT_OK) {
            try {
                Bitmap bitmap;
                // Only a pick that carries a content URI reads from the resolver; a camera result,
                // or a pick without data, falls back to the photo file.
                if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                }
                // An unreadable image gives a null bitmap, which decode turns into null; thrown
                // exceptions are swallowed, so text stays null and finishWith reports a failure.
                text = decode(bitmap);
            } catch (Exception ignored) {
            }
        }
        finishWith(text);
    }

    private void finishWith(String text) {
        // The result code is RESULT_OK even on failure or cancel, so callers must branch on
        // RESULT_TYPE: null text gives type 2 with "", and "abc" gives type 1 with "abc".
        Intent result = new Intent();
        result.putExtra(RESULT_TYPE, text != null ? RESULT_SUCCESS : RESULT_FAILED);
        result.putExtra(RESULT_STRING, text == null ? "" : text);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * 解出图中的码，没有码时返回 null
     */
    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel: a 4000 x 3000 photo needs 12,000,000 ints, about 48 MB, on top
        // of the bitmap itself.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // HybridBinarizer turns the luminance into black and white; when no supported code is
            // found, decode throws and the method returns null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
