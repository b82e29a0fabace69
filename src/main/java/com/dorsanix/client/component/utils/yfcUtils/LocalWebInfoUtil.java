/*
 * Builds the app-info answer as a map of app and device fields plus a webApps list, and returns
 * whatever Utils.setAppWebData makes of that map. Every value is read afresh on each call.
 */
package com.dorsanix.client.component.utils.yfcUtils;

import android.os.Build;

import com.dorsanix.client.component.DorsanixCloudApplication;
import com.dorsanix.client.component.databases.bean.WebVersionEntity;
import com.dorsanix.client.component.databases.tabutils.WebVersionUtils;
import com.dorsanix.client.component.utils.HeaderUtils;
import com.dorsanix.client.component.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本机app及已解压H5资源包的信息（H5 getAppInfo 的应答）
 */
public class LocalWebInfoUtil {

    private LocalWebInfoUtil() {
    }

    public static String getLocalWebInfoAll() {
        Map<String, Object> info = new HashMap<>();
        info.put("appVer", HeaderUtils.getAppVersion());
        info.put("appVersionCode", HeaderUtils.getAppVersionCode(DorsanixCloudApplication.getApplicationsContext()));
        // A missing config bean gives an empty appType instead of a NullPointerException.
        info.put("appType", DorsanixCloudApplication.getAppConfigDataBean() == null ? "" : DorsanixCloudApplication.getAppConfigDataBean().APP_TYPE);
        info.put("sysVer", HeaderUtils.getSysVersion());
        info.put("deviceModel", Build.MODEL);
        info.put("brand", Build.BRAND);
        List<Map<String, String>> webApps = new ArrayList<>();
        // Adds one {software_id, version} map per row in the WebVersion table, which ZipTask
        // writes after each successful unzip. When the query returns no rows, webApps is still
        // present as an empty list.
        for (WebVersionEntity entity : WebVersionUtils.getInstance().queryAllDevices()) {
            Map<String, String> webApp = new HashMap<>();
            webApp.put("software_id", entity.getSoftware_id());
            webApp.put("version", entity.getVersion());
            webApps.add(webApp);
        }
        info.put("webApps", webApps);
        return Utils.setAppWebData(info);
    }
}
