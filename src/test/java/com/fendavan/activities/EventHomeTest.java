/*
 * Tests the event home and the event's left navigation using the downloaded FDIC fixture. It
 * covers the slide pager with its indicator and the ad, a tile added to the design, the update
 * prompt when the config announces a newer content version, and the target screen of each
 * navigation entry. setUp marks the downloaded content as version 1, so the home shows no update
 * prompt unless a test raises the config's version. Tests that need served content start their own
 * TestContent and stop it in finally. The tile test removes its tile from the shared PWEventHelper
 * lists afterwards.
 */
package com.fendavan.activities;

import static com.fendavan.activities.EventNavigation.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fendavan.PWApplication;
import com.fendavan.TestContent;
import com.fendavan.TestEvents;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWTileNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.services.EventDownloaderService;
import com.fendavan.services.EventUpdateService;
import com.fendavan.utils.PWEventHelper;
import com.slidingmenu.lib.app.SlidingActivityBase;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

/** E2 the event home (slides, tiles, ad, update prompt), E19 the event's left navigation. */
@RunWith(RobolectricTestRunner.class)
public class EventHomeTest {

	/**
	 * The path under which the test writes the ad markup in the served content.
	 */
	private static final String AD = "RealMedia/ads/adstream_sx.ads/conference.events.example/android/conferences@Position1";

	private Application context;
	private PWEvent event;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Stores version 1 under the event's version key, meaning the content is current.
		event = TestEvents.downloadedFdic(context);
		// the downloaded content is at the config's latest version
		context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE).edit()
				.putInt(event.getVersionString(context), 1).commit();
	}

	@Test
	public void homeShowsTheSlidesWithTheirIndicatorAndTheEventAd() throws Exception {
		TestContent content = TestContent.start(context);
		try {
			// The ad host is handed to the local content server.
			content.route("http://ads.example/");
			content.write(AD, "<a href=\"http://fdic.example/\">FDIC 2016</a>".getBytes(StandardCharsets.UTF_8));
			Activity home = Robolectric.buildActivity(PWEventHomeActivity.class,
					new Intent(context, PWEventHomeActivity.class).putExtra("event", event)).setup().get();
			final WebView ad = (WebView) home.findViewById(R.id.eventadwebview);
			// Waits until the ad markup has been loaded with a base URL.
			TestContent.waitFor(() -> shadowOf(ad).getLastLoadDataWithBaseURL() != null);
			assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("FDIC 2016"));
			assertEquals(View.VISIBLE, ad.getVisibility());
			// Since the content is at version 1, no update prompt was shown.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			ViewPager pager = (ViewPager) home.findViewById(R.id.main_view_pager);
			assertEquals(3, pager.getAdapter().getCount());
			((CirclePageIndicator) home.findViewById(R.id.pager_indicator)).setCurrentItem(2);
			assertEquals(2, pager.getCurrentItem());
			pager.setCurrentItem(0);
			// After 5 idle seconds the pager has moved from page 0 to page 1 by itself.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			assertEquals(1, pager.getCurrentItem());

			// the welcome slide opens the menu, the exhibitors slide the exhibitors of the event
			page(pager, "Welcome to FDIC International!").performClick();
			assertTrue(((SlidingActivityBase) home).getSlidingMenu().isMenuShowing());
			page(pager, "Search for Exhibitors").performClick();
			Intent exhibitors = shadowOf(home).getNextStartedActivity();
			assertEquals(PWExhibitorsActivity.class.getName(), exhibitors.getComponent().getClassName());
			assertEquals(event, exhibitors.getParcelableExtra("event"));
		} finally {
			content.stop();
		}
	}

	/** The image of the slide page with the text. */
	private static View page(ViewPager pager, String text) {
		// Only the pager's current child views are searched, so a page that has not been created
		// is not found.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (text.equals(((TextView) page.findViewById(R.id.view_pager_text)).getText().toString())) {
				return page.findViewById(R.id.view_pager_image);
			}
		}
		throw new AssertionError("no page " + text);
	}

	@Test
	public void designWithOneTileShowsTheTileThatOpensItsScreen() throws Exception {
		// The helper returned here is shared by the whole process, so anything added to it must be
		// removed again.
		PWEventHelper helper = PWEventHelper.getPwEventHelper(context, "FDIC");
		PWTileNavigationItem tile = new PWTileNavigationItem(R.drawable.fdic_slide2, R.drawable.event_exhibitor_icon,
				"Exhibitors", PWApplication.PACKAGE_NAME, "PWExhibitorsActivity");
		// as a design's addNavTileActivityItem adds it
		helper.getEventTileList("FDIC").add(tile);
		helper.getEventNavList("FDIC").add(tile);
		try {
			Activity home = EventNavigation.home(context, event);
			RecyclerView tiles = (RecyclerView) home.findViewById(R.id.nav_tiles_view);
			// Measuring and laying out at 480 by 800 makes the RecyclerView create its child
			// views.
			tiles.measure(0, 0);
			tiles.layout(0, 0, 480, 800);
			assertEquals(1, tiles.getChildCount());
			assertEquals("Exhibitors", ((TextView) tiles.getChildAt(0).findViewById(R.id.tileName)).getText());
			tiles.getChildAt(0).performClick();
			Intent exhibitors = shadowOf(home).getNextStartedActivity();
			assertEquals(PWExhibitorsActivity.class.getName(), exhibitors.getComponent().getClassName());
			assertEquals(event, exhibitors.getParcelableExtra("event"));
		} finally {
			// Removing the tile in finally leaves the shared helper as the test found it.
			helper.getEventTileList("FDIC").remove(tile);
			helper.getEventNavList("FDIC").remove(tile);
		}
	}

	@Test
	public void outdatedEventPromptStartsTheUpdateAndStopsOnceUpdated() throws Exception {
		TestContent content = TestContent.start(context);
		try {
			content.event("FDIC", 1, "401", "402", "403", "404");
			((PWApplication) context).getConfig().put("fdic-event-config-url", content.server.getUrl() + "events/FDIC/FDIC.db");
			event = TestEvents.fdic(context);
			// Downloads version 1 through the real service.
			TestEvents.runService(new Intent(context, EventDownloaderService.class).putExtra("event", event));
			// Next, version 2 is served and the config's content version is raised to 2, which
			// makes the downloaded event outdated.
			content.event("FDIC", 2, "401", "402", "403", "404");
			((PWApplication) context).getConfig().put("fdic-content-version", "2");
			// Registering the events again gives an event built from the updated config.
			event = TestEvents.fdic(context);

			ActivityController<PWEventHomeActivity> home = Robolectric.buildActivity(PWEventHomeActivity.class,
					new Intent(context, PWEventHomeActivity.class).putExtra("event", event)).setup();
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Update Available!", shadowOf(prompt).getTitle());
			// The positive button both opens the download screen and starts EventUpdateService.
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(PWDownloadEventContentActivity.class.getName(),
					shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
			Intent update = shadowOf(context).getNextStartedService();
			assertEquals(EventUpdateService.class.getName(), update.getComponent().getClassName());
			assertEquals(Activity.RESULT_OK, TestEvents.runService(update).getIntExtra("result", 0));

			// reset clears the dialog record, so the null check below only sees dialogs shown
			// after it.
			ShadowAlertDialog.reset();
			// A stop and restart runs the home's start and resume steps again; after the update,
			// no prompt appears.
			home.pause().stop().restart().start().resume();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			content.stop();
		}
	}

	@Test
	public void leftNavigationOpensEachScreenOfTheEventAndNewsGoesBackToTheReader() throws Exception {
		Activity home = EventNavigation.home(context, event);
		ActionBar ab = ((SherlockFragmentActivity) home).getSupportActionBar();
		// Of the four flags, USE_LOGO, HOME_AS_UP and SHOW_HOME must be set and SHOW_TITLE
		// cleared.
		assertEquals(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME,
				ab.getDisplayOptions() & (ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP
						| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE));
		TypedValue link = new TypedValue();
		home.getTheme().resolveAttribute(android.R.attr.textColorLink, link, false);
		// resolveAttribute with resolveRefs false returns the reference itself, so it is compared
		// with the resource id, not a colour value.
		assertEquals(R.color.fdic_red, link.data);

		// The fourteen entries in navigation order; the navigation list must have exactly this
		// many rows.
		String[][] screens = {{"Home", "PWEventHomeActivity"}, {"Favorites", "PWFavoritesActivity"},
				{"Floorplans", "PWFloorPlanActivity"}, {"General Information", "PWPagedWebViewsActivity"},
				{"Exhibitors", "PWExhibitorsActivity"}, {"Sessions", "PWSessionsActivity"},
				{"Products", "PWProductsActivity"}, {"Special Events", "PWSpecialEventsActivity"},
				{"Schedule of Events", "PWScheduleOfEventsActivity"}, {"Registration", "PWRegistrationActivity"},
				{"Twitter", "PWTwitterActivity"}, {"Videos", "PWEventVideosActivity"}, {"About", "PWEventAboutActivity"},
				{"FFN News", "PWNewsActivity"}};
		ListView nav = (ListView) home.findViewById(R.id.nav_list);
		assertEquals(screens.length, nav.getCount());
		ArrayList<Activity> opened = new ArrayList<Activity>();
		for (String[] screen : screens) {
			Intent intent = EventNavigation.open(home, screen[0]);
			assertEquals(PWLeftNavigationItem.ACTIVITIES_PACKAGE + screen[1], intent.getComponent().getClassName());
			// The news entry carries no event, and the loop does not start it.
			if (!screen[1].equals("PWNewsActivity")) {
				assertEquals(screen[0], event, intent.getParcelableExtra("event"));
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent()
						.getClassName());
				// opened ends up holding screens 0 to 12 in order, so index 1 is Favorites, 9 is
				// Registration and 12 is About.
				opened.add(Robolectric.buildActivity(type, intent).setup().get());
				settle();
			}
		}
		// once a chosen screen has started, closing the menu again without a choice starts nothing
		for (Activity screen : new Activity[] {home, opened.get(1), opened.get(12)}) {
			EventNavigation.open(screen, "Sessions");
			((SlidingActivityBase) screen).showMenu();
			((SlidingActivityBase) screen).showContent();
			settle();
			// Nothing further was started after the Sessions choice had been taken.
			assertNull(screen.getLocalClassName(), shadowOf(screen).getNextStartedActivity());
		}
		// from a screen of the event, the news entry goes back to the reader and closes the screen
		Activity registration = opened.get(9);
		Intent news = EventNavigation.open(registration, "FFN News");
		assertEquals(PWNewsActivity.class.getName(), news.getComponent().getClassName());
		// CLEAR_TOP brings back the reader already on the stack.
		assertTrue((news.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(registration.isFinishing());
	}

	@Test
	public void menuOpenedAndClosedAfterATapStartsNothing() throws Exception {
		Intent intent = EventNavigation.open(EventNavigation.home(context, event), "Registration");
		Activity registration = Robolectric.buildActivity(PWRegistrationActivity.class, intent).setup().get();
		settle();
		// First a choice is made; reopening and closing the menu afterwards must not start it a
		// second time.
		EventNavigation.open(registration, "Favorites");
		((SlidingActivityBase) registration).showMenu();
		((SlidingActivityBase) registration).showContent();
		settle();
		// Only the Favorites start is recorded, and it was already taken by open, so nothing else
		// remains.
		assertNull(shadowOf(registration).getNextStartedActivity());
	}
}
