package com.fendavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.fendavan.PWApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * Loads the banner ads shown in the screens' ad web views, decides when the timed interstitial is
 * due, and downloads the interstitial's image. loadAdvertisement and getImageBitmap block on the
 * network, so they run off the UI thread; loadWebView runs on it.
 */
public class PWAdUtil {
	/**The log tag for the class*/
	private static final String TAG = "PWAdUtil";

	/** Config key of the timed interstitial's descriptor URL. */
	private static final String INTERSTITIAL_CONFIG_KEY = "12-hour-interstitial-ad";
	/** Preference holding the time the timed interstitial was last shown. */
	private static final String INTERSTITIAL_SHOWN_PREF = "lastInterstitialShown";
	private static final long INTERSTITIAL_INTERVAL = 12L * 60 * 60 * 1000;

	/** Preference key the fetched ad markup is kept under; "" keeps it in this object only. */
	private String adString;
	private PWApplication pwApp;
	private SharedPreferences prefs;

	private String adUrl;
	private String adMarkup;

	public PWAdUtil(Context context, String adString) {
		this(context, adString, null);
	}

	public PWAdUtil(Context context, String adString, PWApplication pwApp) {
		this.adString = adString;
		this.pwApp = pwApp;
		this.prefs = context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * Fetches the ad markup from the ad server and keeps it for loadWebView, centred like the
	 * splash ad. Blocks on the network.
	 * @param adUrl the ad server URL; null or empty fetches nothing
	 * @return true when the markup was fetched
	 */
	public boolean loadAdvertisement(String adUrl) {
		if (adUrl == null || adUrl.length() == 0) {
			return false;
		}
		Reader in = null;
		try {
			in = new InputStreamReader(new URL(adUrl).openStream(), "UTF-8");
			StringBuilder markup = new StringBuilder();
			char[] buffer = new char[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				markup.append(buffer, 0, read);
			}
			this.adUrl = adUrl;
			this.adMarkup = "<center>" + markup + "</center>";
			if (adString != null && adString.length() > 0) {
				prefs.edit().putString(adString, adMarkup).commit();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Error loading ad " + adUrl + ": " + e.getMessage());
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception: ", e);
				}
			}
		}
	}

	/**
	 * Shows the fetched ad in the web view. The view is made visible only when there is an ad;
	 * the server's "empty.gif" placeholder counts as none and hides the view.
	 */
	public void loadWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		if (adMarkup != null && !adMarkup.contains("empty.gif")) {
			webView.getSettings().setJavaScriptEnabled(true);
			// Transparent ad images show the screen behind them.
			webView.setBackgroundColor(Color.TRANSPARENT);
			webView.loadDataWithBaseURL(adUrl, adMarkup, "text/html", "UTF-8", null);
			webView.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	/**
	 * True when the timed interstitial should be shown now: the brand config names one, the app is
	 * online and at least 12 hours passed since it was last shown. A true result records now as
	 * the time it was shown, since the caller then opens PWTimedInterstitialActivity.
	 */
	public boolean interstitialTimerCheck() {
		String interstitialUrl = pwApp.getConfig().get(INTERSTITIAL_CONFIG_KEY);
		if (interstitialUrl == null || interstitialUrl.length() == 0 || !pwApp.isOnline()) {
			return false;
		}
		long now = System.currentTimeMillis();
		long lastShown = prefs.getLong(INTERSTITIAL_SHOWN_PREF, 0);
		// A clock set back before the last showing also makes it due.
		if (now - lastShown < INTERSTITIAL_INTERVAL && now >= lastShown) {
			return false;
		}
		prefs.edit().putLong(INTERSTITIAL_SHOWN_PREF, now).commit();
		return true;
	}

	/**
	 * Downloads and decodes an image. Blocks on the network.
	 * @return the image, or null when it could not be loaded
	 */
	public Bitmap getImageBitmap(String url) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new URL(url).openStream());
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, "Error loading image " + url + ": " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception: ", e);
				}
			}
		}
	}
}
