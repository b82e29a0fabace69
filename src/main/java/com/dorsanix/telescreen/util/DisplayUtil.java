/*
 * Reads screen facts for the current device: it logs display metrics, reports whether the screen
 * is in landscape, checks the manufacturer against two fixed names, and computes the physical
 * diagonal in inches. getScreenInch keeps its rounded result in the static INCH, so only calls
 * before the first success touch the Display.
 */
package com.dorsanix.telescreen.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * @类名: DisplayUtil介绍:此类介绍手机屏幕信息-->分辨率，像素分辨率等
 */
public class DisplayUtil
{
	public static final String LINE_BREAK = "\n";

	/**
	 * @方法: getScreenRelatedInformation
	 */
	public static void getScreenRelatedInformation(Context context)
	{
		// Returns without logging when the window service is unavailable; otherwise the metrics go
		// out at debug level through Logger.
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager == null) return;
		DisplayMetrics dm = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);
		Logger.d("cexo", "widthPixels = " + dm.widthPixels + "," + "heightPixels = " + dm.heightPixels
				+ LINE_BREAK + ",densityDpi = " + dm.densityDpi + LINE_BREAK + ",density = " + dm.density
				+ ",scaledDensity = " + dm.scaledDensity);
	}
	public static boolean isS1(){
	    // The null check comes first because equals is called on MANUFACTURER; the match is exact
	    // and case-sensitive.
	    if(Build.MANUFACTURER !=null && (Build.MANUFACTURER.equals("Talent") || Build.MANUFACTURER.equals("Hisilicon")))
	        return true;
	    return false;
	}

	/**
	 * Zero means not yet computed; it stays zero after a failed attempt, so the next getScreenInch
	 * call tries again.
	 */
	private static double INCH = 0;

	/**
	 * 判断设备是否横屏显示
	 */
	public static boolean isHorizontalScreen(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 获取当前屏幕尺寸 单位（寸）
	 */
	public static double getScreenInch(Activity activity) {
		if (INCH != 0) {
			return INCH;
		}
		try {
			WindowManager wm = activity.getWindowManager();
			Display display = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			int x, y;
			// Full panel size is preferred over the metrics size, which can leave out system bars:
			// API 17+ uses getRealSize, API 14 to 16 call the hidden raw-size methods by
			// reflection, older levels keep the metrics.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {// 真实尺寸
				Point realSize = new Point();
				display.getRealSize(realSize);
				x = realSize.x;
				y = realSize.y;
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
					&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {// 通过反射获取原始尺寸
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				x = (Integer) mGetRawW.invoke(display);
				y = (Integer) mGetRawH.invoke(display);
			} else {// 正常情况
				x = dm.widthPixels;
				y = dm.heightPixels;
			}

			// Pythagoras on each side in inches, e.g. 1920x1080 at 160 dpi both ways gives 12 and
			// 6.75, so sqrt(144 + 45.5625) is about 13.77.
			double screenInchS = Math.sqrt((x/dm.xdpi)*(x/dm.xdpi)+(y/dm.ydpi)*(y/dm.ydpi));
			INCH = formatDouble(screenInchS,1);
		} catch (Exception e) {
			// A reflection or display error is printed and INCH is returned as it was, zero unless
			// an earlier call succeeded.
			e.printStackTrace();
		}
		return INCH;
	}
	/**
	 * Rounds half up to scale decimals, e.g. 13.768 with scale 1 gives 13.8.
	 */
	private static double formatDouble(double value,int scale){
		BigDecimal b = new BigDecimal(value);
		return  b.setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
