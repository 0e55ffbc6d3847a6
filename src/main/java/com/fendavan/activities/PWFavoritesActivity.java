/*
 * Shows an event's favorites as action bar tabs: exhibitors always, with products and sessions
 * only when the event helper enables them for this event's string. Each tab's listener swaps its
 * own fragment into the favorites container. onCreate reads the event from the launching intent
 * and builds the event helper before calling the superclass onCreate, which takes the event style
 * from that helper. The overridden setUp methods below then use the same event and helper to build
 * the left navigation, action bar, sliding menu and analytics.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.fragments.PWFavoriteExhibitorListFragment;
import com.fendavan.fragments.PWFavoriteProductListFragment;
import com.fendavan.fragments.PWFavoriteSessionListFragment;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class PWFavoritesActivity extends PWSlidingFragmentActivity{
	private final String TAG = "PWFavoritesActivity";
	protected PWEventHelper eventHelper;
	private PWFavoriteExhibitorListFragment exhibitorsFragment;
	private PWFavoriteProductListFragment productsFragment;
	private PWFavoriteSessionListFragment sessionsFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		ActionBar.Tab eTab, pTab, sTab;
		pTab = sTab = null;
		// The launching intent must carry an "event" parcelable; otherwise event is null and the
		// next line throws.
		event = getIntent().getParcelableExtra("event");
		String eventString = event.getEventString();
		eventHelper = PWEventHelper.getPwEventHelper(this.getApplicationContext(), eventString);
		eventHelper.loadDateFormats(eventString);
		super.onCreate(savedInstanceState, R.layout.event_favorites_activity, R.layout.event_left_nav, eventHelper.getEventStyle(event.getEventString()));
		// Event setup reads the event path saved under the "event_path" preference.
		pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()), prefs.getString("event_path", ""));
		exhibitorsFragment = new PWFavoriteExhibitorListFragment();
		productsFragment = new PWFavoriteProductListFragment();
		sessionsFragment = new PWFavoriteSessionListFragment();
		// setup action bar for tabs
		ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Only the exhibitors tab is created unconditionally; pTab and sTab stay null unless their
        // feature is on, and the null checks below skip them.
        eTab = actionBar.newTab();
        if(eventHelper.isShowingFavoriteProducts(eventString)){
        	pTab = actionBar.newTab();
        }
        if(eventHelper.isShowingFavoriteSessions(eventString)){
        	sTab = actionBar.newTab();
        }
        
        eTab.setText(" Exhibitors ");
        if(pTab != null)
        	pTab.setText(" Products ");
        if(sTab != null)
        	sTab.setText(" Sessions ");

        // Each listener holds one of the fragment instances created above, so switching tabs
        // reuses the same fragment objects rather than creating new ones.
        eTab.setTabListener(new PWTabListener(exhibitorsFragment));
		actionBar.addTab(eTab);
		
        if (pTab != null)
        {	
	        pTab.setTabListener(new PWTabListener(productsFragment));
			actionBar.addTab(pTab);
		}
		
		if (sTab != null)
		{
			sTab.setTabListener(new PWTabListener(sessionsFragment));
			actionBar.addTab(sTab);
		}
		
	}
	
	/**
	 * Ties one fragment to one tab: selecting the tab puts the fragment into the container, and
	 * leaving it removes the fragment in the same transaction.
	 */
	public class PWTabListener implements ActionBar.TabListener 
	{
	    Fragment fragment;
	 
	    public PWTabListener(Fragment fragment) 
	    {
	        this.fragment = fragment;
	    }
	 
	    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
	    {
	        ft.replace(R.id.favorites_fragment_container, this.fragment);
	    }
	 
	    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
	    {
	        ft.remove(this.fragment);
	    }
	 
	    /**
	     * Reselecting the current tab does nothing, so its fragment stays as it is.
	     */
	    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
	    {
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled, by opening the sliding menu; true is returned for every
		// item, marking each one as consumed.
		switch (item.getItemId()){
		case android.R.id.home:
			showMenu();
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
		ActionBar actionBar = getSupportActionBar();
		eventHelper.initEventActionBar(event, actionBar);
		
	}

	@Override
	public void setUpSlidingMenu() {
		eventHelper.setUpCommonSlidingMenu(this);
	}
	
	@Override
	public void setUpNavList() {
		final ArrayList<PWLeftNavigationItem> navList = eventHelper.getEventNavList(event);
		PWEventLeftNavAdapter navAdapter = new PWEventLeftNavAdapter(getApplicationContext(), 0, navList, event);
		
		ListView navListView = (ListView) findViewById(R.id.nav_list);
    	navListView.setAdapter(navAdapter);
    	navListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The target intent is read now but started only once the menu has finished
				// closing, so the new activity opens after the slide-out animation; items without
				// an intent just close the menu.
				final Intent intent = navList.get(position).getIntent();
				
					
				PWFavoritesActivity.this.toggle();
				getSlidingMenu().setOnClosedListener( new SlidingMenu.OnClosedListener(){
					public void onClosed(){
						getSlidingMenu().setOnClosedListener(null);
						if(intent != null){
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}	
					}
				}	
				);
			}});
	}
	
	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCat = pwApp.getSiteCat();
		siteCat.account = config.get("sitecat-account");
		// The tracked page name is the app name with "-Favorites" appended.
		siteCat.pageName = this.getString(R.string.app_name) + "-Favorites";
		siteCat.track();
		
	}// setUpSiteCatalyst
	
	@Override
	public void setUpFlurry(HashMap<String, String> config)
	{	
		// Flurry is started for this event under the "Favorites" label.
		initFlurry(event, "Favorites");
	}

}
