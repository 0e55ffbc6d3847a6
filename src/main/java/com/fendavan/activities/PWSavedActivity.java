/*
 * Shows the articles saved on the device in a list and lets the user open, search, share, resize
 * the text of, and delete them. onCreate builds the list and its click and context-menu listeners.
 * onStart then queries the ORMLite article DAO for saved rows, newest first, fills the adapter,
 * and on tablets shows the first row in the detail fragment. Context-menu entries carry the
 * article's cloudId as their item id and use order 0 or 1 to mean view or delete;
 * onContextItemSelected reads both back. Every database use gets the helper from OpenHelperManager
 * and pairs it with releaseHelper.
 */
package com.fendavan.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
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
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Saved-articles screen built on the sliding-menu base activity, whose setUp* hooks it overrides.
 */
public class PWSavedActivity extends PWSlidingFragmentActivity{

    private static final String TAG = "PWSavedActivity";
	protected static String adhtml;
	private SharedPreferences prefs;
	/**
	 * Public so the anonymous listeners and the async tasks below can refill it.
	 */
	public PWArticleAdapter listAdapter;
	/**
	 * Replaced by each query result; it starts as an empty list so the adapter built in onCreate
	 * is given a non-null list.
	 */
	private ArrayList<PWArticle> articleList = new ArrayList<PWArticle>();
	private ListView listView;
	/**
	 * Root folder of the saved article files, used both as the base URL for displaying an article
	 * and as the prefix of the folder deleted with it.
	 */
	protected String savedLocalPath;
	/**
	 * Holds whichever WebView was looked up last: the article view from onOptionsItemSelected or
	 * the ad view from LoadAdAsync.
	 */
	private WebView webView;

    private ArrayList<PWLeftNavigationItem> navList;
	/**
	 * Set only on the tablet paths that show an article in the detail fragment; share reads it and
	 * does nothing while it is null.
	 */
	protected PWArticle currentDisplayedArticleOnTablet;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.pw_saved, R.layout.reader_left_nav);
        registerForContextMenu(findViewById(R.id.savedlistview));
		listAdapter = new PWArticleAdapter(getApplicationContext(), pwApp, R.layout.reader_articles_list_cell, articleList); 
		// Every "~" in the configured path becomes the app's files directory, so a value of
		// "~/saved" becomes "<filesDir>/saved".
		savedLocalPath = config.get("saved-local-path").replaceAll("~", getFilesDir().getPath());
        
        listView = (ListView) findViewById(R.id.savedlistview);
        listView.setAdapter(listAdapter);   
        listView.setLongClickable(true);
        listView.setHapticFeedbackEnabled(true);
        // The empty view appears whenever the adapter has no rows; the search handlers change its
        // text to tell "nothing saved" apart from "no results".
        listView.setEmptyView(findViewById(R.id.emptyview));
        

        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			  final PWArticle article = (PWArticle) parent.getItemAtPosition(position);
			  List<PWArticle> artList = null;
			  try {
				  PWDatabaseHelper helper = OpenHelperManager.getHelper(getApplicationContext(), PWDatabaseHelper.class);
				  Dao <PWArticle, Integer> dao = helper.getPWArticleDataDao();
				  SelectArg selectArg = new SelectArg();
				  // The row's title is looked up again in the database; the phone path sends the
				  // first match, so at least one row with this title must exist.
				  selectArg.setValue(article.getTitle());
				  artList = dao.queryForEq("title", selectArg);
				  
				  OpenHelperManager.releaseHelper();
			  }
			  catch (SQLException e) {
				Log.e(TAG, "Exception: ", e);
			}			  
			  
			  // On tablets the detail fragment in this layout is updated in place and the
			  // fromWidget extra of this activity's intent is passed on; phones start a separate
			  // activity instead.
			  if (PWUiUtils.isHoneycombTablet (getApplicationContext())) {
					PWArticleDetailFragment articleDetailFragment = 
							(PWArticleDetailFragment) 
							getSupportFragmentManager().findFragmentById(R.id.articleViewer);
					articleDetailFragment.updateContent(
							articleDetailFragment.getView(),
							article,
							savedLocalPath,
							PWSavedActivity.this.getIntent().getBooleanExtra("fromWidget", false)
							);		
					currentDisplayedArticleOnTablet = article;					
				}
			  	else {
					Intent intent = new Intent(PWSavedActivity.this, PWArticleActivity.class);
					
					// If the interstitial timer is due, the intent goes to
					// PWTimedInterstitialActivity instead, naming the article activity in
					// "nextactivity"; the extras added below are the same for both targets.
					PWAdUtil adUtil = new PWAdUtil(getApplicationContext(), "", pwApp);
					if (adUtil.interstitialTimerCheck()) {
						intent = new Intent(PWSavedActivity.this, PWTimedInterstitialActivity.class);
						intent.putExtra("nextactivity", "com.fendavan.activities.PWArticleActivity");
					}
					intent.putExtra("article", artList.get(0));
					intent.putExtra("ARTICLE_TYPE", 2);
					intent.putExtra("baseurl", savedLocalPath);
					PWSavedActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			  }
			  
			}      	
          }
        );
        
        
        // The title is read from the row's second child, which must be a TextView. Its cloudId,
        // parsed as an int, becomes the item id of both entries, so cloudId must be a numeric
        // string. Order 0 means view and order 1 means delete.
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				ViewGroup vg =  (ViewGroup) info.targetView;
				SelectArg selectArg = new SelectArg();
				TextView tv = (TextView) vg.getChildAt(1);
				
				try {
					selectArg.setValue(tv.getText());
					PWDatabaseHelper helper = OpenHelperManager.getHelper(
							getApplicationContext(), 
							PWDatabaseHelper.class);
					List<PWArticle> arts = helper.getPWArticleDataDao().queryForEq("title", selectArg);
				
					OpenHelperManager.releaseHelper();
					
					PWArticle pwArticle = arts.get(0);
					menu.add(0, Integer.parseInt(pwArticle.getCloudId()), 0, "View Article");
					menu.add(0, Integer.parseInt(pwArticle.getCloudId()), 1, "Delete Article");
				} catch (SQLException e) {
					Log.e(TAG, "Exception: ", e);
				}				
			}
		});
        
        
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Tablets inflate a separate menu; the font-size items handled below depend on the WebView
		// that exists only in the tablet layout.
		if (PWUiUtils.isHoneycombTablet(getApplicationContext())) {	
			getSupportMenuInflater().inflate(R.menu.pw_action_bar_saved_tablet_menu, menu); 
		} else {
			getSupportMenuInflater().inflate(R.menu.pw_action_bar_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// webSettings stays null on phones, so the font-size cases below work only when the tablet
		// menu produced the selection.
		WebSettings webSettings = null; 
		if (PWUiUtils.isHoneycombTablet(getApplicationContext())){
			webView = (WebView) findViewById(R.id.webview);				
			webSettings = webView.getSettings();
		}
	    switch (item.getItemId()) {
		case android.R.id.home:
			showMenu();
			break;
	    // Each selection shows the search box and the cancel button and installs new listeners on
	    // them.
	    case R.id.search_tab:
	    	
	    	final EditText searchBox = (EditText) findViewById(R.id.EditText); 
	    	final ImageButton cancelSearchButton = (ImageButton) findViewById(R.id.cancelButton);
	    	
	    	final TextView emptyView = (TextView) findViewById(R.id.emptyview);
	    	searchBox.setVisibility(View.VISIBLE);
	    	cancelSearchButton.setVisibility(View.VISIBLE);
	    	// Cancel clears the box, restores the "no saved articles" text, and reloads the list
	    	// newest first, saved articles only, as onStart does. It then hides the search
	    	// controls.
	    	cancelSearchButton.setOnClickListener(new View.OnClickListener() {
				Dao <PWArticle, Integer> dao = null;

	    		@Override
				public void onClick(View v) {
					searchBox.clearComposingText();
					searchBox.setText("");
					emptyView.setText(R.string.empty_list_no_saved);
					
					try {
						PWDatabaseHelper helper = OpenHelperManager.getHelper(
								getApplicationContext(), 
								PWDatabaseHelper.class);
						dao = helper.getPWArticleDataDao();
						QueryBuilder <PWArticle, Integer> query = dao.queryBuilder();
						query.orderBy("publicationDate", false)
						.where().eq("saved", true);
						PreparedQuery <PWArticle> prepare = query.prepare();
						articleList = (ArrayList<PWArticle>) dao.query(prepare);
						OpenHelperManager.releaseHelper();
						listAdapter.addAll(articleList);
						
					} catch (SQLException e) {
						Log.e(TAG, e.getMessage());
					}   
					searchBox.setVisibility(View.GONE);
			    	cancelSearchButton.setVisibility(View.GONE);
					
				}
			});
	    	// When the keyboard action fires, the typed text is escaped and wrapped in wildcards,
	    	// so typing "oil" runs title LIKE "%oil%", newest first. An empty result switches the
	    	// empty view to the no-results text. Returning false leaves the event unconsumed.
	    	searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				Dao<PWArticle, Integer> dao = null;

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					try {		    		
						PWDatabaseHelper helper = OpenHelperManager.getHelper(
								getApplicationContext(), 
								PWDatabaseHelper.class);
						dao = helper.getPWArticleDataDao();
						QueryBuilder <PWArticle, Integer> query = dao.queryBuilder();
						String s = v.getText().toString();
						query
							.orderBy("publicationDate", false)
							.where().like("title", "%"+PWDatabaseHelper.sqlEscapeString(s)+"%")
							.and().eq("saved", true);
						PreparedQuery <PWArticle> prepare = query.prepare();
						articleList = (ArrayList<PWArticle>) dao.query(prepare);
						OpenHelperManager.releaseHelper();
						if (articleList.size() == 0){
							emptyView.setText(R.string.no_search_results_text);
						}
						listAdapter.addAll(articleList);
							
					
					} catch (SQLException e) {
						Log.e(TAG, e.getMessage());
					}
					return false;
				}
			});
	    	
	        break;
	    // Sends the title as the subject and the content URL as the body through a chooser. On
	    // phones the field is never set, so nothing is sent.
	    case R.id.share:
	    	//share the article shown on the tablet
            if (currentDisplayedArticleOnTablet != null){
            	Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, currentDisplayedArticleOnTablet.getTitle());
                shareIntent.putExtra(Intent.EXTRA_TEXT, currentDisplayedArticleOnTablet.getContentUrl());        
                startActivity(Intent.createChooser(shareIntent, "Share this Article"));
            }
            return true;
	    // Returning true here just opens the submenu that holds the size items below.
	    case R.id.fonts:
	        //NOTE: No selection is made as this is just a parent menu option.
	        return true;
	    // On ICS and later the text zoom is a percentage: 50, 75, 100, 125 and 150 for the five
	    // sizes. Older versions use the matching WebSettings.TextSize step instead.
	    case R.id.smallest:     
	    	if (PWUiUtils.atLeastICS())
	    	{
	    		webSettings.setTextZoom(50);
	    	}
	    	else
	    	{
	    		webSettings.setTextSize(WebSettings.TextSize.SMALLEST);
	    	}
	        return true;
	    case R.id.smaller:
	    	if (PWUiUtils.atLeastICS())
	    	{
	    		webSettings.setTextZoom(75);
	    	}
	    	else
	    	{
	    		webSettings.setTextSize(WebSettings.TextSize.SMALLER);
	    	}
	        return true;
	    case R.id.medium:
	    	if (PWUiUtils.atLeastICS())
	    	{
	    		webSettings.setTextZoom(100);
	    	}
	    	else
	    	{
	    		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
	    	}
	        return true;
	    case R.id.larger:
	    	if (PWUiUtils.atLeastICS())
	    	{
	    		webSettings.setTextZoom(125);
	    	}
	    	else
	    	{
	    		webSettings.setTextSize(WebSettings.TextSize.LARGER);
	    	}
	        return true;
	    case R.id.largest:
	    	if (PWUiUtils.atLeastICS())
	    	{
	    		webSettings.setTextZoom(150);
	    	}
	    	else
	    	{
	    		webSettings.setTextSize(WebSettings.TextSize.LARGEST);
	    	}
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
    
    /**
     * The list is re-queried on every start, so rows deleted elsewhere drop out. Only rows with
     * saved = true are loaded, ordered by publicationDate descending.
     */
    @Override
	protected void onStart(){
		super.onStart();
		try {  
			PWDatabaseHelper helper = OpenHelperManager.getHelper(
					getApplicationContext(), 
					PWDatabaseHelper.class);
			Dao <PWArticle, Integer> dao = helper.getPWArticleDataDao();
			QueryBuilder <PWArticle, Integer> query = dao.queryBuilder();
			query.orderBy("publicationDate", false)
			.where().eq("saved", true);
			PreparedQuery <PWArticle> prepare = query.prepare();
			articleList = (ArrayList<PWArticle>) dao.query(prepare);
			OpenHelperManager.releaseHelper();
			listAdapter.addAll(articleList);
			
			if(PWUiUtils.isHoneycombTablet(getApplicationContext()))
			{
			
				PWArticleDetailFragment articleDetailFragment = 
						(PWArticleDetailFragment) 
						getSupportFragmentManager().findFragmentById(R.id.articleViewer);
				// The newest saved article fills the tablet detail pane only when the fragment
				// exists and at least one article is saved.
				if ( (articleDetailFragment != null) && (articleList.size()>0) ) {
					PWArticle article = articleList.get(0);
					articleDetailFragment.updateContent(
							articleDetailFragment.getView(),
							article,
							savedLocalPath,
							getIntent().getBooleanExtra("fromWidget", false)
							);				
					currentDisplayedArticleOnTablet = article;					
				}
					
					
			}
		}
		catch (SQLException e) {
			Log.e(TAG, "Exception: ", e);
		}
		
		//Load ad ...
		new LoadAdAsync().execute(new URL[]{});
		
	}
    
    @Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		// When PWApplication.needsConfig is set, the activity finishes itself before the base
		// onStop runs.
		if (PWApplication.needsConfig)
		{
				this.finish();
		}
		super.onStop();
		
	}
	
	/**
	 * Back asks for confirmation. "Yes" sends the task to the background and finishes; "No" just
	 * closes the dialog. The key counts as handled either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	        //confirm, cancel and exit if confirmed
			new AlertDialog.Builder(new ContextThemeWrapper(PWSavedActivity.this, R.style.DialogBaseTheme))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.app_name)
			.setMessage(R.string.quitMessage)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			    
			    @Override
				public void onClick(DialogInterface dialog, int which) {
					PWSavedActivity.this.moveTaskToBack(true);
					PWSavedActivity.this.finish();
		    }
		})
			.setNegativeButton(R.string.no, null).show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
	
		return result;
	}	
	
	
	/**
	 * The item id is the cloudId placed there by the context-menu listener, and order 1 marks the
	 * delete entry. The article is looked up first on both paths, so a row with that cloudId must
	 * exist.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		final AdapterView.AdapterContextMenuInfo info = 
			    (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Integer cloudId = new Integer(item.getItemId());
			 
		try {			
			PWDatabaseHelper helper = OpenHelperManager.getHelper(getApplicationContext(), PWDatabaseHelper.class);
			Dao <PWArticle, Integer> dao = helper.getPWArticleDataDao();
			PWArticle article = dao.queryForEq("cloudId", String.valueOf(cloudId)).get(0);
			OpenHelperManager.releaseHelper();
			// Deletion runs in DeleteSavedArticle, which removes the files and rows off the main
			// thread and then refreshes the list.
			if (item.getOrder() == 1) {
				new DeleteSavedArticle().execute(cloudId);
			}
			else {
				Intent intent = new Intent(PWSavedActivity.this, PWArticleActivity.class);
				intent.putExtra("article", article);
				intent.putExtra("ARTICLE_TYPE", 2);
				intent.putExtra("baseurl", savedLocalPath);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}			
		}
		catch (SQLException e) {
			Log.e(TAG, "Exception: ", e);
		}
				
		return true;
	}

	@Override
	public void setUpDesign(Context context) {
		// Don't have to do anything
	}

    /**
     * Enabling the home button is what routes android.R.id.home to onOptionsItemSelected, which
     * opens the sliding menu.
     */
    @Override
    public void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.brand_logo);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_actionbar_bg));
        actionBar.setTitle(R.string.saved);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void setUpSlidingMenu() {
        setSlidingActionBarEnabled(true);
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
    }

    @Override
    public void setUpNavList() {
        // Capture ListView from activity layout
        navList = new ArrayList<PWLeftNavigationItem>(pwApp.getNavList());
        PWLeftNavListAdapter adapter = new PWLeftNavListAdapter(getApplicationContext(), 0, navList);
        ListView navListView = (ListView) findViewById(R.id.nav_list);
        navListView.setAdapter(adapter);
        navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Close the menu, then open the chosen screen once it has closed
                final Intent intent = pwApp.getNavList().get(position).getIntent();
                // The menu is closed first. The chosen screen starts only from the closed
                // callback, so the transition follows the closing animation. A null intent just
                // closes the menu.
                toggle();

                if (intent != null) {
                    // Each click replaces the previous closed listener, so only the last chosen
                    // intent is started.
                    getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
                        @Override
                        public void onClosed() {
                            getSlidingMenu().setOnClosedListener(null);
                            startActivity(intent);
                            PWSavedActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setUpSiteCatalyst() {
        // Sets the configured account and this screen's page name on the shared AppMeasurement
        // object, then sends the tracking call.
        AppMeasurement siteCatalyst = pwApp.getSiteCat();
        siteCatalyst.account = config.get("sitecat-account");
        siteCatalyst.pageName = getString(R.string.app_name) + "-LatestNews";
        siteCatalyst.track();
    }

    @Override
    public void setUpFlurry(HashMap<String, String> config) {
        initFlurry(getResources().getString(R.string.news_reader_app_name), "Saved");
    }


    /**
     * The background step loads an ad only when the app is online and keeps its PWAdUtil.
     * onPostExecute, on the UI thread, puts it into the ad WebView that matches the tablet or
     * phone layout. While offline, adUtil stays null and nothing is shown.
     */
    private class LoadAdAsync extends AsyncTask<URL,Integer,Boolean> {
		private PWAdUtil adUtil;
		
		@Override
		protected Boolean doInBackground(URL... params) {
			Boolean result = false;
			if (pwApp.isOnline()) {
				adUtil = new PWAdUtil(getApplicationContext(), getString(R.string.saved_ad_string));
				result = adUtil.loadAdvertisement(config.get(getString(R.string.saved_advertisement)));			
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success && (adUtil != null)) {
				if (PWUiUtils.isHoneycombTablet(getApplicationContext())) {
					webView = (WebView) findViewById(R.id.articleadwebview);
				}
				else {
					webView = (WebView) findViewById(R.id.savedadwebview);
				}
				adUtil.loadWebView(webView);
			}
		}		
	}

    /**
     * Takes one cloudId. For each matching row it deletes the folder at savedLocalPath plus the
     * article path, then the row. For example, with "<filesDir>/saved" and an article path of
     * "/a1", "<filesDir>/saved/a1" is removed. Success is reported even when no rows match.
     */
    private class DeleteSavedArticle extends AsyncTask<Integer,Integer,Boolean> {
		
		@Override
		protected Boolean doInBackground(Integer...params) {
			boolean deleteSuccess = false;

			PWFileUtility fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
			try {
				
				PWDatabaseHelper helper = OpenHelperManager.getHelper(getApplicationContext(), PWDatabaseHelper.class);
				Dao <PWArticle, Integer> dao = helper.getPWArticleDataDao();
				List<PWArticle> articles = dao.queryForEq("cloudId", params[0]);
				if (articles != null) {
					for (PWArticle art : articles) {
						fileUtility.deleteRecursive(savedLocalPath + art.getArticlePath());
						dao.delete(art); 
					}
				}
				OpenHelperManager.releaseHelper();	
				deleteSuccess = true;											
			}
			catch (SQLException e) {
				Log.e(TAG, "Exception: ", e);
			}			
			return deleteSuccess;
		}
		
		/**
		 * After a successful delete the saved rows are re-queried, without the ordering used in
		 * onStart. On tablets the first remaining article fills the detail pane, or the article
		 * WebView is blanked when none are left.
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			if (success && (listAdapter != null)) {
				try {
					PWDatabaseHelper helper = OpenHelperManager.getHelper(getApplicationContext(), PWDatabaseHelper.class);
					articleList = (ArrayList <PWArticle>) helper.getPWArticleDataDao().queryForEq("saved", true);
					OpenHelperManager.releaseHelper();
					listAdapter.addAll(articleList);
					

					// Looked up on both layouts but used only on tablets, when the saved list is
					// empty.
					WebView articleView = (WebView) findViewById(R.id.webview);
					if(PWUiUtils.isHoneycombTablet(getApplicationContext()))
					{
						PWArticleDetailFragment articleDetailFragment = 
								(PWArticleDetailFragment) 
								getSupportFragmentManager().findFragmentById(R.id.articleViewer);
						if (articleList.size()>0) {
							PWArticle article = articleList.get(0);
							articleDetailFragment.updateContent(
									articleDetailFragment.getView(),
									article,
									savedLocalPath,
									false);			
						}	
						else {
							articleView.loadData("", "text/html", "UTF-8");		
						}
					}
					Toast.makeText(PWSavedActivity.this, "Article Deleted", Toast.LENGTH_SHORT).show();

				}
				catch (SQLException e) {
					Log.e(TAG, "Exception: ", e);
				}				
			}
		}		
		
	}
}
