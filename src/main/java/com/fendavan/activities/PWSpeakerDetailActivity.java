/*
 * Shows one speaker in a fragment inside the sliding-menu frame. The fragment reads the "speaker"
 * and "event" extras from this activity's intent, styles itself and looks up its tab strip
 * through this activity; this activity passes the event's detail style to the base onCreate
 * and styles the left navigation. Both back and home return to the previous screen with a
 * push-left animation.
 */
package com.fendavan.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.util.HashMap;

public class PWSpeakerDetailActivity extends PWSlidingFragmentActivity {

	private static final String TAG = "PWSpeakerDetailActivity";

	protected PWEventHelper eventHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());
		// The speaker's sessions page formats times with the helper's shared formats, which the
		// sessions list loads; this screen may also be the first one restored after a restart.
		eventHelper.loadDateFormats(event.getEventString());

		// eventHelper must exist before this call because it supplies the detail style.
		super.onCreate(savedInstanceState,
				R.layout.event_speaker_detail_activity,
				R.layout.event_left_nav,
				eventHelper.getDetailStyle(event.getEventString()));

		pwApp.setUpEvents(
				pwApp,
				pwApp.getConfig(),
				PWFileUtility.getPwFileUtility(getApplicationContext()),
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
		// The speaker detail fragment styles its own views when it builds them.
		eventHelper.initLeftNavigationView(
				event.getEventString(),
				findViewById(R.id.nav_list),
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
		siteCat.pageName = getString(R.string.app_name) + "-Speaker Detail";
		siteCat.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> configIn) {
		initFlurry(event, "Speaker Detail");
	}

}
