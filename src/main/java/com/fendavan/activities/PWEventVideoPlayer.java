/*
 * Plays one event video from the URL in the launching intent, with its title in an action bar that
 * has a back arrow and the event's colours. Any action-bar item closes the player and opens
 * PWEventVideosActivity for the same event. Playback starts on each onStart, and the title is also
 * sent with both analytics calls.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSherlockActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.util.HashMap;
import java.util.Map;

public class PWEventVideoPlayer extends PWSherlockActivity {
	private static final String TAG = "PWEventVideoPlayer";

	private String videoUrl;
	private PWEvent event;
	private String videoTitle;
	private PWEventHelper eventHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		videoUrl = getIntent().getStringExtra("videourl");
		videoTitle = getIntent().getStringExtra("videotitle");
		// The intent must carry "event"; eventHelper is built from it before super.onCreate, and
		// setUpActionBar needs it for the background.
		event = getIntent().getParcelableExtra("event");
		
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());

		super.onCreate(savedInstanceState,R.layout.pw_video_player);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, the up arrow included, opens a new video list for the event instead of going
		// back through the stack. finish() takes the player off the stack first.
		Intent intent = new Intent(this, PWEventVideosActivity.class);
		intent.putExtra("event", event);
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		final VideoView videoView = (VideoView) findViewById(R.id.video_view);
		// Posting runs the setup later, from the view's message queue. Because this sits in
		// onStart, coming back to the screen reloads the URL and plays from the beginning.
		videoView.post(new Runnable(){
			public void run() {
				
				videoView.setVideoURI(Uri.parse(videoUrl));
				videoView.setMediaController(new MediaController(PWEventVideoPlayer.this));
				videoView.start();
		    }
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void setUpDesign(Context context) {
		
	}

	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void setUpActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayUseLogoEnabled(false);
		// A transparent icon hides the app icon, so only the title shows next to the up arrow.
		ab.setIcon(android.R.color.transparent);
		ab.setDisplayShowTitleEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(videoTitle);
		ab.setBackgroundDrawable(getResources().getDrawable(eventHelper.getActionbarBackground(event.getEventString())));
	}

	@Override
	public void setUpSlidingMenu() {

	}

	@Override
	public void setUpNavList() {

	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCatalyst = pwApp.getSiteCat();
		siteCatalyst.account = config.get("sitecat-account");
		// App name "App" and title "Intro" give the page name "App Android Video - Intro".
		siteCatalyst.pageName = getString(R.string.app_name) + " Android Video - " + videoTitle;
		siteCatalyst.track();

	}
	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("video title", videoTitle);
		initFlurry(event.getEventString(),"Event Video", params);
	}
}
