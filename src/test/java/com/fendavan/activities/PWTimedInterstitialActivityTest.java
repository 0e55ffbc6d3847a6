/*
 * Tests the timed interstitial ad shown between a tapped item and the screen it leads to. Each
 * test writes the ad descriptor JSON into the served folder, then either taps into the ad from a
 * list screen or builds its intent directly. The test then builds the interstitial from that
 * intent and checks which activities it starts and in what order. The cases are an image ad that
 * hands on to the article after its timer, an ad whose image fails that goes on at once, a tapped
 * image ad that opens its target over the player and never starts the player late once destroyed,
 * and a video ad with a close button and a touch target. setUp makes the ad due before every test.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.fendavan.ServedContentTest;
import com.fendavan.TestContent;
import com.fendavan.data.PWArticle;
import com.fendavan.ffn.R;
import com.fendavan.pwpulltorefresh.library.PullToRefreshGridView;
import com.fendavan.pwpulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PWTimedInterstitialActivityTest extends ServedContentTest {
	/**
	 * Image ad whose image urls start with {server} and whose target has no scheme. descriptor
	 * writes it as ads/interstitial.json.
	 */
	private static final String IMAGE_AD = "{\"imageurl\": \"{server}ads/ad.png\", \"smallimageurl\": \"{server}ads/ad.png\","
			+ " \"target\": \"www.publisher.example\"}";

	/**
	 * Runs before each test, so each one starts with the ad due.
	 */
	@Before
	public void setUp() throws Exception {
		// last shown 13 hours ago: due
		prefs.edit().putLong("lastInterstitialShown", System.currentTimeMillis() - 13L * 60 * 60 * 1000).commit();
	}

	@Test
	public void dueAdShowsServedImageThenOpensTheArticle() throws Exception {
		descriptor(IMAGE_AD);
		// Serves a two-article most-viewed pack so a real list tap leads into the ad.
		content.articlePack("mostviewed", "mostviewed", "mostviewed.db", 1, "Ladder drill", "Pump test");
		PWMostViewedActivity viewed = Robolectric.buildActivity(PWMostViewedActivity.class,
				new Intent(context, PWMostViewedActivity.class)).setup().get();
		final ListView list = ((PullToRefreshListView) viewed.findViewById(R.id.viewed_listview)).getRefreshableView();
		TestContent.waitFor(() -> list.getCount() == 2);
		// Tapping row 1, "Pump test", while the ad is due starts the interstitial instead of the
		// article.
		shadowOf(list).performItemClick(1);
		Intent ad = shadowOf(viewed).getNextStartedActivity();
		assertEquals(PWTimedInterstitialActivity.class.getName(), ad.getComponent().getClassName());
		// shown now, so not due on the next tap
		shadowOf(list).performItemClick(0);
		assertEquals(PWArticleActivity.class.getName(), shadowOf(viewed).getNextStartedActivity().getComponent().getClassName());

		// The interstitial is built from the intent the list started, so the article extras travel
		// through it.
		PWTimedInterstitialActivity screen = Robolectric.buildActivity(PWTimedInterstitialActivity.class, ad).setup().get();
		final ImageView image = (ImageView) screen.findViewById(R.id.ad_imageview);
		TestContent.waitFor(() -> image.getVisibility() == View.VISIBLE);
		assertTrue(image.getDrawable() != null);
		// Nothing is started while the image is still showing.
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Seven seconds of main-looper time let the ad's timer run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		Intent article = shadowOf(screen).getNextStartedActivity();
		assertEquals(PWArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("Pump test", ((PWArticle) article.getParcelableExtra("article")).getTitle());
		assertEquals(context.getFilesDir() + "/mostviewed/", article.getStringExtra("baseurl"));
		// The ARTICLE_TYPE extra is passed on as 1 from the most-viewed list.
		assertEquals(1, article.getIntExtra("ARTICLE_TYPE", 0));
		// Handing on to the article also finishes the ad screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void adWithoutImageGoesOnAtOnceTappedAdOpensTargetOverTheVideoAndEndsItsTimer() throws Exception {
		// Descriptor whose image urls lead to none.png and whose target is empty.
		descriptor("{\"imageurl\": \"{server}ads/none.png\", \"smallimageurl\": \"{server}ads/none.png\", \"target\": \"\"}");
		content.videoPack(1, "Ladder drill");
		PWVideosActivity videos = Robolectric.buildActivity(PWVideosActivity.class,
				new Intent(context, PWVideosActivity.class)).setup().get();
		final GridView grid = ((PullToRefreshGridView) videos.findViewById(R.id.pw_videos_gridview)).getRefreshableView();
		TestContent.waitFor(() -> grid.getCount() == 1);
		shadowOf(grid).performItemClick(0);
		Intent ad = shadowOf(videos).getNextStartedActivity();
		// From the videos grid, the ad intent names the player class as the next activity.
		assertEquals("com.fendavan.activities.PWVideoPlayer", ad.getStringExtra("nextactivity"));

		final PWTimedInterstitialActivity broken = Robolectric.buildActivity(PWTimedInterstitialActivity.class, ad).setup().get();
		// With no image, the ad finishes without waiting for its timer and starts the player at
		// once.
		TestContent.waitFor(() -> broken.isFinishing());
		assertPlayer(shadowOf(broken).getNextStartedActivity());

		// The same intent is used again, now with a loadable image ad.
		descriptor(IMAGE_AD);
		ActivityController<PWTimedInterstitialActivity> controller =
				Robolectric.buildActivity(PWTimedInterstitialActivity.class, ad).setup();
		final ImageView image = (ImageView) controller.get().findViewById(R.id.ad_imageview);
		TestContent.waitFor(() -> image.getVisibility() == View.VISIBLE);
		image.performClick();
		// the latest started comes first: the ad's target, over the player
		Intent target = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals("http://www.publisher.example", target.getDataString());
		// The player is still started, below the target.
		assertPlayer(shadowOf(controller.get()).getNextStartedActivity());
		// Destroying the ad screen before its timer ends must stop that timer.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		// Seven seconds later no further activity has started, so the destroyed screen does not
		// start the player again.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void videoAdShowsItsCloseButtonAtTheFifthTickAlsoWhenNotPlayingAndATouchOpensItsSecureTarget() throws Exception {
		// Video ad descriptor whose target already carries an https scheme.
		descriptor("{\"videourl\": \"{server}ads/ad.mp4\", \"smallvideourl\": \"{server}ads/ad.mp4\","
				+ " \"target\": \"https://www.publisher.example/\"}");
		// The ad intent is built by hand with the player as the next activity and its title and
		// url as extras.
		Intent ad = new Intent(context, PWTimedInterstitialActivity.class).putExtra("nextactivity", PWVideoPlayer.class.getName())
				.putExtra("videourl", content.server.getUrl() + "videos/1.mp4").putExtra("videotitle", "Ladder drill");
		PWTimedInterstitialActivity screen = Robolectric.buildActivity(PWTimedInterstitialActivity.class, ad).setup().get();
		final VideoView video = (VideoView) screen.findViewById(R.id.ad_videoview);
		TestContent.waitFor(() -> video.getVisibility() == View.VISIBLE);
		// prepared, then stalled while buffering
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		video.pause();
		// Five seconds of main-looper time bring up the close button even though the video is
		// paused.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ad_closebutton).getVisibility());

		// A single ACTION_DOWN at (10, 10) on the video counts as a tap on the ad.
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		video.dispatchTouchEvent(touch);
		touch.recycle();
		// A target that already has a scheme is opened unchanged, and the player follows below it.
		assertEquals("https://www.publisher.example/", shadowOf(screen).getNextStartedActivity().getDataString());
		assertPlayer(shadowOf(screen).getNextStartedActivity());
	}

	/**
	 * Checks that an intent starts the player with the video title and url carried over from the
	 * ad's extras.
	 */
	private void assertPlayer(Intent intent) {
		assertEquals(PWVideoPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals("Ladder drill", intent.getStringExtra("videotitle"));
		assertEquals(content.server.getUrl() + "videos/1.mp4", intent.getStringExtra("videourl"));
	}

	/**
	 * Writes the JSON to ads/interstitial.json in the served folder, replacing any earlier
	 * descriptor.
	 */
	private void descriptor(String json) throws Exception {
		Files.write(new File(content.folder, "ads/interstitial.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}
}
