/*
 * Lists an event's sessions with one action bar tab per event day. Each tab holds its own
 * PWSessionsTabFragment, given the tab's 0-based position as its "day" argument; selecting a tab
 * puts its fragment into the container. The track spinner belongs to this activity so that its
 * selection outlives the tabs: the fragment on screen fills it and listens to it. Styling, the
 * navigation and tracking delegate to PWEventHelper, keyed by the event string.
 */
package com.fendavan.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.ffn.R;
import com.fendavan.fragments.PWSessionsTabFragment;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class PWSessionsActivity extends PWSlidingFragmentActivity {

	private static final String TAG = "PWSessionsActivity";

	protected PWEventHelper eventHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		event = getIntent().getParcelableExtra("event");
		String eventString = event.getEventString();
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), eventString);

		super.onCreate(savedInstanceState,
				R.layout.event_sessions_activity,
				R.layout.event_left_nav,
				eventHelper.getEventStyle(eventString));

		pwApp.setUpEvents(
				pwApp,
				pwApp.getConfig(),
				PWFileUtility.getPwFileUtility(getApplicationContext()),
				prefs.getString("event_path", ""));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The day labels are in the order of the design's session dates, so a tab's position is
		// the fragment's 0-based day.
		ArrayList<String> days = eventHelper.getEventDays(eventString);
		for (int day = 0; day < days.size(); day++) {
			Bundle args = new Bundle();
			args.putInt("day", day);
			PWSessionsTabFragment fragment = new PWSessionsTabFragment();
			fragment.setArguments(args);

			ActionBar.Tab tab = actionBar.newTab();
			tab.setText(days.get(day));
			tab.setTabListener(new PWTabListener(fragment));
			actionBar.addTab(tab);
		}
	}

	/**
	 * Ties one day's fragment to its tab: selecting the tab puts the fragment into the container,
	 * and leaving it removes the fragment in the same transaction.
	 */
	public class PWTabListener implements ActionBar.TabListener {
		PWSessionsTabFragment fragment;

		public PWTabListener(PWSessionsTabFragment fragment) {
			this.fragment = fragment;
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.replace(R.id.sessions_fragment_container, this.fragment);
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			ft.remove(this.fragment);
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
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
		String eventString = event.getEventString();
		eventHelper.initLeftNavigationView(
				eventString,
				findViewById(R.id.nav_list),
				(TextView) findViewById(R.id.navigation_header));

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		TextView tv = (TextView) findViewById(R.id.sessions_list_header_text);
		tv.setTypeface(tf);
		tv.setTextColor(getResources().getColor(eventHelper.getHeaderTextColor(eventString)));
		tv.setText(eventHelper.getSessionsListingTitle(eventString));

		ImageView headerIcon = (ImageView) findViewById(R.id.sessions_list_header_icon);
		headerIcon.setImageResource(eventHelper.getSessionsListingIcon(eventString));
		findViewById(R.id.sessions_list_header).setBackgroundResource(eventHelper.getSessionsHeaderBG(eventString));
		// The spinner's text uses the theme's dark text colour, so it sits on the light category
		// background.
		findViewById(R.id.track_spinner_bar).setBackgroundResource(eventHelper.getDefaultCatBG(eventString));
		findViewById(R.id.sessions_fragment_container).setBackgroundResource(eventHelper.getSessionsListBG(eventString));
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
		siteCat.pageName = getString(R.string.app_name) + "-Sessions Listing";
		siteCat.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> configIn) {
		initFlurry(event, "Sessions Listing");
	}

}
