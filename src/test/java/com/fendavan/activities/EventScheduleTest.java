/*
 * Checks the schedule of events, special events and registration hours screens of the downloaded
 * FDIC event. Each screen is reached by tapping its entry in the event home's left navigation, and
 * the activity is then built from the intent that tap started. Each test gets a fresh event and
 * home from setUp. After taps it calls settle, so the screen's AsyncTasks have delivered their
 * rows before the visible list rows are read by position.
 */
package com.fendavan.activities;

import static com.fendavan.activities.EventNavigation.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.TestEvents;
import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** E12 schedule of events and special events, E13 registration hours. */
@RunWith(RobolectricTestRunner.class)
public class EventScheduleTest {

	private Context context;
	private PWEvent event;
	private Activity home;

	/**
	 * Runs before each test, so every test starts from its own freshly downloaded event and
	 * offline event home.
	 */
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		event = TestEvents.downloadedFdic(context);
		home = EventNavigation.home(context, event);
	}

	@Test
	public void scheduleAndSpecialEventsListTheDaysWithTheirEvents() throws Exception {
		// The schedule activity is built from the intent the navigation tap started, not from one
		// made here, so it receives whatever extras the home put in that intent.
		Activity schedule = Robolectric.buildActivity(PWScheduleOfEventsActivity.class,
				EventNavigation.open(home, "Schedule of Events")).setup().get();
		assertEquals("Schedule of Events", text(schedule.findViewById(R.id.schedule_list_header_text)));
		ExpandableListView list = (ExpandableListView) schedule.findViewById(R.id.schedule_expandable_listview);
		assertEquals(7, list.getExpandableListAdapter().getGroupCount());
		// Tapping flat position 1 before position 0 expands the second day first. While every
		// group is collapsed, position 1 is that day's header; once the first day is expanded, it
		// would be one of that day's rows instead.
		list.performItemClick(list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle();
		// With both days expanded, row 0 is Saturday's header and row 1 is its first event.
		View row = list.getChildAt(1);
		assertEquals("Saturday, April 16, 2016", text(list.getChildAt(0).findViewById(R.id.special_events_group_header)));
		assertEquals("Registration Open", text(row.findViewById(R.id.special_event_title)));
		assertEquals("Registration Desk, Indiana Convention Center", text(row.findViewById(R.id.special_event_location)));
		assertEquals("7:00 AM", text(row.findViewById(R.id.special_event_start_time)));
		assertEquals("5:00 PM", text(row.findViewById(R.id.special_event_end_time)));

		// The description opens under its row; its web links leave for the browser.
		WebView description = (WebView) row.findViewById(R.id.special_event_description_webview);
		row.findViewById(R.id.special_event_description_indicator_area).performClick();
		assertEquals(View.VISIBLE, description.getVisibility());
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.startsWith("<p>Pick up your badge"));
		// Hands the link to the description's WebViewClient the way a tap inside the page would.
		// The check then reads the intent the application started and expects its data to be that
		// same URL.
		shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "http://fdic.example/map");
		assertEquals("http://fdic.example/map", shadowOf(schedule.getApplication()).getNextStartedActivity().getDataString());
		// Sunday's registration row has no description, so nothing opens.
		View sunday = list.getChildAt(4);
		assertEquals("Registration Open", text(sunday.findViewById(R.id.special_event_title)));
		// GONE rather than INVISIBLE, so the row keeps no space for an indicator it cannot use.
		assertEquals(View.GONE, sunday.findViewById(R.id.special_event_description_indicator_area).getVisibility());

		Activity special = Robolectric.buildActivity(PWSpecialEventsActivity.class,
				EventNavigation.open(home, "Special Events")).setup().get();
		assertEquals("Special Events", text(special.findViewById(R.id.schedule_list_header_text)));
		ExpandableListAdapter specials = ((ExpandableListView) special.findViewById(R.id.schedule_expandable_listview))
				.getExpandableListAdapter();
		// Special events also lists seven days, and its first day holds one event.
		assertEquals(7, specials.getGroupCount());
		assertEquals(1, specials.getChildrenCount(0));
		// Without the copied database every day is still listed, with no events.
		new File(event.getspecialEventDBPath()).delete();
		// Rebuilt from the previous activity's own intent, so the missing database file is the
		// only thing that differs between the two runs.
		special = Robolectric.buildActivity(PWSpecialEventsActivity.class, special.getIntent()).setup().get();
		specials = ((ExpandableListView) special.findViewById(R.id.schedule_expandable_listview)).getExpandableListAdapter();
		assertEquals(7, specials.getGroupCount());
		assertEquals(0, specials.getChildrenCount(0));
	}

	@Test
	public void registrationListsTheDesignsDaysAndHours() throws Exception {
		Intent intent = EventNavigation.open(home, "Registration");
		Activity registration = Robolectric.buildActivity(PWRegistrationActivity.class, intent).setup().get();
		// Settles after building, so the registration rows loaded in the background are in place
		// before they are read.
		settle();
		assertEquals("Registration Hours", text(registration.findViewById(R.id.registration_header_text)));
		assertEquals(R.drawable.event_registration_icon, shadowOf(((ImageView) registration
				.findViewById(R.id.registration_header_icon)).getDrawable()).getCreatedFromResId());
		ExpandableListView list = (ExpandableListView) registration.findViewById(R.id.registration_expandable_listview);
		// Four days, each with its hours row under it, put the headers at rows 0, 2, 4 and 6. Row
		// 6 is therefore the fourth day, Tuesday, and row 1 is Saturday's hours.
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		// Every day is open, its hours under it.
		assertEquals("Saturday, April 16, 2016", text(list.getChildAt(0).findViewById(R.id.registration_group_header)));
		assertEquals("7:00 AM - 5:00 PM", text(list.getChildAt(1).findViewById(R.id.registration_time)));
		assertEquals("Tuesday, April 19, 2016", text(list.getChildAt(6).findViewById(R.id.registration_group_header)));
	}

	/**
	 * Casts without a check, so a view that is not a TextView fails the test with a
	 * ClassCastException.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
