/*
 * Plays one video with standard playback controls. The URL and title come from the launching
 * intent and are read before the base onCreate, since setUpActionBar uses the title and onStart
 * uses the URL. Back and any action bar item both leave with a left-slide transition: the action
 * bar opens PWVideosActivity, while Back returns to the previous screen. Analytics are tagged with
 * the video title.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSherlockActivity;
import com.fendavan.ffn.R;

import java.util.HashMap;
import java.util.Map;

public class PWVideoPlayer extends PWSherlockActivity {

	//member declarations
	private static final String TAG = "PWVideoPlayer";
	private String videoUrl;
	private String videoTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		videoUrl = getIntent().getStringExtra("videourl");
		videoTitle = getIntent().getStringExtra("videotitle");
		super.onCreate(savedInstanceState,R.layout.pw_video_player);
    }
    
	@Override
	public void setUpDesign(Context context) {}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, not only home, finishes this screen and opens the video list.
		Intent intent = new Intent(this, PWVideosActivity.class);
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		return true;
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is overridden after super.onBackPressed so the left slide replaces the
        // default transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }


	@Override
	protected void onStart() {
		super.onStart();		
		// Playback setup is posted to the view, so it runs after the current main-thread work
		// rather than inside onStart. Because onStart runs on every return to the screen, the
		// video is set and started again each time.
		final View v = findViewById(R.id.video_view);
		v.post(new Runnable() {
			public void run() {
				VideoView videoView = (VideoView) (findViewById(R.id.video_view));
				videoView.setVideoURI(Uri.parse(videoUrl));
				videoView.setMediaController(new MediaController(PWVideoPlayer.this));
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
	public void setUpActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.brand_logo);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(videoTitle);		
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_actionbar_bg));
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
		// The page name joins the app name and the video title.
		siteCatalyst.pageName = getString(R.string.app_name) + " Android Video - " + videoTitle;
		siteCatalyst.track();		
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		Map<String,String> params = new HashMap<String, String>();
		// The title is sent as the "video title" parameter under the news reader app name.
		params.put("video title", videoTitle);
		String appName = getResources().getString(R.string.news_reader_app_name);
		initFlurry(appName, "Video Player", params);		
	}
}
