/*
 * Lists an event's schedule of events as one expandable group per day. The days are the string
 * array of the design's schedule resource, which the adapter adds as groups; each day's items are
 * the scheduled_event rows of the event's copied schedule database whose day column equals the
 * day label, in start time order. PWSpecialEventsActivity shows the special events the same way by
 * overriding the resource, the database path, the header and the tracked page name.
 */
package com.fendavan.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWEventScheduleExpandableListAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEventScheduleResources;
import com.fendavan.data.PWScheduledEvent;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PWScheduleOfEventsActivity extends PWSlidingFragmentActivity {

	private static final String TAG = "PWScheduleOfEventsActivity";

	private static final String scheduledEventsQuery = "SELECT id, day, name, location, start_time, end_time, description "
			+ "FROM scheduled_event WHERE day = ? ORDER BY start_time;";

	protected PWEventHelper eventHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());

		super.onCreate(savedInstanceState,
				R.layout.event_schedule_activity,
				R.layout.event_left_nav,
				eventHelper.getEventStyle(event.getEventString()));

		pwApp.setUpEvents(
				pwApp,
				pwApp.getConfig(),
				PWFileUtility.getPwFileUtility(getApplicationContext()),
				prefs.getString("event_path", ""));

		// The adapter adds the resource's days to the empty group list itself.
		ArrayList<String> groups = new ArrayList<String>();
		ArrayList<ArrayList<PWScheduledEvent>> children = new ArrayList<ArrayList<PWScheduledEvent>>();
		PWEventScheduleExpandableListAdapter adapter = new PWEventScheduleExpandableListAdapter(groups, children, this, event, getScheduleResource());
		loadScheduledEvents(groups, children);

		ExpandableListView listView = (ExpandableListView) findViewById(R.id.schedule_expandable_listview);
		listView.setAdapter(adapter);
	}

	/**
	 * Fills children with one list per group, in group order. Without the database every day
	 * stays without items.
	 */
	private void loadScheduledEvents(ArrayList<String> groups, ArrayList<ArrayList<PWScheduledEvent>> children) {
		String path = getScheduleDBPath();
		if (!new File(path).exists()) {
			return;
		}
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			for (String day : groups) {
				ArrayList<PWScheduledEvent> dayEvents = new ArrayList<PWScheduledEvent>();
				cursor = database.rawQuery(scheduledEventsQuery, new String[] { day });
				while (cursor.moveToNext()) {
					dayEvents.add(new PWScheduledEvent(cursor));
				}
				cursor.close();
				children.add(dayEvents);
			}
		} catch (Exception ex) {
			Log.e(TAG, "Exception: " + ex.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	protected PWEventScheduleResources getScheduleResource() {
		return eventHelper.getScheduleOfEventsResource(event.getEventString());
	}

	/**
	 * The copy of the resource's raw database made by the download and update services.
	 */
	protected String getScheduleDBPath() {
		return event.getEventScheduleDBPath();
	}

	protected String getScheduleTitle() {
		return eventHelper.getScheduleOfEventsTitle(event.getEventString());
	}

	protected int getScheduleIcon() {
		return eventHelper.getScheduledEventsIcon(event.getEventString());
	}

	/**
	 * The screen's name for site catalyst and Flurry.
	 */
	protected String getPageName() {
		return "Schedule of Events";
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
		TextView tv = (TextView) findViewById(R.id.schedule_list_header_text);
		tv.setTypeface(tf);
		tv.setTextColor(getResources().getColor(eventHelper.getHeaderTextColor(eventString)));
		tv.setText(getScheduleTitle());

		ImageView headerIcon = (ImageView) findViewById(R.id.schedule_list_header_icon);
		headerIcon.setImageResource(getScheduleIcon());
		findViewById(R.id.schedule_list_header).setBackgroundResource(eventHelper.getSpecialEventHeaderBG(eventString));
		findViewById(R.id.schedule_expandable_listview).setBackgroundResource(eventHelper.getSpecialEventBodyBG(eventString));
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
		siteCat.pageName = getString(R.string.app_name) + "-" + getPageName();
		siteCat.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> configIn) {
		initFlurry(event, getPageName());
	}

}
