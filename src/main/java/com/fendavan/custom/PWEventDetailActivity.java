package com.fendavan.custom;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.util.HashMap;

/**
 * Base of the event's detail screens, which show one item in a fragment inside the sliding-menu
 * frame. The fragment reads its item and the "event" extra from this activity's intent and styles
 * itself; this activity passes the event's detail style to the base onCreate and styles the left
 * navigation. Both back and home return to the previous screen with a push-left animation.
 */
public abstract class PWEventDetailActivity extends PWSlidingFragmentActivity {

	protected PWEventHelper eventHelper;
	private final int layout;
	private final String pageName;

	/**
	 * @param pageName the screen's name in the analytics, e.g. "Session Detail"
	 */
	protected PWEventDetailActivity(int layout, String pageName) {
		this.layout = layout;
		this.pageName = pageName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());
		// Session times are formatted with the helper's shared formats, which the sessions list
		// loads; a detail screen may also be the first one restored after a restart.
		eventHelper.loadDateFormats(event.getEventString());

		// eventHelper must exist before this call because it supplies the detail style.
		super.onCreate(savedInstanceState, layout, R.layout.event_left_nav,
				eventHelper.getDetailStyle(event.getEventString()));

		pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(getApplicationContext()),
				prefs.getString("event_path", ""));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home is handled as back, and the item is then also passed to the base handler.
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void setUpDesign(Context _context) {
		// The detail fragments style their own views.
		eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list),
				(TextView) findViewById(R.id.navigation_header));
	}

	@Override
	public void setUpActionBar() {
		ActionBar actionbar = getSupportActionBar();
		eventHelper.initEventActionBar(event, actionbar);
	}

	@Override
	public void setUpSlidingMenu() {
		eventHelper.setUpCommonSlidingMenu(this);
	}

	@Override
	public void setUpNavList() {
		eventHelper.setUpCommonNavList(event, getApplicationContext(), this);
	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCat = pwApp.getSiteCat();
		siteCat.account = config.get("sitecat-account");
		siteCat.pageName = getString(R.string.app_name) + "-" + pageName;
		siteCat.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> configIn) {
		initFlurry(event, pageName);
	}
}
