/*
 * Base for app activities that keeps a static list of every live instance, adding each in onCreate
 * and removing it in onDestroy, so removeALLActivity can finish them all; permission checks
 * delegate to Utils.
 */
package com.dorsanix.client.component.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsanix.client.component.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面基类：记下打开的页面（removeALLActivity 关闭它们），检查单个权限
 */
public class BaseActivity extends AppCompatActivity {
    private static final List<BaseActivity> ACTIVITIES = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIVITIES.add(this);
    }

    @Override
    protected void onDestroy() {
        ACTIVITIES.remove(this);
        super.onDestroy();
    }

    /**
     * 只检查是否已授予，不申请
     */
    public boolean checkSinglePermission(String permission) {
        return Utils.checkSinglePermission(permission);
    }

    /**
     * 关闭所有基于本类打开的页面
     */
    public void removeALLActivity() {
        // Walks a copy, so removals in onDestroy cannot disturb the loop; activities already
        // finishing are skipped.
        for (BaseActivity activity : new ArrayList<>(ACTIVITIES)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
