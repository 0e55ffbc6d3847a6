/*
 * Checks the saved-articles screen against articles saved through the news screen. Two news
 * articles are saved first, then an unsaved row is written straight into the database as a decoy.
 * The saved screen must then list, search, open and delete only the saved articles. The
 * contextMenu helper long-presses a row and clicks a named item in the resulting dialog, and the
 * other screen tests reuse it.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.fendavan.ServedContentTest;
import com.fendavan.TestContent;
import com.fendavan.data.PWArticle;
import com.fendavan.ffn.R;
import com.fendavan.pwpulltorefresh.library.PullToRefreshListView;
import com.fendavan.utils.PWDatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PWSavedActivityTest extends ServedContentTest {

	@Test
	public void articlesSavedFromNewsAreListedSearchedOpenedAndDeleted() throws Exception {
		content.articlePack("news", "latestnews", "latestnews.db", 1, "Ladder drill", "Pump test");
		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class,
				new Intent(context, PWNewsActivity.class)).setup().get();
		final ListView newsList = ((PullToRefreshListView) news.findViewById(R.id.news_listview)).getRefreshableView();
		TestContent.waitFor(() -> newsList.getCount() == 2);
		// Each save waits for its own toast before the next starts, so the two saves never run at
		// once.
		for (int i = 0; i < 2; i++) {
			final String title = PWNewsActivityTest.title(newsList, i);
			contextMenu(newsList, i, "Save Article");
			TestContent.waitFor(() -> ("Saved - " + title).equals(ShadowToast.getTextOfLatestToast()));
		}
		String savedPath = context.getFilesDir() + "/saved/";
		// The first save writes its page under saved/data/1.
		assertTrue(new File(savedPath + "data/1/index.html").exists());
		// A row that was never saved is not listed, searched or reloaded.
		OpenHelperManager.getHelper(context, PWDatabaseHelper.class).getPWArticleDataDao()
				.executeRaw("INSERT INTO PWArticles (title, saved) VALUES (?, 0)", "Ladder hose");

		PWSavedActivity saved = Robolectric.buildActivity(PWSavedActivity.class,
				new Intent(context, PWSavedActivity.class)).setup().get();
		final ListView list = (ListView) saved.findViewById(R.id.savedlistview);
		// The decoy row with saved = 0 is left out, so the count is 2, not 3.
		assertEquals(2, list.getCount());
		// "Pump test" heads the saved list.
		assertEquals("Pump test", PWNewsActivityTest.title(list, 0));

		RoboMenu menu = new RoboMenu(saved);
		saved.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		saved.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.search_tab));
		EditText search = (EditText) saved.findViewById(R.id.EditText);
		// "ladder" would also match the decoy "Ladder hose", so one result proves the search reads
		// only saved rows.
		search.setText("ladder");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, list.getCount());
		assertEquals("Ladder drill", PWNewsActivityTest.title(list, 0));
		saved.findViewById(R.id.cancelButton).performClick();
		assertEquals(2, list.getCount());

		// Row 1 is "Ladder drill"; opening it starts the article screen based on the saved folder.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(saved).getNextStartedActivity();
		assertEquals(PWArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(savedPath, open.getStringExtra("baseurl"));
		PWArticle article = open.getParcelableExtra("article");
		// The article path is relative to the saved folder, and the page file must exist there.
		assertTrue(new File(savedPath + article.getArticlePath()).exists());

		contextMenu(list, 1, "Delete Article");
		// Deletion finishes in the background, so the test waits for the row count to drop.
		TestContent.waitFor(() -> list.getCount() == 1);
		assertEquals("Pump test", PWNewsActivityTest.title(list, 0));
		// Deleting the article also removes its files from the saved folder.
		assertFalse(new File(savedPath + article.getArticlePath()).exists());
	}

	/** Long-presses the list row and picks the context menu item. */
	static void contextMenu(ListView list, int position, String item) {
		// Runs pending main-looper work first so the list has laid out its child views.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only visible children, so the position is shifted by the first visible
		// one. Position 2 with row 0 on top gives child 2.
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Matches each dialog entry by its string form against the requested label, then clicks
		// the first match.
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			if (item.equals(String.valueOf(dialog.getListView().getItemAtPosition(i)))) {
				shadowOf(dialog).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no entry carries the label.
		throw new AssertionError("no context menu item " + item);
	}
}
