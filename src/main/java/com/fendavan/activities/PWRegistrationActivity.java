/*
 * Shows an event's registration hours: PWRegistrationFragment lists the days and times of the
 * design's registration resource, under the header icon the design gives registration, and the
 * design's "registration" advertisement is loaded below it on a background task. Styling, the
 * navigation and tracking delegate to PWEventHelper, keyed by the event string.
 */
package com.fendavan.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.util.HashMap;

public class PWRegistrationActivity extends PWSlidingFragmentActivity {

	private static final String TAG = "PWRegistrationActivity";

	protected PWEventHelper eventHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());

		super.onCreate(savedInstanceState,
				R.layout.event_registration_activity,
				R.layout.event_left_nav,
				eventHelper.getEventStyle(event.getEventString()));

		pwApp.setUpEvents(
				pwApp,
				pwApp.getConfig(),
				PWFileUtility.getPwFileUtility(getApplicationContext()),
				prefs.getString("event_path", ""));
		// The ad request starts only after the layout exists, because onPostExecute looks up
		// registrationadwebview in it.
		new LoadAdAsync().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				showMenu();
				break;
		}
		return true;
	}

	@Override
	public void setUpDesign(Context _context) {
		eventHelper.initLeftNavigationView(
				event.getEventString(),
				findViewById(R.id.nav_list),
				(TextView) findViewById(R.id.navigation_header));
		// The fragment colours its own header and list; the icon is the screen's.
		ImageView headerIcon = (ImageView) findViewById(R.id.registration_header_icon);
		headerIcon.setImageResource(eventHelper.getRegistrationListingIcon(event.getEventString()));
	}

	@Override
	public void setUpActionBar() {
		ActionBar actionbar = getSupportActionBar();
		eventHelper.initEventActionBar(event, actionbar);
	}

	@Override
	public void setUpSlidingMenu() {
		eventHelper.setUpCommonSlidingMenu(this);
	}

	@Override
	public void setUpNavList() {
		eventHelper.setUpCommonNavList(event, getApplicationContext(), this);
	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCat = pwApp.getSiteCat();
		siteCat.account = config.get("sitecat-account");
		siteCat.pageName = getString(R.string.app_name) + "-Registration";
		siteCat.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> configIn) {
		initFlurry(event, "Registration");
	}

	/**
	 * Fetches the event's "registration" ad when online and shows it in the ad web view; offline or
	 * on failure the view stays empty.
	 */
	private class LoadAdAsync extends AsyncTask<String, Integer, Boolean> {

		private PWAdUtil adUtil;

		@Override
		protected Boolean doInBackground(String... urls) {
			if (!pwApp.isOnline()) {
				return false;
			}
			adUtil = new PWAdUtil(getApplicationContext(), getString(R.string.eventregistration_ad_string));
			return adUtil.loadAdvertisement(eventHelper.getEventAdvertisement(event.getEventString(), "registration"));
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success && adUtil != null) {
				adUtil.loadWebView((WebView) findViewById(R.id.registrationadwebview));
			}
		}
	}
}
