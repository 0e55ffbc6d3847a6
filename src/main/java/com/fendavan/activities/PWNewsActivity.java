/*
 * Shows the latest-news article list on a sliding-menu screen. The list is filled from a read-only
 * SQLite file unpacked under the app's files directory, and that file is refreshed in the
 * background. onCreate reads paths and rate-prompt thresholds from the inherited config map, wires
 * the pull-to-refresh list and loads whatever database is already on disk. onStart loads an ad
 * and, when the data is stale or the list is empty, runs CloudDBArticleDownload. That task patches
 * or fully downloads the news package, unzips it and reads the article table into the application
 * object; its onPostExecute fills the adapter, stamps the update time, notifies widgets and may
 * show the rating prompt.
 */
package com.fendavan.activities;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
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
import com.flurry.android.FlurryAgent;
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
import com.fendavan.receivers.PWAppWidgetProvider;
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
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relies on config, prefs, pwApp and fileUtility, which this class uses but does not declare. The
 * setUp* methods override hooks of PWSlidingFragmentActivity. The database field is shared by the
 * UI callbacks, and each of them opens it on demand and closes it after one query.
 */
public class PWNewsActivity extends PWSlidingFragmentActivity {


    /**
     * Tag for every Log call in this class and its inner tasks.
     */
    private final String TAG = "PWNewsActivity";
    /**
     * Preference key for the event-content dialog. Its value is 0 until onStart has shown that
     * dialog once, and 1 after that.
     */
    private final static String DIALOG_COUNT = "DIALOG_COUNT";
    /**
     * Folder the news package is unzipped into. It is the base URL handed to article views and the
     * source of asset files when an article is saved. The download task deletes it and rebuilds it
     * on each new package.
     */
    protected String newsLocalPath;
    protected Boolean getUserFeedBack;
    /**
     * Saved articles get their asset files copied under this path plus "data".
     */
    protected String savedLocalPath;
    /**
     * Path of the SQLite file with the article table. When the file is absent, onCreate adds no
     * rows, search does nothing and the download task returns false unless it unpacks a new copy
     * first.
     */
    protected String localDBPath;
    /**
     * Shared read-only handle for the UI-thread queries. Every user re-checks null and isOpen
     * before querying and closes it afterwards, so no caller may assume it is open.
     */
    protected SQLiteDatabase database;
    protected WebView webView;
    protected String newsDBVersionUrl;
    protected String remoteNewsDBFile;
    /**
     * Rating-prompt threshold. userFeedBack asks only when numberOfLaunches is strictly greater
     * than launchesUntilRate.
     */
    protected int launchesUntilRate;
    protected int daysUntilRate;
    /**
     * Read from prefs with a default of 1. This class only reads it and never increments it.
     */
    protected int numberOfLaunches;
    protected PWArticleAdapter listAdapter;
    protected static String adhtml;
    /**
     * Article currently shown in the tablet detail fragment, set on a row tap or after a download.
     * The Share and Save menu items do nothing while it is null.
     */
    protected PWArticle currentDisplayedArticleOnTablet;
    /**
     * Starts as the list the adapter is built on. onPostExecute later points it at the
     * application's news list, and the tablet branch there reads its first element as the newest
     * article.
     */
    private ArrayList<PWArticle> articleList = new ArrayList<PWArticle>();
    private PullToRefreshListView listView;
    /**
     * Written by SaveArticle in the background and read back in its onPostExecute for the toast
     * text. Overlapping saves share this one field.
     */
    private PWArticle article;
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Passes the content layout and the left-navigation layout to the superclass. This runs
        // first because every findViewById below looks up views in these layouts.
        super.onCreate( savedInstanceState, R.layout.pw_latest_news, R.layout.reader_left_nav );
        this.getUserFeedBack = false;

        // Config paths use "~" for the app's private files directory; for example
        // "~/news/articles.db" becomes filesDir + "/news/articles.db". replaceAll treats "~" as a
        // literal character, so every tilde in the path is replaced.
        this.localDBPath = this.config.get( "latestnews-local-db-path" ).replaceAll( "~", this.getFilesDir().getPath() );
        this.newsLocalPath = this.config.get( "latestnews-local-path" ).replaceAll( "~", this.getFilesDir().getPath() );
        this.savedLocalPath = this.config.get( "saved-local-path" ).replaceAll( "~", this.getFilesDir().getPath() );
        this.newsDBVersionUrl = this.config.get( "latestnews-version-url" );
        this.remoteNewsDBFile = this.config.get( "latestnews-db-file" );

        this.numberOfLaunches = prefs.getInt( "numberOfLaunches", 1 );
        // Integer.parseInt throws NumberFormatException when the config value is missing or not
        // numeric, so both rate keys must hold whole numbers or onCreate fails.
        this.daysUntilRate = Integer.parseInt(this.config.get( "days-until-rate" ));
        this.launchesUntilRate = Integer.parseInt(this.config.get( "launches-until-rate" ));

        this.listView = (PullToRefreshListView) findViewById( R.id.news_listview );
        // The empty view is shown in place of the list while the adapter holds no rows.
        this.listView.setEmptyView( findViewById( R.id.emptyview ) );
        
        // When offline, the empty view gets the no-connection text, and PWApplication.needsConfig
        // is raised. onStop then finishes this activity instead of leaving it stopped.
        if (!(this.pwApp.isOnline())) {
            TextView emptyView = (TextView)findViewById(R.id.emptyview);
            emptyView.setText(this.getText(R.string.empty_list_no_connection));
            PWApplication.needsConfig = true;
        }
        
        // The key holds the time of the last stored download in epoch milliseconds. When no
        // download has been stored, 0 formats as the epoch start in the device time zone.
        long longDate = this.prefs.getLong( "lastNewsUpdate", 0 );
        TextView tv = (TextView) findViewById( R.id.pull_to_refresh_updated_at );
        tv.setText( "Last Updated: " + java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).format(longDate) );
        this.listAdapter = new PWArticleAdapter( getApplicationContext(), this.pwApp, R.layout.reader_articles_list_cell,
                this.articleList );
        // Each change or invalidation of the adapter redraws the pull-to-refresh list.
        this.listAdapter.registerDataSetObserver( new DataSetObserver() {

            @Override
            public void onChanged() {
                listView.invalidate();
            }

            @Override
            public void onInvalidated() {
                listView.invalidate();
            }
        } );
        // With this flag on, every addAll calls notifyDataSetChanged itself, which fires the
        // observer above.
        this.listAdapter.setNotifyOnChange( true );
        listView.getRefreshableView().setAdapter( this.listAdapter );
        listView.getRefreshableView().setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int i, long l ) {
                PWArticle article = (PWArticle) adapterView.getItemAtPosition( i );
                // On a Honeycomb tablet the detail fragment in this same layout is updated in
                // place. The article is remembered for Share and Save, and a fresh ad is loaded;
                // LoadAdAsync never reads its URL arguments.
                if ( PWUiUtils.isHoneycombTablet(getApplicationContext()) ) {
                    PWArticleDetailFragment articleDetailFragment = (PWArticleDetailFragment)
                        PWNewsActivity.this.getSupportFragmentManager().findFragmentById(R.id.articleViewer);
                    articleDetailFragment.updateContent(articleDetailFragment.getView(), article,
                            PWNewsActivity.this.newsLocalPath, false);
                    currentDisplayedArticleOnTablet = article;   
                    new LoadAdAsync().execute(new URL[0]);                        
                } else {
                    Intent intent = new Intent( PWNewsActivity.this, PWArticleActivity.class );
                    // On other devices PWAdUtil's interstitial timer decides the route. When it
                    // fires, PWTimedInterstitialActivity opens first and receives the real
                    // target's class name in "nextactivity". Both routes carry the article and the
                    // base URL extras.
                    PWAdUtil adUtil = new PWAdUtil(PWNewsActivity.this.getApplicationContext(), "", pwApp);
                    if (adUtil.interstitialTimerCheck()) {
                        intent = new Intent( PWNewsActivity.this, PWTimedInterstitialActivity.class );
                        intent.putExtra( "nextactivity", "com.fendavan.activities.PWArticleActivity" );
                    }
                    intent.putExtra( "article", article );
                    intent.putExtra( "baseurl", PWNewsActivity.this.newsLocalPath );
                    PWNewsActivity.this.startActivity( intent );
                    PWNewsActivity.this.overridePendingTransition( R.anim.push_right_out, R.anim.push_right_in );
                }
            }

        } );
        listView.setLongClickable( true );
        // The fourth child (index 3) of each row view must be a TextView holding the numeric
        // article idx; any other text makes parseInt throw. That id becomes the item id of both
        // entries, and onContextItemSelected tells them apart by order: 0 views the article and 1
        // saves it.
        listView.setOnCreateContextMenuListener( new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                TextView tv = (TextView) ((ViewGroup) info.targetView).getChildAt( 3 );
                int articleID = Integer.parseInt( tv.getText().toString() );
                menu.add( 0, articleID, 0, "View Article" );
                menu.add( 1, articleID, 1, "Save Article" );
            }
        } );

        // A pull on the list starts a full refresh. The URL array is empty because the task
        // ignores its arguments.
        listView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener() {

            public void onRefresh() {
                new CloudDBArticleDownload().execute( new URL[0] );
            }
        } );

        // Startup load from the file already on disk, newest pubdate first. The same
        // eighteen-column list appears in three other queries in this class and must stay in step
        // with them. The handle is closed right after the rows are read.
        File dbFile = new File( localDBPath );
        if ( dbFile.exists() ) {
            if ( this.database == null || !database.isOpen() ) {
                this.database = SQLiteDatabase.openDatabase( localDBPath, null,
                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS );
            }
            Cursor cursor = this.database.query( "article", new String[] {"idx", "contentid", "articlepath", "title",
                    "pubdate", "body", "section", "contenturl", "imageurl", "imageurl2", "imageurl3", "imageurlremote",
                    "imageurl2remote", "imageurl3remote", "primarytag", "secondarytag", "synopsis", "rowsortkey"},
                    null, null, null, null, "pubdate DESC", null );

            // READ_FROM_CURSOR turns the rows into articles tagged with the latest-news section
            // string, and addAll refreshes the list through setNotifyOnChange.
            this.listAdapter.addAll( PWArticle.READ_FROM_CURSOR( cursor, getResources().getString(
                    R.string.latestnews ) ) );
            cursor.close();
            this.database.close();

        }
    }

    @Override
    public boolean onOptionsItemSelected( final MenuItem item ) {
        // webSettings is looked up only on Honeycomb tablets, from the R.id.webview view. The
        // text-size items below call it directly.
        WebSettings webSettings = null;

        if (PWUiUtils.isHoneycombTablet(getApplicationContext())) {
            webView = (WebView) findViewById(R.id.webview);
            webSettings = webView.getSettings();
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                // Opens the sliding menu. The break falls through to the super call at the end of
                // the method.
                showMenu();
                break;
            case R.id.search_tab: {

                // Search works only when the database file exists. Each selection shows the search
                // box and cancel button and installs new listeners, which replace those from
                // earlier selections.
                File dbFile = new File( localDBPath );
                if ( dbFile.exists() ) {
                    if ( this.database == null || !database.isOpen() ) {
                        this.database = SQLiteDatabase.openDatabase( localDBPath, null, SQLiteDatabase.OPEN_READONLY
                                | SQLiteDatabase.NO_LOCALIZED_COLLATORS );
                    }

                    final EditText searchBox = (EditText) findViewById( R.id.EditText );
                    final ImageButton cancelSearchButton = (ImageButton) findViewById( R.id.cancelButton );
                    final TextView emptyView = (TextView) findViewById( R.id.emptyview );
                    searchBox.setVisibility( View.VISIBLE );
                    cancelSearchButton.setVisibility( View.VISIBLE );
                    // Cancel clears and hides the box, restores the normal empty text, and
                    // re-queries the full table, newest first, into the adapter.
                    cancelSearchButton.setOnClickListener( new View.OnClickListener() {

                        public void onClick( View v ) {
                            // make search box disappear and go back to normal
                            // list view
                            searchBox.clearComposingText();
                            searchBox.setText( "" );
                            searchBox.setVisibility( View.GONE );
                            cancelSearchButton.setVisibility( View.GONE );
                            emptyView.setText( R.string.empty_list_text );
                            if ( database == null || !database.isOpen() ) {
                                database = SQLiteDatabase.openDatabase( localDBPath, null, SQLiteDatabase.OPEN_READONLY
                                        | SQLiteDatabase.NO_LOCALIZED_COLLATORS );
                            }
                            Cursor cursor = database.query( "article", new String[] {"idx", "contentid", "articlepath",
                                    "title", "pubdate", "body", "section", "contenturl", "imageurl", "imageurl2",
                                    "imageurl3", "imageurlremote", "imageurl2remote", "imageurl3remote", "primarytag",
                                    "secondarytag", "synopsis", "rowsortkey"}, null, null, null,
                                    null, "pubdate DESC", null );
                            listAdapter.addAll( PWArticle.READ_FROM_CURSOR( cursor, getResources().getString(
                                    R.string.latestnews ) ) );
                            cursor.close();
                            database.close();
                        }

                    } );
                    // The typed text is wrapped in % and bound as a parameter, so quotes in the
                    // input cannot change the SQL. For example, "storm" matches any title
                    // containing storm. Zero rows switches the empty view to the no-results text.
                    // Returning false leaves the editor action unconsumed.
                    searchBox.setOnEditorActionListener( new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                            if ( database == null || !database.isOpen() ) {
                                database = SQLiteDatabase.openDatabase( localDBPath, null, SQLiteDatabase.OPEN_READONLY
                                        | SQLiteDatabase.NO_LOCALIZED_COLLATORS );
                            }

                            // Perform action on key press
                            String rawQuery = "Select * from article WHERE title LIKE ?;";

                            Cursor cursor = database.rawQuery( rawQuery, new String[] {"%" + v.getText() + "%"} );
                            if ( cursor.getCount() == 0 ) {
                                emptyView.setText( R.string.no_search_results_text );
                            }
                            listAdapter
                                    .addAll( PWArticle.READ_FROM_CURSOR( cursor, getResources().getString( R.string.latestnews ) ) );
                            cursor.close();
                            database.close();

                            return false;
                        }
                    } );

                }
                break;
            }
            case R.id.share :
                if (currentDisplayedArticleOnTablet != null) {
                    // Shares the displayed article as plain text, with its title as subject and
                    // its content URL as body, through the system chooser.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentDisplayedArticleOnTablet.getTitle());
                    shareIntent.putExtra(Intent.EXTRA_TEXT, currentDisplayedArticleOnTablet.getContentUrl());
                    startActivity(Intent.createChooser(shareIntent,"Share this Article"));
                }
                return true;
            case R.id.fonts :
            	// Consumed without action; the size entries below do the work.
            	return true;
            case R.id.smallest :
                // From ICS on, the sizes map to text zoom percentages 50, 75, 100, 125 and 150.
                // Older releases use the five WebSettings.TextSize steps instead.
                if (PWUiUtils.atLeastICS()) {
                    webSettings.setTextZoom(50);
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
                }
                return true;
            case R.id.smaller :
                if (PWUiUtils.atLeastICS()) {
                    webSettings.setTextZoom(75);
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.SMALLER);
                }
                return true;
            case R.id.medium :
                if (PWUiUtils.atLeastICS()) {
                    webSettings.setTextZoom(100);
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                }
                return true;
            case R.id.larger :
                if (PWUiUtils.atLeastICS()) {
                    webSettings.setTextZoom(125);
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.LARGER);
                }
                return true;
            case R.id.largest :
                if (PWUiUtils.atLeastICS()) {
                    webSettings.setTextZoom(150);
                } else {
                    webSettings.setTextSize(WebSettings.TextSize.LARGEST);
                }
                return true;
            case R.id.save :
                if (this.currentDisplayedArticleOnTablet != null) {
                    // Saves the article open in the tablet detail pane, using the same background
                    // path as the context-menu Save.
                    new SaveArticle().execute(new PWArticle[] {currentDisplayedArticleOnTablet});
                }
                return true;
            default :
                return super.onOptionsItemSelected( item );
        }
        // Reached only from the home and search cases, which break out of the switch.
        return super.onOptionsItemSelected( item );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
    	// The tablet menu is the one carrying the share, save and text-size items handled above.
    	if (PWUiUtils.isHoneycombTablet(getApplicationContext())) {
            getSupportMenuInflater().inflate(R.menu.pw_action_bar_articles_tablet_menu, menu);
    	} else {
    		
    		getSupportMenuInflater().inflate(R.menu.pw_action_bar_menu, menu);
    	}	
        return super.onCreateOptionsMenu( menu );
    }
    
    @Override
    public boolean onContextItemSelected( android.view.MenuItem item ) {

        // The item id is the article idx that the context menu read from the row.
        Integer articleId = item.getItemId();
        PWArticle article = null;
        if ( database == null || !this.database.isOpen() ) {
            this.database = SQLiteDatabase.openDatabase( this.localDBPath, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS );
        }
        // The idx is an Integer, so concatenating it cannot inject SQL. Only the first matching
        // row is turned into an article.
        String articleQuery = "SELECT * FROM article WHERE  idx=" + articleId + ";";
        Cursor contextItemCursor = database.rawQuery( articleQuery, null );
        if ( contextItemCursor.moveToFirst() ) {
            article = new PWArticle( contextItemCursor, getResources().getString( R.string.latestnews ) );

        }
        contextItemCursor.close();
        this.database.close();

        // Order 0 opens the article screen with articleType 0; order 1 saves it in the background.
        // When no row matched, article stays null and neither branch does anything, yet the item
        // still counts as handled.
        if ( item.getOrder() == 0 && article != null ) {
            Intent intent = new Intent( PWNewsActivity.this, PWArticleActivity.class );
            intent.putExtra( "article", article );
            intent.putExtra( "baseurl", PWNewsActivity.this.newsLocalPath );
            intent.putExtra( "articleType", 0 );
            PWNewsActivity.this.startActivity( intent );
            this.overridePendingTransition( R.anim.push_right_out, R.anim.push_right_in );
        } else if ( item.getOrder() == 1 ) {
            if ( article != null ) {
                new SaveArticle().execute( new PWArticle[] {article} );
            }
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();


        try {
            // The URL is built only to satisfy the task's parameter type; LoadAdAsync picks its ad
            // source from config instead.
            new LoadAdAsync().execute(new URL[] {new URL("http://ads.publisher.example/RealMedia/ads/adstream_sx.ads/site.publisher.example/test@Position1")});

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // load articles if it's been more than 30 minutes since the last load
        PullToRefreshListView lv = (PullToRefreshListView) findViewById( R.id.news_listview );
        long currenttime = System.currentTimeMillis();
        // A download runs when more than 1,800,000 ms (30 × 60 × 1000) have passed since the
        // stored update, when the list is empty, or always on a Honeycomb tablet. For example, an
        // update stored 31 minutes ago gives 1,860,000 > 1,800,000. pwApp must also be non-null.
        if ( (((currenttime - this.prefs.getLong( "lastNewsUpdate", 0 )) > 1800000)
                || lv.getRefreshableView().getCount() == 0 || PWUiUtils.isHoneycombTablet(getApplicationContext())) && this.pwApp != null) {
            new CloudDBArticleDownload().execute( new URL[0] );
        }

        // If first run dialog flag is set, don't show dialog
        int dialogCount = prefs.getInt( DIALOG_COUNT, 0 );
        boolean eventFirst;
        String availableEvents;

        if (config.get("event-first") != null) {
            // Trim values from config
            eventFirst = Boolean.parseBoolean(config.get("event-first").trim());
        } else {
            eventFirst = false;
        }

        if (config.get("available-events") != null) {
        availableEvents = config.get("available-events");
        } else {
            availableEvents = "";
        }
        if ( dialogCount == 0 && !eventFirst && !availableEvents.isEmpty())
        {
            new AlertDialog.Builder( this ).setIcon( android.R.drawable.ic_dialog_alert )
                    .setTitle( R.string.app_name )
                    .setMessage( R.string.event_dialog_message )
                    .setPositiveButton( R.string.download_event_content, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            Intent intent = new Intent(PWNewsActivity.this, PWDownloadEventContentActivity.class);
                            startActivity(intent);
                        }
                    } )
                    .setNegativeButton( R.string.later, null )
                    .show();
            // The flag is written as soon as the dialog is shown, so it stays hidden later
            // whichever button is pressed, or if it is dismissed.
            prefs.edit().putInt( DIALOG_COUNT, 1 ).commit();
        }
    }

    @Override
    protected void onPause() {
        // Closes the shared handle on pause. Every UI query reopens it when it finds it closed.
        if ( this.database != null && this.database.isOpen() ) {
            this.database.close();
        }
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        
    }

    @Override
    protected void onStop() {
        if ( this.database != null && this.database.isOpen() ) {
            this.database.close();
        }
        // needsConfig is raised in onCreate when the device is offline. Finishing here removes
        // this screen once it stops being visible.
        if (PWApplication.needsConfig) {
            this.finish();
        }
        super.onStop();
    }

    /*
     * Override the system's back button push listener so that it throws up an
     * alert asking if the user really wants to quit out of the app.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean ret = false;
        // Back is consumed (returns true), so the system's default back handling never runs. Yes
        // moves the task to the background and then finishes the activity; No simply closes the
        // dialog.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            // Wraps the activity in DialogBaseTheme so the quit dialog takes that style.
            ContextThemeWrapper style = new ContextThemeWrapper( PWNewsActivity.this, R.style.DialogBaseTheme );
            new AlertDialog.Builder( style ).setIcon( android.R.drawable.ic_dialog_alert )
                    .setTitle( R.string.app_name )
                    .setMessage( R.string.quitMessage )
                    .setPositiveButton( R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            PWNewsActivity.this.moveTaskToBack( true );
                            PWNewsActivity.this.finish();
                        }
                    } )
                    .setNegativeButton( R.string.no, null )
                    .show();
            ret = true;
        } else {
            ret = super.onKeyDown( keyCode, event );
        }
        return ret;
    }
    
    @Override
    public void setUpDesign(Context context) {}
    

    @Override
    public void setUpActionBar() {
      ActionBar actionBar = getSupportActionBar();
      actionBar.setIcon(R.drawable.brand_logo);
      actionBar.setDisplayShowTitleEnabled(true);
      // Home-as-up makes the logo clickable. The click arrives as android.R.id.home in
      // onOptionsItemSelected, which opens the sliding menu.
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_actionbar_bg));
      actionBar.setTitle(R.string.latest_news);
      actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void setUpSlidingMenu() {
        // Lets the action bar slide along with the content. The behind offset is the width of
        // content left visible when the menu is open.
        setSlidingActionBarEnabled(true);
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
    }

    @Override
    public void setUpNavList() {        
        // get list of items for the nav list
        ArrayList<PWLeftNavigationItem> navList = new ArrayList<PWLeftNavigationItem>(
                this.pwApp.getNavList() );
        // The adapter gets a copy of the navigation list, but clicks index into pwApp.getNavList()
        // by position again. Both lists must therefore keep the same order.
        PWLeftNavListAdapter adapter = new PWLeftNavListAdapter( getApplicationContext(), 0, navList );
        ListView navListView = (ListView) findViewById( R.id.nav_list );
        navListView.setAdapter( adapter );
        navListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int position, long id ) {

                final Intent intent = pwApp.getNavList().get( position ).getIntent();
                // The menu is closed first, and the target activity starts only once it has fully
                // closed. The listener removes itself before starting, so it fires once per click.
                toggle();
                if ( intent != null ) {

                    getSlidingMenu().setOnClosedListener( new SlidingMenu.OnClosedListener() {

                        public void onClosed() {
                            getSlidingMenu().setOnClosedListener( null );
                            startActivity( intent );
                            overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );

                        }
                    } );
                }
            }
        } );
    }


    @Override
    public void setUpSiteCatalyst() {
        // Fills the shared AppMeasurement object with the account, a page name of the app name
        // plus "-LatestNews", and prop10, then sends one tracking call.
        AppMeasurement siteCatalyst = this.pwApp.getSiteCat();
        siteCatalyst.account = this.config.get( "sitecat-account" );
        siteCatalyst.pageName = this.getString( R.string.app_name ) + "-LatestNews";
        siteCatalyst.prop10 = this.getString( R.string.site_cat_prop10 );
        siteCatalyst.track();
    }

    @Override
    public void setUpFlurry(HashMap<String, String> config) {
        // The config argument is not read; initFlurry receives the app name and the "LatestNews"
        // section label.
        initFlurry(getResources().getString( R.string.news_reader_app_name), "LatestNews");

    }

    /**
     * Fetches ad content in the background only when online. The passed URLs are never read, and
     * adUtil stays null when offline. The ad is drawn only when the load reports success.
     */
    private class LoadAdAsync extends AsyncTask<URL, Integer, Boolean> {

        private PWAdUtil adUtil;


        @Override
        protected Boolean doInBackground( URL... urls ) {
            Boolean success = false;
            if (PWNewsActivity.this.pwApp.isOnline()) {
                this.adUtil =  new PWAdUtil(PWNewsActivity.this.getApplicationContext(), PWNewsActivity.this.getString( R.string.news_ad_string ));
                // The ad source is the config value stored under the key named by the
                // news_advertisement string resource.
                success = this.adUtil.loadAdvertisement(PWNewsActivity.this.config.get(PWNewsActivity.this.getString(R.string.news_advertisement)));
            }

            return success;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute( Boolean aBoolean ) {
            super.onPostExecute( aBoolean );
           if (aBoolean && adUtil != null) {
               if ( PWUiUtils.isHoneycombTablet(getApplicationContext()) ) {
                   // The tablet and phone layouts hold the ad in differently named WebViews. The
                   // activity's webView field is reused here, and onOptionsItemSelected later
                   // re-points it at R.id.webview.
                   webView = (WebView)findViewById(R.id.articleadwebview);
               } else {
                   webView = (WebView)findViewById(R.id.newsadwebview);
               }
                adUtil.loadWebView(webView);
                }
        }
    }

    /**
     * Stores an article through ORMLite and copies its asset folder to saved storage. Articles are
     * matched by title: when one with the same title is already stored, nothing is copied or
     * written, yet the task still returns true, so the toast appears.
     */
    private class SaveArticle extends AsyncTask<PWArticle, Integer, Boolean> {

        @Override
        protected Boolean doInBackground( PWArticle... articles ) {

            try {
                PWDatabaseHelper helper = OpenHelperManager.getHelper( getApplicationContext(), PWDatabaseHelper.class );
                Dao<PWArticle, Integer> dao = helper.getPWArticleDataDao();

                article = articles[0];
                SelectArg arg = new SelectArg();
                // SelectArg binds the title as a query parameter, so quotes in titles do not break
                // the lookup.
                arg.setValue( article.getTitle() );
                ArrayList<PWArticle> artList = (ArrayList<PWArticle>) dao.queryForEq( "title", arg );
                if ( artList.size() == 0 ) {
                    // the article hasn't been saved yet
                    String articleAssetsPath = newsLocalPath
                            + article.getArticlePath().substring( 0, article.getArticlePath().lastIndexOf( "/" ) );
                    fileUtility.copyFiles( articleAssetsPath, savedLocalPath + "data" );
                    if ( article != null ) {
                        article.setSaved( true );
                        article.setArticleType( getString( R.string.latestnews ) );
                        // The row is marked saved and tagged with the latest-news type before it
                        // is written, so saved articles carry their section.
                        dao.createOrUpdate( article );
                        OpenHelperManager.releaseHelper();
                    } else {
                        return false;
                    }
                }

            } catch ( SQLException e ) {
                // A database failure returns false, so no toast is shown.
                Log.e(TAG, "Exception: ", e );
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute( Boolean aBoolean ) {
            super.onPostExecute( aBoolean );
            if ( aBoolean ) {
                Toast.makeText( PWNewsActivity.this, "Saved - " + article.getTitle(), Toast.LENGTH_SHORT ).show();
            }
        }
    }

    private class CloudDBArticleDownload extends AsyncTask<URL, Integer, Boolean> {

        private TextView tv;

        private ProgressBar pb;
        PWFileUtility fileUtility;

        /**
         * Runs on the UI thread with the result of doInBackground. The adapter, pwApp and prefs
         * must all be non-null, or the whole update, including the widget refresh and the end of
         * the pull indicator, is skipped.
         */
        @Override
        protected void onPostExecute( Boolean aBoolean ) {
            super.onPostExecute( aBoolean );
            if ( listAdapter != null && pwApp != null && prefs != null ) {
                listAdapter.notifyDataSetChanged();

                if ( aBoolean ) {
                    // On success the list doInBackground stored in pwApp is added to the adapter.
                    // The update time is stamped only when that list is non-empty.
                    articleList = pwApp.getNewsArticleList();
                    if ( articleList != null && !articleList.isEmpty() ) {
                        listAdapter.addAll( articleList );
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong( "lastNewsUpdate", System.currentTimeMillis() );
                        editor.commit();
                    }

                    // Update the updated-on date
                    long longDate = prefs.getLong( "lastNewsUpdate", System.currentTimeMillis() );
                    TextView ptrUpdated = (TextView) findViewById( R.id.pull_to_refresh_updated_at );
                    ptrUpdated.setText( "Last Updated: " + java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).format(longDate) );
                }

                // Tells the home-screen widgets their article stack changed, so it reloads the
                // local news database.
                ComponentName thisWidget = new ComponentName( getApplicationContext(), PWAppWidgetProvider.class );
                // getAppWidgetIds returns only the ids placed from PWAppWidgetProvider. When none
                // are placed the array is empty.
                AppWidgetManager manager = AppWidgetManager.getInstance( getApplicationContext() );
                manager.notifyAppWidgetViewDataChanged( manager.getAppWidgetIds( thisWidget ), R.id.widgetCollectionView );
                ((PullToRefreshListView)findViewById( R.id.news_listview ) ).onRefreshComplete();
                if ( PWUiUtils.atLeastHoneycomb() ) {
                    // Only layouts with an articleViewer fragment, the tablet ones, pass the null
                    // check. The first entry, the newest by pubdate, is shown, and the intent's
                    // "fromWidget" extra is passed through.
                    PWArticleDetailFragment articleDetailFragment = (PWArticleDetailFragment)
                            PWNewsActivity.this.getSupportFragmentManager().findFragmentById(R.id.articleViewer);
                    if (articleDetailFragment != null && articleList.size() > 0) {
                        PWArticle article = articleList.get(0);
                        articleDetailFragment.updateContent(articleDetailFragment.getView(), article,
                                newsLocalPath, getIntent().getBooleanExtra("fromWidget", false));
                        currentDisplayedArticleOnTablet = article;
                    }
                }

                // If the db was updated successfully, we can ask for feed back from user,
                // the other condition is the user has not disabled this game
                if ( aBoolean ) {                   
                    // hideFeedBackDialog is set by Rate Us and by both "No, Thanks." buttons.
                    boolean hideDialog = prefs.getBoolean( "hideFeedBackDialog", false );
                    if ( !hideDialog ) {
                        userFeedBack();
                    }
                }
            }
        }

        /**
         * Shows the enjoy-this-app prompt when both thresholds are met. For example, with
         * launches-until-rate 5, 6 launches, days-until-rate 7 and one Remind later stored as 3,
         * the prompt needs at least 10 whole days since firstLaunchDate. Integer division turns
         * 9.9 days into 9. A missing firstLaunchDate counts as now, which gives 0 days.
         */
        private void userFeedBack() {
            // If user has launched the app more times than allowed in the config & he did not say never show this
            // again.
            if (numberOfLaunches > launchesUntilRate) {
                long daysSinceFirstLaunch = (System.currentTimeMillis()
                        - prefs.getLong( "firstLaunchDate", System.currentTimeMillis() )) / (24L * 60 * 60 * 1000);
                // Whole days since the first launch, across year boundaries. Each "Remind me later"
                // adds 3 days to the required gap.
                if ( daysSinceFirstLaunch >= (
                        Integer.parseInt(config.get( "days-until-rate" )) + 
                        prefs.getInt( "remindLater", 0 )))
                {
                    // Both answers send a tracking call and a Flurry event, then open a follow-up
                    // dialog that fits the answer.
                    AlertDialog.Builder feedbackDialogBuilder = new AlertDialog.Builder( PWNewsActivity.this );
                    feedbackDialogBuilder.setMessage( "Do you enjoy using this app?" )
                            .setTitle( "" );
                    feedbackDialogBuilder.setPositiveButton( "Yes", new DialogInterface.OnClickListener() {

                        public void onClick( DialogInterface dialog, int id ) {
                            AppMeasurement siteCat = pwApp.getSiteCat();
                            siteCat.account = config.get( "sitecat-account" );
                            siteCat.prop10 = getString( R.string.site_cat_prop10 ) + "_yes";
                            siteCat.pageName = "Yes-Enjoyed App: " + getString( R.string.app_name );
                            siteCat.track();

                            // Opens a Flurry session with the key from config. Failures from the
                            // page-view or event calls are logged instead of thrown, so the
                            // follow-up dialog still appears.
                            FlurryAgent.setLogEnabled( true );
                            FlurryAgent.setLogEvents( true );
                            String flurryAppKey = config.get( "flurryAppKey" );
                            FlurryAgent.onStartSession( PWNewsActivity.this, flurryAppKey );
                            try {
                                FlurryAgent.onPageView();
                                FlurryAgent.logEvent( "Yes - Enjoys app" );
                            } catch ( Exception e ) {
                                Log.e(TAG, "Flurry Exception: ", e );
                            }

                            AlertDialog.Builder feedback = new AlertDialog.Builder( PWNewsActivity.this );
                            feedback.setMessage( "Great, Rate this app and let us know!" ).setTitle(
                                    "Send us your thoughts!" );
                            feedback.setPositiveButton( "Rate Us", new DialogInterface.OnClickListener() {

                                public void onClick( DialogInterface dialog, int id ) {
                                    // Launch market page
                                    Uri uri = Uri.parse( "market://details?id=" + getPackageName() );
                                    Intent goToMarket = new Intent( Intent.ACTION_VIEW, uri );
                                    try {
                                        // Set preference so we dont ask for feed back again
                                        prefs.edit().putBoolean( "hideFeedBackDialog", true ).commit();
                                        startActivity( goToMarket );
                                    } catch ( ActivityNotFoundException e ) {
                                        Toast.makeText( PWNewsActivity.this, "Couldn't launch the market",
                                                Toast.LENGTH_LONG ).show();
                                    }
                                }
                            } );
                            feedback.setNegativeButton( "No, Thanks.", new DialogInterface.OnClickListener() {

                                public void onClick( DialogInterface dialog, int id ) {
                                    dialog.dismiss();
                                // Set preference so we dont ask for feed back again
                                prefs.edit().putBoolean( "hideFeedBackDialog", true ).commit();
                                }

                            } );

                            // Each press adds 3 to remindLater, which raises the day threshold in
                            // userFeedBack by 3; after two presses the wait is days-until-rate +
                            // 6.
                            feedback.setNeutralButton( "Remind me later", new DialogInterface.OnClickListener() {

                                public void onClick( DialogInterface dialog, int id ) {
                                    dialog.dismiss();
                                    prefs.edit().putInt( "remindLater", prefs.getInt( "remindLater", 0 ) + 3 )
                                            .commit();
                                }
                            } );
                            AlertDialog feedBackDialog = feedback.create();
                            feedBackDialog.show();
                        }
                    } );

                    feedbackDialogBuilder.setNegativeButton( "No", new DialogInterface.OnClickListener() {

                        public void onClick( DialogInterface dialog, int id ) {
                            AppMeasurement siteCat = pwApp.getSiteCat();
                            siteCat.account = config.get( "sitecat-account" );
                            siteCat.prop10 = getString( R.string.site_cat_prop10 ) + "_no";
                            siteCat.pageName = "No-Did not enjoy App: " + getString( R.string.app_name );
                            siteCat.track();

                            FlurryAgent.setLogEnabled( true );
                            FlurryAgent.setLogEvents( true );
                            String flurryAppKey = config.get( "flurryAppKey" );
                            FlurryAgent.onStartSession( PWNewsActivity.this, flurryAppKey );
                            try {
                                FlurryAgent.onPageView();
                                FlurryAgent.logEvent( "No - Did not enjoy app" );
                            } catch ( Exception e ) {
                                Log.e(TAG, "Flurry Exception: ", e );
                            }
                            // Dismisses the first dialog before the improvement dialog is built.
                            dialog.dismiss();

                            AlertDialog.Builder feedback = new AlertDialog.Builder( PWNewsActivity.this );
                            feedback.setMessage( "We're sorry to hear that, tell us how we can improve." ).setTitle(
                                    "Send Us Your Thoughts" );
                            // Send Email does not set the hide flag, so the prompt can return
                            // after a later successful download.
                            feedback.setPositiveButton( "Send Email", new DialogInterface.OnClickListener() {

                                public void onClick( DialogInterface dialog, int id ) {
                                    // Opens a plain-text email intent to the support address, with
                                    // a subject naming the app, through the system chooser.
                                    Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );
                                    emailIntent.putExtra( android.content.Intent.EXTRA_EMAIL,
                                            new String[] {"appsupport@publisher.example"} );
                                    emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT,
                                            "Android User Feed back for " + getString( R.string.app_name ) );
                                    emailIntent.setType( "text/plain" );
                                    startActivity( Intent.createChooser( emailIntent, "Send email ..." ) );
                                }

                            } );
                            feedback.setNegativeButton( "No, Thanks.", new DialogInterface.OnClickListener() {

                                public void onClick( DialogInterface dialog, int id ) {
                                    dialog.dismiss();
                                // Set preference so we dont ask for feed back again
                                prefs.edit().putBoolean( "hideFeedBackDialog", true ).commit();
                                }

                            } );
                            AlertDialog feedBackDialog = feedback.create();
                            feedBackDialog.show();
                        }
                    } );

                    AlertDialog dialog = feedbackDialogBuilder.create();
                    dialog.show();

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate( Integer... values ) {
            super.onProgressUpdate( values );
        }

        @Override
        protected Boolean doInBackground( URL... urls ) {             
             // Holds the diff and file helpers from their static getters, plus a prefs editor
             // shared by every write below.
             PWBinaryDiffUtil binaryDiffUtil = PWBinaryDiffUtil.getPwBinaryDiffUtil(getApplicationContext());
             fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
             SharedPreferences.Editor editor = prefs.edit();

        	 File dbBinary = null;
             // Output file for a patch. When the patch succeeds it is renamed over the stored full
             // package.
             File patchedFile = new File(getApplicationContext().getFilesDir(), "patched.zip");
             
             boolean patchSuccessful = false;         

             if (pwApp.isOnline()) {
                 String versionUrl = config.get("binary-diff-version-url");
                 // check for binary diff patch file or a new full document set
                 String appkey = getString(R.string.appkey);
                 String contentType = getString(R.string.content_type_news);
                 String name = config.get("latestnews-file-name");
                 // The version stored by the last install, or "" when there has been none. The
                 // server check compares against it.
                 String latestNewsVersion = prefs.getString("newsLatestVersion", "");
                 String versionResponse = binaryDiffUtil.checkVersion(versionUrl, appkey, contentType, name, latestNewsVersion);
                 Log.d(TAG, "BINARY-DIFF - Version Check: " + versionResponse);
                 try {
                     // A true result starts the patch path. A false result ends the task early
                     // when articles are already in memory; otherwise it falls through to the full
                     // download below.
                     if (binaryDiffUtil.processResponse(versionResponse, R.string.latestnews)) {
                         // we need to get a patch file and apply patch
                         String patchFileURL = prefs.getString("newsPatchFileUrl", "");
                         String binaryPath = prefs.getString("fullNewsBinaryPath", "");
                         // A patch can be tried only when both the patch URL and the path of the
                         // previous full package are stored.
                         if ((binaryPath.length() > 0) && (patchFileURL.length() > 0)) {
                             File patchFile = fileUtility.downloadFile(new URL(patchFileURL), "latest-news-patch-file.patch");
                             OpenVCDiffWrapper vcDiff = null;
                             // Catching Throwable also covers Errors raised while building the
                             // wrapper. On failure patchFile is set to null, which skips the
                             // patch, and the full download takes over.
                             try {
                                  vcDiff = new OpenVCDiffWrapper();
                             } catch (Throwable e) {
                                 Log.e(TAG, "---- doInBackground: exception opening OpenVCDiffWrapper ", e);
                                 patchFile = null;
                             }
                             if (patchFile != null && (binaryPath.length() > 0)) {
                                  // The previous package and the downloaded patch must both exist
                                  // for applyPatch to run.
                                  if (patchFile.exists() && new File(binaryPath).exists()) {
                                      patchSuccessful = vcDiff.applyPatch(binaryPath, patchFile.getAbsolutePath(), patchedFile.getAbsolutePath());                                    
                                  } 
                                  // On success the pending "tempNewsVersion" becomes the current
                                  // version, but only when it is non-empty, and the patched package
                                  // replaces the full one as the base of the next patch.
                                  if (patchSuccessful) {
                                      String tempNewsVersion = prefs.getString("tempNewsVersion", "");
                                        if (tempNewsVersion.length() > 0) {
                                           editor.putString("newsLatestVersion", tempNewsVersion);
                                           editor.commit(); 
                                        }
                                        // The patched package becomes the new base file and the
                                        // package to unzip.
                                        patchedFile.renameTo(new File(binaryPath));
                                        dbBinary = new File(binaryPath);
                                  }
                             }
                         }
                     } else {
                          if (pwApp.getNewsArticleList() != null && pwApp.getNewsArticleList().size() != 0) {
                              // will not download
                              Log.d(TAG, "Latest News Articles are up to date, no need to download");
                              // Returning false leaves the adapter and update time alone, but
                              // onPostExecute still notifies widgets and ends the pull indicator.
                              return false; 
                          }  
                     }
                     if (!patchSuccessful) { // will download the full document set here and use it
                         // An empty stored URL makes new URL throw MalformedURLException, a kind
                         // of IOException, caught below. dbBinary then stays null, and the
                         // existing unpacked database is read as before.
                         String fullFileUrl = prefs.getString("fullNewsContentPackUrl", "");
                         File fullFile = fileUtility.downloadFile(new URL(fullFileUrl), config.get("latestnews-file-name") + ".zip");
                         if (fullFile != null && fullFile.exists()) {
                                // The stored path of the full package becomes the base for the
                                // next patch.
                                editor.putString("fullNewsBinaryPath", fullFile.getPath());
                                editor.commit();
                                dbBinary = fullFile;  
                         }
                     }                   
                 } catch (IOException e) {
                     // Network and file failures are logged only. The task goes on to read
                     // whatever database is already unpacked.
                     Log.e(TAG, "Error: " + e.getMessage());
                 }
             }
             
             // We have downloaded and applied the patch file, now lets use the binary (patchedFile)
             // to replace the old file and unzip it.
             if (dbBinary != null && dbBinary.exists()) {
                 try {
                     // The whole news folder is deleted before unzipping, so files left from an
                     // older package do not remain. The stored version is then set from
                     // tempNewsVersion, even when that is empty.
                     fileUtility.deleteRecursive(newsLocalPath);
                     new PWCompressionManager(dbBinary.getPath(), newsLocalPath).unzip();
                     editor.putString("newsLatestVersion", prefs.getString("tempNewsVersion", ""));
                     editor.commit();
                 } catch (IOException e) {
                     Log.e(TAG, "IOException: " + e.getMessage());
                 }   
             }
             
             // The database file can be opened even when nothing was downloaded, so a previously
             // unpacked copy is still loaded while offline. The task reads through a handle of its
             // own, which the screen's searches and onPause do not replace or close.
             SQLiteDatabase database = null;
             File f = new File(localDBPath);
             if (f.exists()) {
                  database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY
                          | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
             } 
             ArrayList<PWArticle> articles = new ArrayList<PWArticle>();
             if (database != null && database.isOpen()) {
                 // use database to load articles
                 Cursor cursor = database.query("article", new String[] {"idx", "contentid", "articlepath", "title",
                                 "pubdate", "body", "section", "contenturl", "imageurl", "imageurl2", "imageurl3",
                                 "imageurlremote", "imageurl2remote", "imageurl3remote", "primarytag", "secondarytag",
                                 "synopsis", "rowsortkey"}, null, null,
                                 null, null, "pubdate DESC", null);

                    // Reads every row, newest pubdate first; move(1) advances one row like
                    // moveToNext. The list is handed to pwApp, where onPostExecute picks it up. An
                    // empty table closes the cursor and returns false.
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            PWArticle article = new PWArticle(cursor, getString(R.string.latestnews));
                            articles.add(article);
                            cursor.move(1);
                        }
                        pwApp.setNewsArticleList(articles);
                        cursor.close();
                        database.close();
                    } else {
                         cursor.close();
                         database.close();
                         return false;
                    }
             } else {
                // No database file on disk, either from an earlier run or from this download, so
                // there is nothing to show.
                Log.e(TAG, "Database not initialized, possible config error?");
                return false;
             }
             return true;
        }
    }
}
