package com.fendavan.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.parse.ParseAnalytics;
import com.fendavan.PWApplication;
import com.fendavan.custom.webviewclients.PWVideoAdWebViewClient;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWTopicCenter;
import com.fendavan.ffn.R;
import com.fendavan.services.EventDownloaderService;
import com.fendavan.utils.PWConfigUtil;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PWSplashScreenActivity extends FragmentActivity {
	private static final String TAG = "PWSplashScreenActivity";

	private PWApplication pwApp;
	private SharedPreferences prefs;
	private SQLiteDatabase configDB;

	protected HashMap<String,String> config;
	protected boolean adLoaded;
	protected WebView webView;
	protected long configTime;
	protected long startConfigTimer;
	protected long stopConfigTimer;
	// Polling interval of the splash TimerTask and the splash ad timeout, in milliseconds.
	protected static long INTERVAL = 1000;
	protected static long TIMEOUT = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		Log.d(TAG, "---- onCreate ");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pw_splash_screen);

		pwApp = (PWApplication)this.getApplication();

		// first we're gonna look in our shared preferences
		prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		boolean firstRun = prefs.getBoolean("firstRun", true);

		// get reference to imageview and set orientation based on whether or not we're on a tablet
		// and also showing the portrait or landscape splash image.
		ImageView splashView = (ImageView) findViewById(R.id.header_logo_view);

		// Only tablets may rotate, and they pick the splash image that matches the current
		// orientation; other devices always use the portrait image.
		if (PWUiUtils.isHoneycombTablet(this.getApplicationContext())) {

			// make orientation unspecified if we're on a tablet
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

			// here we'll check for device orientation and set correct splash logo image
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				splashView.setImageResource(R.drawable.splash_portrait);	
			} else {
				splashView.setImageResource(R.drawable.splash_landscape);	
			}

		} else {
			splashView.setImageResource(R.drawable.splash_portrait);
		}


		// if this is truly our first run then fire up our shared preferences and set up
		// the number of launches to 1
		SharedPreferences.Editor editor = prefs.edit();
		
		// On the first run the launch count starts at 1 and the first launch time is stored; every
		// later run adds one to the stored count.
		if (firstRun) {
			editor.putBoolean("firstRun", false);
			editor.putInt("numberOfLaunches", 1);
			editor.putLong("firstLaunchDate", System.currentTimeMillis());
			editor.commit();
		} else {
			// we're not on first run, so just increment the numberOfLaunches
			int numberOfLaunches = prefs.getInt("numberOfLaunches", 1);
			numberOfLaunches++;
			
			editor.putInt("numberOfLaunches", numberOfLaunches);
			editor.commit();
		}
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Both tasks are started on every onStart, and the ad task reads whatever configuration
		// has already been loaded into config.
		new UpdateConfiguration().execute();
		new LoadAdAsync().execute();
	}

	@Override
	protected void onRestart(){
		Log.d(TAG, "---- onRestart ");
		super.onRestart();
	}

	@Override
	protected void onResume(){
		Log.d(TAG, "---- onResume ");
		super.onResume();
	}

	@Override
	protected void onPause(){
		Log.d(TAG, "---- onPause ");
		super.onPause();
	}

	@Override
	protected void onStop(){
		Log.d(TAG, "---- onStop ");
		super.onStop();

		if (configDB != null && configDB.isOpen()) {
			configDB.close();
		}
		
		// The splash screen finishes whenever it is stopped, so returning to the app never shows
		// it again.
		finish();
	}

	@Override
	protected void onDestroy(){
		Log.d(TAG, "---- onDestroy ");
		super.onDestroy();
	}


	private class LoadAdAsync extends AsyncTask<URL, Integer, Boolean> {
		private static final String TAG = "PWSplashScreenActivity#loadAdAsync";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			adLoaded = false;
		}

		@Override
		protected Boolean doInBackground(URL... params) {
			Log.d(TAG, "doInBackground");
			boolean success = false;

			if (pwApp.isOnline()){

				InputStream in = null;
				try {
					prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);

					String prefsAdUrl = prefs.getString("splashAdUrl", null);

					// The ad URL is looked up first in shared preferences, then in the loaded
					// configuration, then in the default string resource, so a value saved on an
					// earlier launch takes priority.
					if (prefsAdUrl == null && config != null && !config.isEmpty()) {
						prefsAdUrl = config.get("splash-advertisement");
					}

					if (prefsAdUrl == null) {
						prefsAdUrl = getResources().getString(R.string.splash_ad_default);
					}

					URL adUrl = new URL(prefsAdUrl);

					in = adUrl.openStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					String line;
					StringBuilder adBuilder = new StringBuilder();
					while ((line = br.readLine()) != null) {
						adBuilder.append(line);
					}
					
					final String adString = adBuilder.toString();
					Log.d(TAG, "SPLASH AD new adstring" + adString);
					// Ad markup containing this callback marker is treated as a video ad, which
					// switches the splash timer to its video rules.
					if (adString.contains("callback://videoended")) {
						PWApplication.SPLASH_AD_IS_VIDEO = true;
					}
												
					// store the ad markup in shared preferences
					SharedPreferences.Editor editor = prefs.edit();
					// The markup is wrapped in a center element before it is saved, and the saved
					// copy is what gets loaded into the web view.
					editor.putString("splashAdString", "<center>" + adString + "</center>");
					editor.commit();
					
					in.close();
					success = true;

				} catch (MalformedURLException e){
					Log.e(TAG, "MalformedURLException: ", e);
				} catch (IOException e) {
					Log.e(TAG, "IOException: ", e);
				} finally {
					// clean up
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							Log.e(TAG, e.getMessage());
						}
					}
				}

			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			Log.d(TAG, "onPostExecute: " + aBoolean);
			super.onPostExecute(aBoolean);
			webView = (WebView) findViewById(R.id.splashad);
			if (webView != null && aBoolean) {
				webView.clearCache(false);
				webView.clearView();
				String adString = prefs.getString("splashAdString", "");
				Log.d(TAG, "SPLASH AD :" + adString);

				Log.d(TAG, "SPLASH AD setting up webview for video ad.");
				WebSettings ws = webView.getSettings();
				ws.setJavaScriptEnabled(true);
			    ws.setJavaScriptCanOpenWindowsAutomatically(true);
			    ws.setPluginState(WebSettings.PluginState.ON);
				webView.setBackgroundColor(Color.TRANSPARENT); // allows for transparent images in the ad
				webView.setWebViewClient(new PWVideoAdWebViewClient());
				webView.setWebChromeClient(new WebChromeClient());
				
				// Markup containing "empty.gif" is not displayed, but adLoaded is still set so the
				// timer counts the display duration.
				if (!adString.contains("empty.gif")) {
					webView.loadData(adString, "text/html", "utf-8");
					webView.setVisibility(View.VISIBLE);
					webView.bringToFront();
				}

				adLoaded = true;
			}
		}
	}


	private class UpdateConfiguration extends AsyncTask<URL, Integer, Boolean>{
		private static final String TAG = "PWSplashScreenActivity.UpdateConfiguration";
		private SharedPreferences prefs;
		private PWApplication pwApp;
		private PWConfigUtil configUtil;
		private File configFile;
		private PWFileUtility fileUtility;
		private ProgressDialog pd;
		private long duration;
		private boolean needsUpdate;
		private String eventPath;
		private boolean eventFirst = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {

				startConfigTimer = System.currentTimeMillis();

				pwApp = (PWApplication) getApplication();
				fileUtility = PWFileUtility.getPwFileUtility(PWSplashScreenActivity.this);
				
				prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);

				config = new HashMap<String, String>();
				configUtil = new PWConfigUtil(getApplicationContext(), pwApp);

				// This is the default display duration, replaced later by the configured splash
				// delay.
				duration = 3000;
				eventPath = getFilesDir().getPath(); // default path

				/* Check external storage availability and use the external files path
				 * when it is writable
				 * */
				String state = Environment.getExternalStorageState();
				boolean mExternalStorageAvailable = false;
				boolean mExternalStorageWriteable = false;
				if (Environment.MEDIA_MOUNTED.equals(state)) {
					mExternalStorageAvailable = mExternalStorageWriteable = true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					mExternalStorageAvailable = true;
					mExternalStorageWriteable = false;
				} else {
					mExternalStorageAvailable = mExternalStorageWriteable = false;
				}

				// Event files go to external storage only when it is mounted writable; otherwise
				// the internal files directory is kept.
				if (mExternalStorageAvailable && mExternalStorageWriteable) {
					File sdCard = getExternalFilesDir(null);

					eventPath = sdCard.getAbsolutePath();
				}

			} catch (Exception e) {
				Log.e(TAG, "EXCEPTION: " + e);
			}

		}

		@Override
		protected Boolean doInBackground(URL... params) {

			try {

				SharedPreferences.Editor editor = prefs.edit();

				// determine if our configuration file needs to be updated,
				// or if we should just grab the local copy in the /files/ directory
				needsUpdate = !configUtil.isAtLatestVersion(getResources().getString(R.string.brand_config_ver_url));
				Log.d(TAG, "CONFIGCHECK - " + String.valueOf(needsUpdate));

				if (pwApp.isOnline() && needsUpdate) {
					URL configUrl = new URL(getResources().getString(R.string.brand_config_url));

					configFile = configUtil.downloadConfig(configUrl);
				} else {
					// check to see if we've already created the config file, and if not, create it
					configFile = new File(pwApp.getFilesDir() + "/" + getString(R.string.local_config_file_name));

					// When no local config file exists, the bundled raw resource is copied out so
					// that a configuration database is always available.
					if (!configFile.exists()){

						// make sure there's a config file in the files dir.
						configFile = fileUtility.readRawResourceIntoFile("config.db", R.raw.config);

					}
				}

				// only record the configuration when the config binary exists
				if (configFile.exists()) {

					// apply our configuration file path to our configuration in shared prefs
					editor.putString("configDatabasePath", configFile.getPath());

					// and update our shared preferences with the configuration version we downloaded
					editor.putString("currentConfigVersion", prefs.getString("tempConfigVersion", "not found"));

					editor.commit();
				} 

			} catch (MalformedURLException e) {
				Log.e(TAG, "PWCONFIG - Malformed URL for brand binary", e);
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);

			if (prefs != null && configFile != null) {
				
				Log.d(TAG, "ONPOSTEXECUTE - running post execute... adding events.");

				stopConfigTimer = System.currentTimeMillis();
				configTime = stopConfigTimer - startConfigTimer;

				Cursor configCursor = null;
	
				try {
					// The path saved in shared preferences by doInBackground is preferred, with
					// the config file's own path as the fallback when none was stored.
					configDB = SQLiteDatabase.openDatabase(prefs.getString("configDatabasePath", configFile.getPath()), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	
					String query = "SELECT * FROM keyvalue;";
	
					configCursor = configDB.rawQuery(query, null);
	
					if (configCursor.moveToFirst()) {
						while (!configCursor.isAfterLast()) {
							// Column 1 is taken as the key and column 2 as the value; each "~" in
							// a value is replaced with the app's internal files path.
							config.put(
									configCursor.getString(1), 
									configCursor.getString(2).replaceAll("~", getFilesDir().getPath())
									);
	
							configCursor.move(1);
						}
	
						configCursor.close();
					}
	
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage());
				}
				finally {
					if (configCursor != null && !configCursor.isClosed()) {
						configCursor.close();
					}
	
					if (configDB != null && configDB.isOpen()) {
						configDB.close();
					}
				}
	
				// The config value "splashdelay" is in whole seconds and is turned into
				// milliseconds here, so a value of "3" gives a duration of 3000, which the timer
				// task compares against its one-second adDuration steps. Without it the default
				// duration stays.
				if (config.get("splashdelay") != null) {
					duration = Long.parseLong(config.get("splashdelay")) * 1000;
				}
	
				// save some information in shared preferences
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("event_path", eventPath);

				pwApp.setUpEvents(pwApp, config, fileUtility,eventPath);
				// When "event-first" is missing the app opens the news reader; otherwise its
				// trimmed text must parse as true to open the launch event first.
				eventFirst = config.get("event-first") != null ? Boolean.parseBoolean(config.get("event-first").trim()) : false;
				final PWEvent launchEvent = pwApp.getLaunchEvent();
				// The download service is started for the launch event in both branches, whether
				// or not it is already downloaded.
				if (eventFirst && launchEvent != null) {
					if (!launchEvent.isDownloaded()) {
						// and download the current event
						// start a service to download it.
						Intent eventIntent = new Intent(getApplicationContext(), EventDownloaderService.class);
						eventIntent.putExtra("event", launchEvent);
						getApplicationContext().startService(eventIntent);
					} else {
						// the event is already downloaded; the download service is started anyway
						Intent eventIntent = new Intent(getApplicationContext(), EventDownloaderService.class);
						eventIntent.putExtra("event", launchEvent);
						getApplicationContext().startService(eventIntent);
					}
				}
				
				
				ArrayList<PWTopicCenter> topicsFromConfig = pwApp.getTopicCentersFromConfig();
				if (topicsFromConfig != null) {
					pwApp.addTopicCentersToNavigation(topicsFromConfig);
				}

				// Storing the ad URL here lets the ad task on the next launch read it straight
				// from shared preferences, before this launch's configuration is loaded.
				editor.putString("splashAdUrl", config.get("splash-advertisement"));
				editor.commit();

				// Check once per INTERVAL, starting after one INTERVAL, whether to leave the splash screen.
				TimerTask task = new TimerTask() {
					private static final String TAG = "UpdateConfiguration.TimerTask";
					long adDuration;
					long elapsed;
					
					@Override
					public void run() {

						Log.d(TAG, "run - " + (elapsed / 1000) + " seconds elapsed");

						elapsed += INTERVAL;
						try {
							boolean launchApp = false;
							if (PWApplication.SPLASH_AD_IS_VIDEO) {
								// For a video ad, the ad's own display time only starts counting
								// once the timeout has passed and the video has reported that it
								// ended, so the app opens at about TIMEOUT plus duration after the
								// video ends.
								if ((elapsed >= TIMEOUT) && PWApplication.VIDEO_AD_ENDED) {

									// The below logic determines if our "duration" exists past
									// the timeout.  If the ad hasn't ended, and we have an elapsed time past the
									// timeout + duration to display, then we can safely quit.
									Log.d(TAG, "SPLASH AD VIDEO AD ENDED: adduration:" + adDuration);
									adDuration += 1000;

									if (adDuration >= duration) {
										launchApp = true;
										Log.d(TAG, "SPLASH AD video done, launching:");
									}

								} else if ((elapsed >= (TIMEOUT + duration)) && !PWApplication.VIDEO_AD_ENDED) {
									launchApp = true;
									Log.d(TAG, "SPLASH AD:  Video won't play.");
								} 
							} else {
								// A non-video ad that has not loaded by the timeout is given up
								// on, while a loaded one is shown for duration milliseconds
								// counted from the run that first sees adLoaded set.
								if (elapsed >= TIMEOUT && !adLoaded) {
									launchApp = true;
									Log.d(TAG, "SPLASH AD not loaded timeout:");
								} else if (adLoaded) {
									adDuration += 1000;
									if (adDuration >= duration) {
										Log.d(TAG, "SPLASH AD ad displayed and shown for " + (TIMEOUT / 1000) + " seconds:");
										launchApp = true;
									}
								}
							}

							// Both static flags are reset before leaving so that the next launch
							// of the splash screen starts from a non-video state.
							if (launchApp) {
								PWApplication.SPLASH_AD_IS_VIDEO = false;
								PWApplication.VIDEO_AD_ENDED = false;
								// and fire up the next activity
								if (eventFirst && launchEvent != null) {
									Intent intent = new Intent(PWSplashScreenActivity.this, PWEventHomeActivity.class);
									intent.putExtra("event", launchEvent);
									startActivity(intent);
									Log.d(TAG, "cancelling TimerTask for eventFirst");
									// Cancelling the task stops further runs, so the next activity
									// is started only once.
									this.cancel();
								} else {
									Intent intent = new Intent(PWSplashScreenActivity.this, PWNewsActivity.class);
									startActivity(intent);
									Log.d(TAG, "cancelling TimerTask for readerFirst");
									this.cancel();
								}
							}
						} catch (Error e) {
							Log.d(TAG, "SPLASH-TEST, " + e);
						}
					}
				};

				Timer timer = new Timer();
				timer.scheduleAtFixedRate(
						task,
						INTERVAL,
						INTERVAL
						);

				// start up parse services
				final String parseApplicationID = config.get("parse-app-id");
				final String parseClientKey = config.get("parse-client-key");
				final String parseEventChannel = config.get("parse-event-channel");

				if (pwApp.initializeParseService(parseApplicationID, parseClientKey, parseEventChannel)) {
					ParseAnalytics.trackAppOpenedInBackground(getIntent());
				}

				// start up flurry analytics
				final String flurryAnalyticsAppKey = config.get("flurryAppKey");

				pwApp.initializeFlurryAnalytics(flurryAnalyticsAppKey);
			}
		}
	}

}
