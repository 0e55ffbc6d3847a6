/*
 * Builds the widget's rows from a key-value config database whose path is kept in preferences.
 * Both config values and news paths have a leading "~" expanded to the app's files directory, so
 * "~/news/" becomes "<filesDir>/news/". The config names the news database and the content folder,
 * and articles are read from that database newest first. Each row shows the title and an optional
 * thumbnail decoded from the content folder. Each row also carries a fill-in intent that the
 * widget uses to open the article from local files.
 */
package com.fendavan.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.fendavan.data.PWArticle;
import com.fendavan.ffn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the newest articles from the local news database in onCreate, and again on each
 * onDataSetChanged, and serves them to a stack widget; on any SQLite error the widget stays empty.
 */
class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	private static final String TAG = "WidgetUpdateService#StackRemoteViewsFactory";
	private Context mContext;
	/**
	 * INVALID_APPWIDGET_ID when the intent has no widget ID extra.
	 */
	private int mAppWidgetId;
	private List<PWArticle> articles = new ArrayList<PWArticle>();
	private SQLiteDatabase database;
	private SharedPreferences prefs;
	private Map<String, String> config;
	String localDBPath;
	String newsLocalPath;
	
	public StackRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public void onCreate() {
		prefs = mContext.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		
		/* Get configuration values for this context */
		config = new HashMap<String, String>();
		try {
			// Open and query failures surface as SQLiteException, caught below, which leaves the
			// article list empty.
			SQLiteDatabase configDatabase = SQLiteDatabase.openDatabase(prefs.getString("configDatabasePath", ""),
					null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			String configValuesQuery = "SELECT * FROM keyvalue;";
			Cursor configCursor = configDatabase.rawQuery(configValuesQuery, null);
			if (configCursor.moveToFirst()) {
				while (!configCursor.isAfterLast()) {
					// Column 1 holds the key and column 2 the value.
					config.put(configCursor.getString(1),
							configCursor.getString(2).replaceAll("~", mContext.getFilesDir().getPath()));
					configCursor.move(1);
				}
				configCursor.close();
				configDatabase.close();
			}
			
			// A config without the news paths (missing keys or an empty table) leaves the widget
			// empty.
			if (config.get("latestnews-local-db-path") == null || config.get("latestnews-local-path") == null) {
				// Returning early leaves articles empty, so getCount is zero.
				return;
			}
			localDBPath = config.get("latestnews-local-db-path").replaceAll("~", mContext.getFilesDir().getPath());
			newsLocalPath = config.get("latestnews-local-path").replaceAll("~", mContext.getFilesDir().getPath());
			
			File dbFile = new File(localDBPath);
			if (dbFile.exists()) {
				// The field is closed after each load, so a reload from onDataSetChanged reopens
				// it here.
				if ((database == null) || (!database.isOpen())) {
					database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				}
				
				String[] queryFields = {
						"idx", "contentid", "articlepath", "title", "pubdate", "body", "section",
						"contenturl", "imageurl", "imageurl2", "imageurl3",
						"imageurlremote", "imageurl2remote", "imageurl3remote",
						"primarytag", "secondarytag",
						"synopsis", "rowsortkey"};
				
				// No filter or limit: every article row, sorted by descending pubdate, so position
				// 0 is the newest.
				Cursor cursor = database.query("article", queryFields, null, null, null, null, "pubdate DESC", null);
				// Every article gets the latest_news string as its section label.
				articles.addAll(PWArticle.READ_FROM_CURSOR(cursor, mContext.getResources().getString(R.string.latest_news)));
				cursor.close();
				database.close();
			}
		}
		catch (SQLiteException ex) {
			Log.i(TAG, "Error accessing configuration database. Widget is empty.");
		}
		
	}

	@Override
	public void onDestroy() {
		articles.clear();
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.pw_widget_stack_item);
		
		// A position past the list yields an empty row layout instead of throwing.
		if (position < getCount()) {
			PWArticle currentArticle = articles.get(position);
			
			rv.setTextViewText(R.id.articleTitle, currentArticle.getTitle());
			
			if (currentArticle.getImageUrl() != null) {
				// The thumbnail is decoded from the unpacked news content on each call; a missing
				// file gives a null bitmap and no image.
				Bitmap articleImage = BitmapFactory.decodeFile(newsLocalPath + currentArticle.getImageUrl());
				rv.setImageViewBitmap(R.id.articleThumb, articleImage);
			}
			
			Bundle extras = new Bundle();
			extras.putString("articleCloudId", currentArticle.getCloudId());
			extras.putBoolean("fromWidget", true);
			// Lets the opened article resolve its relative paths against the local news folder.
			extras.putString("baseurl", newsLocalPath);
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			// The fill-in intent is merged into the click template set for the widget's
			// collection.
			rv.setOnClickFillInIntent(R.id.pwStackWidgetItem, fillInIntent);
		}
		
		return rv;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null makes the widget use the default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// hasStableIds reports true, so these IDs must identify the same article across reloads.
		return articles.get(position).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Reloads the list from the local news database when the widget is told its data changed
	 * (after a news refresh).
	 */
	@Override
	public void onDataSetChanged() {
		// Cleared first because onCreate appends to the list; without this a reload would
		// duplicate every article.
		articles.clear();
		onCreate();
	}
	
}
