/*
 * Reports device traits from Build fields and resources: whether the manufacturer and model match
 * a fixed model list or one single model, whether such a device's build predates a fixed cutoff,
 * and whether the screen is large. isNoUpdateSM builds on isSunMiT and caches its answer in a
 * static field for the life of the process.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Date;

/**
 * 状态工具类
 */

public class StateUtils {

    public static final String SUNMI = "SUNMI";
    public static final String T_2 = "T2";
    public static final String T_2_MINI_S = "T2mini_s";
    /**
     * Null until isNoUpdateSM first runs; from then on it holds that call's answer, which is never
     * recomputed.
     */
    private static Boolean IS_NO_UPDATE_SM;

    private StateUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 是否为不更新的商米设备
     *
     * @return {@link Boolean}
     */
    public static boolean isNoUpdateSM() {
        if (null != IS_NO_UPDATE_SM) {
            return IS_NO_UPDATE_SM;
        }
        if (isSunMiT()) {
            try {
                // Build.TIME is the build time in epoch milliseconds; builds before this instant
                // count as not updating.
                Date examineDate = new Date(1481731200000L); // 2016年12月15日 (UTC+8)
                IS_NO_UPDATE_SM = new Date(Build.TIME).before(examineDate);
            } catch (Exception e) {
                // Any failure is treated as an old build.
                IS_NO_UPDATE_SM = true;
            }


            return IS_NO_UPDATE_SM;
        } else {
            // A non-matching device caches false, so later calls skip the model check.
            IS_NO_UPDATE_SM = false;
            return IS_NO_UPDATE_SM;
        }
    }


    /**
     * 是否为商米设备
     * 符合商米的型号集
     *
     * @return boolean
     */
    public static boolean isSunMiT() {
        // The manufacturer must match exactly and the model must equal one of six names, compared
        // case-sensitively.
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equals(SUNMI)
                && (Build.MODEL.equals("t1host") || Build.MODEL.equals(T_2)
                || Build.MODEL.equals(T_2_MINI_S)
                || Build.MODEL.equals("D2_d")
                || Build.MODEL.equals("D2s")
                || Build.MODEL.equals("D2s_2nd"))) {
            return true;
        }
        return false;
    }

    /**
     * 是否为商米T2mini
     *
     * @return boolean
     */
    public static boolean isT2Mini() {
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equals(SUNMI) && Build.MODEL.equals(T_2_MINI_S)) {
            return true;
        }
        return false;
    }

    /**
     * 是T2
     *
     * @return boolean
     */
    public static boolean isT2() {
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equals(SUNMI) && Build.MODEL.equals(T_2)) {
            return true;
        }
        return false;
    }

    public static boolean isPad(Context c) {
        // Masks the size bits out of screenLayout; since the size constants rise with screen size,
        // both LARGE and XLARGE count.
        return (c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
