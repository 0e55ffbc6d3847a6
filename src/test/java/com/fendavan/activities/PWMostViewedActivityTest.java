/*
 * Drives the most-viewed screen through one continuous run against served content packs. A version
 * 1 pack loads on start, then pull-to-refresh fetches version 2 as a patch. A search narrows the
 * list and cancel restores it. A tap and the context menu each open the article screen, and the
 * context menu saves an article. Each step works on the one activity, so each assertion depends on
 * the list state the step before it left.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.fendavan.ServedContentTest;
import com.fendavan.TestContent;
import com.fendavan.data.PWArticle;
import com.fendavan.ffn.R;
import com.fendavan.pwpulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PWMostViewedActivityTest extends ServedContentTest {

	@Test
	public void listLoadsFullPackThenPatchOnPullSearchesOpensAndSaves() throws Exception {
		SharedPreferences prefs = context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		// Serves version 1 of the mostviewed pack with two articles. Here row 0 is the first
		// article given, while the news list shows the last one first.
		content.articlePack("mostviewed", "mostviewed", "mostviewed.db", 1, "Ladder drill", "Pump test");
		PWMostViewedActivity viewed = Robolectric.buildActivity(PWMostViewedActivity.class,
				new Intent(context, PWMostViewedActivity.class)).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) viewed.findViewById(R.id.viewed_listview);
		final ListView list = pull.getRefreshableView();
		// The pack is fetched and loaded in the background, so the test polls for both rows
		// instead of asserting at once.
		TestContent.waitFor(() -> list.getCount() == 2);
		assertEquals("Ladder drill", PWNewsActivityTest.title(list, 0));
		// The version stored here is what lets the next refresh arrive as a patch on top of
		// version 1.
		assertEquals("1", prefs.getString("viewedLatestVersion", ""));

		// Version 2 adds a third article, which this list shows last, at row 2.
		content.articlePack("mostviewed", "mostviewed", "mostviewed.db", 2, "Ladder drill", "Pump test", "Hose lay");
		TestContent.pullDown(pull);
		TestContent.waitFor(() -> list.getCount() == 3);
		assertEquals("Hose lay", PWNewsActivityTest.title(list, 2));
		assertEquals("2", prefs.getString("viewedLatestVersion", ""));
		// The downloaded patch is kept in the files folder under its own name.
		assertTrue(new File(context.getFilesDir(), "most-viewed-patch-file.patch").exists());
		// The held pack must equal the served 2.zip byte for byte, so a later patch can start from
		// version 2.
		PWNewsActivityTest.assertPackHeld(content, "mostviewed/mostviewed/2.zip", prefs.getString("fullViewedBinaryPath", ""));

		RoboMenu menu = new RoboMenu(viewed);
		viewed.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		viewed.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.search_tab));
		EditText search = (EditText) viewed.findViewById(R.id.EditText);
		search.setText("pump");
		// The lower-case query matches only "Pump test", so matching ignores case.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, list.getCount());
		assertEquals("Pump test", PWNewsActivityTest.title(list, 0));
		// Cancel restores all three rows from the held pack.
		viewed.findViewById(R.id.cancelButton).performClick();
		assertEquals(3, list.getCount());
		// The list keeps its own article type after a search, so the article screen titles it "Most Viewed".
		assertEquals("mostviewed", ((PWArticle) list.getItemAtPosition(0)).getArticleType());

		// The base url is the pack's folder with a trailing slash, so the article's relative files
		// resolve inside it.
		String viewedPath = context.getFilesDir() + "/mostviewed/";
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(viewed).getNextStartedActivity();
		assertEquals(PWArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Pump test", ((PWArticle) open.getParcelableExtra("article")).getTitle());
		assertEquals(viewedPath, open.getStringExtra("baseurl"));
		// The context menu path to the article screen must also keep the article type
		// "mostviewed".
		PWSavedActivityTest.contextMenu(list, 2, "View Article");
		PWArticle viewedArticle = shadowOf(viewed).getNextStartedActivity().getParcelableExtra("article");
		assertEquals("Hose lay", viewedArticle.getTitle());
		assertEquals("mostviewed", viewedArticle.getArticleType());

		PWSavedActivityTest.contextMenu(list, 0, "Save Article");
		TestContent.waitFor(() -> "Saved - Ladder drill".equals(ShadowToast.getTextOfLatestToast()));
		// Saving copies the article's page into the saved folder, where the saved screen reads it.
		assertTrue(new File(context.getFilesDir() + "/saved/data/1/index.html").exists());
	}
}
