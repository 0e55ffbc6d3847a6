package com.fendavan.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.omniture.AppMeasurement;
import com.fendavan.PWApplication;
import com.fendavan.data.PWArticle;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWFileUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class PWArticleDetailFragment extends Fragment {
	
	protected static final String TAG = "PWArticleDetailFragment";
	private WebView webView;
	private String baseUrl;
	private SharedPreferences prefs;
	private PWArticle article;
	private String newsLocalPath;
	private String savedLocalPath;
	protected PWApplication pwApp;
	private AppMeasurement siteCat;
	protected PWFileUtility fileUtility;
	/**
	 * Filled from the keyvalue table in onCreateView and read by updateContent and both background
	 * tasks.
	 */
	protected Map<String, String> config;
	/**
	 * Event name sent to Flurry with each article view.
	 */
	private String flurryEventID = "ArticleActivity";

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pw_article_view_fragment, container, false);
		prefs = getActivity().getApplicationContext().getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		pwApp = (PWApplication) getActivity().getApplication();
		fileUtility = PWFileUtility.getPwFileUtility(getActivity().getApplicationContext());
        siteCat = pwApp.getSiteCat();
        config = new HashMap<String,String>();
        
        // Load configuration from database
        SQLiteDatabase configDatabase = pwApp.openConfigDatabase();
        String configValuesQuery = "SELECT * FROM keyvalue;";
        Cursor configCursor = configDatabase.rawQuery(configValuesQuery, null);
        
        if(configCursor.moveToFirst()){
        	while(!configCursor.isAfterLast()){
            	// Column 1 is the key and column 2 the value. Each "~" in a value becomes the
            	// files directory path, so "~/news" becomes the files directory followed by
            	// "/news".
            	config.put(configCursor.getString(1), configCursor.getString(2).replaceAll("~", getActivity().getApplicationContext().getFilesDir().getPath()));
            	// move(1) advances one row, and the loop ends once the cursor passes the last row.
            	configCursor.move(1);
            }
        	configCursor.close();
        	configDatabase.close();
        }
        
        siteCat.account = config.get("sitecat-account");
		
		boolean fromWidget = getActivity().getIntent().getBooleanExtra("fromWidget", false);

		// Without the fromWidget extra nothing is loaded here, and the WebView stays empty until
		// updateContent is called.
		if(fromWidget){
    		// Get the article cloudID
    		String articleCloudId = getActivity().getIntent().getStringExtra("articleCloudId");    		
    		
    	  	if (articleCloudId == null || articleCloudId.length() == 0) {
                // No article to look up
    	  	} else {
	            // If opened from the widget, get the article from the latest news database
	
	            // Get the news from the latest news DB
	            String dbPath = config.get("latestnews-local-db-path").replaceAll("~", getActivity().getFilesDir().getPath());
	            
	            // The database is opened only if its file exists, read-only and without localized
	            // collators, so a missing file leaves article null and nothing is rendered.
	            File f = new File(dbPath);
	            if(f.exists()){
	            	SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY |
	            			SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	            	
	            	// The cloud id is bound as a parameter for the idx column, and only the first
	            	// matching row is used.
	            	Cursor cursor = db.rawQuery("Select * from article WHERE idx = ?", new String[] { articleCloudId });
	            	if(cursor.moveToFirst()){
	            		// If no row matches the id, article stays null and the pane is left empty
	            		// below.
	            		article = new PWArticle(cursor, "latestnews");
	            	}
	            	cursor.close();
	            	db.close();
	            }
	    	}          
    		
    		
    		
    		// baseurl is the directory prefix used both to read the article file and, in
    		// saveArticle, to copy its folder.
    		baseUrl = getActivity().getIntent().getStringExtra("baseurl");
    		savedLocalPath = config.get("saved-local-path");
    		newsLocalPath = config.get("latestnews-local-path");
    		    		
    		webView = (WebView) v.findViewById(R.id. webview);
    		
    		if (article != null) {
    			// Passing true makes updateContent look the article up again by the intent's cloud
    			// id.
    			updateContent(v, article, baseUrl, true);
    		}
		}
		return v;

	}
	
	public void onStart() {
		super.onStart();
	}

	
	/**
	 * Replaces the current article and renders it: tracks the view, pings the postback, optionally
	 * reloads the article from the latest-news database, then loads its HTML from path plus the
	 * article's relative path.
	 */
	public void updateContent(View v, PWArticle pwArticle, String path, boolean isFromWidget) {		

		// The given article replaces the current one.
		article = pwArticle;
		
		siteCat.account = config.get("sitecat-account");
	    // The page name is the article title, and track sends that page view.
	    siteCat.pageName = article.getTitle();
	    siteCat.track();

		// Flurry is used only when the application reports it initialized, and any exception it
		// throws is logged so rendering still continues.
		if (pwApp.isFlurryInitialized()){
			//Flurry Analytics Open Session
			try {
				FlurryAgent.onStartSession(getActivity());

				FlurryAgent.setLogEvents(true);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put("title", article.getTitle());
				params.put("Brand", getResources().getString(R.string.news_reader_app_name));
			    FlurryAgent.onPageView();
			    FlurryAgent.logEvent(flurryEventID, params);
				
			} catch (Exception e) {
				Log.e(TAG, "Flurry Exception: ", e);
			}
		}
		
		
		// Ping the postback URL for this article
		ArticlePostBack articlePostBack = new ArticlePostBack();
		// The task reads the article field when it runs in the background, not when it is created.
		articlePostBack.execute();

	    // When true, the article passed in is replaced by the database row matching the intent's
	    // cloud id, if one is found.
	    if(isFromWidget){
			// Get the article cloudID
    		String articleCloudId = getActivity().getIntent().getStringExtra("articleCloudId");    		
    		
    	  	if (articleCloudId == null || articleCloudId.length() == 0) {
                // No article to look up
    	  	} else {
	            // If opened from the widget, get the article from the latest news database
	
	            // Get the news from the latest news DB
	            String dbPath = config.get("latestnews-local-db-path").replaceAll("~", getActivity().getApplicationContext().getFilesDir().getPath());
	            
	            File f = new File(dbPath);
	            if(f.exists()){
	            	SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY |
	            			SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	            	
	            	Cursor cursor = db.rawQuery("Select * from article WHERE idx = ?", new String[] { articleCloudId });
	            	if(cursor.moveToFirst()){
	            		article = new PWArticle(cursor, "latestnews");
	            	}
	            	cursor.close();
	            	db.close();
	            }
	    	}    		
		}   
	    
	    savedLocalPath = config.get("saved-local-path");
	    
	    // The WebView is looked up from the view passed in each time, rather than reusing the
	    // field set in onCreateView.
	    webView = (WebView) v.findViewById(R.id. webview);	
	    
    	String articlePath = article.getArticlePath();

    	// path and articlePath are joined directly, so path must end with a separator. For
    	// example, "/data/news/" and "a1/index.html" read "/data/news/a1/index.html".
    	String content = fileUtility.readFileIntoString(path+articlePath);

    	content = fileUtility.stripPWTags(content);
    	content = fileUtility.strip2xImages(content);
    	    
    	webView.loadDataWithBaseURL("file://" + path, content, "text/html", "UTF-8", null);
		
	}

	
	/**
	 * Saves an article for offline reading: it copies the folder holding the article's HTML from
	 * baseUrl into savedLocalPath plus "data", marks the article saved, and writes it with the
	 * DAO. It returns false on SQLException.
	 */
	private class saveArticle extends AsyncTask<PWArticle, Integer, Boolean> {

		protected Boolean doInBackground(PWArticle... pwarticle) {
			
			if(getActivity() == null)
				return null;

			try {
				PWDatabaseHelper dbHelper = OpenHelperManager.getHelper(getActivity().getApplicationContext(), PWDatabaseHelper.class);				
				Dao<PWArticle, Integer> articleDao = dbHelper.getPWArticleDataDao();
				
				// This overwrites the fragment's article field, so onPostExecute shows the saved
				// article's title.
				article = pwarticle[0];
				// Copy the article's asset folder to the saved data folder
				String copyFrom = baseUrl + article.getArticlePath().substring(0, article.getArticlePath().lastIndexOf("/"));

				// copyFrom is baseUrl plus articlePath up to its last "/". For example, baseUrl
				// "/n/" and articlePath "a1/index.html" give "/n/a1".
				fileUtility.copyFiles(copyFrom, savedLocalPath + "data");

				if (article == null) {
					return(false);
				} else {
					// Set the saved flag to true and the article type to saved
					article.setSaved(true);
					article.setArticleType("saved");

					// createOrUpdate inserts the row, or updates it if one with the same id
					// already exists.
					articleDao.createOrUpdate(article);
				}
			} catch (SQLException e) {
				Log.e(TAG, "Exception: ", e);
				return (false);
			}
			return(true);

		}
		
		protected void onPostExecute(Boolean result) {
			
			if(getActivity() == null)
				return;
			
			super.onPostExecute(result);
			// The toast appears only when the save reported true.
			if(result && article != null){
				CharSequence text = "Saved - "+ article.getTitle();
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(getActivity(),text, duration);
				toast.show();
			}
		}
	}
	
	// Task to asynchronously ping the postback URL for the current article
	private class ArticlePostBack extends AsyncTask<Integer, Integer, Boolean> {

		/**
		 * Opens postback-url followed directly by the article's cloud id, then closes the stream
		 * without reading it. Failures are only logged, and the task still returns true.
		 */
		protected Boolean doInBackground(Integer... indexes) {
			
			if(getActivity() == null)
				return null;

			String postBackUrl = config.get("postback-url");
			String contentID = article.getCloudId();
			InputStream ret = null;
			try {
				URL postBack = new URL(postBackUrl + contentID);
				ret = postBack.openStream();
			} catch (MalformedURLException e) {
				Log.e(TAG, "Exception: ", e);
			} catch (IOException e) {
				Log.e(TAG, "Exception: ", e);
			} finally {
				try {
					if (ret != null) {
						ret.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "Exception: ", e);
				}
			}
			return(true);
		}
	}
}
