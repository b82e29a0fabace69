/*
 * Keeps the record of unpacked H5 package versions through a lazily created singleton: save writes
 * one version per software_id, queryAllDevices lists them, and deleteAll clears the table. Each
 * method first fetches the DAO from the application's session and does nothing, or returns an
 * empty list, when that fetch fails.
 */
package com.dorsanix.client.component.databases.tabutils;

import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.WebVersionEntityDao;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;

import java.util.Collections;
import java.util.List;

/**
 * 已解压的H5资源包版本表，每个 software_id 一行
 */
public class WebVersionUtils {

    private WebVersionUtils() {
    }

    /**
     * Looked up on every call, so the table always belongs to the current application's session.
     */
    private WebVersionEntityDao dao() {
        try {
            return DorsanixCloudApplication.getDaoSession().getWebVersionEntityDao();
        } catch (Exception e) {
            // The exception is logged and turned into null so that each caller can fall back
            // without throwing.
            Log.e(WebVersionUtils.class.getSimpleName(), "WebVersionUtils.dao() error:" + e.getMessage());
            return null;
        }
    }

    public static WebVersionUtils getInstance() {
        return WebVersionUtilsHolder.HOLDER;
    }

    private static final class WebVersionUtilsHolder {
        private static final WebVersionUtils HOLDER = new WebVersionUtils();
    }

    /**
     * 记录解压完成的版本，同一 software_id 只保留最新一行
     */
    public void save(String softwareId, String version) {
        WebVersionEntityDao webVersionEntityDao = dao();
        if (webVersionEntityDao == null) {
            return;
        }
        // unique() returns null when no row matches, and the unique index on software_id keeps
        // more than one row from ever matching.
        WebVersionEntity entity = webVersionEntityDao.queryBuilder()
                .where(WebVersionEntityDao.Properties.Software_id.eq(softwareId))
                .unique();
        // Example: save("home", "1.0") inserts a row; a later save("home", "1.1") finds that row
        // and changes its version to "1.1", so the table still holds one row for "home".
        if (entity == null) {
            webVersionEntityDao.insert(new WebVersionEntity(null, softwareId, version));
        } else {
            entity.setVersion(version);
            webVersionEntityDao.update(entity);
        }
    }

    public List<WebVersionEntity> queryAllDevices() {
        WebVersionEntityDao webVersionEntityDao = dao();
        if (webVersionEntityDao == null) {
            // The empty list is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
        return webVersionEntityDao.loadAll();
    }

    public void deleteAll() {
        WebVersionEntityDao webVersionEntityDao = dao();
        if (webVersionEntityDao == null) {
            return;
        }
        webVersionEntityDao.deleteAll();
    }
}
