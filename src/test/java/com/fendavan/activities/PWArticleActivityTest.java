/*
 * Builds a news article from an unpacked article pack, opens it on the article screen, and checks
 * the page HTML, the advertisement web view and the postback the test server receives. It then
 * drives the share, largest text and save menu items. newsArticle writes a pack with two articles
 * through TestContent, unzips it into files/latestnews/ and reads one row of its article table
 * into a PWArticle.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.PopupMenu;

import com.fendavan.ServedContentTest;
import com.fendavan.TestContent;
import com.fendavan.data.PWArticle;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWCompressionManager;
import com.fendavan.utils.PWDatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PWArticleActivityTest extends ServedContentTest {

	/** The news pack unpacked as the news screen leaves it, and its article idx as the list reads it. */
	static PWArticle newsArticle(Context context, TestContent content, int idx) throws Exception {
		// Two articles; the test opens idx 2, "Pump test".
		content.articlePack("news", "latestnews", "latestnews.db", 1, "Ladder drill", "Pump test");
		String newsPath = context.getFilesDir() + "/latestnews/";
		// Unzips pack 1 from the served folder into the directory the article's baseurl points at.
		new PWCompressionManager(content.folder + "/packs/news/latestnews/1.zip", newsPath).unzip();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(newsPath + "latestnews.db", null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT * FROM article WHERE idx = ?", new String[] {String.valueOf(idx)});
		cursor.moveToFirst();
		// The section name comes from the latestnews string resource, which later shows as the
		// "Latest News" title.
		PWArticle article = new PWArticle(cursor, context.getString(R.string.latestnews));
		cursor.close();
		db.close();
		return article;
	}

	@Test
	public void articleShowsPackPageAndSharesResizesSavesAndPostsBack() throws Exception {
		String newsPath = context.getFilesDir() + "/latestnews/";
		Intent intent = new Intent(context, PWArticleActivity.class)
				.putExtra("article", newsArticle(context, content, 2)).putExtra("baseurl", newsPath);
		final PWArticleActivity activity = Robolectric.buildActivity(PWArticleActivity.class, intent).setup().get();

		WebView page = (WebView) activity.findViewById(R.id.webview);
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
		// The page is loaded with the unpacked folder as its base, so relative paths in the HTML
		// resolve to files inside it.
		assertEquals("file://" + newsPath, loaded.baseUrl);
		assertTrue(loaded.data, loaded.data.contains("<h1>Pump test</h1>"));
		// No "pw:ad" text is left in the loaded page.
		assertFalse(loaded.data, loaded.data.contains("pw:ad"));
		assertEquals("Latest News", activity.getSupportActionBar().getTitle());
		// Waits until the test server has recorded a postback for article 2.
		TestContent.waitFor(() -> content.server.getPostbacks().contains("2"));
		final WebView ad = (WebView) activity.findViewById(R.id.articleadwebview);
		TestContent.waitFor(() -> shadowOf(ad).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains(content.server.getUrl() + "ads/ad.png"));

		// A framework menu, since the menu has a sub menu (fonts), which RoboMenu does not build.
		Menu menu = new PopupMenu(activity, page).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.share));
		// Share starts a chooser, and the share intent itself is in the chooser's EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Pump test", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://www.publisher.example/articles/2", share.getStringExtra(Intent.EXTRA_TEXT));
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.largest));
		// Text zoom is a percentage: "largest" sets 150.
		assertEquals(150, page.getSettings().getTextZoom());

		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.save));
		// Save reports through a toast, and the test waits for its text before reading the store.
		TestContent.waitFor(() -> "Saved - Pump test".equals(ShadowToast.getTextOfLatestToast()));
		List<PWArticle> saved = OpenHelperManager.getHelper(context, PWDatabaseHelper.class).getPWArticleDataDao()
				.queryForEq("saved", true);
		assertEquals(1, saved.size());
		assertEquals("2", saved.get(0).getCloudId());
		// The saved copy of article 2 is written under saved/data/2/.
		assertTrue(new File(context.getFilesDir(), "saved/data/2/index.html").exists());
	}
}
