/*
 * Drives the videos screen end to end against served content. A two-video pack is served, and the
 * test waits for the pull-to-refresh grid to fill and for the first item's still image. It then
 * opens search from the options menu, narrows the grid to one video, taps it and checks the player
 * intent. Next it serves a three-video pack and pulls the grid to reload it. Last, it builds the
 * player from the intent captured at the tap, so both ends of the hand-off are checked on the same
 * extras.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.fendavan.ServedContentTest;
import com.fendavan.TestContent;
import com.fendavan.data.PWVideo;
import com.fendavan.ffn.R;
import com.fendavan.pwpulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PWVideosActivityTest extends ServedContentTest {

	@Test
	public void gridShowsPackWithStillsSearchesRefreshesOnPullAndPlays() throws Exception {
		// Version 1 of the video pack. The assertion below expects the second title given, "Pump
		// test", at position 0.
		content.videoPack(1, "Ladder drill", "Pump test");
		PWVideosActivity videos = Robolectric.buildActivity(PWVideosActivity.class,
				new Intent(context, PWVideosActivity.class)).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) videos.findViewById(R.id.pw_videos_gridview);
		final GridView grid = pull.getRefreshableView();
		// The child count is checked as well as the adapter count, because getChildAt(0) below
		// needs the row views laid out and not just the data loaded.
		TestContent.waitFor(() -> grid.getCount() == 2 && grid.getChildCount() == 2);
		assertEquals("Pump test", title(grid, 0));
		final ImageView still = (ImageView) grid.getChildAt(0).findViewById(R.id.grid_item_image);
		// Picasso hands its decoded images to the screen in batches, 200 ms apart on the paused clock.
		for (int i = 0; i < 100 && still.getDrawable() == null; i++) {
			// Each pass moves the paused main-looper clock on by 200 ms so a pending batch is
			// posted. The real sleep gives background decode threads time to finish. The cap of
			// 100 passes keeps a broken load from hanging the test.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
		}
		assertNotNull(still.getDrawable());

		// Creating the panel menu inflates the activity's options menu into the fake, so findItem
		// can resolve the search item.
		RoboMenu menu = new RoboMenu(videos);
		videos.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		videos.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.search_tab));
		EditText search = (EditText) videos.findViewById(R.id.EditText);
		search.setText("ladder");
		// The count is asserted right after the editor action with no wait, so the search must
		// filter the grid synchronously.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, grid.getCount());
		// The tapped search result is the one played.
		shadowOf(grid).performItemClick(0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(PWVideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals("Ladder drill", play.getStringExtra("videotitle"));
		// The video URL is the server's address followed by videos/1.mp4.
		assertEquals(content.server.getUrl() + "videos/1.mp4", play.getStringExtra("videourl"));

		// A pull after the search, which closed the database, reads the new pack.
		content.videoPack(2, "Ladder drill", "Pump test", "Hose lay");
		// The pull starts a refresh, and the wait then polls for the third item from version 2.
		TestContent.pullDown(pull);
		TestContent.waitFor(() -> grid.getCount() == 3);
		assertEquals("Hose lay", title(grid, 0));
		// The patched pack is the base of the next patch.
		PWNewsActivityTest.assertPackHeld(content, "videos/videos/2.zip", prefs.getString("fullVideosBinaryPath", ""));

		// Built from the intent captured at the tap, so the player receives exactly the title and
		// URL extras asserted above.
		PWVideoPlayer player = Robolectric.buildActivity(PWVideoPlayer.class, play).setup().get();
		// Runs the work the player posted to the main looper during setup, such as starting
		// playback, before its state is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
		assertEquals(content.server.getUrl() + "videos/1.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals("Ladder drill", player.getSupportActionBar().getTitle());
	}

	/**
	 * Casts the adapter item to PWVideo; a grid holding any other item type would make this throw.
	 */
	private static String title(GridView grid, int position) {
		return ((PWVideo) grid.getItemAtPosition(position)).getTitle();
	}
}
