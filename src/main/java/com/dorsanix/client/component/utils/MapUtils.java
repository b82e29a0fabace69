/*
 * Checks latitude and longitude values for plausibility.
 */
package com.dorsanix.client.component.utils;

/**
 * 地图坐标
 */
public class MapUtils {

    private MapUtils() {
    }

    /**
     * 经纬度是否有效（在范围内且不是定位失败时的0,0）
     */
    public static boolean validate(double latitude, double longitude) {
        // The bounds are inclusive, so (90, 180) passes; NaN fails every comparison and is
        // rejected.
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && !(latitude == 0 && longitude == 0);
    }
}
