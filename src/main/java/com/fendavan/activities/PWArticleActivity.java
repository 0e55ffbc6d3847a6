/*
 * Shows one stored article in a WebView. The article comes either as a Parcelable intent extra or,
 * when the app widget launches the screen, from a row looked up by id in a read-only SQLite
 * database. onCreate reads the article's HTML from local files and loads it with a file base URL.
 * onStart then starts two background tasks: a postback request that carries the article's cloud
 * id, and an ad load into a second WebView. The menu shares the article, changes the text size, or
 * saves it by copying its folder and writing an ORMLite row. The article field is read by
 * onCreate, the menu, the action bar title, analytics and both tasks.
 */
package com.fendavan.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWLeftNavListAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWArticle;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class PWArticleActivity extends PWSlidingFragmentActivity {

	private static final String TAG = "PWArticleActivity";

	private WebView webView;
	protected PWArticle article;
	/**
	 * This directory prefix comes from the launching intent, and every article path is appended to
	 * it.
	 */
	protected String baseUrl;
	/**
	 * Saved copies are written under this configured path followed by "data".
	 */
	protected String savedLocalPath;

	private String flurryEventID = "ArticleActivity";
	protected static String adhtml;
	/**
	 * When true, onCreate looks the article up in the database instead of reading the parcelable
	 * extra.
	 */
	private boolean fromWidget;

	private ArrayList<PWLeftNavigationItem> navList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pw_article_view, R.layout.reader_left_nav);
		// The event path stored in prefs is passed through, with a default used when none was
		// saved.
		pwApp.setUpEvents(pwApp, pwApp.getConfig(), fileUtility, prefs.getString("event_path", ""));
		fromWidget = getIntent().getBooleanExtra("fromWidget", false);
		// Retrieve article from widget
		if (fromWidget) {
			String articleID = getIntent().getStringExtra("articleCloudId");
			if (articleID == null || articleID.length() == 0) {

			} else {
				// A "~" in the configured path is replaced by the app's private files directory.
				// For example, "~/db/news.db" becomes filesDir + "/db/news.db".
				String localDB = config.get("latestnews-local-db-path").replaceAll("~", getFilesDir().getPath());
				SQLiteDatabase readerDb = null;
				File dbStore = new File(localDB);
				// If the database file is missing, no query runs and article is left unset.
				if (dbStore.exists()) {
					// The database is opened read-only, and NO_LOCALIZED_COLLATORS lets it
					// open without the locale metadata table that Android otherwise sets up.
					readerDb = SQLiteDatabase.openDatabase(localDB, null,
							SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					// The id is bound as a query argument. Only the first matching row is used,
					// and the article is tagged with the "latestnews" type.
					Cursor cursor = readerDb.rawQuery("Select * from article WHERE idx = ?", new String[] { articleID });
					if (cursor.moveToFirst()) {
						article = new PWArticle(cursor, "latestnews");
					}
					// The cursor and the database are both closed before the HTML is read, so
					// nothing stays open for the life of the activity.
					cursor.close();
					readerDb.close();

				}
			}
		} else {
			// Otherwise retrieve the article launched from another activity
			article = getIntent().getParcelableExtra("article");

		}
		// No id, no database or no such row: there is no article to show, so the screen closes.
		if (article == null) {
			finish();
			return;
		}

		baseUrl = getIntent().getStringExtra("baseurl");

		savedLocalPath = config.get("saved-local-path");

		webView = (WebView) findViewById(R.id.webview);
		fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
		// The file path is built by plain concatenation, so the intent's base URL and the article
		// path must join into a valid path.
		String articleData = fileUtility.readFileIntoString(baseUrl + article.getArticlePath());
		articleData = fileUtility.stripPWTags(articleData);
		articleData = fileUtility.strip2xImages(articleData);

		// Load article into web view
		webView.loadDataWithBaseURL("file://" + baseUrl, articleData, "text/html", "UTF-8", null);
	}

	@Override
	protected void onStart() {
		// onStart runs every time the screen becomes visible again, so the postback and the ad
		// load repeat after the user returns from another screen.
		super.onStart();
		// Associating the article with the App
		new ArticlePostBack().execute();
		// Start retrieve Ad images
		new LoadAdAsync().execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The ad HTML saved here is read from PWNewsActivity's static field, not from this class's
		// own adhtml.
		if (PWNewsActivity.adhtml != null) {
			outState.putString("adhtml", PWNewsActivity.adhtml);
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore the saved ad
		if (savedInstanceState.get("adhtml") != null) {
			// After a restore the webView field points at the ad view. This is why
			// onOptionsItemSelected looks up the article view again before changing text settings.
			webView = (WebView) findViewById(R.id.articleadwebview);
			webView.loadData((String) savedInstanceState.get("adhtml"), "text/html", "utf-8");
			webView.setVisibility(View.VISIBLE);
		}
		// The saved ad is loaded before the base class restores its own view state.
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.pw_article_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The view is looked up again because the restore path and the ad task both reassign
		// webView to the ad view.
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		Intent intent = new Intent(this, PWNewsActivity.class);
		switch (item.getItemId()) {
		case android.R.id.home:
			showMenu();
			return super.onOptionsItemSelected(item);
		case R.id.share:
			// Share article to other social media sites
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
			// The title is sent as the subject and the article's content URL as the shared text.
			// The chooser lets the user pick any app that accepts plain text.
			shareIntent.putExtra(Intent.EXTRA_TEXT, article.getContentUrl());
			startActivity(Intent.createChooser(shareIntent, "Share this Article"));
			return true;
		// This parent item only opens the size submenu, so there is nothing to do here.
		case R.id.fonts:
			// Show font drop down
			return true;
		case R.id.smallest:
			// ICS and later take a percentage zoom, here 50, 75, 100, 125 or 150. Older versions
			// fall back to the matching TextSize step, and the version check is why the NewApi
			// lint warning is suppressed.
			if (PWUiUtils.atLeastICS()) {
				webSettings.setTextZoom(50);
			} else {
				webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
			}

			return true;
		case R.id.smaller:
			if (PWUiUtils.atLeastICS()) {
				webSettings.setTextZoom(75);
			} else {
				webSettings.setTextSize(WebSettings.TextSize.SMALLER);
			}
			return true;
		case R.id.medium:
			if (PWUiUtils.atLeastICS()) {
				webSettings.setTextZoom(100);
			} else {
				webSettings.setTextSize(WebSettings.TextSize.NORMAL);
			}
			return true;
		case R.id.larger:
			if (PWUiUtils.atLeastICS()) {
				webSettings.setTextZoom(125);
			} else {
				webSettings.setTextSize(WebSettings.TextSize.LARGER);
			}
			return true;
		case R.id.largest:
			if (PWUiUtils.atLeastICS()) {
				webSettings.setTextZoom(150);
			} else {
				webSettings.setTextSize(WebSettings.TextSize.LARGEST);
			}
			return true;
		case R.id.save:
			// Save article to local db
			new saveArticle().execute(article);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void setUpDesign(Context context) {

	}

	@Override
	public void setUpActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setIcon(R.drawable.brand_logo);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_actionbar_bg));
		ab.setHomeButtonEnabled(true);
		// Known types are compared against string resources and mapped to display titles. Any
		// other type, such as the saved-article type, is shown as it is.
		if (article.getArticleType().equals(getString(R.string.latestnews))) {
			ab.setTitle(getString(R.string.latest_news));
		} else if (article.getArticleType().equals(getString(R.string.mostviewed))) {
			ab.setTitle(getString(R.string.most_viewed));
		} else {
			ab.setTitle(article.getArticleType());
		}

	}

	@Override
	public void setUpSlidingMenu() {
		// Makes the action bar slide together with the content when the menu opens.
		setSlidingActionBarEnabled(true);
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	@Override
	public void setUpNavList() {
		navList = new ArrayList<PWLeftNavigationItem>(pwApp.getNavList());
		PWLeftNavListAdapter adapter = new PWLeftNavListAdapter(this, 0, navList);
		ListView lv = (ListView) findViewById(R.id.nav_list);
		lv.setAdapter(adapter);

		// Set the OnNavItemSelectedListener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The target is started only after the menu has finished closing, so the push-left
				// transition plays after the slide. This activity is not finished and stays on the
				// back stack.
				final Intent i = pwApp.getNavList().get(position).getIntent();
				toggle();
				if (i != null) {
					getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
						@Override
						public void onClosed() {
							getSlidingMenu().setOnClosedListener(null);
							startActivity(i);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}
			}
		});
	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement sc = pwApp.getSiteCat();
		sc.account = config.get("sitecat-account");
		// The page name is "Android - " followed by the title. The account comes from config, and
		// track() sends the page view.
		sc.pageName = "Android - " + article.getTitle();
		sc.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		// The config map is ignored. The session is labelled only with the app name and "Article
		// Viewing".
		initFlurry(getResources().getString(R.string.news_reader_app_name), "Article Viewing");

	}

	// ASYNC TASKS

	/**
	 * MenuItem has been clicked on actionBar
	 * So retrieve the article and store in the db
	 */
	private class saveArticle extends AsyncTask<PWArticle, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(PWArticle... arg0) {
			Boolean result = true;
			try {
				// Get database/dao
				PWDatabaseHelper dbHelper = OpenHelperManager.getHelper(PWArticleActivity.this, PWDatabaseHelper.class);
				Dao<PWArticle, Integer> db = dbHelper.getPWArticleDataDao();
				// The task argument overwrites the activity's article field. From the menu it is
				// the same object that is already displayed.
				article = arg0[0];
				// Binding the title through SelectArg keeps quotes inside a title from breaking
				// the query.
				SelectArg selectArgs = new SelectArg();
				selectArgs.setValue(article.getTitle());
				ArrayList<PWArticle> articleList = (ArrayList<PWArticle>) db.queryForEq("title", selectArgs);

				if (articleList.isEmpty()) {

					// Everything up to the last "/" is kept, which gives the article's directory.
					// For example, "issue1/story3/index.html" copies baseUrl + "issue1/story3".
					String savedArticlePath = baseUrl + article.getArticlePath().substring(0, article.getArticlePath().lastIndexOf("/"));
					fileUtility.copyFiles(savedArticlePath, savedLocalPath + "data");

					if (article != null) {
						article.setSaved(true);
						article.setArticleType(getString(R.string.saved));
						// The row is marked as saved and retyped as saved before being written, so
						// it is stored as a saved article.
						db.createOrUpdate(article);
					} else {
						result = false;
					}

				}
			} catch (SQLException e) {
				// A database failure leaves result false, so no toast is shown.
				result = false;
				Log.e(TAG, "Exception: ", e);
			} finally {
				OpenHelperManager.releaseHelper();
			}

			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (article != null) {
					Toast.makeText(PWArticleActivity.this, "Saved - " + article.getTitle(), Toast.LENGTH_SHORT).show();
				}

			}

		}

	}

	private class LoadAdAsync extends AsyncTask<URL, Integer, Boolean> {

		private PWAdUtil adu;

		@Override
		protected Boolean doInBackground(URL... params) {
			// Offline, the task returns false and leaves adu null, which keeps onPostExecute from
			// touching the view.
			boolean result = false;
			if (pwApp.isOnline()) {
				adu = new PWAdUtil(getApplicationContext(), getString(R.string.article_ad_string));
				result = adu.loadAdvertisement(config.get(getString(R.string.article_advertisement)));
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result && adu != null) {
				if (PWUiUtils.isHoneycombTablet(PWArticleActivity.this)) {
					webView = (WebView) findViewById(R.id.articleadwebview);
				} else {
					webView = (WebView) findViewById(R.id.articleadwebview);
				}
				// This runs in onPostExecute because WebView may only be touched on the UI thread.
				// Note that it leaves the webView field pointing at the ad view.
				adu.loadWebView(webView);
			}
		}

	}
	
	/**
	 * Sends a post back to the App to associate the Article with the App
	 * @pre Article has the cloudId already
	 *
	 */
	private class ArticlePostBack extends AsyncTask<Integer, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(Integer... arg0) {
			InputStream is = null;
			String urlStr = config.get("postback-url");
			String cloudId = article.getCloudId();
			Log.d(TAG, "Cloud ID for PostBack: "+cloudId);
			Log.d(TAG, "POSTBACK URL: " + urlStr);
			try{
				URL url = new URL(urlStr+cloudId);
				is = url.openStream();
			}catch(MalformedURLException e){
				Log.e(TAG, "Exception: ", e);
			}catch(IOException e){
				Log.e(TAG, "Exception: ", e);
			}finally{
				try {
					// The stream is closed in finally so the connection is released even when
					// opening it fails partway.
					if(is != null)
						is.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception: ", e);
				}
			}
			return true;
		}
		
	}

}
