/*
 * Drives the sessions list, session detail and speaker detail screens of the downloaded FDIC
 * event, following the intent each tap starts from one screen to the next. Sessions and speakers
 * for the detail screens are read straight from the event's SQLite database and wrapped in the
 * app's own data classes. Pager pages are found by their titles and list groups are expanded by
 * taps. settle runs after each step, so background loads have reached the views before rows are
 * read.
 */
package com.fendavan.activities;

import static com.fendavan.activities.EventNavigation.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendavan.TestEvents;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.data.PWSpeaker;
import com.fendavan.ffn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** E7 sessions by day and track, E8 session detail, E9 speaker detail. */
@RunWith(RobolectricTestRunner.class)
public class EventSessionsTest {

	private Context context;
	private PWEvent event;

	/**
	 * Gives every test its own freshly downloaded event.
	 */
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		event = TestEvents.downloadedFdic(context);
	}

	@Test
	public void sessionsListOneTabADayFilteredByTrackAndOpensDetail() throws Exception {
		// Opens the home offline and taps Sessions in its navigation; the returned intent is what
		// the sessions screen is built from.
		Intent intent = EventNavigation.open(EventNavigation.home(context, event), "Sessions");
		PWSessionsActivity sessions = Robolectric.buildActivity(PWSessionsActivity.class, intent).setup().get();
		settle();
		// Seven tabs. The first tab has no groups, so the empty view shows the not-found text.
		assertEquals(7, sessions.getSupportActionBar().getTabCount());
		ExpandableListView list = (ExpandableListView) sessions.findViewById(R.id.sessions_expandable_listview);
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		assertEquals(context.getString(R.string.sessions_not_found_text),
				((TextView) sessions.findViewById(R.id.emptyview)).getText().toString());

		// Index 2 is the third tab. After the switch the list is looked up again, so the
		// assertions read the view now in the layout.
		sessions.getSupportActionBar().getTabAt(2).select();
		settle();
		list = (ExpandableListView) sessions.findViewById(R.id.sessions_expandable_listview);
		// The group header is a date and time, "Mon, Apr 18, 2016 9:00 AM", and two sessions are
		// listed under it.
		assertEquals("Mon, Apr 18, 2016 9:00 AM", expand(list));
		assertEquals("Hose Handling|Ventilation Tactics|", titles(list));

		// The track names come from the event database, merged names filter with LIKE.
		Spinner tracks = (Spinner) sessions.findViewById(R.id.track_spinner);
		// Four entries, index 3 being "Truck"; choosing it leaves only Ventilation Tactics in the
		// group.
		assertEquals(4, tracks.getAdapter().getCount());
		assertEquals("Truck", tracks.getAdapter().getItem(3));
		tracks.setSelection(3);
		settle();
		// The group is expanded again after the filter runs, before its rows are read.
		expand(list);
		assertEquals("Ventilation Tactics|", titles(list));

		// Row 1 is the first session under the header; tapping it starts session detail carrying
		// session 100.
		list.getChildAt(1).performClick();
		Intent detail = shadowOf(sessions).getNextStartedActivity();
		assertEquals(PWSessionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(100, ((PWSession) detail.getParcelableExtra("session")).getSessionId());
	}

	@Test
	public void sessionDetailShowsDescriptionSpeakersAndPapers() throws Exception {
		// Session 101 is read from the database, as the list would read it, rather than reached by
		// taps.
		Activity detail = Robolectric.buildActivity(PWSessionDetailActivity.class, sessionIntent(101)).setup().get();
		settle();
		assertEquals("Session", text(detail, R.id.sessiondetail_title));
		assertEquals("Hose Handling", text(detail, R.id.session_title));
		assertEquals("Room 102", text(detail, R.id.session_room_number));
		assertEquals("Mon, Apr 18, 2016", text(detail, R.id.sess_detail_date));
		assertEquals("9:00 AM - 10:30 AM", text(detail, R.id.sess_detail_time_range));

		ViewPager pager = (ViewPager) detail.findViewById(R.id.sess_detail_pager);
		PagerAdapter pages = pager.getAdapter();
		// Three pages, Description, Speakers and Presentations, each reached below through page by
		// its title.
		assertEquals(3, pages.getCount());
		assertEquals("Description", pages.getPageTitle(0));
		WebView description = (WebView) page(pager, "Description");
		// The description reaches the WebView URL-encoded, with spaces as %20, so the check looks
		// for the encoded form.
		assertTrue(shadowOf(description).getLastLoadData().data.contains("Moving%20lines."));

		ListView speakers = (ListView) page(pager, "Speakers");
		// Taps row 0 with a null view; performItemClick still hands that position to the list's
		// item click listener.
		speakers.performItemClick(null, 0, 0);
		Intent speaker = shadowOf(detail).getNextStartedActivity();
		assertEquals(PWSpeakerDetailActivity.class.getName(), speaker.getComponent().getClassName());
		assertEquals("Jones", ((PWSpeaker) speaker.getParcelableExtra("speaker")).getLast());

		ListView papers = (ListView) page(pager, "Presentations");
		papers.performItemClick(null, 0, 0);
		Intent paper = shadowOf(detail).getNextStartedActivity();
		// The first presentation is session 102, passed whole as the "session" extra.
		assertEquals(102, ((PWSession) paper.getParcelableExtra("session")).getSessionId());
		// A paper is a presentation; FDIC shows no presentation abstracts, and it has no papers.
		Activity paperDetail = Robolectric.buildActivity(PWSessionDetailActivity.class, paper).setup().get();
		settle();
		assertEquals("Presentation", text(paperDetail, R.id.sessiondetail_title));
		// Zero pages: on FDIC the presentation has nothing to show in the pager.
		assertEquals(0, ((ViewPager) paperDetail.findViewById(R.id.sess_detail_pager)).getAdapter().getCount());
	}

	@Test
	public void speakerDetailListsTheSpeakersSessions() throws Exception {
		// The speaker and the event both go in as extras, built here rather than reached by taps.
		Intent intent = new Intent(context, PWSpeakerDetailActivity.class).putExtra("speaker", speaker(500))
				.putExtra("event", event);
		Activity detail = Robolectric.buildActivity(PWSpeakerDetailActivity.class, intent).setup().get();
		settle();
		assertEquals("Dana Smith", text(detail, R.id.sess_detail_speaker_name));
		assertEquals("Captain", text(detail, R.id.sess_detail_speaker_title));
		assertEquals("Metro Fire", text(detail, R.id.sess_detail_speaker_company));
		// FDIC shows neither the speaker's address nor the bio.
		assertEquals(View.GONE, detail.findViewById(R.id.sess_detail_speaker_address1).getVisibility());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.speaker_detail_pager);
		// A single page, the speaker's sessions.
		assertEquals(1, pager.getAdapter().getCount());

		ListView sessions = (ListView) page(pager, "Sessions");
		assertEquals(2, sessions.getAdapter().getCount());
		// getView builds row 1 straight from the adapter, so it can be read without being laid out
		// in the list.
		View leadership = sessions.getAdapter().getView(1, null, sessions);
		assertEquals("Leadership", ((TextView) leadership.findViewById(R.id.session_title)).getText().toString());
		// That row's header carries the session's day and start time, here Tue, Apr 19, 2016 at
		// 5:00 AM.
		assertEquals("Tue, Apr 19, 2016 5:00 AM",
				((TextView) leadership.findViewById(R.id.session_group_header)).getText().toString());
		// Tapping position 1 starts session detail for session 103, the Leadership row read above.
		sessions.performItemClick(null, 1, 1);
		Intent session = shadowOf(detail).getNextStartedActivity();
		assertEquals(PWSessionDetailActivity.class.getName(), session.getComponent().getClassName());
		assertEquals(103, ((PWSession) session.getParcelableExtra("session")).getSessionId());
	}

	/** Expands the list's first group by a tap, as the user does; returns its header. */
	private static String expand(ExpandableListView list) throws Exception {
		// Child 0 is the topmost visible row, which before any expansion is the first group's
		// header.
		View group = list.getChildAt(0);
		list.performItemClick(group, 0, 0);
		settle();
		// Reads the header from the same view that was tapped.
		return ((TextView) group.findViewById(R.id.session_group_header)).getText().toString();
	}

	/**
	 * Joins the session titles of every visible row after row 0, each followed by '|'; two rows
	 * give "Hose Handling|Ventilation Tactics|". It assumes the first group is the only one
	 * expanded and that its rows are all on screen.
	 */
	private static String titles(ExpandableListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 1; i < list.getChildCount(); i++) {
			titles.append(((TextView) list.getChildAt(i).findViewById(R.id.session_title)).getText()).append('|');
		}
		return titles.toString();
	}

	/** Shows the pager's page titled title and returns its view. */
	private static View page(ViewPager pager, String title) throws Exception {
		// Pages are matched by adapter title, and the first match is shown and looked up.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			if (pager.getAdapter().getPageTitle(i).equals(title)) {
				// Passing false jumps straight to the page with no smooth scroll, so after
				// settling the page sits exactly at the scroll offset.
				pager.setCurrentItem(i, false);
				settle();
				for (int c = 0; c < pager.getChildCount(); c++) {
					View child = pager.getChildAt(c);
					// The child whose left edge equals the pager's scroll offset is the page on
					// screen. A PagerTabStrip is also a pager child, so it is skipped.
					if (child.getLeft() == pager.getScrollX() && !(child instanceof android.support.v4.view.PagerTabStrip)) {
						return child;
					}
				}
			}
		}
		// Reached when no page has the title, or when no child sits at the scroll offset.
		throw new AssertionError("no page " + title);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The session as the sessions list reads it from the event database. */
	private Intent sessionIntent(int id) {
		// Opens the database read-only and closes both cursor and database before returning, after
		// the PWSession has been built from the open cursor.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The column list and its order are what PWSession's cursor constructor is handed; the id
		// is bound as a string argument.
		Cursor c = db.rawQuery("SELECT id, name, description, start_time, end_time, tracks, type, cancelled, room,"
				+ " parent_session_id FROM session WHERE id = ?", new String[] {String.valueOf(id)});
		c.moveToFirst();
		PWSession session = new PWSession(c);
		c.close();
		db.close();
		return new Intent(context, PWSessionDetailActivity.class).putExtra("session", session).putExtra("event", event);
	}

	/** The speaker as the session detail reads it from the event database. */
	private PWSpeaker speaker(int id) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The join brings in speaker_type from session_speaker_link. A speaker linked to several
		// sessions yields one row per link, and moveToFirst keeps the first.
		Cursor c = db.rawQuery("SELECT p.id, p.company, p.first, p.last, p.title, p.bio, p.address1, p.address2,"
				+ " p.city, p.state, p.zip, p.country, p.email, l.speaker_type FROM speaker p"
				+ " JOIN session_speaker_link l ON p.id = l.speaker_id WHERE p.id = ?", new String[] {String.valueOf(id)});
		c.moveToFirst();
		PWSpeaker speaker = new PWSpeaker(c);
		c.close();
		db.close();
		return speaker;
	}
}
