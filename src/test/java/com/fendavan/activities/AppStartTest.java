/*
 * Starts the app through the splash screen in two ways, offline with the bundled config and online
 * against a local content server, and checks that it moves on to the news screen. The offline test
 * then checks the order of the news screen's first navigation sections. The online test checks the
 * stored config path and version, a URL read from the served config, and the splash ad.
 * nextActivity, which EventDownloadTest also uses, pumps the main looper until the splash starts
 * its next activity.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fendavan.PWApplication;
import com.fendavan.TestContent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherLoadsBundledConfigAndOpensNewsWithReaderNavigation() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash cannot fetch a config; the test expects the values of
		// the bundled one.
		shadowOf(cm).setActiveNetworkInfo(null);
		// TIMEOUT is static and survives into later tests in the same JVM, so each test here sets
		// its own value.
		PWSplashScreenActivity.TIMEOUT = 1000;

		ActivityController<PWSplashScreenActivity> splash = Robolectric.buildActivity(PWSplashScreenActivity.class).setup();
		Intent next = nextActivity(splash.get());
		assertEquals(PWNewsActivity.class.getName(), next.getComponent().getClassName());
		PWApplication pwApp = (PWApplication) splash.get().getApplication();
		assertEquals("3", pwApp.getConfig().get("splashdelay"));

		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class, next).setup().get();
		ListView nav = (ListView) news.findViewById(R.id.nav_list);
		StringBuilder sections = new StringBuilder();
		for (int i = 0; i < nav.getAdapter().getCount(); i++) {
			// The entry texts are joined with '|' so that the order of the first three sections
			// can be checked with a single prefix match.
			sections.append(((PWLeftNavigationItem) nav.getAdapter().getItem(i)).getNavText()).append('|');
		}
		assertTrue(sections.toString(), sections.toString().startsWith("Latest News|Most Viewed|Fireground|"));
	}

	@Test
	public void launcherDownloadsServedConfigShowsSplashAdAndOpensNews() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestContent content = TestContent.start(context);
		try {
			// A served config without the splash delay keeps the default delay.
			SQLiteDatabase config = SQLiteDatabase.openDatabase(new File(content.folder, "brand/config.db").getPath(), null,
					SQLiteDatabase.OPEN_READWRITE);
			// The served config loses its splashdelay key before the app fetches it.
			config.execSQL("DELETE FROM keyvalue WHERE key = ?", new Object[] {"splashdelay"});
			config.close();
			content.routeAppServer();
			PWSplashScreenActivity.TIMEOUT = 10000;

			ActivityController<PWSplashScreenActivity> splash = Robolectric.buildActivity(PWSplashScreenActivity.class).setup();
			Intent next = nextActivity(splash.get());
			assertEquals(PWNewsActivity.class.getName(), next.getComponent().getClassName());
			SharedPreferences prefs = context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
			// The downloaded config is kept as config.db in the files folder, and its path is
			// stored in the preferences.
			assertEquals(context.getFilesDir() + "/config.db", prefs.getString("configDatabasePath", ""));
			// The stored version must equal the text of the served config.ver, which is read over
			// HTTP from the same server.
			assertEquals(read(content.server.getUrl() + "brand/config.ver"), prefs.getString("currentConfigVersion", ""));
			PWApplication pwApp = (PWApplication) splash.get().getApplication();
			assertEquals(content.server.getUrl() + "version", pwApp.getConfig().get("binary-diff-version-url"));
			WebView ad = (WebView) splash.get().findViewById(R.id.splashad);
			assertEquals(View.VISIBLE, ad.getVisibility());
			// The HTML loaded into the ad view must reference the image served under ads/.
			assertTrue(shadowOf(ad).getLastLoadData().data.contains("ads/ad.png"));
		} finally {
			content.stop();
		}
	}

	static Intent nextActivity(PWSplashScreenActivity splash) throws Exception {
		Intent next = null;
		// Runs up to 200 rounds of 50 ms, about 10 seconds. Each round runs pending main-looper
		// tasks and then checks for a started activity. The sleep gives background threads time to
		// progress, and the loop stops at the first started activity.
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
			Thread.sleep(50);
		}
		// Fails when no activity was started within the rounds.
		assertNotNull(next);
		return next;
	}

	private static String read(String url) throws Exception {
		// Reads the whole body and decodes it as UTF-8; readAllBytes needs Java 9 or later.
		InputStream in = new URL(url).openStream();
		String text = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return text;
	}
}
