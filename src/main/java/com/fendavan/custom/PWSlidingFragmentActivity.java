package com.fendavan.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashMap;

/**
 * Base of the screens with a sliding left navigation. onCreate(Bundle, layout, behindLayout[,
 * theme]) sets the content and the behind view and fills pwApp, prefs, config and fileUtility
 * before it returns; the setUp hooks run once the subclass's onCreate is done.
 */
public abstract class PWSlidingFragmentActivity extends SlidingFragmentActivity {
	protected PWApplication pwApp;
	protected SharedPreferences prefs;
	protected HashMap<String, String> config;
	protected PWFileUtility fileUtility;
	protected PWEvent event;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void onCreate(Bundle savedInstanceState, int layout, int behindLayout) {
		onCreate(savedInstanceState, layout, behindLayout, 0);
	}

	public void onCreate(Bundle savedInstanceState, int layout, int behindLayout, int style) {
		if (style != 0) {
			setTheme(style);
		}
		super.onCreate(savedInstanceState);
		init();
		setContentView(layout);
		setBehindContentView(behindLayout);
	}

	private void init() {
		pwApp = (PWApplication) getApplication();
		prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		config = pwApp.getConfig();
		fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// the sliding menu first: setUpDesign may style views of the secondary menu it adds
		setUpSlidingMenu();
		setUpDesign(this);
		setUpActionBar();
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
