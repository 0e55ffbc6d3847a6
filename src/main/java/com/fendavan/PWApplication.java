package com.fendavan;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.parse.Parse;
import com.parse.ParsePush;
import com.fendavan.activities.PWAboutActivity;
import com.fendavan.activities.PWDownloadEventContentActivity;
import com.fendavan.activities.PWEventHomeActivity;
import com.fendavan.activities.PWMostViewedActivity;
import com.fendavan.activities.PWNewsActivity;
import com.fendavan.activities.PWSavedActivity;
import com.fendavan.activities.PWTopicCenterActivity;
import com.fendavan.activities.PWVideosActivity;
import com.fendavan.data.PWArticle;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWTopicCenter;
import com.fendavan.data.PWTweet;
import com.fendavan.data.PWVideo;
import com.fendavan.ffn.R;
import com.fendavan.services.EventDownloaderService;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Holds the brand configuration, the configured events and topic centers, the reader's left
 * navigation and the caches the screens share, and starts the analytics services.
 */
public class PWApplication extends Application {
	private static final String TAG = "PWApplication";

	public static final String PACKAGE_NAME = "com.fendavan.ffn";
	public static boolean SPLASH_AD_IS_VIDEO = false;
	public static boolean VIDEO_AD_ENDED = false;
	public static boolean needsConfig = false;
	public static String EVENT_FLOOR_PLAN_CURRENT_PATH;

	private HashMap<String, String> config;
	private AppMeasurement siteCat;
	private boolean flurryInitialized = false;
	private boolean parseInitialized = false;
	private ArrayList<PWEvent> availableEvents = new ArrayList<PWEvent>();
	private ArrayList<PWTopicCenter> topicCenters = new ArrayList<PWTopicCenter>();
	private ArrayList<PWArticle> newsArticleList;
	private ArrayList<PWArticle> viewedArticleList;
	private HashMap<String, ArrayList<PWVideo>> videosLists = new HashMap<String, ArrayList<PWVideo>>();
	private ArrayList<PWTweet> tweets = new ArrayList<PWTweet>();

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The brand configuration: the one the splash screen loaded, or, when the process starts on
	 * another screen, the one in the config database.
	 */
	public HashMap<String, String> getConfig() {
		if (config == null) {
			config = new HashMap<String, String>();
			SQLiteDatabase configDatabase = openConfigDatabase();
			Cursor cursor = configDatabase.rawQuery("SELECT * FROM keyvalue;", null);
			// Column 1 is the key and column 2 the value; "~" stands for the files directory.
			while (cursor.moveToNext()) {
				config.put(cursor.getString(1), cursor.getString(2).replaceAll("~", getFilesDir().getPath()));
			}
			cursor.close();
			configDatabase.close();
		}
		return config;
	}

	/**
	 * Opens the config database the splash screen recorded, or the bundled one when none was.
	 */
	public SQLiteDatabase openConfigDatabase() {
		SharedPreferences prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		String path = prefs.getString("configDatabasePath", "");
		if (!new File(path).exists()) {
			path = PWFileUtility.getPwFileUtility(this)
					.readRawResourceIntoFile(getString(R.string.local_config_file_name), R.raw.config).getPath();
			prefs.edit().putString("configDatabasePath", path).commit();
		}
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY
				| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	public AppMeasurement getSiteCat() {
		if (siteCat == null) {
			siteCat = new AppMeasurement(this);
		}
		return siteCat;
	}

	/**
	 * Builds the events that the config's "available-events" names (comma separated event
	 * strings), each in its own folder under eventPath.
	 */
	public void setUpEvents(PWApplication app, HashMap<String, String> config, PWFileUtility fileUtility,
			String eventPath) {
		this.config = config;
		availableEvents.clear();
		String events = config.get("available-events");
		if (events == null || events.trim().length() == 0 || eventPath.length() == 0) {
			return;
		}
		SharedPreferences prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		for (String eventString : events.split(",")) {
			eventString = eventString.trim();
			String lower = eventString.toLowerCase();
			String basePath = eventPath + "/" + eventString + "/";
			PWEvent event = new PWEvent(app, eventString, basePath, config.get(lower + "-event-config-url"),
					basePath + lower + "_event_schedule.db", basePath + lower + "_special_events.db",
					"file://" + basePath + "content/");
			event.setContentVersion(prefs.getInt(event.getVersionString(app), 0));
			String latest = config.get(lower + "-content-version");
			event.setLatestContentVersion(latest != null ? Integer.parseInt(latest.trim()) : 0);
			// The download and update services cache the booth counts and session tracks; after a
			// restart they are read again from a downloaded event's database.
			PWEventHelper helper = PWEventHelper.getPwEventHelper(app, eventString);
			if (event.isContentDownloaded() && helper.getSessionTrackNames(eventString).isEmpty()) {
				EventDownloaderService.updateExhibitorBoothCounts(event, helper);
			}
			availableEvents.add(event);
		}
	}

	public ArrayList<PWEvent> getAvailableEvents() {
		return availableEvents;
	}

	/**
	 * The event the app opens first when the config sets "event-first": the first available one.
	 */
	public PWEvent getLaunchEvent() {
		return availableEvents.isEmpty() ? null : availableEvents.get(0);
	}

	public void eventUpdated(PWEvent event) {
		int i = availableEvents.indexOf(event);
		if (i >= 0) {
			event.setContentVersion(event.getLatestContentVersion());
			availableEvents.set(i, event);
		}
	}

	public void eventDeleted(PWEvent event) {
		int i = availableEvents.indexOf(event);
		if (i >= 0) {
			availableEvents.get(i).setContentVersion(0);
		}
	}

	/**
	 * Reads the config's "topic-centers", a comma separated list of "name:file name" pairs.
	 */
	public ArrayList<PWTopicCenter> getTopicCentersFromConfig() {
		String value = getConfig().get("topic-centers");
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		ArrayList<PWTopicCenter> list = new ArrayList<PWTopicCenter>();
		String savedLocalPath = getConfig().get("saved-local-path");
		for (String pair : value.split(",")) {
			String[] parts = pair.split(":");
			list.add(new PWTopicCenter(parts[0].trim(), parts[1].trim(), getFilesDir().getPath(), savedLocalPath));
		}
		return list;
	}

	public void addTopicCentersToNavigation(ArrayList<PWTopicCenter> topicCenters) {
		this.topicCenters = topicCenters;
	}

	/**
	 * The reader's left navigation, built on each call so that it follows the downloaded events:
	 * the reader's sections, the topic centers, each downloaded event, the event download screen
	 * and about.
	 */
	public ArrayList<PWLeftNavigationItem> getNavList() {
		ArrayList<PWLeftNavigationItem> navList = new ArrayList<PWLeftNavigationItem>();
		navList.add(new PWLeftNavigationItem(R.drawable.brand_logo, getString(R.string.latest_news),
				new Intent(this, PWNewsActivity.class)));
		navList.add(new PWLeftNavigationItem(R.drawable.brand_logo, getString(R.string.most_viewed),
				new Intent(this, PWMostViewedActivity.class)));
		for (PWTopicCenter topicCenter : topicCenters) {
			Intent intent = new Intent(this, PWTopicCenterActivity.class);
			intent.putExtra("topiccenter", topicCenter);
			navList.add(new PWLeftNavigationItem(R.drawable.brand_logo, topicCenter.getTcName(), intent));
		}
		navList.add(new PWLeftNavigationItem(R.drawable.brand_logo, getString(R.string.saved),
				new Intent(this, PWSavedActivity.class)));
		navList.add(new PWLeftNavigationItem(R.drawable.reader_videos_icon, getString(R.string.videos),
				new Intent(this, PWVideosActivity.class)));
		for (PWEvent event : availableEvents) {
			if (event.isDownloaded()) {
				Intent intent = new Intent(this, PWEventHomeActivity.class);
				intent.putExtra("event", event);
				navList.add(new PWLeftNavigationItem(event.getEventNavLogoId(),
						PWEventHelper.getPwEventHelper(this, event.getEventString()).getNavEventName(event.getEventString()),
						intent));
			}
		}
		if (!availableEvents.isEmpty()) {
			navList.add(new PWLeftNavigationItem(R.drawable.event_home_icon,
					getString(R.string.event_download_list_title), new Intent(this, PWDownloadEventContentActivity.class)));
		}
		navList.add(new PWLeftNavigationItem(R.drawable.event_about_icon, "About",
				new Intent(this, PWAboutActivity.class)));
		return navList;
	}

	public boolean initializeParseService(String appId, String clientKey, String channel) {
		if (appId == null || clientKey == null || appId.length() == 0 || clientKey.length() == 0) {
			return false;
		}
		if (!parseInitialized) {
			Parse.initialize(this, appId, clientKey);
			if (channel != null && channel.length() > 0) {
				ParsePush.subscribeInBackground(channel);
			}
			parseInitialized = true;
		}
		return true;
	}

	public void initializeFlurryAnalytics(String key) {
		if (key != null && key.length() > 0) {
			FlurryAgent.init(this, key);
			flurryInitialized = true;
		}
	}

	public boolean isFlurryInitialized() {
		return flurryInitialized;
	}

	/**
	 * Records a page view of a screen with its parameters, once Flurry has been initialized.
	 */
	public void logFlurryEvent(Context context, String screen, Map<String, String> params) {
		if (flurryInitialized) {
			try {
				FlurryAgent.onStartSession(context);
				FlurryAgent.onPageView();
				FlurryAgent.logEvent(screen, params);
			} catch (Exception e) {
				Log.e(TAG, "Flurry Exception: ", e);
			}
		}
	}

	public ArrayList<PWArticle> getNewsArticleList() {
		return newsArticleList;
	}

	public void setNewsArticleList(ArrayList<PWArticle> newsArticleList) {
		this.newsArticleList = newsArticleList;
	}

	public ArrayList<PWArticle> getViewedArticleList() {
		return viewedArticleList;
	}

	public void setViewedArticleList(ArrayList<PWArticle> viewedArticleList) {
		this.viewedArticleList = viewedArticleList;
	}

	/**
	 * key is the event string of an event's videos, or null for the reader's own videos.
	 */
	public ArrayList<PWVideo> getVideosList(String key) {
		return videosLists.get(key);
	}

	public void setVideosList(ArrayList<PWVideo> videos, String key) {
		videosLists.put(key, videos);
	}

	public ArrayList<PWTweet> getTweets() {
		return tweets;
	}

	public void setTweets(ArrayList<PWTweet> tweets) {
		this.tweets = tweets;
	}

	/**
	 * Before Honeycomb, preferences hold no string sets; the set is kept as a JSON array.
	 */
	public static HashSet<String> getStringSetPref(Context context, String key) {
		HashSet<String> set = new HashSet<String>();
		String json = context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE).getString(key, "[]");
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				set.add(array.getString(i));
			}
		} catch (JSONException e) {
			Log.e(TAG, "getStringSetPref: " + e.getMessage());
		}
		return set;
	}

	public static void setStringArrayPref(Context context, String key, HashSet<String> values) {
		context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE).edit()
				.putString(key, new JSONArray(values).toString()).commit();
	}
}
