/*
 * Drives the home-screen widget in two ways, depending on the platform level. When
 * PWUiUtils.atLeastHoneycomb() returns false, onEnabled loads the key/value config table from a
 * read-only SQLite database. The database path comes from shared preferences, and each "~" in a
 * value becomes the app's files directory. onEnabled then stores two news paths in fields and
 * pushes a bare pw_widget layout to every instance. When that check returns true, onUpdate binds
 * each widget's collection view to WidgetUpdateService and sets a click template. onReceive and
 * onDeleted only pass through to the base class.
 */
package com.fendavan.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.fendavan.activities.PWArticleActivity;
import com.fendavan.activities.PWNewsActivity;
import com.fendavan.ffn.R;
import com.fendavan.services.WidgetUpdateService;
import com.fendavan.utils.PWUiUtils;

import java.util.HashMap;
import java.util.Map;

public class PWAppWidgetProvider extends AppWidgetProvider {
	private String newsLocalPath;
	private String localDBPath;
	/**
	 * Holds the rows of the keyvalue table: column 1 is the key, and column 2 is the value with
	 * "~" already expanded.
	 */
	private Map<String, String> config;
	private SharedPreferences prefs;

	private static final String TAG = "PWAppWidgetProvider";

	public PWAppWidgetProvider() {
		super();
	}

	@Override
	public void onEnabled(Context context) {
		if (!PWUiUtils.atLeastHoneycomb()) {
			// read the config table to populate the config hash map
			prefs = context.getSharedPreferences("PWNewsReaderPrefs",
					Context.MODE_PRIVATE);
			config = new HashMap<String, String>();
			// Opened read-only and without localized collators, because the database is only read.
			SQLiteDatabase configDatabase = SQLiteDatabase.openDatabase(
					prefs.getString("configDatabasePath", ""), null,
					SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			String configValuesQuery = "SELECT * FROM keyvalue;";
			Cursor configCursor = configDatabase.rawQuery(configValuesQuery,
					null);

			// now load up the values into a hash map
			if (configCursor.moveToFirst()) {
				while (!configCursor.isAfterLast()) {
					// A stored value such as "~/news" becomes the files directory path followed by
					// "/news".
					config.put(configCursor.getString(1), configCursor
							.getString(2)
							.replaceAll("~", context.getFilesDir().getPath()));
					// Advances one row, so the loop ends once the cursor passes the last row.
					configCursor.move(1);
				}

				configCursor.close();
				configDatabase.close();
			}

			// need to pre-initialize some config values that are required for
			// the popular news
			localDBPath = config.get("latestnews-local-db-path").replaceAll(
					"~", context.getFilesDir().getPath());
			// If either key is absent from the table, config.get returns null and the replaceAll
			// call throws NullPointerException.
			newsLocalPath = config.get("latestnews-local-path").replaceAll("~",
					context.getFilesDir().getPath());

			// first set up the update on the widget
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.pw_widget);
			// A ComponentName for the provider class, rather than a single widget ID, makes
			// updateAppWidget apply the layout to every instance of this widget.
			ComponentName thisWidget = new ComponentName(context,
					PWAppWidgetProvider.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			manager.updateAppWidget(thisWidget, updateViews);
		}

		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < appWidgetIds.length; i++) {
			// Now we can set the remote adapter:
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.pw_widget);
			// Each widget ID gets its own RemoteViews and service intent. Below Honeycomb the loop
			// leaves each widget untouched.
			if (PWUiUtils.atLeastHoneycomb()) {
				Log.d(TAG, "WIDGET - launching updated widget!");
				Intent serviceIntent = new Intent(context,
						WidgetUpdateService.class);
				// Carries the widget ID so the adapter service knows which widget it is filling.
				serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetIds[i]);
				// The remote adapter is only attached at ICS level and above. The empty view below
				// is set either way.
				if (PWUiUtils.atLeastICS()) {
					remoteViews.setRemoteAdapter(R.id.widgetCollectionView,
							serviceIntent);
				}
				remoteViews.setEmptyView(R.id.widgetCollectionView,
						R.id.stackWidgetEmptyView);

				// Here we setup the intent which points to the activity
				// which will be the container
				// for the articles.
				Intent viewIntent;
				// Tablets open PWNewsActivity as the article container; other devices open
				// PWArticleActivity.
				if (PWUiUtils.atLeastHoneycomb()
						&& PWUiUtils.isTablet(context)) {
					viewIntent = new Intent(context, PWNewsActivity.class);
				} else {
					viewIntent = new Intent(context, PWArticleActivity.class);
				}
				viewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetIds[i]);
				viewIntent.setExtrasClassLoader(context.getClassLoader());
				// Intent matching ignores extras but compares data. Putting the intent's own URI,
				// which includes the widget ID, into its data keeps one widget's PendingIntent
				// from being reused for another under the same request code 0.
				viewIntent.setData(Uri.parse(viewIntent.toUri(Intent.URI_INTENT_SCHEME)));
				PendingIntent viewPendingIntent = PendingIntent.getActivity(
						context, 0, viewIntent, 0);
				// Each collection item supplies a fill-in intent that is merged into this template
				// when the item is tapped.
				remoteViews.setPendingIntentTemplate(
						R.id.widgetCollectionView, viewPendingIntent);
				appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
			}
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}
}
