/*
 * Converts dp values to pixels for the current screen density.
 */
package com.dorsanix.client.component.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
