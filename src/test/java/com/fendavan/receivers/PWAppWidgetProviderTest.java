/*
 * Tests the home-screen news widget offline. setUp writes a local news database with two dated
 * articles, each with an HTML page and a PNG thumbnail, at the paths the app config names.
 * addWidget binds a widget id to the provider and broadcasts the update, then returns the rendered
 * stack; tap replays how a host launches an item. The tests cover newest-first headlines and
 * thumbnails, opening an article on phone and large screens, the fallback when the article is
 * gone, the data-changed notice after a news refresh, and an empty stack under a config without
 * news paths.
 */
package com.fendavan.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.activities.PWArticleActivity;
import com.fendavan.activities.PWNewsActivity;
import com.fendavan.ffn.R;
import com.fendavan.services.WidgetUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PWAppWidgetProviderTest.DataChangeShadow.class)
public class PWAppWidgetProviderTest {

	/** Notes the collections an app says have changed, which the system passes on to the widget host. */
	@Implements(AppWidgetManager.class)
	public static class DataChangeShadow extends ShadowAppWidgetManager {
		/**
		 * Static so the shadow and the test share it; setUp clears it so each test sees only its
		 * own notices. Each entry has the form "widgetId:viewId".
		 */
		static final List<String> changed = new ArrayList<String>();

		@Implementation
		protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
			// One entry per widget id, so a notice for two widgets adds two entries.
			for (int id : appWidgetIds) {
				changed.add(id + ":" + viewId);
			}
		}
	}

	/**
	 * The same id is used to bind the widget, to ask the service for a factory and to build the
	 * expected data-changed entry.
	 */
	private static final int WIDGET_ID = 7;

	private Context context;
	private String newsPath;
	private AppWidgetManager manager;

	@Before
	public void setUp() throws Exception {
		DataChangeShadow.changed.clear();
		context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so screens and services see the device as offline and rely on the
		// local files.
		shadowOf(cm).setActiveNetworkInfo(null);
		Map<String, String> config = ((PWApplication) context).getConfig();
		// Page and thumbnail files are named by appending to this path, so it is used as a
		// directory prefix.
		newsPath = config.get("latestnews-local-path");
		new File(newsPath).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(config.get("latestnews-local-db-path"), null);
		// All columns are TEXT; addArticle fills only idx, articlepath, title, pubdate and
		// imageurl, and leaves the rest null.
		db.execSQL("CREATE TABLE article (idx TEXT, contentid TEXT, articlepath TEXT, title TEXT, pubdate TEXT, body TEXT,"
				+ " section TEXT, contenturl TEXT, imageurl TEXT, imageurl2 TEXT, imageurl3 TEXT, imageurlremote TEXT,"
				+ " imageurl2remote TEXT, imageurl3remote TEXT, primarytag TEXT, secondarytag TEXT, synopsis TEXT,"
				+ " rowsortkey TEXT)");
		db.close();
		// The later pubdate is expected first in the stack, as the first test asserts with "Newer"
		// at position 0.
		addArticle("101", "Older", "2014-03-01");
		addArticle("102", "Newer", "2014-03-02");
		manager = AppWidgetManager.getInstance(context);
	}

	/** Adds an article to the local news database as a news refresh unpacks it: row, page and thumbnail. */
	private void addArticle(String idx, String title, String pubdate) throws Exception {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(((PWApplication) context).getConfig().get("latestnews-local-db-path"),
				null, SQLiteDatabase.OPEN_READWRITE);
		// For idx 102 this gives the relative names a102.html and t102.png, and the lines below
		// write files of those names under newsPath.
		db.execSQL("INSERT INTO article (idx, articlepath, title, pubdate, imageurl) VALUES (?, ?, ?, ?, ?)",
				new Object[] { idx, "a" + idx + ".html", title, pubdate, "t" + idx + ".png" });
		db.close();
		FileWriter page = new FileWriter(newsPath + "a" + idx + ".html");
		page.write("<html><body><p>" + title + " story</p></body></html>");
		page.close();
		FileOutputStream thumb = new FileOutputStream(newsPath + "t" + idx + ".png");
		// A 4x4 ARGB bitmap saved as PNG at quality 100 is enough to be decoded as the thumbnail.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, thumb);
		thumb.close();
	}

	/** The launcher binds a widget of this provider and the system sends it APPWIDGET_UPDATE; returns its stack. */
	private AdapterView<?> addWidget() {
		// Binding on the shadow manager makes the widget id known to the framework, which the
		// update broadcast and getViewFor rely on.
		shadowOf(manager).bindAppWidgetId(WIDGET_ID, new ComponentName(context, PWAppWidgetProvider.class));
		// Limited to this app's package, so only its own provider receives the update.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { WIDGET_ID }));
		// The provider and any work it posts run on the main looper; idling lets them build the
		// widget views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AdapterView<?>) shadowOf(manager).getViewFor(WIDGET_ID).findViewById(R.id.widgetCollectionView);
	}

	/**
	 * Taps stack item position as the host does: it applies the factory's item views as collection children
	 * and sends the stack's click template filled in with the item's fill-in intent. Returns the started intent.
	 */
	private Intent tap(AdapterView<?> stack, int position) throws Exception {
		// Each adapter item is the RemoteViews that the factory built for that position.
		RemoteViews item = (RemoteViews) stack.getAdapter().getItem(position);
		// Marked as a collection child, the applied item keeps its fill-in response as a view tag
		// instead of wiring a click, and the next lines read it.
		item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
		View itemView = item.apply(context, stack);
		// The tag key is the framework's own "fillInIntent" id, looked up by name in the system
		// resources.
		RemoteViews.RemoteResponse response = (RemoteViews.RemoteResponse) itemView.getTag(
				Resources.getSystem().getIdentifier("fillInIntent", "id", "android"));
		((PendingIntent) stack.getTag()).send(context, 0, response.getLaunchOptions(itemView).first);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void updateStacksLatestHeadlinesTapOpensArticleAndNewsRefreshReloadsThem() throws Exception {
		AdapterView<?> stack = addWidget();
		assertEquals(2, stack.getAdapter().getCount());
		// getView returns the item applied to the stack, so its title and image can be read like
		// real views.
		View first = stack.getAdapter().getView(0, null, stack);
		assertEquals("Newer", ((TextView) first.findViewById(R.id.articleTitle)).getText().toString());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.articleThumb)).getDrawable()).getBitmap();
		// The thumbnail was decoded from newsPath plus the row's imageurl, t102.png.
		assertEquals(newsPath + "t102.png", shadowOf(thumb).getCreatedFromPath());

		Intent open = tap(stack, 0);
		assertEquals(PWArticleActivity.class.getName(), open.getComponent().getClassName());
		PWArticleActivity article = Robolectric.buildActivity(PWArticleActivity.class, open).setup().get();
		WebView webView = (WebView) article.findViewById(R.id.webview);
		// "Newer story" is the paragraph addArticle wrote into a102.html.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Newer story"));

		// A bound host holds a factory from the service and, told by the system that the stack's data
		// changed, calls its onDataSetChanged.
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetUpdateService.class)
				.onGetViewFactory(new Intent(context, WidgetUpdateService.class)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID));
		// The factory needs onCreate before onDataSetChanged and getCount can be used.
		factory.onCreate();
		addArticle("103", "Newest", "2014-03-03");
		// Opening news offline starts a refresh; the loop then waits, for at most 100 passes,
		// until the refresh records lastNewsUpdate.
		Robolectric.buildActivity(PWNewsActivity.class, new Intent(context, PWNewsActivity.class)).setup();
		for (int i = 0; i < 100 && !context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE)
				.contains("lastNewsUpdate"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Exactly one notice, for this widget's collection view, is expected from the refresh.
		assertEquals("[" + WIDGET_ID + ":" + R.id.widgetCollectionView + "]", DataChangeShadow.changed.toString());
		// The host's reload step; after it the factory reads the database again and finds three
		// rows, newest first.
		factory.onDataSetChanged();
		assertEquals(3, factory.getCount());
		assertEquals("Newest", ((TextView) factory.getViewAt(0).apply(context, stack).findViewById(R.id.articleTitle))
				.getText().toString());
	}

	@Test
	public void tapOnHeadlineGoneFromTheNewsClosesTheArticle() throws Exception {
		// The tap's intent is captured before the rows are deleted, so it still names an article
		// that no longer exists.
		Intent open = tap(addWidget(), 0);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(((PWApplication) context).getConfig().get("latestnews-local-db-path"),
				null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DELETE FROM article");
		db.close();
		// Only create runs, and the article screen is expected to finish at once.
		assertTrue(Robolectric.buildActivity(PWArticleActivity.class, open).create().get().isFinishing());
	}

	@Test
	public void configWithoutTheNewsPathsGivesAnEmptyStack() throws Exception {
		// A replacement config database holding only an event-first key, with no latestnews paths.
		File config = new File(context.getFilesDir(), "brand-without-news.db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(config, null);
		db.execSQL("CREATE TABLE keyvalue (_id INTEGER PRIMARY KEY, key TEXT NOT NULL, value TEXT NOT NULL)");
		db.execSQL("INSERT INTO keyvalue (key, value) VALUES ('event-first', 'true')");
		db.close();
		// This preference points the app at the replacement config; commit writes it
		// synchronously, before the widget is added.
		context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE).edit()
				.putString("configDatabasePath", config.getPath()).commit();
		assertEquals(0, addWidget().getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "large")
	public void tapOnTabletOpensNewsWithTheArticleInItsPane() throws Exception {
		Intent open = tap(addWidget(), 0);
		// On a large screen the tap targets the news screen rather than the article screen.
		assertEquals(PWNewsActivity.class.getName(), open.getComponent().getClassName());
		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class, open).setup().get();
		// The article is shown in the news screen's articleViewer fragment, so the web view is
		// found through that fragment.
		WebView pane = (WebView) news.getSupportFragmentManager().findFragmentById(R.id.articleViewer).getView()
				.findViewById(R.id.webview);
		assertTrue(shadowOf(pane).getLastLoadDataWithBaseURL().data.contains("Newer story"));
	}

	@Test
	@Config(qualifiers = "large")
	public void tapOnTabletForAnArticleGoneFromTheNewsOpensNewsWithTheNewestInItsPane() throws Exception {
		Intent open = tap(addWidget(), 0);
		// A news refresh has replaced the article since the widget last loaded.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(((PWApplication) context).getConfig().get("latestnews-local-db-path"),
				null, SQLiteDatabase.OPEN_READWRITE);
		// Only the tapped article, 102, is removed; 101, "Older", remains and becomes the newest
		// left.
		db.execSQL("DELETE FROM article WHERE idx = ?", new Object[] { "102" });
		db.close();
		PWNewsActivity news = Robolectric.buildActivity(PWNewsActivity.class, open).setup().get();
		WebView pane = (WebView) news.getSupportFragmentManager().findFragmentById(R.id.articleViewer).getView()
				.findViewById(R.id.webview);
		assertTrue(shadowOf(pane).getLastLoadDataWithBaseURL().data.contains("Older story"));
	}
}
