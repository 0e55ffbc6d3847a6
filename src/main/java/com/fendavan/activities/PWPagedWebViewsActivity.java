/*
 * Shows an event's general information pages as web views in a pager with titled tabs, below a
 * banner styled for the event. The page list comes from the event's design and is read before the
 * base onCreate, because the pager fragment in the layout asks for it while the content view is
 * being set. Styling, the navigation and tracking delegate to PWEventHelper, keyed by the event
 * string.
 */
package com.fendavan.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWWebPage;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class PWPagedWebViewsActivity extends PWSlidingFragmentActivity {

	private static final String TAG = "PWPagedWebViewsActivity";

	protected PWEventHelper eventHelper;

	private ArrayList<PWWebPage> pageList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());
		pageList = eventHelper.getGenInfoPages(event.getEventString());

		super.onCreate(savedInstanceState,
				R.layout.event_paged_webviews_activity,
				R.layout.event_left_nav,
				eventHelper.getEventStyle(event.getEventString()));

		pwApp.setUpEvents(
				pwApp,
				pwApp.getConfig(),
				PWFileUtility.getPwFileUtility(getApplicationContext()),
				prefs.getString("event_path", ""));
	}

	/**
	 * The pages shown, one tab each; read by EventPagedWebviewsFragment and its adapter.
	 */
	public ArrayList<PWWebPage> getPageList() {
		return pageList;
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

		// The banner text is a string resource id kept in the design map.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		TextView tv = (TextView) findViewById(R.id.paged_webviews_header_text);
		tv.setTypeface(tf);
		tv.setTextColor(getResources().getColor(eventHelper.getGenInfoTextColor(eventString)));
		tv.setText(eventHelper.getPagedWebviewsBannerText(eventString));

		ImageView headerIcon = (ImageView) findViewById(R.id.paged_webviews_header_icon);
		headerIcon.setImageResource(eventHelper.getGenInfoHeaderIcon(eventString));
		findViewById(R.id.paged_webviews_header).setBackgroundResource(eventHelper.getGenInfoHeaderBG(eventString));
		findViewById(R.id.paged_webviews_fragment).setBackgroundResource(eventHelper.getGenInfoBodyBG(eventString));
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
		siteCat.pageName = getString(R.string.app_name) + "-General Information";
		siteCat.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> configIn) {
		initFlurry(event, "General Information");
	}

}
