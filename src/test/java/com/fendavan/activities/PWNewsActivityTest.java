/*
 * Covers the latest news screen on phone and tablet layouts. One test loads a full pack and then
 * chains two patch refreshes, and also searches and opens an article. One test seeds launch and
 * date counters in the preferences to bring up the two rating dialogs. One test starts from a
 * widget intent on a large screen and works the inline article pane and its share, text-size and
 * save options. The static helpers title and assertPackHeld are reused by the other screen tests.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.fendavan.ServedContentTest;
import com.fendavan.TestContent;
import com.fendavan.data.PWArticle;
import com.fendavan.ffn.R;
import com.fendavan.pwpulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PWNewsActivityTest extends ServedContentTest {

	@Test
	public void listLoadsFullPackThenPatchOnPullSearchesAndOpensArticle() throws Exception {
		// Version 1 of the latestnews pack, which the news screen fetches on start.
		content.articlePack("news", "latestnews", "latestnews.db", 1, "Ladder drill", "Pump test");
		final PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class,
				new Intent(context, PWNewsActivity.class)).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) news.findViewById(R.id.news_listview);
		final ListView list = pull.getRefreshableView();
		TestContent.waitFor(() -> list.getCount() == 2);
		// "Pump test" was given last but is shown at row 0, so this list runs in reverse of the
		// order given to the pack.
		assertEquals("Pump test", title(list, 0));
		assertEquals("1", prefs.getString("newsLatestVersion", ""));

		content.articlePack("news", "latestnews", "latestnews.db", 2, "Ladder drill", "Pump test", "Hose lay");
		TestContent.pullDown(pull);
		TestContent.waitFor(() -> list.getCount() == 3);
		// The article added in version 2 takes row 0.
		assertEquals("Hose lay", title(list, 0));
		assertEquals("2", prefs.getString("newsLatestVersion", ""));
		// The patched pack replaces the full pack held, so the next patch, made from version 2, is
		// applied to version 2.
		assertPackHeld(content, "news/latestnews/2.zip", prefs.getString("fullNewsBinaryPath", ""));
		// Patching must not leave its temporary patched.zip in the files folder.
		assertFalse(new File(context.getFilesDir(), "patched.zip").exists());
		// A third version checks that patches chain, since version 3 must be applied to the held
		// version 2, not to version 1.
		content.articlePack("news", "latestnews", "latestnews.db", 3, "Ladder drill", "Pump test", "Hose lay", "Roof cut");
		TestContent.pullDown(pull);
		TestContent.waitFor(() -> list.getCount() == 4);
		assertEquals("Roof cut", title(list, 0));
		assertPackHeld(content, "news/latestnews/3.zip", prefs.getString("fullNewsBinaryPath", ""));

		RoboMenu menu = new RoboMenu(news);
		news.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		news.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.search_tab));
		EditText search = (EditText) news.findViewById(R.id.EditText);
		search.setText("pump");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, list.getCount());
		assertEquals("Pump test", title(list, 0));
		// A search result keeps the list's article type, "latestnews".
		assertEquals("latestnews", ((PWArticle) list.getItemAtPosition(0)).getArticleType());
		news.findViewById(R.id.cancelButton).performClick();
		assertEquals(4, list.getCount());

		// In the four-row list (Roof cut, Hose lay, Pump test, Ladder drill), row 2 is "Pump
		// test".
		shadowOf(list).performItemClick(2);
		Intent article = shadowOf(news).getNextStartedActivity();
		assertEquals(PWArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("Pump test", ((PWArticle) article.getParcelableExtra("article")).getTitle());
		// The phone layout starts the article screen with the news folder as the base url.
		assertEquals(context.getFilesDir() + "/latestnews/", article.getStringExtra("baseurl"));
	}

	@Test
	public void ratingPromptAfterEnoughLaunchesAndDaysEvenAcrossNewYear() throws Exception {
		// One day in milliseconds, 86,400,000, held as a long. 360 * day is then 31,104,000,000,
		// which would overflow an int.
		long day = 24L * 60 * 60 * 1000;
		// Six launches, three reminders and a first launch five days back come close to prompting
		// but are not enough.
		prefs.edit().putInt("numberOfLaunches", 6).putInt("remindLater", 3)
				.putLong("firstLaunchDate", System.currentTimeMillis() - 5 * day).commit();
		content.articlePack("news", "latestnews", "latestnews.db", 1, "Ladder drill");
		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class,
				new Intent(context, PWNewsActivity.class)).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) news.findViewById(R.id.news_listview);
		// A set lastNewsUpdate shows the first refresh has finished, so checking for no dialog is
		// meaningful only after it.
		TestContent.waitFor(() -> prefs.getLong("lastNewsUpdate", 0) > 0);
		// 5 days are fewer than days-until-rate (3) plus the reminders (3).
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A first launch 360 days ago lies in the year before on all but the last days of December.
		prefs.edit().putLong("firstLaunchDate", System.currentTimeMillis() - 360 * day).commit();
		// A new version gives the second pull-to-refresh something to fetch, now with the
		// first-launch date 360 days back.
		content.articlePack("news", "latestnews", "latestnews.db", 2, "Ladder drill", "Pump test");
		TestContent.pullDown(pull);
		TestContent.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog enjoy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you enjoy using this app?", shadowOf(enjoy).getMessage().toString());
		// "Yes" on the first dialog replaces it with the rating dialog, which shows only once the
		// main looper runs.
		enjoy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(rate == enjoy);
		// The positive button on the rating dialog leads to the store page.
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent views the store details page for the app's package.
		assertEquals("market://details?id=com.fendavan.ffn", shadowOf(news).getNextStartedActivity().getDataString());
		// Choosing to rate records hideFeedBackDialog as true.
		assertTrue(prefs.getBoolean("hideFeedBackDialog", false));
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletPaneShowsNewestThenTappedArticleAfterWidgetLaunch() throws Exception {
		// A widget tap on a tablet opens the news screen on article 2 of the news already held.
		PWArticleActivityTest.newsArticle(context, content, 2);
		String newsPath = context.getFilesDir() + "/latestnews/";
		// The extras name the article by its cloud id and give the folder it is held in.
		Intent widget = new Intent(context, PWNewsActivity.class).putExtra("fromWidget", true)
				.putExtra("articleCloudId", "2").putExtra("baseurl", newsPath);
		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class, widget).setup().get();
		final ListView list = ((PullToRefreshListView) news.findViewById(R.id.news_listview)).getRefreshableView();
		final WebView pane = (WebView) news.findViewById(R.id.webview);
		// The server records two postbacks once the widget's article is shown, alongside the two
		// listed rows.
		TestContent.waitFor(() -> list.getCount() == 2 && content.server.getPostbacks().size() == 2);
		assertTrue(shadowOf(pane).getLastLoadDataWithBaseURL().data.contains("Pump test"));
		// The pane loads the page with a file base url on the news folder, so relative images
		// resolve locally.
		assertEquals("file://" + newsPath, shadowOf(pane).getLastLoadDataWithBaseURL().baseUrl);

		// On a tablet a row tap reloads the pane instead of starting the article screen.
		shadowOf(list).performItemClick(1);
		assertTrue(shadowOf(pane).getLastLoadDataWithBaseURL().data.contains("Ladder drill"));
		// Viewing row 1 posts back "1" to the server.
		TestContent.waitFor(() -> content.server.getPostbacks().contains("1"));
		final WebView ad = (WebView) news.findViewById(R.id.articleadwebview);
		// The ad web view below the article loads its content in the background.
		TestContent.waitFor(() -> shadowOf(ad).getLastLoadDataWithBaseURL() != null);

		// A PopupMenu supplies a real Menu for the activity to inflate its options into.
		Menu menu = new PopupMenu(news, pane).getMenu();
		news.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		news.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.share));
		// Share starts a chooser, so the share intent is read from the chooser's EXTRA_INTENT.
		Intent share = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Ladder drill", share.getStringExtra(Intent.EXTRA_SUBJECT));
		news.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.smaller));
		// One "smaller" step takes text zoom from the WebView default of 100 to 75.
		assertEquals(75, pane.getSettings().getTextZoom());
		news.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.save));
		TestContent.waitFor(() -> "Saved - Ladder drill".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Casts the row's adapter item to PWArticle and returns its title.
	 */
	static String title(ListView list, int position) {
		return ((PWArticle) list.getItemAtPosition(position)).getTitle();
	}

	/** Asserts that the content pack held at path, the base of the next patch, is the served pack packs/pack. */
	static void assertPackHeld(TestContent content, String pack, String path) throws Exception {
		// Compares the raw bytes of the served pack under content.folder/packs with the file at
		// path.
		assertArrayEquals(Files.readAllBytes(new File(content.folder, "packs/" + pack).toPath()),
				Files.readAllBytes(new File(path).toPath()));
	}
}
