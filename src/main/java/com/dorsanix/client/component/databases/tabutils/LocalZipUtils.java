/*
 * Gives access to the table of downloaded H5 package zips that have not been unpacked yet, through
 * a lazily created singleton. Each operation first fetches the DAO from the application's session.
 * When that fetch fails, insert and delete do nothing and queryAllDevices returns an empty list,
 * so callers never receive a null DAO.
 */
package com.dorsanix.client.component.databases.tabutils;

import android.util.Log;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.LocalZipEntityDao;
import com.dorsanix.client.component.databases.bean.LocalZipEntity;

import java.util.Collections;
import java.util.List;

/**
 * 已下载待解压的H5资源包表
 */
public class LocalZipUtils {

    private LocalZipUtils() {
    }

    /**
     * Looked up on every call, so the table always belongs to the current application's session.
     */
    private LocalZipEntityDao dao() {
        // Any exception from the session lookup is logged and turned into null, which each caller
        // checks for.
        try {
            return DorsanixCloudApplication.getDaoSession().getLocalZipEntityDao();
        } catch (Exception e) {
            Log.e(LocalZipUtils.class.getSimpleName(), "LocalZipUtils.dao() error:" + e.getMessage());
            return null;
        }
    }

    public static LocalZipUtils getInstance() {
        return LocalZipUtilsHolder.HOLDER;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that creation thread-safe without a lock.
     */
    private static final class LocalZipUtilsHolder {
        private static final LocalZipUtils HOLDER = new LocalZipUtils();
    }

    public void insert(LocalZipEntity localZipEntity) {
        LocalZipEntityDao localZipEntityDao = dao();
        if (localZipEntityDao == null) {
            return;
        }
        localZipEntityDao.insert(localZipEntity);
    }

    public List<LocalZipEntity> queryAllDevices() {
        LocalZipEntityDao localZipEntityDao = dao();
        if (localZipEntityDao == null) {
            // The empty list is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
        return localZipEntityDao.loadAll();
    }

    /**
     * Removes a queued package once it has been unpacked.
     */
    public void delete(String softwareId, String version) {
        LocalZipEntityDao localZipEntityDao = dao();
        if (localZipEntityDao == null) {
            return;
        }
        // Both conditions must hold. The delete runs in SQL without detaching entities, so
        // entities loaded earlier stay in the session's identity scope.
        localZipEntityDao.queryBuilder()
                .where(LocalZipEntityDao.Properties.Software_id.eq(softwareId), LocalZipEntityDao.Properties.Version.eq(version))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
