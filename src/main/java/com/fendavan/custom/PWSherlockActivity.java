/*
 * Gives full-screen activities without a sliding menu the same setUp lifecycle as the sliding
 * screens. A subclass calls onCreate(Bundle, layout) to fill pwApp and config and set the content.
 * After creation, onPostCreate runs the six hooks in a fixed order, setUpFlurry last with the
 * config.
 */
package com.fendavan.custom;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.fendavan.PWApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the full-screen players: an action bar and the setUp hooks, without a sliding menu.
 */
public abstract class PWSherlockActivity extends SherlockActivity {
	protected PWApplication pwApp;
	protected HashMap<String, String> config;

	/**
	 * Subclasses must call this overload; otherwise pwApp and config are still null when the hooks
	 * run.
	 */
	public void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
		pwApp = (PWApplication) getApplication();
		config = pwApp.getConfig();
		setContentView(layout);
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
	 * Puts "Brand" into the caller's own map, so that map must be mutable and is changed.
	 */
	public void initFlurry(String appName, String screen, Map<String, String> params) {
		params.put("Brand", appName);
		pwApp.logFlurryEvent(this, screen, params);
	}
}
