/*
 * Event landing screen: it picks a tiled or plain layout for the event, themes it, and fills the
 * sliding left navigation, action bar and body background through PWEventHelper. After setup it
 * loads the event's "home" advertisement on a background task and shows it in a WebView when that
 * works. Each time the screen starts, an event not marked updated brings up a dialog that offers
 * PWDownloadEventContentActivity. The event and eventHelper set at the top of onCreate are shared
 * by every setUp override and by the ad task.
 */
package com.fendavan.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.services.EventUpdateService;
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PWEventHomeActivity extends PWSlidingFragmentActivity {
	private final String TAG = "PWEventHomeActivity";
	protected PWEventHelper eventHelper;
	private boolean isTiled = false;

	@Override	
	public void onCreate(Bundle savedInstanceState) {
		// The intent must carry a PWEvent under "event"; a missing extra leaves event null, and
		// the next line fails.
		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());
		// The tiled layout needs a non-empty tile list and ICS or later. An event with no tiles
		// uses event_main on every version, and an event with tiles on an older device also gets
		// event_main.
		isTiled = !eventHelper.getEventTileList(event.getEventString()).isEmpty();
		if(isTiled && PWUiUtils.atLeastICS()) {
			super.onCreate(savedInstanceState,R.layout.event_main_tiled,R.layout.event_left_nav,eventHelper.getEventStyle(event.getEventString()));
		}
		else {
			super.onCreate(savedInstanceState,R.layout.event_main,R.layout.event_left_nav,eventHelper.getEventStyle(event.getEventString()));
		}
		
		// prefs is read only after super.onCreate; a missing "event_path" is passed as an empty
		// string.
		pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path", ""));
		// The ad request starts only after the layout exists, because onPostExecute looks up
		// eventadwebview in it.
		new LoadAdAsync().execute();
	}
	
	@Override
	protected void onStart() {
		// This runs on every start, not only the first, so returning to the screen asks again for
		// as long as event.isUpdated() stays false.
		super.onStart();
		
		// The app's copy of the event follows updates made after this screen's intent was built
		int i = pwApp.getAvailableEvents().indexOf(event);
		if (i >= 0)
			event = pwApp.getAvailableEvents().get(i);
		//check if event is updated
		if (!event.isUpdated())
			updateDialog();
		
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
				return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			showMenu();
			break;
		default:
            break;
		       		       
		}
		return true;	
	}

	@Override
	public void setUpDesign(Context context) {
		eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list), (TextView) findViewById(R.id.navigation_header));
		View v = findViewById(R.id.event_main_container);
		v.setBackgroundResource(eventHelper.getExhibitorsBodyBG(event.getEventString()));		
	}

	@Override
	public void setUpActionBar() {
		ActionBar ab = getSupportActionBar();
		eventHelper.initEventActionBar(event, ab);
	}

	@Override
	public void setUpSlidingMenu() {
		eventHelper.setUpCommonSlidingMenu(this);
	}

	@Override
	public void setUpNavList() {
		final ArrayList<PWLeftNavigationItem> navList = eventHelper.getEventNavList(event);
		final PWEventLeftNavAdapter navAdapter = new PWEventLeftNavAdapter(getApplicationContext(), 0, navList, event);
		ListView lv = (ListView)findViewById(R.id.nav_list);
        lv.setAdapter(navAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {  
        		 final Intent intent = navList.get(i).getIntent();
        		 toggle();
        		 // The launch waits until the menu has closed; a new listener replaces the
        		 // previous one, and a null intent only closes the menu.
        		 getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
        			 public void onClosed() {
        				 getSlidingMenu().setOnClosedListener(null);
        				 if(intent!=null) {
        					 startActivity(intent);
        					 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        				 }
        			 }
        		 });
        	 }
        });
	}
	@Override
	public void setUpSiteCatalyst() {

		AppMeasurement siteCat = pwApp.getSiteCat();
		// The account comes from the config key "sitecat-account". The page name is the app name
		// plus "-Event Home", so app name "App" gives "App-Event Home".
		siteCat.account = config.get("sitecat-account");
		siteCat.pageName = getString(R.string.app_name)+"-Event Home";
		siteCat.track();
	}
	
	public void updateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Would you like to Update event content?")
				.setTitle("Update Available!");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// Yes starts the update and opens the download screen with the same event, and this
				// screen stays underneath it. As with any AlertDialog button, the press also closes
				// the dialog.
				Intent update = new Intent(PWEventHomeActivity.this, EventUpdateService.class);
				update.putExtra("event", event);
				startService(update);
				Intent i = new Intent(PWEventHomeActivity.this,PWDownloadEventContentActivity.class);
				i.putExtra("event", event);
				startActivity(i);
			}
		});

		builder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		initFlurry(event,"Event Home");
	}
	
	/**
	 * Fetches the ad off the UI thread and shows it on that thread. doInBackground stores adUtil,
	 * and onPostExecute, which runs after it on the UI thread, reads adUtil to fill the WebView.
	 */
	private class LoadAdAsync extends AsyncTask<String, Integer, Boolean> {

		private final String TAG = "PWEventHomeActivity#LoadAdAsync";
		private PWAdUtil adUtil;
		@Override
		protected Boolean doInBackground(String... urls) {
			Boolean success;
			// When offline, adUtil is never created and false is returned, so no ad is shown.
			if (pwApp.isOnline()) {
				Log.i("NJW","PWEventHomeActivity#LoadAdAsyncDIB");
				adUtil = new PWAdUtil(getApplicationContext(),getString(R.string.eventhome_ad_string));
				success = adUtil.loadAdvertisement(eventHelper.getEventAdvertisement(event.getEventString(), "home"));
			} else {
				success = false;
			}
			return success;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			// The WebView is touched only here, on the UI thread, and only when loadAdvertisement
			// reported success.
			if(success && adUtil!=null) {
				Log.i("NJW","PWEventHomeActivity#LoadAdAsynconpostexecute");
				WebView mWebView = (WebView) findViewById(R.id.eventadwebview);
				adUtil.loadWebView(mWebView);
			}
		}
	}	
}
