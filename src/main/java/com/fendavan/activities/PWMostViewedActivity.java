/*
 * Shows the most viewed articles in a pull-to-refresh list read from a local read-only SQLite
 * file, and refreshes that file in the background. The refresh task asks a version service for
 * newer content, patches the last full pack or downloads it whole, unzips it into the content
 * folder and stores the rows on the application object, and its onPostExecute adds them to the
 * adapter. Taps open an article in a side pane on tablets or in a new activity on phones. Saving
 * copies the article's assets and writes an ORMLite row. The shared database field is reopened on
 * demand and closed after each read.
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
import android.view.ContextThemeWrapper;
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
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWArticle;
import com.fendavan.data.PWLeftNavigationItem;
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

/**
 * Activity for the most viewed articles page.
 *
 */
public class PWMostViewedActivity extends PWSlidingFragmentActivity {
    /** String tag for logcat. */
    private static final String TAG = "PWMostViewedActivity";
    /** ListView. */
    private PullToRefreshListView listView;
    /** ListAdapter for the listview. */
    protected PWArticleAdapter listAdapter;
    /** List of articles. */
    private ArrayList<PWArticle> articleList = new ArrayList<PWArticle>();
    /** List of navigation items to be displayed. */
    private ArrayList<PWLeftNavigationItem> navList;
    /** Local path for the database. */
    protected String localDBPath;
    /** SQLiteDatabase for the article database. */
    protected SQLiteDatabase database;
    /** WebView for the article text on tablets or for the ad. */
    private WebView webView;
    /** Global var to hold current displayed article on tablet in the article viewer. */
    protected PWArticle currentDisplayedArticleOnTablet;
    /** Global variable for the most viewed directory. */
    protected String mostViewedLocalPath;
    /** PWArticle object to hold articles that need to be saved to the Saved tab. */
    private PWArticle article;
    /** Helper for the saved articles database. */
    private PWDatabaseHelper pwDatabaseHelper;
    /** Variable to hold the path of the saved article folder. */
    protected String savedLocalPath;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
    	// Passes the list layout and the left navigation layout to the sliding base class before
    	// any of the view lookups below.
    	super.onCreate(savedInstanceState, R.layout.pw_most_viewed, R.layout.reader_left_nav);

        // Event setup uses the path saved under "event_path" in preferences, or an empty string
        // when none has been stored.
        pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()),
                prefs.getString("event_path", ""));

        // The empty view shows whenever the adapter has no rows, so its text is the only thing a
        // user sees before the first load.
        listView = (PullToRefreshListView)findViewById(R.id.viewed_listview);
        listView.setEmptyView(findViewById(R.id.emptyview));
        
        // When offline at creation, the empty text is changed to the no-connection message instead
        // of the default one.
        if(!pwApp.isOnline())
        {
            TextView emptyView = (TextView)findViewById(R.id.emptyview);
            emptyView.setText(getText(R.string.empty_list_no_connection));
        }
        //This is for saved articles.
        this.pwDatabaseHelper = OpenHelperManager.getHelper(this.getApplicationContext(), PWDatabaseHelper.class);

        // Every "~" in the configured paths is replaced by the app's private files directory; for
        // example "~/mv/db.sqlite" becomes "<filesDir>/mv/db.sqlite".
        localDBPath = config.get("mostviewed-local-db-path").replaceAll("~", getFilesDir().getPath());
        // Folder holding the unpacked content; it is the base URL handed to article views, and
        // each refresh deletes and refills it.
        mostViewedLocalPath = config.get ("mostviewed-local-path").replaceAll("~", getFilesDir().getPath());

        // path of the saved article folder
        savedLocalPath = config.get("saved-local-path").replaceAll ("~", getFilesDir ().getPath ());

        // A stored value of zero means no refresh has ever succeeded, so the label shows the epoch
        // formatted in local short date and time until the first download completes.
        long longDate = prefs.getLong("mostViewedLastUpdate", 0);
        TextView tv = (TextView)findViewById(R.id.pull_to_refresh_updated_at);
        tv.setText("Last Updated: "+ DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT).format(longDate));

        // The adapter wraps articleList; later loads pass lists to addAll on this same adapter
        // rather than replacing it.
        listAdapter = new PWArticleAdapter(getApplicationContext(), pwApp, R.layout.reader_articles_list_cell, articleList);

        // Each data change or invalidation of the adapter forces the pull-to-refresh list to
        // redraw.
        listAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                listView.invalidate();
            }

            @Override
            public void onInvalidated() {
                listView.invalidate();
            }
        });

        // With notify-on-change on, every addAll fires the observer above without a separate
        // notifyDataSetChanged call.
        listAdapter.setNotifyOnChange(true);

        listView.getRefreshableView().setAdapter(listAdapter);

        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked article is taken from the parent adapter view at the tapped
                // position.
                PWArticle article = (PWArticle)parent.getItemAtPosition(position);

                // On tablets the article is shown in the fragment beside the list and the ad is
                // reloaded; on other devices a new activity is started.
                if(PWUiUtils.isHoneycombTablet(getApplicationContext())) {
                    PWArticleDetailFragment articleDetailFragment = (PWArticleDetailFragment) getSupportFragmentManager().findFragmentById(R.id.articleViewer);
                    // The launching intent's fromWidget extra, false when absent, is forwarded to
                    // the fragment along with the content folder as base path.
                    articleDetailFragment.updateContent(articleDetailFragment.getView(), article, mostViewedLocalPath, getIntent().getBooleanExtra("fromWidget", false));

                    // Remembered so the Share and Save items in onOptionsItemSelected act on the
                    // article now in the pane.
                    currentDisplayedArticleOnTablet = article;
                    new LoadAdAsync().execute();
                } else {
                    Intent intent = new Intent(PWMostViewedActivity.this, PWArticleActivity.class);
                    // The ad helper is built with an empty ad string here, only to ask whether the
                    // interstitial timer check passes.
                    PWAdUtil adUtil = new PWAdUtil(getApplicationContext(), "", pwApp);

                    // When the check passes the interstitial activity is launched instead,
                    // carrying the class name of the article activity to open next; the extras
                    // below go into whichever intent was chosen.
                    if(adUtil.interstitialTimerCheck()) {
                        intent = new Intent(PWMostViewedActivity.this, PWTimedInterstitialActivity.class);
                        intent.putExtra("nextactivity", "com.fendavan.activities.PWArticleActivity");
                    }

                    intent.putExtra("article", article);
                    intent.putExtra("baseurl", mostViewedLocalPath);
                    // ARTICLE_TYPE 1 is sent for most viewed articles both here and from the
                    // context menu's View entry.
                    intent.putExtra("ARTICLE_TYPE", 1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
                }
            }
        });

        // The list is filled from the file left by an earlier refresh; with no file the list stays
        // empty until a download finishes.
        File dbFile = new File(localDBPath);
        if (dbFile.exists()){
            if (database == null || !database.isOpen()) {
                // Opened read-only with localized collators off; the handle is closed again right
                // after this single query.
                database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
            // Rows come back in ascending rowsortkey order, which is the order they appear in the
            // list; READ_FROM_CURSOR tags each with the most viewed section string.
            Cursor cursor = database.query("article",
                    new String[] {"idx", "contentid", "articlepath", "title", "pubdate", "body", "section", "contenturl", "imageurl", "imageurl2", "imageurl3", "imageurlremote", "imageurl2remote", "imageurl3remote", "primarytag", "secondarytag", "synopsis", "rowsortkey"},
                    null, null, null, null, "rowsortkey ASC", null);

            listAdapter.addAll(PWArticle.READ_FROM_CURSOR(cursor, getResources().getString(R.string.mostviewed)));

            cursor.close();
            database.close();
        }

        //ContextMenu only appears on long-click.
        listView.setLongClickable(true);
        // The long-press menu is built from the pressed row: its fourth child view holds the
        // article's idx as text, which becomes the item id of both entries so
        // onContextItemSelected can load that row again.
        listView.setOnCreateContextMenuListener (new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
                TextView tv = (TextView) ((ViewGroup)info.targetView).getChildAt(3);
                // parseInt throws NumberFormatException if that child's text is not a whole
                // number.
                int articleID =  Integer.parseInt(tv.getText().toString());
                // Order 0 means View and order 1 means Save; onContextItemSelected branches on
                // this order, not on the shared id or the group.
                menu.add(0, articleID,0,"View Article");
                menu.add(1, articleID,1, "Save Article");
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new download task; its results reach the list in
                // onPostExecute on the main thread.
                new CloudDBArticleDownload().execute();
            }
        });
    }

    /** {@inheritDoc} */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The article web view and its settings are looked up only on tablets; on other devices
        // webSettings stays null.
        WebSettings webSettings = null;
        if(PWUiUtils.isHoneycombTablet(getApplicationContext()))
        {
            webView = (WebView)findViewById(R.id.webview);
            webSettings = webView.getSettings();
        }

        switch(item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Home opens the sliding left navigation menu, then falls through to the base
                // class after the break.
                PWMostViewedActivity.this.showMenu();
                break;
            // Search shows the search box and cancel button and attaches their listeners, and only
            // when the database file exists.
            case R.id.search_tab: {
                File dbFile = new File(localDBPath);
                if (dbFile.exists()){
                    if (database == null || !database.isOpen()) {
                        database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    }

                final EditText searchBox = (EditText) findViewById(R.id.EditText);
                final ImageButton cancelSearchButton = (ImageButton) findViewById(R.id.cancelButton);
                final TextView emptyView = (TextView) findViewById(R.id.emptyview);

                searchBox.setVisibility(EditText.VISIBLE);
                cancelSearchButton.setVisibility(ImageButton.VISIBLE);

                cancelSearchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel clears and hides the search UI, restores the default empty text
                        // and reloads every row in rowsortkey order through a freshly opened
                        // read-only handle.
                        searchBox.clearComposingText();
                        searchBox.setText("");
                        searchBox.setVisibility(EditText.GONE);
                        cancelSearchButton.setVisibility(ImageButton.GONE);
                        emptyView.setText(R.string.empty_list_text);

                        if (database == null || !database.isOpen()) {
                            database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                        }
                        Cursor cursor = database.query("article",
                                new String[]{"idx", "contentid", "articlepath", "title", "pubdate", "body", "section", "contenturl", "imageurl", "imageurl2", "imageurl3", "imageurlremote", "imageurl2remote", "imageurl3remote", "primarytag", "secondarytag", "synopsis", "rowsortkey"},
                                null, null, null, null, "rowsortkey ASC", null);

                        listAdapter.addAll(PWArticle.READ_FROM_CURSOR(cursor, getResources().getString(R.string.mostviewed)));

                        cursor.close();
                        database.close();
                    }
                });

                searchBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Each editor action reopens the shared handle if an earlier read closed
                        // it.
                        if (database == null || !database.isOpen()) {
                            database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                        }
                        // The typed text is bound as a parameter wrapped in % signs, so typing
                        // "gov" matches any title containing "gov"; SQLite's LIKE ignores case for
                        // ASCII letters.
                        String rawQuery = "Select * from article WHERE title LIKE ?;";
                        Cursor cursor = database.rawQuery(rawQuery, new String[]{"%" + v.getText() + "%"});

                        // An empty result switches the empty view text to the no-results message.
                        if (cursor.getCount() == 0)
                        {
                            emptyView.setText(R.string.no_search_results_text);
                        }

                        listAdapter.addAll(PWArticle.READ_FROM_CURSOR(cursor, getResources().getString(R.string.mostviewed)));

                        cursor.close();
                        database.close();
                        // Returning false reports the editor action as not consumed.
                        return false;
                     }
                });
                }
            }
                // Search reaches the base class call at the end after this break.
                break;
            case R.id.share:
                // Share and Save do nothing until an article has been shown in the tablet pane,
                // yet both still report the item as handled.
                if (currentDisplayedArticleOnTablet != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The subject is the article title and the text is its content URL, offered
                    // through the system chooser.
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentDisplayedArticleOnTablet.getTitle());
                    shareIntent.putExtra(Intent.EXTRA_TEXT, currentDisplayedArticleOnTablet.getContentUrl());
                    startActivity(Intent.createChooser(shareIntent, "Share this Article"));
                }
                return true;
            // Selecting the fonts entry itself is consumed with no action; sizes are set by the
            // five items below.
            case R.id.fonts:
                return true;
            case R.id.smallest:
                // Devices at Ice Cream Sandwich or later get percentage zoom, 50, 75, 100, 125 or
                // 150 percent for the five sizes; older versions use the matching TextSize
                // constant.
                if(PWUiUtils.atLeastICS()) {
                    webSettings.setTextZoom(50);
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
                }
                return true;
            case R.id.smaller:
                if(PWUiUtils.atLeastICS()) {
                    webSettings.setTextZoom(75);
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.SMALLER);
                }
                return true;
            case R.id.medium:
                if(PWUiUtils.atLeastICS()) {
                    webSettings.setTextZoom(100);
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                }
                return true;
            case R.id.larger:
                if(PWUiUtils.atLeastICS()) {
                    webSettings.setTextZoom(125);
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.LARGER);
                }
                return true;
            case R.id.largest:
                if(PWUiUtils.atLeastICS()) {
                    webSettings.setTextZoom(150);
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.LARGEST);
                }
                return true;
            case R.id.save:
                if (currentDisplayedArticleOnTablet != null) {
                    // Saving runs off the main thread in SaveArticle with the article now in the
                    // tablet pane.
                    new SaveArticle().execute(currentDisplayedArticleOnTablet);
                }
                return true;
        }

        // Items not returned above, including home and search after their break, are passed to the
        // base class.
        return super.onOptionsItemSelected(item);

    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tablets and other devices inflate different action bar menus before the base class adds
        // its own handling.
        if(PWUiUtils.isHoneycombTablet(getApplicationContext())) {
            getSupportMenuInflater().inflate(R.menu.pw_action_bar_articles_tablet_menu, menu);
        } else {
            getSupportMenuInflater().inflate(R.menu.pw_action_bar_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);

    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        
        // pwApp is read from the application again before the ad and refresh checks use it.
        pwApp = (PWApplication)getApplication();

        // A new ad load starts on every start, so returning to the screen refreshes the ad.
        new LoadAdAsync().execute();
        PullToRefreshListView lv = (PullToRefreshListView)findViewById(R.id.viewed_listview);

            long currenttime = System.currentTimeMillis();
            // A download starts when online and any of these holds: more than 1,800,000 ms (30
            // minutes) since the saved update time, an empty list, or a tablet. For example a last
            // update 40 minutes ago gives 2,400,000 ms and refreshes; with no saved time the
            // default 0 makes the difference huge, so the first start online always refreshes.
            if((((currenttime - prefs.getLong("mostViewedLastUpdate", 0)) > 1800000) || lv.getRefreshableView().getCount() == 0 || PWUiUtils.isHoneycombTablet(getApplicationContext()))  && pwApp != null && pwApp.isOnline())
            {
                new CloudDBArticleDownload().execute();
            }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected (android.view.MenuItem item) {
        // The item id is the article idx placed on both entries when the menu was built.
        Integer articleId = item.getItemId();
        PWArticle article = null;

        if (database == null || !database.isOpen())
        {
          database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        // The idx is written into the SQL text directly; being an Integer, only a number can
        // appear there.
        String articleQuery = "SELECT * FROM article WHERE  idx=" + articleId + ";";

        Cursor contextItemCursor = database.rawQuery(articleQuery, null);

        // If no row matches, article stays null and both paths skip.
        if(contextItemCursor.moveToFirst()) {
            article = new PWArticle(contextItemCursor, getResources().getString(R.string.mostviewed));
        }

        contextItemCursor.close();
        // The shared handle is closed here, so the next reader in this activity reopens it.
        database.close();

        // View opens the article activity directly, without the interstitial check that row taps
        // go through.
        if(item.getOrder()==0 && article != null) {
            Intent intent = new Intent(PWMostViewedActivity.this, PWArticleActivity.class);
            intent.putExtra("article",  article);
            intent.putExtra("baseurl", mostViewedLocalPath);
            intent.putExtra("ARTICLE_TYPE", 1);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
        }
        else if(item.getOrder()==1)
        {
            if(article != null)
                new SaveArticle().execute(article);
        }

        // Every context item is reported as handled, including when no row matched.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();
        // When the application reports that configuration is needed, this screen finishes once it
        // stops rather than staying in the back stack.
        if(PWApplication.needsConfig) {
            finish();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        // Closes the shared handle if a search or lookup left it open; the refresh task reads
        // through its own handle and is not affected.
        if(database != null && database.isOpen())
        {
            database.close();
        }
        super.onPause();
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
    
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back asks before leaving: Yes moves the whole task to the background and then finishes
        // this activity, while No only dismisses the dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Context quitContext = new ContextThemeWrapper(this, R.style.DialogBaseTheme);
            AlertDialog.Builder alert = new AlertDialog.Builder(quitContext);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(R.string.app_name);
            alert.setMessage(R.string.quitMessage);
            alert.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                moveTaskToBack(true);
                finish();
            }
            }).setNegativeButton(R.string.no, null).show();
            
           // The key counts as handled as soon as the dialog is shown, whatever the user answers.
           handled = true;            
        }
        else
        {
          // Every other key goes to the base class.
          handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /** {@inheritDoc} */
	@Override
	public void setUpDesign(Context context) {

	}

    /** {@inheritDoc} */
    @Override
	public void setUpActionBar() {
		// Brand logo, title and Up arrow are shown on a custom background; the Up arrow arrives in
		// onOptionsItemSelected as android.R.id.home and opens the menu.
		ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.brand_logo);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_actionbar_bg));
        actionBar.setTitle(R.string.most_viewed);
	}

    /** {@inheritDoc} */
    @Override
	public void setUpSlidingMenu() {
		// The action bar slides along with the menu, and the behind offset sets how much of this
		// screen stays visible while the menu is open.
		setSlidingActionBarEnabled(true);
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

    /** {@inheritDoc} */
    @Override
	public void setUpNavList() {
		  // A copy of the application's navigation list backs the adapter, but clicks read the
		  // application list by position, so both must keep the same order.
		  navList = new ArrayList<PWLeftNavigationItem>(pwApp.getNavList());
	        
	        PWLeftNavListAdapter adapter = new PWLeftNavListAdapter(getApplicationContext(), 0,  navList);
	        
	        ListView navListView = (ListView)findViewById(R.id.nav_list);
	        navListView.setAdapter(adapter);
	        navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The item's intent may be null; then the menu only closes and this screen
					// stays.
					final Intent intent = pwApp.getNavList().get(position).getIntent();
					
					// The sliding menu is toggled closed before any navigation starts.
					PWMostViewedActivity.this.toggle();
					
					if(intent != null)
					{
						PWMostViewedActivity.this.startActivity(intent);
						PWMostViewedActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						// This screen finishes after launching the target, so navigation replaces
						// it instead of stacking screens.
						PWMostViewedActivity.this.finish();
					}
				}
			});
	}

    /** {@inheritDoc} */
    @Override
	public void setUpSiteCatalyst() {
        // Tracks one page view under the account from config with a fixed page name each time
        // setup runs.
        AppMeasurement siteCatalyst = pwApp.getSiteCat();
        siteCatalyst.account = config.get("sitecat-account");
        siteCatalyst.pageName = "Android - MostViewed";
        siteCatalyst.track();
	}

    /** {@inheritDoc} */
    @Override
    public void setUpFlurry(HashMap<String, String> config) {
        // Starts the analytics session with the app name from resources and a "MostViewed" label.
        this.initFlurry(getResources().getString(R.string.news_reader_app_name), "MostViewed");
    }

    /**
     * AsyncTask for downloading an ad.
     *
     */
    private class LoadAdAsync extends AsyncTask<URL, Integer, Boolean>
    {
        /** Utility object for ads. */
        private PWAdUtil adUtil;

        /** {@inheritDoc} */
        @Override
        protected Boolean doInBackground(URL... urls) {
            // Offline, the task returns false without creating the helper, so onPostExecute skips
            // rendering.
            Boolean didLoad= false;
            if(pwApp.isOnline())
            {
                // The helper is kept in a field so onPostExecute can render what was fetched here.
                adUtil = new PWAdUtil(getApplicationContext(), getString(R.string.viewed_ad_string));

                // The ad source is read from config under the key named by a string resource.
                didLoad = adUtil.loadAdvertisement(config.get(getString(R.string.viewed_advertisement)));
            }
            return didLoad;
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

           // Only a successful load fills a web view: the article pane's ad view on tablets, the
           // list screen's ad view on other devices.
           if(aBoolean && adUtil != null)
           {
               if(PWUiUtils.isHoneycombTablet(getApplicationContext()))
               {
                   webView = (WebView)findViewById(R.id.articleadwebview);
               }
               else
               {
                   webView = (WebView)findViewById(R.id.viewedadwebview);
               }
               adUtil.loadWebView(webView);
           }
        }
    };
    
    /**
     * Task that downloads the most viewed content pack, either patched or in full, and loads its articles.
     *
     */
    private class CloudDBArticleDownload extends AsyncTask<URL, Integer, Boolean>
    {
        /** Global ProgressBar object. */
        private ProgressBar pb;
        
        /** Global TextView object. */
        private TextView tv;

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
                    
            // When prefs or the content path is null nothing is updated, not even the refresh
            // spinner.
            if(prefs != null && mostViewedLocalPath != null)
            {
                if (aBoolean) {
                    // On success the list stored on the application by the background step is
                    // added to the adapter, and the update time is saved only when that list holds
                    // articles.
                    articleList = pwApp.getViewedArticleList();

                    if (articleList != null && !articleList.isEmpty())
                    {
                        listAdapter.addAll(articleList);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("mostViewedLastUpdate", System.currentTimeMillis());
                        editor.commit();
                    }

                    // The label shows the saved time; the current time is used only if none was
                    // ever saved.
                    long longDate = prefs.getLong("mostViewedLastUpdate", System.currentTimeMillis());
                    TextView ptrUpdated = (TextView)findViewById(R.id.pull_to_refresh_updated_at);
                    ptrUpdated.setText("Last Updated: "+ DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT).format(longDate));
                }
                PullToRefreshListView pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.viewed_listview);
                // The pull-to-refresh spinner stops whether the download succeeded or not.
                pullToRefreshListView.onRefreshComplete();

                if(PWUiUtils.isHoneycombTablet(getApplicationContext()))
                {
                    PWArticleDetailFragment articleDetailFragment = (PWArticleDetailFragment) getSupportFragmentManager().findFragmentById(R.id.articleViewer);

                    // On tablets the first article in articleList is shown in the detail pane and
                    // remembered for Share and Save.
                    if(articleDetailFragment != null && articleList.size() > 0) {
                        PWArticle article = articleList.get(0);

                        articleDetailFragment.updateContent(articleDetailFragment.getView(), article, mostViewedLocalPath, getIntent().getBooleanExtra("fromWidget", false));

                        currentDisplayedArticleOnTablet = article;
                    }
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();	
        }

        /** {@inheritDoc} */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(final URL... strings) {

            // Version lookup inputs: the version service URL and pack name from config, the app
            // key and content type from resources.
            String versionUrl = config.get("binary-diff-version-url");
            String appkey = getApplicationContext().getString(R.string.appkey);
            String contentType = getApplicationContext().getString(R.string.content_type_viewed);
            String contentName = config.get("mostviewednews-file-name");
            String rcvdJsonResponse = "";
            File dbBinary = null;
            PWBinaryDiffUtil binaryDiffUtil = PWBinaryDiffUtil.getPwBinaryDiffUtil(getApplicationContext());
            fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
            boolean isPatchingSuccess = false;
            SharedPreferences.Editor editor = prefs.edit();

            // Patching writes its output to this file, which on success is renamed over the full
            // pack.
            File patchedFile = new File(getApplicationContext().getFilesDir() + "patched.zip");

            if(pwApp.isOnline()) {
                try {
                    // Sends the last installed version, empty before the first install, along with
                    // the other lookup inputs.
                    rcvdJsonResponse = binaryDiffUtil.checkVersion(versionUrl, appkey, contentType, contentName, prefs.getString("viewedLatestVersion",""));

                    // When processResponse returns true, the patch URL and the path of the last
                    // full pack are read from preferences, and a patch is tried only if both are
                    // non-empty.
                    if(binaryDiffUtil.processResponse(rcvdJsonResponse, R.string.mostviewed)) {

                        String patchFileURL = prefs.getString("viewedPatchFileUrl", "");
                        String binaryPath = prefs.getString("fullViewedBinaryPath","");

                        if(binaryPath.length() > 0 && patchFileURL.length() > 0)
                        {
                            URL patchFileURL2 = new URL(patchFileURL);

                            // The patch is downloaded under a fixed file name before the diff
                            // wrapper is created.
                            File patchFile = fileUtility.downloadFile(patchFileURL2, "most-viewed-patch-file.patch");

                            OpenVCDiffWrapper vcDiff = null;
                            // Catching Throwable also covers Errors thrown while constructing the
                            // wrapper; on failure patchFile is set to null so no patch is applied
                            // and the full download below runs.
                            try{
                                vcDiff = new OpenVCDiffWrapper();
                            } catch (Throwable t)
                            {
                                Log.e(TAG, "---- doInBackground: exception opening OpenVCDiffWrapper ",t);
                                patchFile = null;
                            }
                            if(patchFile != null && binaryPath.length() > 0)
                            {
                                // The patch is applied only when both the patch and the base pack
                                // exist on disk; otherwise isPatchingSuccess stays false.
                                if(patchFile.exists() && new File(binaryPath).exists()) {
                                    isPatchingSuccess = vcDiff.applyPatch(binaryPath, patchFile.getAbsolutePath(), patchedFile.getAbsolutePath());
                                }
                                if(isPatchingSuccess)
                                {
                                    // The pending version is promoted to latest only when one was
                                    // recorded.
                                    String tempViewedVersion = prefs.getString("tempViewedVersion", "");
                                    if(tempViewedVersion.length() > 0)
                                    {
                                        editor.putString("viewedLatestVersion", tempViewedVersion);
                                    }
                                    // The patched pack replaces the full one as the base of the
                                    // next patch.
                                    patchedFile.renameTo(new File(binaryPath));
                                    dbBinary = new File(binaryPath);
                                }
                            }
                        }
                    } else {
                        // With no update reported and articles already held by the application,
                        // the task ends with false and onPostExecute leaves the list alone; with
                        // none held it falls through to a full download.
                        if(pwApp.getViewedArticleList()!=null && pwApp.getViewedArticleList().size() != 0) {
                            // Nothing new to load; the articles already in the list stay.
                            return false;
                        } 
                    }
                    // Every path that did not patch ends here: no update with an empty list,
                    // missing patch inputs, wrapper failure or a failed patch all download the
                    // full pack from the stored URL.
                    if(!isPatchingSuccess) {
                        String fullFileUrl = prefs.getString("fullViewedContentPackUrl","");
                        URL viewedURL = new URL(fullFileUrl);

                        File downloadedBinaryFile = fileUtility.downloadFile(viewedURL, contentName + ".zip");

                        // The downloaded pack's path is stored as the base for the next patch.
                        editor.putString("fullViewedBinaryPath", downloadedBinaryFile.getPath());
                        editor.commit();

                        dbBinary = downloadedBinaryFile;
                    }

                }
                catch (IOException e)
                {
                    // Network or URL errors are logged and dbBinary may stay null, so the task
                    // goes on to read whatever content is already unpacked.
                    Log.e(TAG, "Error: " + e.getMessage());
                }
            }

            if(dbBinary!=null && dbBinary.exists()) {
                try {
                    // Old content is deleted before unzipping so that files from an earlier pack
                    // are not left beside the new ones.
                    fileUtility.deleteRecursive(mostViewedLocalPath);
                    PWCompressionManager comp = new PWCompressionManager(dbBinary.getPath(), mostViewedLocalPath);
                    comp.unzip();

                    // The pending version from preferences is written as the latest after every
                    // unzip, even when patching already wrote it.
                    editor.putString("viewedLatestVersion", prefs.getString("tempViewedVersion",""));
                    editor.commit();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "IOException: " + e.getMessage());
                }
            }

            // The database is read even when nothing was downloaded. Previously unpacked content
            // is still loaded. The task reads through a handle of its own, which the screen's
            // searches, context menu and onPause do not replace or close.
            SQLiteDatabase database = null;
            if (new File(localDBPath).exists()) {
                // This handle is local to the task and is opened only when the file exists.
                database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }

            ArrayList<PWArticle> articles = new ArrayList<PWArticle>();

            if(database!=null && database.isOpen()) {
                Cursor cursor = database.query("article",
                        new String[]{"idx", "contentid", "articlepath", "title", "pubdate", "body", "section", "contenturl", "imageurl", "imageurl2", "imageurl3", "imageurlremote", "imageurl2remote", "imageurl3remote", "primarytag", "secondarytag", "synopsis", "rowsortkey"},
                        null, null, null, null, "rowsortkey ASC", null);

                PWArticle article;
                // Rows are converted in rowsortkey order; the list goes to the application and
                // true is returned only when at least one row was read.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        article = new PWArticle(cursor, getString(R.string.mostviewed));
                        articles.add(article);
                        cursor.move(1);
                    }
                    pwApp.setViewedArticleList(articles);
                    cursor.close();
                    database.close();

                    return true;
                } else {
                    // An empty table returns false, leaving the adapter and update time unchanged.
                    Log.e(TAG, "Database not initialized, possible config error?");
                    cursor.close();
                    database.close();
                }
            } else {
                // A missing database file also returns false after logging.
                Log.e(TAG, "Database not initialized, possible config error?");
            }

            return false;
        }                 
    }

    /**
     * Saves one article off the main thread; the article is kept in the activity's article field
     * so onPostExecute can name it in the toast.
     */
    private class SaveArticle extends AsyncTask<PWArticle, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(PWArticle... articles) {

            try
            {
                // ORMLite's OpenHelperManager supplies the helper whose DAO stores saved articles.
                PWDatabaseHelper helper = OpenHelperManager.getHelper(getApplicationContext(), PWDatabaseHelper.class);
                Dao<PWArticle, Integer> dao = helper.getPWArticleDataDao();

                article = articles[0];
                SelectArg arg = new SelectArg();
                arg.setValue(article.getTitle());
                // A matching title counts as already saved: nothing is copied or written, and the
                // task still returns true.
                ArrayList<PWArticle> artList = (ArrayList<PWArticle>) dao.queryForEq("title", arg);

                if(artList.size()==0) {
                    // The asset folder is the article path up to its last slash, under the content
                    // folder; for example "a/123/index.html" gives "a/123", copied into
                    // savedLocalPath plus "data".
                    String articleAssetsPath = mostViewedLocalPath + article.getArticlePath().substring(0, article.getArticlePath().lastIndexOf("/"));

                    fileUtility.copyFiles(articleAssetsPath, savedLocalPath + "data");
                    if(article != null)
                    {
                        // The article is marked saved and tagged with the most viewed type before
                        // createOrUpdate inserts it or updates the row with the same id.
                        article.setSaved(true);
                        article.setArticleType(getString(R.string.mostviewed));
                        dao.createOrUpdate(article);
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            catch(SQLException e)
            {
                // Database errors are logged and reported as failure, so no toast is shown.
                Log.e(TAG, "Exception: ", e);
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // A toast with the title confirms success, including when the title had been saved
            // before.
            if(success){
                Toast.makeText(PWMostViewedActivity.this, "Saved - " + article.getTitle(), Toast.LENGTH_SHORT).show();
            }

        }

    }
}
