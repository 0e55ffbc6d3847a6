/*
 * Shows the articles of one topic center, which arrives in the launching intent, from a read-only
 * SQLite database unpacked on local storage, and keeps that database current from the network.
 * onStart loads an ad and, when the list is stale, empty or on a Honeycomb tablet, starts
 * CloudDBArticleDownload. That task checks the version, applies a binary patch or downloads the
 * full pack, unzips it, reads every article row, and hands the rows back to the list adapter on
 * the UI thread. The database field is a shared handle that the search, context-menu and list
 * setup code open lazily and close after each query, and onPause closes it too. Articles open in a
 * separate activity on phones or in a detail fragment on tablets, and SaveArticle copies an
 * article and its assets into the ORMLite-backed saved store.
 */
package com.fendavan.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.omniture.AppMeasurement;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWArticleAdapter;
import com.fendavan.adapters.PWLeftNavListAdapter;
import com.fendavan.custom.PWArticleListActivity;
import com.fendavan.data.PWArticle;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWTopicCenter;
import com.fendavan.ffn.R;
import com.fendavan.fragments.PWArticleDetailFragment;
import com.fendavan.pwpulltorefresh.library.PullToRefreshBase;
import com.fendavan.pwpulltorefresh.library.PullToRefreshListView;
import com.fendavan.utils.OpenVCDiffWrapper;
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWBinaryDiffUtil;
import com.fendavan.utils.PWCompressionManager;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PWTopicCenterActivity extends PWArticleListActivity {
	/**
	 * Preferences key holding the last successful refresh time, built in onCreate as the topic
	 * center file name plus "-LastUpdate" (a file name "flu" gives "flu-LastUpdate"); it is
	 * static, so the most recently created instance sets it.
	 */
	protected static String LAST_UPDATE;
	private static final String TAG = "PWTopicCenterActivity";
	private PWArticle article;
	/**
	 * Static, so every instance and the background tasks share whichever adapter setUpArticleList
	 * created last; onPostExecute skips its list work while it is still null.
	 */
	public static PWArticleAdapter listAdapter;
	private ArrayList<PWLeftNavigationItem> navList;
	private PullToRefreshListView listView;
	private PWDatabaseHelper pwDatabaseHelper;
	protected PWTopicCenter topicCenter;
	/**
	 * Article shown in the tablet detail pane; the save and share menu items act on it and do
	 * nothing while it is null.
	 */
	protected PWArticle currentDisplayedArticleOnTablet;
	/**
	 * Shared handle on the topic center database. Each user opens it on demand when it is null or
	 * closed, and closes it right after reading, so every new query must repeat that check.
	 */
	protected SQLiteDatabase database;
	private WebView webView; 
	private ArrayList<PWArticle> articleList = new ArrayList<PWArticle>();
	protected String localDBPath;
	protected String topicCenterLocalPath;
	protected String savedLocalPath;

	public void onCreate(Bundle savedInstanceState) {

		// The topic center is read before the superclass setup runs, so this class's setup
		// overrides that the call reaches already have it.
		topicCenter = getIntent().getParcelableExtra("topiccenter");
		super.onCreate(savedInstanceState, R.layout.pw_topic_center, R.layout.reader_left_nav);
		pwDatabaseHelper = OpenHelperManager.getHelper(getApplicationContext(), PWDatabaseHelper.class);
		LAST_UPDATE = topicCenter.getTcFileName() + "-LastUpdate";
		// When no refresh has ever been stored, the current time is shown rather than an old one.
		long updateDate = prefs.getLong(LAST_UPDATE, System.currentTimeMillis());
		TextView ptrUpdated = (TextView)findViewById(R.id.pull_to_refresh_updated_at);
		ptrUpdated.setText("Last Updated: "+ DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(updateDate));
		localDBPath = topicCenter.getLocalDBPath();
		topicCenterLocalPath = topicCenter.getTopicCenterLocalPath();
		savedLocalPath = topicCenter.getSavedLocalPath();
	}

	public boolean onCreateOptionsMenu(Menu menu){
		// Tablets get the menu with the text-size, save and share items used by
		// onOptionsItemSelected.
		if(PWUiUtils.isHoneycombTablet(getApplicationContext())){
			getSupportMenuInflater().inflate(R.menu.pw_action_bar_articles_tablet_menu, menu);
		}else{
			getSupportMenuInflater().inflate(R.menu.pw_action_bar_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	protected void onStart(){
		super.onStart();
		(new LoadAdAsync()).execute();
		PullToRefreshListView lv = (PullToRefreshListView) findViewById(R.id.topic_center_listview);

		long currenttime = System.currentTimeMillis();
		// A refresh starts when more than 1000*60*30 ms (30 minutes) have passed since the stored
		// update time, when the list is empty, or always on a Honeycomb tablet, but only if the
		// app reports being online. With no stored time the default 0 makes the gap huge, so the
		// first start always qualifies.
		if (( (currenttime - prefs.getLong(LAST_UPDATE, 0)) > (1000 * 60 * 30) || lv.getRefreshableView().getCount() == 0 ||
				PWUiUtils.isHoneycombTablet(getApplicationContext()))
				&& this.pwApp != null && this.pwApp.isOnline()){
			(new CloudDBArticleDownload()).execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){ 
		// The web view and its settings are only looked up on Honeycomb tablets, where the detail
		// pane exists; the text-size cases below use these settings.
		WebSettings webSettings= null;
		if(PWUiUtils.isHoneycombTablet(getApplicationContext())){
			webView = (WebView) findViewById(R.id.webview);
			webSettings = webView.getSettings();
		}
		switch (item.getItemId()){

		case android.R.id.home: 
			showMenu(); 
			break;

		case R.id.larger:
			// On ICS and later the size is a zoom percentage (larger 125, largest 150, medium 100,
			// smaller 75, smallest 50); older platforms use the matching TextSize constant
			// instead.
			if(PWUiUtils.atLeastICS())
				webSettings.setTextZoom(125);			
			else
				webSettings.setTextSize(WebSettings.TextSize.LARGER);			
			return true;

		case R.id.largest:
			if(PWUiUtils.atLeastICS())
				webSettings.setTextZoom(150);			
			else
				webSettings.setTextSize(WebSettings.TextSize.LARGEST);			
			return true;

		case R.id.medium:
			if(PWUiUtils.atLeastICS())
				webSettings.setTextZoom(100);			
			else
				webSettings.setTextSize(WebSettings.TextSize.NORMAL);			
			return true;

		case R.id.smaller:
			if(PWUiUtils.atLeastICS())
				webSettings.setTextZoom(75);
			else
				webSettings.setTextSize(WebSettings.TextSize.SMALLER);				
			return true;

		case R.id.smallest:	
			if(PWUiUtils.atLeastICS())
				webSettings.setTextZoom(50);			
			else
				webSettings.setTextSize(WebSettings.TextSize.SMALLEST);			
			return true;

		case R.id.fonts:	
			return true;			

		case R.id.search_tab:
			// Search is offered only once the unpacked database file exists; otherwise the item
			// does nothing beyond the superclass handling after the switch.
			File dbFile = new File(localDBPath);
			if(dbFile.exists()){
				if(database == null || !database.isOpen()){
					database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				final EditText searchBox = (EditText)findViewById(R.id.EditText);
				final ImageButton cancelSearchButton = (ImageButton)findViewById(R.id.cancelButton);
				final TextView emptyView = (TextView)findViewById(R.id.emptyview);
				searchBox.setVisibility(View.VISIBLE);
				cancelSearchButton.setVisibility(View.VISIBLE);
				// Cancel hides the search widgets, restores the normal empty-list text and reloads
				// every article in rowsortkey order, the same query setUpArticleList uses.
				cancelSearchButton.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						searchBox.clearComposingText();
						searchBox.setText("");
						searchBox.setVisibility(View.GONE);
						cancelSearchButton.setVisibility(View.GONE);
						emptyView.setText(R.string.empty_list_text);
						if(database == null || !database.isOpen()){
							database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
						}

						Cursor cursor = database.query("article",new String[] {"idx","contentid","articlepath","title","pubdate","body","section","contenturl","imageurl","imageurl2","imageurl3",
								"imageurlremote","imageurl2remote","imageurl3remote","primarytag","secondarytag","synopsis","rowsortkey"}, 
								null, null, null, null, "rowsortkey ASC", null);

						listAdapter.addAll(PWArticle.READ_FROM_CURSOR(cursor, PWTopicCenterActivity.this.topicCenter.getTcName()));
						cursor.close();
						database.close();
						
					}
				});

				searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						String rawQuery;
						if(database == null || !database.isOpen()){
							database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
						}
						// The typed text is bound as a parameter wrapped in % signs, so typing
						// "flu" matches any title containing "flu". No matches switches the empty
						// view to the no-results text.
						rawQuery = "Select * from article WHERE title LIKE ?;";
						Cursor cursor = database.rawQuery(rawQuery, new String[] {"%" + v.getText() + "%"});
						if(cursor.getCount() == 0)
							emptyView.setText(R.string.no_search_results_text);
						listAdapter.addAll(PWArticle.READ_FROM_CURSOR(cursor, PWTopicCenterActivity.this.topicCenter.getTcName()));
						cursor.close();
						database.close();
						// Returning false leaves the action unconsumed, so the editor's default
						// handling for that action still runs.
						return false;
					}
				});					
			}
			// Search falls through to the superclass call below, unlike the other handled items,
			// which return true directly.
			break;

		case R.id.save:
			if(currentDisplayedArticleOnTablet != null){
				new SaveArticle().execute(currentDisplayedArticleOnTablet);
			}
			return true;

		case R.id.share:
			if(currentDisplayedArticleOnTablet != null){
				Intent shareIntent = new   Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, currentDisplayedArticleOnTablet.getTitle());
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, currentDisplayedArticleOnTablet.getContentUrl());			
				startActivity(Intent.createChooser(shareIntent, "Share this Article"));
			}
			return true;

		default: return super.onOptionsItemSelected(item);

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item){
		// The menu item id carries the article's idx, as set when the context menu is built in
		// setUpArticleList.
		Integer articleId = item.getItemId();
		PWArticle article = null;
		if(database == null || !database.isOpen()){
			database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		// The idx is an int parsed from the list row, so the statement holds only digits; idx 42
		// gives "SELECT * FROM article WHERE  idx=42;".
		String articleQuery = "SELECT * FROM article WHERE  idx=" + articleId + ";";
		Cursor contextItemCursor = database.rawQuery(articleQuery, null);

		if(contextItemCursor.moveToFirst())
			article = new PWArticle(contextItemCursor, topicCenter.getTcName());

		contextItemCursor.close();
		database.close();

		// Order 0 is "View Article" and order 1 is "Save Article", matching the order values given
		// in onCreateContextMenu; when no row matched, neither runs.
		if(item.getOrder() == 0 && article != null){
			Intent intent = new Intent(this, PWArticleActivity.class);
			article.setArticleType(topicCenter.getTcName());
			intent.putExtra("article", article);
			intent.putExtra("baseurl",topicCenterLocalPath);
			intent.putExtra("articleType", topicCenter.getTcName());
			startActivity(intent); 
		}else if (item.getOrder() == 1 && article != null){
			new SaveArticle().execute(article);
		}

		return true;
	}
	protected void onStop(){
		super.onStop();
		// While the application flags that configuration is needed, this screen finishes as soon
		// as it stops, so it is not resumed afterwards.
		if(PWApplication.needsConfig){
			finish();
		}
	}

	protected void onPause(){
		// The shared handle is released whenever the screen leaves the foreground; the lazy reopen
		// checks elsewhere depend on this.
		if(database != null && database.isOpen()){
			database.close();
		}
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		// Back does not close the screen at once: a confirmation dialog is shown and the key is
		// consumed. "Yes" sends the task to the background and finishes the activity, "No" just
		// dismisses the dialog.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.app_name) 
			.setMessage(R.string.quitMessage)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					moveTaskToBack(true);
					finish();
				}

			})
			.setNegativeButton(R.string.no, null).show();
			returnValue = true;
		}else
		{
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

	@Override
	public void setUpDesign(Context context) {	
	}

	@Override
	public void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.brand_logo);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_actionbar_bg));
		actionBar.setTitle(topicCenter.getTcName());
	}

	public void setUpSlidingMenu(){


		setSlidingActionBarEnabled(true);
		this.getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	public void setUpNavList(){
		// The adapter gets a copy of the application's navigation list, but clicks below index the
		// application's own list by position, so both must keep the same order.
		navList = new ArrayList<PWLeftNavigationItem>(pwApp.getNavList());
		PWLeftNavListAdapter adapter = new PWLeftNavListAdapter(getApplicationContext(),0,navList);
		ListView navListView = (ListView) findViewById(R.id.nav_list);
		navListView.setAdapter(adapter);

		navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				final Intent intent = pwApp.getNavList().get(position).getIntent();
				// The sliding menu is toggled closed first, and the target activity starts from
				// the closed callback so the launch happens after the close animation. The
				// listener removes itself so later closes do not relaunch the intent. Items
				// without an intent only close the menu.
				toggle();
				if (intent != null) {
					getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
						public void onClosed() {
							getSlidingMenu().setOnClosedListener(null);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,  R.anim.push_left_out);							
						}
					});
				}
			}
		});

	}

	public void setUpSiteCatalyst(){
		AppMeasurement siteCatalyst = pwApp.getSiteCat();
		// The analytics account comes from the loaded config, and the page name is the topic
		// center name prefixed with "Android - ".
		siteCatalyst.account = config.get("sitecat-account");
		siteCatalyst.pageName = "Android - " + topicCenter.getTcName();
		siteCatalyst.track();
	}

	public void setUpFlurry(HashMap<String, String> config){
		// Analytics is started with the reader app name and the topic center name; the config
		// argument is not read.
		initFlurry(getResources().getString(R.string.news_reader_app_name), topicCenter.getTcName());
	}


	@Override
	public void setUpArticleList() {

		// Offline, the empty view explains the missing connection instead of the default text.
		if(!pwApp.isOnline()){
			TextView emptyView = (TextView)findViewById(R.id.emptyview);
			emptyView.setText(getText(R.string.empty_list_no_connection));
		}
		listView = (PullToRefreshListView) findViewById(R.id.topic_center_listview);
		listView.setEmptyView(findViewById(R.id.emptyview));

		// Here a missing timestamp defaults to 0, unlike the current-time default used in onCreate
		// and onPostExecute.
		long longDate = prefs.getLong(LAST_UPDATE, 0);

		TextView tv = (TextView)findViewById(R.id.pull_to_refresh_updated_at);
		tv.setText("Last Updated: " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(longDate));


		// The adapter is created over the articleList field, and notify-on-change makes each
		// addAll refresh the list at once.
		listAdapter = new PWArticleAdapter(getApplicationContext(), this.pwApp, R.layout.reader_articles_list_cell, articleList);

		listAdapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				listView.invalidate();
			}
			public void onInvalidated() {
				listView.invalidate();
			}
		});
		listAdapter.setNotifyOnChange(true);
		listView.getRefreshableView().setAdapter(listAdapter);

		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				PWArticle article = (PWArticle)parent.getItemAtPosition(pos);

				// On tablets the tapped article replaces the detail pane content and becomes the
				// target of save and share, and a fresh ad is loaded. On phones it opens in its
				// own activity, tagged with the topic center name and the local base path used to
				// resolve its files.
				if(PWUiUtils.isHoneycombTablet(getApplicationContext())){
					PWArticleDetailFragment articleDetailFragment = (PWArticleDetailFragment)PWTopicCenterActivity.this.getSupportFragmentManager().findFragmentById(R.id.articleViewer);
					articleDetailFragment.updateContent(articleDetailFragment.getView(), article, topicCenterLocalPath
							,PWTopicCenterActivity.this.getIntent().getBooleanExtra("fromWidget", false));
					currentDisplayedArticleOnTablet = article;
					new LoadAdAsync().execute(); // reload the ad for the newly shown article
				}else{
					Intent intent = new Intent(PWTopicCenterActivity.this, PWArticleActivity.class);
					article.setArticleType(PWTopicCenterActivity.this.topicCenter.getTcName());
					intent.putExtra("article", article);
					intent.putExtra("baseurl",topicCenterLocalPath);
					intent.putExtra("articleType", PWTopicCenterActivity.this.topicCenter.getTcName());
					startActivity(intent); 
					overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in); 
				}

			}
		});

		// Rows already unpacked by an earlier refresh are shown at once, before any network
		// refresh finishes.
		File dbFile = new File(this.topicCenter.getLocalDBPath());
		if(dbFile.exists()){
			if(database == null || !database.isOpen()){
				database = SQLiteDatabase.openDatabase(this.topicCenter.getLocalDBPath(), null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			Cursor cursor = database.query("article",new String[] {"idx","contentid","articlepath","title","pubdate","body","section","contenturl","imageurl","imageurl2","imageurl3",
					"imageurlremote","imageurl2remote","imageurl3remote","primarytag","secondarytag","synopsis","rowsortkey"}, 
					null, null, null, null, "rowsortkey ASC", null);

			listAdapter.addAll(PWArticle.READ_FROM_CURSOR(cursor,getResources().getString(R.string.topiccenter)));
			cursor.close();
			database.close();
		}

		listView.setLongClickable(true);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// The article idx is read as text from the fourth child (index 3) of the row view,
				// so the row layout must keep that TextView at that position and holding a number,
				// or parseInt fails.
				TextView tv = (TextView) ((ViewGroup) info.targetView).getChildAt(3);
				int articleID = Integer.parseInt(tv.getText().toString());
				// Both items share the article idx as their id and differ by group and order,
				// which is how onContextItemSelected tells them apart.
				menu.add(0, articleID, 0, "View Article");
				menu.add(1, articleID, 1, "Save Article");
			}            	
		});

		// Pulling the list starts the same download task that onStart uses.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				(new CloudDBArticleDownload()).execute();
			}
		});



	}

	/**
	 * Refreshes the topic center pack in the background, then shows the new rows. doInBackground
	 * leaves its rows in articleList and returns true only when at least one article was read;
	 * onPostExecute then adds them to the adapter, stamps the refresh time and, on tablets, shows
	 * the first article.
	 */
	private class CloudDBArticleDownload extends AsyncTask<URL, Integer, Boolean> {
		private ProgressBar pb;
		private TextView tv;

		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if(listAdapter != null){
				if(success == true){
					// The refresh time is recorded only when articles actually came back, so an
					// empty result still counts as stale on the next start.
					if(articleList != null && !articleList.isEmpty()){
						listAdapter.addAll(articleList);

						SharedPreferences.Editor e = prefs.edit();
						e.putLong(LAST_UPDATE, System.currentTimeMillis());
						e.commit();
					}
					long longDate = prefs.getLong(LAST_UPDATE, System.currentTimeMillis());
					TextView ptrUpdated = (TextView)findViewById(R.id.pull_to_refresh_updated_at);
					ptrUpdated.setText("Last Updated: "+ DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(longDate));
				}else{
					TextView emptyView = (TextView)findViewById(R.id.emptyview);
					emptyView.setText(getText(R.string.empty_list_no_articles_available));
				}
				PullToRefreshListView lv = (PullToRefreshListView) findViewById(R.id.topic_center_listview);
				lv.onRefreshComplete();

				if(PWUiUtils.isHoneycombTablet(getApplicationContext())){
					PWArticleDetailFragment articleDetailFragment = (PWArticleDetailFragment)PWTopicCenterActivity.this.getSupportFragmentManager().findFragmentById(R.id.articleViewer);
					if(articleDetailFragment != null && articleList != null && !articleList.isEmpty()){
						PWArticle article = articleList.get(0);
						articleDetailFragment.updateContent(articleDetailFragment.getView(), article, topicCenterLocalPath
								,PWTopicCenterActivity.this.getIntent().getBooleanExtra("fromWidget", false));
						currentDisplayedArticleOnTablet = article;
					}
				}

			}
		}
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected Boolean doInBackground(URL... urls) {
			PWBinaryDiffUtil binaryDiffUtil = PWBinaryDiffUtil.getPwBinaryDiffUtil(getApplicationContext());
			fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
			SharedPreferences.Editor e = prefs.edit();
			File dbBinary = null;
			File patchedFile = new File(topicCenter.getTcPatchedZipPath());
			boolean patchSuccessful = false;

			if(pwApp.isOnline()){

				String VERSION_CHECK_URL = config.get("binary-diff-version-url");
				String appkey = getString(R.string.appkey);
				String contentType = getString(R.string.topiccenternews);
				String name = topicCenter.getTcFileName();
				// The stored version of the last unpacked pack is sent with the version check; an
				// empty string is sent when none has been stored.
				String topicCenterLatestVersion = prefs.getString(topicCenter.getTcVersionKey(), "");

				String versionResponse = binaryDiffUtil.checkVersion(VERSION_CHECK_URL , appkey, contentType, name,
						topicCenterLatestVersion);

				try {
					// processResponse decides whether a newer pack exists; the code below then
					// reads the patch URL stored under the file name plus "PatchFileUrl" and the
					// new version stored under the file name itself.
					boolean needsUpdate = binaryDiffUtil.processResponse(versionResponse, R.string.topiccenter, name);
					if(needsUpdate){
						String patchFilePath = prefs.getString(name + "PatchFileUrl", "");
						String fullBinaryLocalPath = prefs.getString(topicCenter.getTcFullBinaryPath(), "");
						// A patch is only attempted when both a previous full pack path and a
						// patch URL are stored; otherwise the full-download path below is taken.
						if(fullBinaryLocalPath.length() > 0 && patchFilePath.length() > 0){
							File patchFile = fileUtility.downloadFile(new URL(patchFilePath), topicCenter.getTcPatchFileName());
							//Do binary diff and extract
							OpenVCDiffWrapper vcDiff = null;

							// If the native diff wrapper cannot be created, patchFile is cleared
							// so the patch step is skipped and the full download below runs
							// instead.
							try {
								vcDiff = new OpenVCDiffWrapper();
							} catch (Throwable t) {
								Log.e(TAG, "---- doInBackground: exception opening OpenVCDiffWrapper ", t);
								patchFile = null;
							}

							if (patchFile != null && fullBinaryLocalPath.length() > 0) {

							    // The VCDIFF patch is applied only when both the downloaded patch
							    // and the previous full pack exist on disk; the result is written
							    // to the patched-zip path.
							    if (patchFile.exists() && new File(fullBinaryLocalPath).exists()) {
		                            patchSuccessful = vcDiff.applyPatch(fullBinaryLocalPath, patchFile.getAbsolutePath(), patchedFile.getAbsolutePath()); 
								}
								
								if(patchSuccessful){	
									if(prefs.getString(name, "").length() > 0){
										// The version is recorded only when a non-empty new
										// version string was stored by the check.
										e.putString(topicCenter.getTcVersionKey(), prefs.getString(name, ""));
									}
									// The patched pack replaces the full one as the base of the next patch.
									patchedFile.renameTo(new File(fullBinaryLocalPath));
									dbBinary = new File(fullBinaryLocalPath);
								}
							}
						}
					}else{
						// With no newer version and articles already listed, the task ends early
						// with false and skips the download, unzip and reload.
						if(listAdapter.getCount() > 0)
							return false;
					}

					// The full pack is downloaded when no update was needed but the list is empty,
					// or when the patch failed or was skipped. Its path is stored so the next
					// update can patch against it.
					if(patchSuccessful == false){
						String fullFileUrl = prefs.getString(topicCenter.getTcContentPackUrl(), "");
						File fullFile = fileUtility.downloadFile(new URL(fullFileUrl), topicCenter.getTcFileName()+".zip");
						e.putString(topicCenter.getTcFullBinaryPath(), fullFile.getPath());
						e.commit();
						dbBinary = fullFile;
					}
				} catch (IOException e1) {
					Log.e(TAG, "Error: " + e1.getMessage());
				}
			}

			//Unzip and clean up if new db is available.
			if(dbBinary != null && dbBinary.exists()){
				try {
					fileUtility.deleteRecursive(topicCenter.getTopicCenterLocalPath());
					new PWCompressionManager(dbBinary.getPath(), topicCenterLocalPath).unzip();
					e.putString(topicCenter.getTcVersionKey(),prefs.getString(topicCenter.getTcFileName(), ""));
					e.commit();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// The database is opened from the freshly unpacked files, or from the existing ones
			// when nothing new was downloaded, through a handle of the task's own, which the
			// screen's searches, context menu and onPause do not replace or close.
			SQLiteDatabase database = null;
			if((new File(localDBPath)).exists()){
				database = SQLiteDatabase.openDatabase(topicCenter.getLocalDBPath(), null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}

			ArrayList<PWArticle> articles = new ArrayList<PWArticle>();
			if(database != null && database.isOpen()){

				Cursor cursor = database.query("article",new String[] {"idx","contentid","articlepath","title","pubdate","body","section","contenturl","imageurl","imageurl2","imageurl3",
						"imageurlremote","imageurl2remote","imageurl3remote","primarytag","secondarytag","synopsis","rowsortkey"}, 
						null, null, null, null, "rowsortkey ASC", null);
				// Every row is read in rowsortkey order into a new list; cursor.move(1) advances
				// one row until the cursor passes the last one.
				if(cursor.moveToFirst()){
					while(!cursor.isAfterLast()){
						PWArticle article = new PWArticle(cursor, topicCenter.getTcName());
						articles.add(article);

						cursor.move(1);						
					}

					// The field is replaced only once rows were read, so onPostExecute sees either
					// the new articles or the previous list.
					articleList = articles;

					cursor.close();
					database.close();

					return true;
				}else{
					// An empty article table also ends with false, which shows the no-articles
					// text.
					Log.e(TAG, "Database is not initialized or is empty, possible config error?");						
					cursor.close();
					database.close();
				}
			}else{
				Log.e(TAG, "Database not initialized, possible config error?");
			}

			return false;
		}

	}

	/**
	 * Loads an ad for this topic center in the background and, when one loaded, renders it in the
	 * ad web view on the UI thread.
	 */
	private class LoadAdAsync extends AsyncTask<URL, Integer, Boolean> {
		private PWAdUtil adUtil;
		@Override
		protected Boolean doInBackground(URL... urls) {
			if(pwApp.isOnline()){
				adUtil = new PWAdUtil(getApplicationContext(), topicCenter.getTcFileName());
				// The ad source is looked up in the config under the key named by the
				// news_advertisement string; offline, no ad is requested.
				return adUtil.loadAdvertisement(config.get(getString(R.string.news_advertisement)));
			}else {
				return false;
			}

		}
		@Override
		protected void onPostExecute(Boolean res) {
			super.onPostExecute(res);
			if(res && adUtil != null){
				if(PWUiUtils.isHoneycombTablet(getApplicationContext())){
					// Tablets and phones use different ad web views, picked by layout; the chosen
					// view is also stored in the shared webView field.
					webView = (WebView) findViewById(R.id.articleadwebview);
				}else{
					webView = (WebView) findViewById(R.id.topiccenteradwebview);
				}
				adUtil.loadWebView(webView);
			}
		}
	}

	/**
	 * Saves one article to the local ORMLite store and copies its asset directory into the
	 * saved-content folder. The article is kept in the activity's article field so onPostExecute
	 * can name it in the toast.
	 */
	private class SaveArticle extends AsyncTask<PWArticle, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(PWArticle... params) { 
			try {
				Dao<PWArticle, Integer> dao;
				PWDatabaseHelper helper = OpenHelperManager.getHelper(getApplicationContext(), PWDatabaseHelper.class);
				dao = helper.getPWArticleDataDao();

				article = params[0];

				//First check if article exists in db already
				SelectArg selectArg = new SelectArg();				
				selectArg.setValue(article.getTitle());
				List<PWArticle> artList = dao.queryForEq("title", selectArg);

				// An article that is already saved is neither copied nor written again, yet the
				// task still returns true and the toast still appears.
				if(artList.size() == 0){
					//copy all resources in directory of current article to saved assets directory
					String articleAssetsPath = topicCenterLocalPath + article.getArticlePath().substring(0, article.getArticlePath().lastIndexOf("/"));			
					fileUtility.copyFiles(articleAssetsPath, savedLocalPath + "data");

					if (article != null) {
						article.setSaved(true);
						// The saved copy is retagged with the saved type and flagged as saved
						// before createOrUpdate writes it.
						article.setArticleType(getString(R.string.saved));
						dao.createOrUpdate(article);
					}
					else{
						return false;
					}
				}
			}
			catch (SQLException e) {
				Log.e(TAG, "Exception: ", e);
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean res) {
			super.onPostExecute(res);
			if(res && article != null)
				Toast.makeText(PWTopicCenterActivity.this, "Saved - " + article.getTitle(), Toast.LENGTH_SHORT).show();

			return;
		}
	}
}
