/*
 * Shows one event's sliding-menu screen, for the event passed in as the parcelable "event" intent
 * extra. onCreate looks up the application config and an event helper keyed by the event string.
 * The set-up hooks then read those fields to style the action bar, fill the left navigation list
 * and report the page to SiteCatalyst and Flurry. Those hooks therefore rely on onCreate having
 * set event and eventHelper first.
 */
package com.fendavan.custom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;
import com.omniture.AppMeasurement;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PWSkeletonActivity extends PWSlidingFragmentActivity {
	private static final String TAG = "PWSkeletonActivity";
	private PWApplication pwApp;
	private HashMap<String, String> config;
	private PWEventHelper eventHelper;
	private PWEvent event;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pwApp = (PWApplication) getApplication();
		config = pwApp.getConfig();
		event = getIntent().getParcelableExtra("event");
		// The helper is looked up by the event's string, so the "event" extra must be in the
		// intent before this line runs.
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setUpDesign(Context c) {
	}

	@Override
	public void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// The icon and the background set below are both resource ids that the helper picks from
		// the event string.
		actionBar.setIcon(eventHelper.getEventActionBarLogo(event.getEventString()));
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(eventHelper.getActionbarBackground(event.getEventString())));
	}

	@Override
	public void setUpSlidingMenu() {
		setSlidingActionBarEnabled(true);
		// Leaves 60 pixels of the content view visible beside the menu when the menu is open.
		getSlidingMenu().setBehindOffset(60);
	}

	@Override
	public void setUpNavList() {
		// The list is final so that the click listener below can map a clicked position back to
		// its item.
		final ArrayList<PWLeftNavigationItem> navList = eventHelper.getEventNavList(event);
		PWEventLeftNavAdapter adapter = new PWEventLeftNavAdapter(this, 0,
				navList, event);
		ListView navListView = (ListView) findViewById(R.id.nav_list);
		navListView.setAdapter(adapter);
		navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = navList.get(position).getIntent();
				// The sliding menu is toggled on every click, so an item whose intent is null only
				// toggles it and starts no activity.
				PWSkeletonActivity.this.toggle();
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCat = pwApp.getSiteCat();
        // If the "sitecat-account" key is missing, the account is null; the page name is the app
        // name plus a fixed suffix.
        siteCat.account = config.get("sitecat-account");
        siteCat.pageName = getString(R.string.app_name) + "-Skeleton Activity";
        siteCat.track();

	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
        //Turn on debug logging
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);

        // The key comes from the config passed in as a parameter, not from the field set in
        // onCreate.
        String flurryAppKey = config.get("flurryAppKey");
        // Start new session
        FlurryAgent.onStartSession(this, flurryAppKey);
        
        // Only the page view and the "LatestNews" event are guarded here; a failure in either is
        // logged and swallowed, so set-up goes on.
        try {
            FlurryAgent.onPageView();
            FlurryAgent.logEvent("LatestNews");
        } catch (Exception e) {
            Log.e(TAG, "Flurry Exception: ", e);
        }
	}
}
