/*
 * Hosts the event download list screen. Its own code only wires the sliding navigation menu, the
 * action bar title and the analytics labels, and runs the shared event setup with the stored event
 * path. When the home button is pressed, the menu adapter is refilled from the app-wide list
 * before the menu opens, so items added since setup appear and positions match the list that the
 * click handler reads. Choosing an item starts its target and keeps this screen on the back stack.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWLeftNavListAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWFileUtility;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PWDownloadEventContentActivity extends PWSlidingFragmentActivity {

	private static final String TAG = "PWDownloadEventContentActivity";

	private ArrayList<PWLeftNavigationItem> navList;
	/**
	 * The adapter is kept in a field so that the home button handler can refill it. That handler
	 * depends on setUpNavList having already assigned it.
	 */
	private ArrayAdapter<PWLeftNavigationItem> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pw_dl_event_content_activity, R.layout.reader_left_nav);
		pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path",""));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Clearing and then re-adding keeps the rows in the same order as pwApp.getNavList(),
			// which the click handler indexes by position.
			adapter.clear();
			for (PWLeftNavigationItem nav : pwApp.getNavList()) {
				adapter.add(nav);
			}
			showMenu();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void setUpDesign(Context context) {

	}

	@Override
	public void setUpActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setIcon(R.drawable.brand_logo);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_actionbar_bg));
		ab.setTitle(R.string.event_download_list_title);
		ab.setHomeButtonEnabled(true);

	}

	@Override
	public void setUpSlidingMenu() {
		setSlidingActionBarEnabled(true);
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);

	}

	@Override
	public void setUpNavList() {
		// Set the Navigation list array with the common list items first
		navList = new ArrayList<PWLeftNavigationItem>(pwApp.getNavList());

		// Set up adapter
		adapter = new PWLeftNavListAdapter(getApplicationContext(), 0, navList);
		ListView lv = (ListView) findViewById(R.id.nav_list);
		lv.setAdapter(adapter);

		// Set the OnNavItemSelectedListener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The intent comes from the shared list at the clicked row. The menu then closes,
				// and an item with no intent does nothing more.
				Intent i = pwApp.getNavList().get(position).getIntent();

				toggle();
				if (i != null) {

					startActivity(i);
				}
			}
		});

	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement sc = pwApp.getSiteCat();
		sc.account = config.get("sitecat-account");
		// A fixed page name is sent rather than one built from content.
		sc.pageName = "PWDownloadEventContentActivity";
		sc.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		initFlurry(getResources().getString(R.string.news_reader_app_name), "PWDownloadEventContentActivity");
	}

}
