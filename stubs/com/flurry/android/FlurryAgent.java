// Stand-in for the Flurry analytics SDK, which no registry serves: it only logs what it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean logEnabled;
	private static String apiKey;

	private FlurryAgent() {
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogEvents(boolean logEvents) {
		log("setLogEvents " + logEvents);
	}

	public static void init(Context context, String key) {
		apiKey = key;
		log("init " + key);
	}

	public static void onStartSession(Context context, String key) {
		apiKey = key;
		log("onStartSession " + key);
	}

	public static void onStartSession(Context context) {
		log("onStartSession " + apiKey);
	}

	public static void onPageView() {
		log("onPageView");
	}

	public static void logEvent(String event) {
		log("logEvent " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		log("logEvent " + event + " " + params);
	}

	private static void log(String message) {
		if (logEnabled) {
			Log.i(TAG, message);
		}
	}
}
