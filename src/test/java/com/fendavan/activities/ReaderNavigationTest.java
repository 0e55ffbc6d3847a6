/*
 * Checks the left sliding menu on each reader screen. navigateTo opens the menu with Home, taps a
 * section by its text and returns the single activity started. It also checks that reopening and
 * closing the menu starts nothing more. The test chains news, saved, most viewed, videos and
 * about, then an article screen whose menu leads back to latest news. setUp serves a news pack
 * with one article so the news and article screens have content.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.ListView;

import com.fendavan.ServedContentTest;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.slidingmenu.lib.app.SlidingActivityBase;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ReaderNavigationTest extends ServedContentTest {

	@Before
	public void setUp() throws Exception {
		// Serves version 1 of the latestnews pack with one article; the article screen below reads
		// article 1 from it.
		content.articlePack("news", "latestnews", "latestnews.db", 1, "Ladder drill");
	}

	@Test
	public void leftNavigationOpensEachReaderSectionOnce() throws Exception {
		assertEquals(PWSavedActivity.class.getName(), navigate(start(PWNewsActivity.class), "saved"));

		assertEquals(PWMostViewedActivity.class.getName(), navigate(start(PWSavedActivity.class), "Most Viewed"));
		assertEquals(PWVideosActivity.class.getName(), navigate(start(PWMostViewedActivity.class), "Videos"));
		assertEquals(PWAboutActivity.class.getName(), navigate(start(PWVideosActivity.class), "About"));
		// The base URL is the unpacked latestnews folder under the app's files directory, where
		// the article's page files sit.
		Intent article = new Intent(context, PWArticleActivity.class)
				.putExtra("article", PWArticleActivityTest.newsArticle(context, content, 1))
				.putExtra("baseurl", context.getFilesDir() + "/latestnews/");
		SlidingFragmentActivity articleScreen = Robolectric.buildActivity(PWArticleActivity.class, article).setup().get();
		assertEquals(PWNewsActivity.class.getName(), navigate(articleScreen, "Latest News"));
	}

	/**
	 * Builds the screen with an explicit intent to itself and runs it through the full lifecycle,
	 * so the sliding menu exists before navigation.
	 */
	private SlidingFragmentActivity start(Class<? extends SlidingFragmentActivity> screen) {
		return Robolectric.buildActivity(screen, new Intent(context, screen)).setup().get();
	}

	/**
	 * Reduces the started intent to its target class name for a single assertion.
	 */
	private static String navigate(SlidingFragmentActivity screen, String section) {
		return navigateTo(screen, section).getComponent().getClassName();
	}

	/**
	 * Opens the screen's left navigation with Home, taps the section; returns the one screen started.
	 * Opened and closed again with nothing chosen, the menu starts nothing more.
	 */
	static <T extends Activity & SlidingActivityBase> Intent navigateTo(T screen, String section) {
		// A Home selection with the framework's home id toggles the sliding menu open, as the next
		// assertion checks.
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(screen.getSlidingMenu().isMenuShowing());
		ListView nav = (ListView) screen.findViewById(R.id.nav_list);
		// Items are matched by their text rather than by position, so a change in menu order does
		// not break the test.
		for (int i = 0; i < nav.getCount(); i++) {
			if (section.equals(((PWLeftNavigationItem) nav.getItemAtPosition(i)).getNavText())) {
				shadowOf(nav).performItemClick(i);
				// The click may post the activity start to the main looper; idling runs it before
				// the started intents are read.
				shadowOf(Looper.getMainLooper()).idle();
				Intent started = shadowOf(screen).getNextStartedActivity();
				// A second start from the same tap would show up here.
				assertNull(shadowOf(screen).getNextStartedActivity());
				screen.getSlidingMenu().showMenu();
				screen.getSlidingMenu().showContent();
				// Flushes anything the reopen and close posted, so the assertion after it sees
				// every late start.
				shadowOf(Looper.getMainLooper()).idle();
				assertNull(shadowOf(screen).getNextStartedActivity());
				return started;
			}
		}
		// Reached when no item's text equals the section; the message names the missing section.
		throw new AssertionError("no section " + section);
	}
}
