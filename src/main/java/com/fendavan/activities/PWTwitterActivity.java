/*
 * Shows an event's Twitter listing inside the sliding-menu screen, styled for that event. onCreate
 * reads the event from the intent and gets a PWEventHelper for it before calling the base onCreate
 * with the layouts and the helper's style. Each setUp override then passes the event string to the
 * helper for the nav list, header text and colors, icon, background, action bar and sliding menu,
 * and reports the page to analytics.
 */
package com.fendavan.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.util.HashMap;

public class PWTwitterActivity extends PWSlidingFragmentActivity {
	//member declarations
	private static final String TAG = "PWTwitterActivity";
	
	//instance variables
	protected PWEventHelper eventHelper;
	private PWEvent event;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Requires an "event" parcelable extra; without one, getEventString throws
		// NullPointerException. Both fields are set before super.onCreate because its style
		// argument comes from them.
		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(PWTwitterActivity.this.getApplicationContext(), event.getEventString());
		super.onCreate(savedInstanceState, R.layout.event_twitter_activity, R.layout.event_left_nav, eventHelper.getEventStyle(event.getEventString()));
    }
    
	@Override
	public void setUpDesign(Context context) {
		eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list), (TextView) findViewById(R.id.navigation_header));
		// The helper returns a color resource id, which is resolved to a color value here.
		int headerTextColor = getResources().getColor( eventHelper.getHeaderTextColor( event.getEventString() ) );
	
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		TextView tv = (TextView) findViewById(R.id.twitter_list_header_text);
		tv.setTypeface(tf);
		tv.setTextColor( headerTextColor );
		tv.setText( eventHelper.getTwitterTermUnencoded(event.getEventString())  );
		
		View header = findViewById(R.id.twitter_list_header);
		ImageView headerIcon = (ImageView) findViewById(R.id.twitter_icon);
		headerIcon.setImageResource(eventHelper.getTwitterListingIcon(event.getEventString()));
		header.setBackgroundResource(eventHelper.getTwitterHeaderBG(event.getEventString()));
	}
	
	@Override
	public void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		eventHelper.initEventActionBar( event , actionBar);
	}

	@Override
	public void setUpSlidingMenu() {
		eventHelper.setUpCommonSlidingMenu(PWTwitterActivity.this);
	}

	@Override
	public void setUpNavList() {
		eventHelper.setUpCommonNavList( event, getApplicationContext() , PWTwitterActivity.this );
	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCat = pwApp.getSiteCat();
		// pwApp and config are inherited; the page name is the app name followed by "-Event
		// Twitter".
		siteCat.account = config.get("sitecat-account");
		siteCat.pageName = getString(R.string.app_name) + "-Event Twitter";
		siteCat.track();
	}

	@Override
	public void setUpFlurry(HashMap<String,String> config) {		
		initFlurry(event, "Event Twitter");
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home opens the sliding menu. Returning true reports every item as handled, including
		// ones with no branch.
		switch(item.getItemId()) {
		case android.R.id.home:
			showMenu();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
