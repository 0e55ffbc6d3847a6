/*
 * Shows a full-screen ad between two screens, then forwards to the activity named in the launching
 * intent. onStart runs LoadAdAsync, which fetches the ad's JSON descriptor off the main thread
 * and, when the descriptor has no video URL, also fetches the image. onPostExecute then shows
 * either the image or the video. A once-a-second tick, posted on handler, counts seconds in clock
 * and either reveals the close button or ends an image ad. Every exit sends a message to handler,
 * which builds the forward intent from the extras read in onCreate and finishes this activity.
 */
package com.fendavan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.fendavan.PWApplication;
import com.fendavan.data.PWArticle;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWUiUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PWTimedInterstitialActivity extends Activity {
	
	//member declarations
	protected final static String TAG = "PWTimedInterstitialActivity";
	protected String adJson;
	/**
	 * Seconds elapsed since the first tick; the timer compares it against 5.
	 */
	protected int clock;
	/**
	 * Delay in milliseconds before the first tick and between later ticks.
	 */
	protected static long INTERVAL = 1000;
	protected static long TIMEOUT = 10000;
	
	//pw specific members
	protected PWArticle article;
	protected int articleType;
	protected PWApplication pwApp;
	protected HashMap<String, String> config;
	protected Intent intent;
	/**
	 * Fully qualified class name passed to setClassName when leaving, so the launching intent must
	 * supply it.
	 */
	protected String nextActivity;
	protected String baseUrl;
	protected String videoUrl;
	protected String videoTitle;
	
	//ad specific members
	protected String imageAdUrl;
	/**
	 * Empty when the descriptor has no video entry, which selects the image ad; stays null if the
	 * fetch or parse fails.
	 */
	protected String videoAdUrl;
	/**
	 * Null only when the descriptor was never fetched or parsed, which makes onPostExecute skip
	 * the ad.
	 */
	protected String targetUrl;
	protected ImageView imageView;
	protected VideoView videoView;
	protected ImageButton closeButton;
	
	protected LoadAdAsync adLoader;
	
	/**
	 * The only exit from the ad, and it runs on the main thread. A "showButton" value of "true"
	 * reveals the close button. Any other message, including those whose only key is "finished",
	 * parses as false because Boolean.parseBoolean(null) is false, so it forwards to nextActivity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			boolean showButton = Boolean.parseBoolean(msg.getData().getString("showButton"));
			if(showButton) {
				PWTimedInterstitialActivity.this.findViewById(R.id.ad_closebutton).setVisibility(View.VISIBLE);
			} else {
				intent.setClassName(getApplicationContext(), nextActivity);		        	
	        	// Article extras take precedence; the video URL and title are forwarded only when
	        	// no article arrived.
	        	if(article != null) {
	        		intent.setExtrasClassLoader(PWArticle.class.getClassLoader());
	        		intent.putExtra("article", article);
	        		intent.putExtra("baseurl", baseUrl);
	        		intent.putExtra("ARTICLE_TYPE", articleType);
	        	} else if((videoUrl != null) && (!videoUrl.isEmpty())) {
	        		intent.putExtra("videourl", videoUrl);
	        		intent.putExtra("videotitle", videoTitle);
	        	}
	        	startActivity(intent);
	        	overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	        	// Finishing keeps the ad off the back stack, so Back from the next screen skips
	        	// it.
	        	finish();
			}
		}
	};
	
	/**
	 * Posted on handler as a Runnable rather than started as a thread, so every tick runs on the
	 * main thread. The first tick reaches the inner Runnable through Thread.run, and later ticks
	 * repost that Runnable directly.
	 */
	protected Thread timer = new Thread(new Runnable() {
		protected boolean shouldContinue = true;
		public void run() {
			if (shouldContinue) {
				clock++;
				// For an image ad, ticks 1 to 5 repost and tick 6, about six seconds after the
				// first post, forwards. For a video ad at tick 5, playing or still buffering, the
				// close button appears and ticking stops because this branch does not repost.
				if((clock==5) && (videoView.getVisibility()==View.VISIBLE)) {
					showButtonMessage();
				} else if((clock>5) && (imageView.getVisibility()==View.VISIBLE)) {
					threadMsg("finished");
				} else {
					handler.postDelayed(this, INTERVAL);
				}
			}
		}
		private void showButtonMessage() {
			Message msgObj = handler.obtainMessage();
        	Bundle b = new Bundle();
        	b.putString("showButton", "true");
        	msgObj.setData(b);
        	handler.sendMessage(msgObj);
		}
		private void threadMsg(String msg) {
        	if (!msg.equals(null) && !msg.equals("")) {
        		Message msgObj = handler.obtainMessage();
        		Bundle b = new Bundle();
        		b.putString("finished", msg);
        		msgObj.setData(b);
        		handler.sendMessage(msgObj);
	        }
        }
	});
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pw_timed_interstitial);
        
        //application global references and data
		pwApp = (PWApplication) getApplication();
		config = pwApp.getConfig();
		// Holds the descriptor URL for now; doInBackground overwrites it with the image URL read
		// from that JSON. A missing config entry leaves it null, and no ad is shown.
		imageAdUrl = config.get("12-hour-interstitial-ad");
		
		//intent-specific data
		intent = getIntent();
		article = intent.getParcelableExtra("article");
		articleType = intent.getIntExtra("ARTICLE_TYPE", 0);
		nextActivity = intent.getStringExtra("nextactivity");
		baseUrl = intent.getStringExtra("baseurl");
		videoUrl = intent.getStringExtra("videourl");
		videoTitle = intent.getStringExtra("videotitle");
		
		//ad-specific references
		imageView = (ImageView)findViewById(R.id.ad_imageview);
		videoView = (VideoView)findViewById(R.id.ad_videoview);
		closeButton = (ImageButton)findViewById(R.id.ad_closebutton);
    }

	@Override
    protected void onStart() {
        super.onStart();
        // A fresh task is created on every start because one AsyncTask instance can execute only
        // once.
        adLoader = new LoadAdAsync();
        adLoader.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The ticks are posted on handler, not run by the thread: removing them stops the timer.
    	handler.removeCallbacksAndMessages(null);
    	timer = null;
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// Leaving the screen cancels the download and finishes the activity, so the ad is never
    	// resumed.
    	adLoader.cancel(true);
    	finish();
    }
    
    private class LoadAdAsync extends AsyncTask<URL, Integer, Bitmap> {
    	
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

    	@Override
    	protected Bitmap doInBackground(URL... params) {
    		Bitmap bitmap = null;
    		if (imageAdUrl != null) {
    			try {
    				adJson = get(new URL(imageAdUrl));
	    			JSONObject reader = new JSONObject(adJson);
	    			// When atLeastICS() is true the full-size keys are read; otherwise the "small"
	    			// keys are used. The empty defaults turn missing keys into "" rather than
	    			// null.
	    			if (PWUiUtils.atLeastICS()) {
	    				videoAdUrl = reader.optString("videourl", "");
	    				imageAdUrl = reader.optString("imageurl", "");
	    			} else {
	    				videoAdUrl = reader.optString("smallvideourl","");
	    				imageAdUrl = reader.optString("smallimageurl","");
	    			}
	    			targetUrl = reader.optString("target", "");
    			} catch (JSONException e) {
	    			Log.e(TAG, "JSON ERROR:" + e.getMessage());
	    		} catch (IOException e) {
	    			Log.e(TAG, "URL IO Exception: " + e.getMessage());
	    		}
    			
    			if ((videoAdUrl != null) && (imageAdUrl != null) && (videoAdUrl.isEmpty())) {
	    			PWAdUtil adUtil = new PWAdUtil(getApplicationContext(),"");
					bitmap = adUtil.getImageBitmap(imageAdUrl);
    			}
    		}
    		return bitmap;
    	}


        /**
         * A blocking HTTP GET that must stay off the main thread. Any non-2xx status becomes an
         * IOException. Lines are joined without line breaks, which still leaves a JSON body
         * parseable. The finally block closes the body stream on both success and failure.
         */
        private String get(URL url) throws IOException {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Call call = client.newCall(request);
            Response response = call.execute();


            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            InputStream in = null;
            try {
                in = response.body().byteStream();

                InputStreamReader reader = new InputStreamReader(in);
                BufferedReader buffReader = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();
                String line;

                while ((line = buffReader.readLine()) != null) sb.append(line);

                return sb.toString();
            } finally {
                if (in != null) in.close();
            }
        }

        
    	protected void onPostExecute(Bitmap aBitmap) {
    		super.onPostExecute(aBitmap);
    		// No descriptor, or neither an image nor a video to show: straight on.
    		if(targetUrl == null || (aBitmap == null && videoAdUrl.isEmpty())) {
    			threadMsg("finished");
    		} else {
    			imageView = (ImageView)findViewById(R.id.ad_imageview);
    			videoView = (VideoView)findViewById(R.id.ad_videoview);
    			closeButton = (ImageButton)findViewById(R.id.ad_closebutton);
    			View.OnClickListener targetOnClickListener = new View.OnClickListener() {
    		        public void onClick(View aView) {
    		        	if(!targetUrl.contains("://")) {
    		        		targetUrl = "http://" + targetUrl;
    		        	}
    		        	Uri uri = Uri.parse(targetUrl);
    		    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		    		// The screen it was opened for goes first, so it lies under the ad's target.
    		    		if(!isFinishing()) handler.handleMessage(handler.obtainMessage());
    		    		startActivity(intent);		        	
    		        }
    		    };
    		    
    		    View.OnTouchListener targetOnTouchListener = new View.OnTouchListener() {
    		        public boolean onTouch(View aView, MotionEvent event) {
    		        	if(!targetUrl.contains("://")) {
    		        		targetUrl = "http://" + targetUrl;
    		        	}
    		        	Uri uri = Uri.parse(targetUrl);
    		    		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		    		// The screen it was opened for goes first, so it lies under the ad's target.
    		    		if(!isFinishing()) handler.handleMessage(handler.obtainMessage());
    		    		startActivity(intent);		        	
    		        	// Returning false reports the touch as not consumed.
    		        	return false;
    		        }
    		    };
    			
    			if(aBitmap != null) {
					try {
						imageView.setImageBitmap(aBitmap);
						imageView.setVisibility(View.VISIBLE);
						imageView.setOnClickListener(targetOnClickListener);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The first tick runs one INTERVAL after the image appears.
					handler.postDelayed(timer, INTERVAL);
    			} else {
    				videoView.setVisibility(View.VISIBLE);
    				videoView.setClickable(true);
    				videoView.setOnTouchListener(targetOnTouchListener);
    				videoView.setVideoURI(Uri.parse(videoAdUrl));
    				videoView.requestFocus();
    				videoView.setMediaController(null);
    				videoView.start();
    				// The close button stays hidden until the timer reveals it at tick 5.
    				closeButton.setOnClickListener(new View.OnClickListener() {			
	    				public void onClick(View v) {
	    					threadMsg("finished");
	    				}
	    			});
    				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
    					public void onPrepared(MediaPlayer mp) {
    						// Ticking starts only once the video is prepared, so clock counts from
    						// playback readiness rather than from the download.
    						handler.postDelayed(timer, INTERVAL);
    					}
    				});
    				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {						
						public void onCompletion(MediaPlayer mp) {							
							threadMsg("finished");
						}
					});
    			}
    		}
    	}

    	
    	/**
    	 * The handler treats this message as the signal to forward; it never reads the "finished"
    	 * key itself.
    	 */
    	private void threadMsg(String msg) {
        	if (!msg.equals(null) && !msg.equals("")) {
        		Message msgObj = handler.obtainMessage();
        		Bundle b = new Bundle();
        		b.putString("finished", msg);
        		msgObj.setData(b);
        		handler.sendMessage(msgObj);
	        }
        }
    }
    
}
