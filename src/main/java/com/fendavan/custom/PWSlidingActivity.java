/*
 * Sets up a sliding-menu activity in two stages. The layout overload, called from a subclass's
 * onCreate, applies an optional theme, fills pwApp, prefs and config, and sets the front and
 * behind views. onPostCreate then runs the hooks with design first and the sliding menu third,
 * unlike PWSlidingFragmentActivity, which runs the menu first.
 */
package com.fendavan.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.utils.PWEventHelper;
import com.slidingmenu.lib.app.SlidingActivity;

import java.util.HashMap;

/**
 * PWSlidingFragmentActivity's twin for screens that host no fragments.
 */
public abstract class PWSlidingActivity extends SlidingActivity {
	protected PWApplication pwApp;
	protected SharedPreferences prefs;
	protected HashMap<String, String> config;

	public void onCreate(Bundle savedInstanceState, int layout, int behindLayout) {
		// A style of 0 keeps the manifest's theme.
		onCreate(savedInstanceState, layout, behindLayout, 0);
	}

	public void onCreate(Bundle savedInstanceState, int layout, int behindLayout, int style) {
		if (style != 0) {
			// The theme is set before super.onCreate and setContentView so that the inflated views
			// use it.
			setTheme(style);
		}
		super.onCreate(savedInstanceState);
		pwApp = (PWApplication) getApplication();
		// This is the same preferences file PWSlidingFragmentActivity opens, so keys such as
		// event_path are shared.
		prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		config = pwApp.getConfig();
		setContentView(layout);
		setBehindContentView(behindLayout);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		setUpDesign(this);
		setUpActionBar();
		setUpSlidingMenu();
		setUpNavList();
		setUpSiteCatalyst();
		setUpFlurry(config);
	}

	public abstract void setUpDesign(Context context);

	public abstract void setUpActionBar();

	public abstract void setUpSlidingMenu();

	public abstract void setUpNavList();

	public abstract void setUpSiteCatalyst();

	public abstract void setUpFlurry(HashMap<String, String> config);

	/**
	 * Both overloads send a fresh one-entry map: "Brand" set to the given name, or "Event" set to
	 * the helper's navigation name for the event string.
	 */
	public void initFlurry(String appName, String screen) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Brand", appName);
		pwApp.logFlurryEvent(this, screen, params);
	}

	public void initFlurry(PWEvent event, String screen) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Event", PWEventHelper.getPwEventHelper(this, event.getEventString()).getNavEventName(event.getEventString()));
		pwApp.logFlurryEvent(this, screen, params);
	}
}
