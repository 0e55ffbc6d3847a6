package com.fendavan.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Platform version and screen checks used to pick layouts and features.
 */
public class PWUiUtils {

	private PWUiUtils() {
	}

	/** True on Honeycomb (API 11) and later. */
	public static boolean atLeastHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** True on Ice Cream Sandwich (API 14) and later. */
	public static boolean atLeastICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/** True when the screen size class is large or xlarge. */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** True on a large or xlarge screen running Honeycomb or later. */
	public static boolean isHoneycombTablet(Context context) {
		return atLeastHoneycomb() && isTablet(context);
	}

	/** True on a Honeycomb tablet held in landscape. */
	public static boolean isLandscapeHoneyCombTablet(Context context) {
		return isHoneycombTablet(context)
				&& context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** The current screen width in dp. */
	public static int getScreenWidthDp(Context context) {
		return context.getResources().getConfiguration().screenWidthDp;
	}

	/** The smallest screen width in dp, whatever the orientation. */
	public static int getSmallestWidthDp(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp;
	}
}
