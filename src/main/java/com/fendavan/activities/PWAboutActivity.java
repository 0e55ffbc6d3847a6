/*
 * Shows a fixed about page with a privacy link and open-source licence notices inside a
 * sliding-menu activity. The HTML is built in code and loaded straight into a WebView, so the page
 * needs no file or network access. The other overrides fill in setup hooks declared by the base
 * class: an action bar that shows only the brand logo, the menu offset, a navigation list copied
 * from the app-wide list, and an analytics screen label. The up button opens the sliding menu
 * rather than navigating back.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.fendavan.adapters.PWLeftNavListAdapter;
import com.fendavan.custom.PWSlidingActivity;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PWAboutActivity extends PWSlidingActivity {

	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pw_about_activity, R.layout.event_left_nav);
		prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		WebView wv = (WebView)findViewById(R.id.about_webview);
		// Every link in the markup is absolute because loadData below gets no base URL to resolve
		// relative ones against.
		String htmlString = "<html>\n" +
                "<head></head>\n" +
                "<body style=\"background-color: black; color: white;\">\n" +
                "<p>Privacy Policy:<br>     <a href=\"http://www.publisher.example/index/privacy-policy.html\">www.publisher.example/index/privacy-policy.html</a></p>\n" +
                "<p>This Application uses open source software:</p>\n" +
                "<p>SlidingMenu<br/>Copyright 2012 Alex Sample<br/><br/>" +
				"ActionBarSherlock<br/>Copyright 2012 Chris Example<br/><br/>" +
				"ViewPagerIndicator<br/>Copyright 2012 Chris Example<br/><br/>" +
				"OkHttp<br/>Copyright 2013 Square, Inc.<br/><br/>" +
				"Picasso<br/>Copyright 2013 Square, Inc.<br/><br/>" +
				"Android-Tiling-ScrollView<br/>Copyright 2012 Robin Placeholder<br/>" +
                "</p>\n" +
				"<p>\n\n" +
				"<p>Licensed under the <a href=\"http://www.apache.org/licenses/LICENSE-2.0.html\">Apache License</a>, Version 2.0 (the \"License\");\n" +
				"you may not use this file except in compliance with the License.\n" +
				"You may obtain a copy of the License at<br><br>\n\n" +
				"<a href=\"http://www.apache.org/licenses/LICENSE-2.0.html\">http://www.apache.org/licenses/LICENSE-2.0</a><br><br>\n\n" +
				"Unless required by applicable law or agreed to in writing, software\n" +
				"distributed under the License is distributed on an \"AS IS\" BASIS,\n" +
				"WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\n" +
				"See the License for the specific language governing permissions and\n" +
				"limitations under the License.<br>\n"+
                "</p>\n"+
				"</body>\n"+
                "</html>";
		wv.loadData(htmlString, "text/html", "utf-8");

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This must follow the call that finishes the activity, so that the push-left animation
		// replaces the default exit animation.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is acted on, and it opens the menu. Because true is returned for
		// every item, the base class never sees unhandled items.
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

	}

	@Override
	public void setUpActionBar() {
		ActionBar ab = getSupportActionBar();
		// An empty title leaves the logo as the only branding in the bar.
		ab.setTitle("");
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setIcon(getResources().getDrawable(R.drawable.brand_logo));
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_actionbar_bg));

	}

	@Override
	public void setUpSlidingMenu() {
		SlidingMenu sm = getSlidingMenu();
		// The dimension resource sets how much of the content stays visible at the edge while the
		// menu is open.
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	@Override
	public void setUpNavList() {
		// Set the layout behind the sliding menu
		setBehindContentView(R.layout.reader_left_nav);

		// The adapter gets a copy, so anything done through the adapter cannot change the shared
		// list in pwApp.
		final ArrayList<PWLeftNavigationItem> navList = new ArrayList<PWLeftNavigationItem>(pwApp.getNavList());
		final ArrayAdapter<PWLeftNavigationItem> adapter = new PWLeftNavListAdapter(this, 0, navList);
		final ListView lv = (ListView)findViewById(R.id.nav_list);
		lv.setAdapter(adapter);

		// Set the OnNavItemSelectedListener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The intent comes from the shared list at the clicked position. It
				// matches the row shown only while that list has the same order as the copy taken
				// at setup.
				Intent i = pwApp.getNavList().get(position).getIntent();
				// The menu closes on every click. An item with no intent does nothing more, while
				// an item with an intent starts its target and finishes this screen so that it
				// drops off the back stack.
				toggle();
				if(i != null){ 
					startActivity(i);
					finish();
				}
			}
		});
	}

	@Override
	public void setUpSiteCatalyst() {
		// Do nothing
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		// The config map is ignored. The session is labelled only with the app name and a fixed
		// screen name.
		initFlurry(getResources().getString(R.string.news_reader_app_name), "About App");

	}

}
