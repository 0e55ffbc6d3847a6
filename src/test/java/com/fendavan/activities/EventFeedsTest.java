/*
 * Covers three event screens reached through the event home's navigation: the Twitter feed, the
 * event videos and the about page. The Twitter feed is served by a local TwitterServer that reads
 * a tab-separated tweets file. Event videos are served as zipped SQLite packs from the content
 * folder. Every test starts from TestEvents.downloadedFdic, and the helpers tweets and videoPack
 * rewrite the served files between steps so that a pull to refresh sees new data. The video tests
 * also check the preferences that hold the pack version and the full-pack path, and that the
 * reader's own video pack stays apart from the event's pack.
 */
package com.fendavan.activities;

import static com.fendavan.TestContent.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendavan.PWApplication;
import com.fendavan.ServedContentTest;
import com.fendavan.TestContent;
import com.fendavan.TestEvents;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWTweet;
import com.fendavan.data.PWVideo;
import com.fendavan.ffn.R;
import com.fendavan.pwpulltorefresh.library.PullToRefreshGridView;
import com.fendavan.pwpulltorefresh.library.PullToRefreshListView;
import com.fendavan.stubs.TwitterServer;
import com.fendavan.utils.PWBinaryDiffUtil;
import com.fendavan.utils.PWEventHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** E16 the event's Twitter feed, E17 event videos, E18 the event's about page. */
@RunWith(RobolectricTestRunner.class)
public class EventFeedsTest extends ServedContentTest {
	/**
	 * A downloaded FDIC event, rebuilt before each test.
	 */
	private PWEvent event;

	@Before
	public void setUp() throws Exception {
		event = TestEvents.downloadedFdic(context);
	}

	@Test
	public void twitterFeedListsTheEventsTweetsAndRefreshesOnPullAlsoAfterAnEmptySearch() throws Exception {
		File tweets = new File(content.folder, "twitter/tweets.txt");
		tweets.getParentFile().mkdirs();
		// The avatar image is copied from the stubs folder into the folder the Twitter server is
		// given.
		Files.copy(new File("stubs/twitter/avatars/fdic.png").toPath(), new File(content.folder, "twitter/fdic.png").toPath());
		tweets("FDIC\t{server}fdic.png\tOpen for #FDIC2016", "Engine 7\t{server}fdic.png\tPump test passed",
				"Truck 12\t{server}fdic.png\tRoof class at #FDIC2016 today");
		// Port 0 lets the system pick a free port; getUrl reports the address the server ended up
		// on.
		TwitterServer twitter = new TwitterServer(tweets.getParentFile(), 0);
		twitter.start();
		try {
			((PWApplication) context).getConfig().put("twitter-api-url", twitter.getUrl());
			Intent intent = EventNavigation.open(EventNavigation.home(context, event), "Twitter");
			Activity feed = Robolectric.buildActivity(PWTwitterActivity.class, intent).setup().get();
			// The header shows the hashtag the feed searches for.
			assertEquals("#FDIC2016", ((TextView) feed.findViewById(R.id.twitter_list_header_text)).getText().toString());
			PullToRefreshListView pull = (PullToRefreshListView) feed.findViewById(R.id.twitter_list_view);
			final ListView list = pull.getRefreshableView();
			// Of the three tweet lines, two contain #FDIC2016, and the list is expected to settle
			// at exactly those 2.
			waitFor(() -> list.getCount() == 2);
			// Row 1 is the second matching line, "Truck 12", so rows keep the file's order.
			View row = list.getAdapter().getView(1, null, list);
			assertEquals("Truck 12", ((TextView) row.findViewById(R.id.username)).getText().toString());
			assertEquals("Roof class at #FDIC2016 today", ((TextView) row.findViewById(R.id.message)).getText().toString());
			final ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
			// Picasso hands its results over in batches, after a delay on its own looper.
			waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				return avatar.getDrawable() != null;
			});

			// A search that finds nothing keeps the tweets shown; the list can be pulled again.
			tweets("Engine 7\t{server}fdic.png\tPump test passed");
			TestContent.pullDown(pull);
			EventNavigation.settle();
			// The empty result leaves the two earlier tweets in the list.
			assertEquals(2, list.getCount());
			tweets("Engine 7\t{server}fdic.png\tHose drill at #FDIC2016");
			TestContent.pullDown(pull);
			// A second pull with one matching tweet replaces the list, leaving a count of 1.
			waitFor(() -> list.getCount() == 1);
			assertEquals("Hose drill at #FDIC2016", ((PWTweet) list.getItemAtPosition(0)).getMessage());
		} finally {
			// Stopped in finally so the server shuts down even when an assertion fails.
			twitter.stop();
		}
	}

	@Test
	public void eventVideosFromTheContentServerSearchPlayAndRefreshAfterASearch() throws Exception {
		videoPack(1, "Ladder drill", "Hose handling", "Roof ventilation");
		PWEventVideosActivity videos = videos();
		PullToRefreshGridView pull = (PullToRefreshGridView) videos.findViewById(R.id.pw_videos_gridview);
		final GridView grid = pull.getRefreshableView();
		waitFor(() -> grid.getCount() == 3);
		// Each row's pubdate day is 10 + idx, so "Roof ventilation" (idx 3, day 13) is the newest
		// and is shown first.
		assertEquals("Roof ventilation", ((PWVideo) grid.getItemAtPosition(0)).getTitle());
		// The version key is prefixed with the event string.
		assertEquals("1", prefs.getString("FDIC_eventVideosLatestVersion", ""));

		// A RoboMenu lets the test inflate the options menu and select its search item.
		RoboMenu menu = new RoboMenu(videos);
		videos.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		videos.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.search_tab));
		EditText search = (EditText) videos.findViewById(R.id.EditText);
		// "hose" matches only "Hose handling", so the search is expected to ignore case.
		search.setText("hose");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, grid.getCount());
		shadowOf(grid).performItemClick(0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals("Hose handling", play.getStringExtra("videotitle"));
		// The matching row has idx 2, which gives its video URL.
		assertEquals("http://video.example/2.mp4", play.getStringExtra("videourl"));

		PWEventVideoPlayer player = Robolectric.buildActivity(PWEventVideoPlayer.class, play).setup().get();
		EventNavigation.settle();
		assertEquals("http://video.example/2.mp4",
				shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
		assertEquals("Hose handling", player.getSupportActionBar().getTitle());
		// The home item finishes the player and starts the videos screen again with the event.
		player.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
		assertTrue(player.isFinishing());
		Intent back = shadowOf(player).getNextStartedActivity();
		assertEquals(PWEventVideosActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("FDIC", ((PWEvent) back.getParcelableExtra("event")).getEventString());

		// The search closed the database; the pull reads the patched pack all the same.
		videoPack(2, "Ladder drill", "Hose handling", "Roof ventilation", "Pump math");
		TestContent.pullDown(pull);
		waitFor(() -> grid.getCount() == 4);
		assertEquals("Pump math", ((PWVideo) grid.getItemAtPosition(0)).getTitle());
		assertEquals("2", prefs.getString("FDIC_eventVideosLatestVersion", ""));
		// The patched pack is the base of the next patch.
		PWNewsActivityTest.assertPackHeld(content, "videos/eventvideos/2.zip", prefs.getString("FDIC_eventFullVideosBinaryPath", ""));
	}

	@Test
	public void eventVideosKeepTheirOwnPackAndVersionBesideTheReaderVideos() throws Exception {
		videoPack(1, "Ladder drill");
		final GridView grid = ((PullToRefreshGridView) videos().findViewById(R.id.pw_videos_gridview)).getRefreshableView();
		waitFor(() -> grid.getCount() == 1);

		// What the reader videos screen leaves: its version, and its full pack in the files folder.
		PWBinaryDiffUtil.getPwBinaryDiffUtil(context).processResponse("Response:7||" + content.server.getUrl()
				+ "packs/videos/videos/7.zip", R.string.videostype);
		// The reader's full pack is placed in the files folder with different content.
		Files.write(new File(context.getFilesDir(), "videos.zip").toPath(), "reader videos".getBytes(StandardCharsets.UTF_8));
		// Even so, the event's pack path still holds event pack 1.
		PWNewsActivityTest.assertPackHeld(content, "videos/eventvideos/1.zip", prefs.getString("FDIC_eventFullVideosBinaryPath", ""));

		// A new process: no videos held in memory, and the server has no newer pack.
		((PWApplication) context).setVideosList(null, "FDIC");
		final GridView again = ((PullToRefreshGridView) videos().findViewById(R.id.pw_videos_gridview)).getRefreshableView();
		waitFor(() -> again.getCount() == 1);
		// The event version stays 1 and is not replaced by the reader's version 7.
		assertEquals("1", prefs.getString("FDIC_eventVideosLatestVersion", ""));
	}

	@Test
	public void aboutPageFromTheNavigationAlsoWhenRestoredInANewProcess() throws Exception {
		Intent intent = EventNavigation.open(EventNavigation.home(context, event), "About");
		// A new process holds no event design until a screen loads it.
		Field helper = PWEventHelper.class.getDeclaredField("pwEventHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		Activity about = Robolectric.buildActivity(PWEventAboutActivity.class, intent).setup().get();
		assertTrue(shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadData().data
				.contains("Privacy Policy"));
		assertNotNull(((ListView) about.findViewById(R.id.nav_list)).getAdapter());
		// The navigation header shows the event's short name.
		assertEquals("FDIC Int'l 2016", ((TextView) about.findViewById(R.id.navigation_header)).getText().toString());
	}

	/** Opens the event videos from the event's navigation, online. */
	private PWEventVideosActivity videos() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is read before the event home is built and set back afterwards, so
		// the videos screen starts on the network the test had.
		NetworkInfo online = cm.getActiveNetworkInfo();
		Intent intent = EventNavigation.open(EventNavigation.home(context, event), "Videos");
		shadowOf(cm).setActiveNetworkInfo(online);
		return Robolectric.buildActivity(PWEventVideosActivity.class, intent).setup().get();
	}

	private void tweets(String... lines) throws Exception {
		// The lines are joined with newlines, with one after the last line.
		Files.write(new File(content.folder, "twitter/tweets.txt").toPath(),
				(String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Adds version `version` of the event videos pack: table video, one row per title, later ones newer. */
	private void videoPack(int version, String... titles) throws Exception {
		File dbFile = new File(content.folder, "build/eventvideos.db");
		dbFile.getParentFile().mkdirs();
		// Deleting the old file lets each pack start empty; otherwise reused rows would make the
		// INSERT of idx 1 fail on the primary key.
		dbFile.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		db.execSQL("CREATE TABLE video (idx INTEGER PRIMARY KEY, thumbpath TEXT, videostillurl TEXT,"
				+ " videoFullLength TEXT, title TEXT, description TEXT, length TEXT, pubdate TEXT)");
		for (int idx = 1; idx <= titles.length; idx++) {
			// Rows are numbered from 1. Each still image points at the served ad image, and each
			// video URL and pubdate day is derived from idx.
			db.execSQL("INSERT INTO video VALUES (?, '', ?, ?, ?, '', '2:00', ?)", new Object[] {idx,
					content.server.getUrl() + "ads/ad.png", "http://video.example/" + idx + ".mp4", titles[idx - 1],
					"2016-04-" + (10 + idx)});
		}
		db.close();
		// Each version is a separate zip, packs/videos/eventvideos/<version>.zip, holding the
		// single entry eventvideos.db.
		File zip = new File(content.folder, "packs/videos/eventvideos/" + version + ".zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("eventvideos.db"));
		out.write(Files.readAllBytes(dbFile.toPath()));
		// Closing finishes the entry and writes the zip's directory; without it the archive could
		// not be read.
		out.close();
	}
}
