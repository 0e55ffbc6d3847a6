/*
 * Shows a fixed about page, with a privacy policy link and open-source license notices, inside one
 * event's themed sliding-menu screen. onCreate reads the PWEvent from the launching intent, themes
 * the screen with it and passes both layouts to the base class. The setUp overrides then use the
 * same event and eventHelper to build the left navigation, action bar and menu. Choosing a
 * navigation entry closes the menu first and only then starts that entry's activity.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.custom.PWSlidingActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PWEventAboutActivity extends PWSlidingActivity {
	
	private SharedPreferences prefs;
	private PWEventHelper eventHelper;
	private PWEvent event;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// The launching intent must carry a PWEvent under "event"; without it this is null and
			// the calls on event.getEventString() below fail.
			event = getIntent().getParcelableExtra("event");
		
			eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());
			// The theme is set before super.onCreate because Android applies a theme only to views
			// inflated after it is set.
			setTheme(eventHelper.getEventStyle(event.getEventString()));
			super.onCreate(savedInstanceState,R.layout.pw_about_activity,R.layout.event_left_nav);
			
			// If no "event_path" was saved, an empty string is passed to setUpEvents.
			prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
			
			pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path", ""));
			WebView wv = (WebView)findViewById(R.id.about_webview);
			// The page is a fixed HTML string with nothing event-specific in it, so every event
			// shows the same text on a black background.
			wv.loadData("<html>\n<head></head>\n<body style=\"background-color: black; color: white;\">\n<p>Privacy Policy:<br>     <a href=\"http://www.publisher.example/index/privacy-policy.html\">www.publisher.example/index/privacy-policy.html</a></p>\n<p>This Application uses open source software:</p>\n<p>SlidingMenu<br/>Copyright 2012 Sam Carter<br/><br/>ActionBarSherlock<br/>Copyright 2012 Chris Palmer<br/><br/>ViewPagerIndicator<br/>Copyright 2012 Chris Palmer<br/><br/>OkHttp<br/>Copyright 2013 Square, Inc.<br/><br/>Picasso<br/>Copyright 2013 Square, Inc.<br/></p>\n<p>\n\n<p>Licensed under the <a href=\"http://www.apache.org/licenses/LICENSE-2.0.html\">Apache License</a>, Version 2.0 (the \"License\");\nyou may not use this file except in compliance with the License.\nYou may obtain a copy of the License at<br><br>\n\n<a href=\"http://www.apache.org/licenses/LICENSE-2.0.html\">http://www.apache.org/licenses/LICENSE-2.0</a><br><br>\n\nUnless required by applicable law or agreed to in writing, software\ndistributed under the License is distributed on an \"AS IS\" BASIS,\nWITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\nSee the License for the specific language governing permissions and\nlimitations under the License.<br>\n</p>\n</body>\n</html>", "text/html", "utf-8");
		}
		
		public void onBackPressed() {
			super.onBackPressed();
			// Plays the push-left animation for the exit and then ends this screen.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			this.finish();
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			// The home button opens the sliding menu; every item, handled or not, returns true, so
			// it counts as consumed.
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
		}

		@Override
		public void setUpActionBar() {
			ActionBar ab = getSupportActionBar();
			eventHelper.initEventActionBar(event,ab);
		}

		@Override
		public void setUpSlidingMenu() {
			eventHelper.setUpCommonSlidingMenu(this);
		}

		@Override
		public void setUpNavList() {
			
			final ArrayList<PWLeftNavigationItem> navList = eventHelper.getEventNavList(event);

			final PWEventLeftNavAdapter navAdapter = new PWEventLeftNavAdapter(getApplicationContext(), 0, navList,event);
			ListView lv = (ListView)findViewById(R.id.nav_list); 
	        lv.setAdapter(navAdapter);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        	 public void onItemClick(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {  
	        		 // Read at click time from the same list the adapter shows, so position i is
	        		 // the tapped entry. A null intent only closes the menu.
	        		 final Intent intent = navList.get(i).getIntent();
	        		 toggle();
	        		 // The activity starts only after the menu has finished closing. Each click
	        		 // sets a new listener in place of the earlier one, so only the latest tap
	        		 // launches.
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

		/**
		 * This screen sends no page-tracking call.
		 */
		@Override
		public void setUpSiteCatalyst() {
		}
		@Override
		public void setUpFlurry(HashMap<String, String> config) {

			// The config map is not used; the session is tagged with the app name and the fixed
			// label "About App".
			initFlurry(getResources().getString(R.string.news_reader_app_name), "About App");
		}
}
