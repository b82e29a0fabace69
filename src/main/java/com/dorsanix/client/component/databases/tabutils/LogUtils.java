/*
 * Inserts user-behaviour log rows through a lazily created singleton. It fetches the DAO from the
 * application's session on every insert and silently drops the row when that fetch fails.
 */
package com.dorsanix.client.component.databases.tabutils;

import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.LogEntityDao;
import com.dorsanix.client.component.databases.bean.LogEntity;

/**
 * 用户行为日志表
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * Looked up on every call, so the table always belongs to the current application's session.
     */
    private LogEntityDao dao() {
        // Exceptions from the lookup are logged and become null, so insert skips the row instead
        // of throwing.
        try {
            return DorsanixCloudApplication.getDaoSession().getLogEntityDao();
        } catch (Exception e) {
            Log.e(LogUtils.class.getSimpleName(), "LogUtils.dao() error:" + e.getMessage());
            return null;
        }
    }

    public static LogUtils getInstance() {
        return LogUtilsHolder.HOLDER;
    }

    /**
     * Created on the first getInstance call; class initialisation guarantees a single instance
     * across threads.
     */
    private static final class LogUtilsHolder {
        private static final LogUtils HOLDER = new LogUtils();
    }

    public void insert(LogEntity logEntity) {
        LogEntityDao logEntityDao = dao();
        if (logEntityDao == null) {
            return;
        }
        logEntityDao.insert(logEntity);
    }
}
