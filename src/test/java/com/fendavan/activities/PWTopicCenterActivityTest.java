/*
 * Follows a topic center from the app configuration into the navigation and through its screen.
 * The configured centers are registered the way the splash screen does it, and the Fireground
 * center is reached from the news screen. The test checks its pack load, a patch refresh, opening
 * and saving articles, and navigating back to Latest News. It then reopens the center one
 * lifecycle step at a time, to see the held list before the refresh and the empty text and
 * last-updated label after it.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.ServedContentTest;
import com.fendavan.TestContent;
import com.fendavan.data.PWArticle;
import com.fendavan.ffn.R;
import com.fendavan.pwpulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DateFormat;

@RunWith(RobolectricTestRunner.class)
public class PWTopicCenterActivityTest extends ServedContentTest {

	@Test
	public void configuredTopicCenterOpensFromNavigationRefreshesFromItsPackOpensAndSaves() throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		// The test context is the application object, which holds the topic center configuration.
		PWApplication pwApp = (PWApplication) context;
		// as the splash screen registers them
		pwApp.addTopicCentersToNavigation(pwApp.getTopicCentersFromConfig());
		// Serves version 1 of the fireground pack under the topiccenter type.
		content.articlePack("topiccenter", "fireground", "fireground.db", 1, "Ladder drill", "Pump test");
		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class,
				new Intent(context, PWNewsActivity.class)).setup().get();
		// navigateTo returns the intent started by choosing "Fireground" in the navigation.
		Intent intent = ReaderNavigationTest.navigateTo(news, "Fireground");
		assertEquals(PWTopicCenterActivity.class.getName(), intent.getComponent().getClassName());
		PWTopicCenterActivity center = Robolectric.buildActivity(PWTopicCenterActivity.class, intent).setup().get();
		// The action bar title is the center's display name.
		assertEquals("Fireground", center.getSupportActionBar().getTitle());
		PullToRefreshListView pull = (PullToRefreshListView) center.findViewById(R.id.topic_center_listview);
		final ListView list = pull.getRefreshableView();
		TestContent.waitFor(() -> list.getCount() == 2);
		// The stored version is keyed by the center's pack name.
		assertEquals("1", prefs.getString("firegroundLatestVersion", ""));

		// The version held is sent, so the pack is patched from the patch url served.
		content.articlePack("topiccenter", "fireground", "fireground.db", 2, "Ladder drill", "Pump test", "Hose lay");
		TestContent.pullDown(pull);
		TestContent.waitFor(() -> list.getCount() == 3);
		assertEquals("2", prefs.getString("firegroundLatestVersion", ""));
		// The downloaded patch is kept under a name derived from the center's pack name.
		assertTrue(new File(context.getFilesDir(), "fireground-patch-file.patch").exists());
		// The patched pack replaces the full pack held, as the base of the next patch.
		PWNewsActivityTest.assertPackHeld(content, "topiccenter/fireground/2.zip", prefs.getString("firegroundFullBinaryPath", ""));

		// The center's pack is held under topiccenters/fireground/ in the files folder.
		String centerPath = context.getFilesDir() + "/topiccenters/fireground/";
		shadowOf(list).performItemClick(2);
		Intent open = shadowOf(center).getNextStartedActivity();
		assertEquals(PWArticleActivity.class.getName(), open.getComponent().getClassName());
		PWArticle article = open.getParcelableExtra("article");
		assertEquals("Hose lay", article.getTitle());
		// The article type is the center's display name, "Fireground", not its pack name.
		assertEquals("Fireground", article.getArticleType());
		assertEquals(centerPath, open.getStringExtra("baseurl"));
		// Row 1 is "Pump test"; the earlier save in this run is absent, so this one lands in
		// saved/data/2.
		PWSavedActivityTest.contextMenu(list, 1, "Save Article");
		TestContent.waitFor(() -> "Saved - Pump test".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(context.getFilesDir() + "/saved/data/2/index.html").exists());
		// The center's navigation leads back to the news screen.
		assertEquals(PWNewsActivity.class.getName(), ReaderNavigationTest.navigateTo(center, "Latest News").getComponent().getClassName());

		// Opened again half an hour on, it lists the pack held before its onStart body starts the
		// refresh, which finds that pack the newest, and shows when it was refreshed.
		prefs.edit().putLong("fireground-LastUpdate", prefs.getLong("fireground-LastUpdate", 0) - 31 * 60 * 1000).commit();
		// Stopping after create and start lets the held rows be counted before the later lifecycle
		// steps run.
		ActivityController<PWTopicCenterActivity> again = Robolectric.buildActivity(PWTopicCenterActivity.class, intent).create().start();
		ListView held = ((PullToRefreshListView) again.get().findViewById(R.id.topic_center_listview)).getRefreshableView();
		assertEquals(3, held.getCount());
		// Completes the lifecycle on the same activity so the refresh can finish and update the
		// view.
		center = again.postCreate(null).resume().visible().get();
		final TextView empty = (TextView) center.findViewById(R.id.emptyview);
		// The empty view's text settles on the no-articles string once the refresh ends, while the
		// three held rows stay listed.
		TestContent.waitFor(() -> context.getString(R.string.empty_list_no_articles_available).equals(empty.getText().toString()));
		assertEquals(3, held.getCount());
		// The label shows the stored fireground-LastUpdate time in short date and time format.
		assertEquals("Last Updated: " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
				.format(prefs.getLong("fireground-LastUpdate", 0)),
				((TextView) center.findViewById(R.id.pull_to_refresh_updated_at)).getText().toString());
	}
}
