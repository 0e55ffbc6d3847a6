/*
 * Shows a pull-to-refresh list of tweets for the event passed in the activity's intent.
 * onCreateView inflates the list, attaches an adapter and starts a GetPWTweets task for the
 * event's search term, and every pull starts another one. The task first POSTs the consumer key
 * and secret as Basic auth to get a token. If the reply is 200 with token_type "bearer", it GETs
 * the search endpoint with that token and parses the statuses into PWTweet objects. Results pass
 * through the application object: the task stores them with setTweets, and onPostExecute hands
 * getTweets() to the adapter. onCreateView must run before setUpDesign, which reads root,
 * eventHelper and event.
 */
package com.fendavan.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendavan.PWApplication;
import com.fendavan.adapters.PWTwitterListAdapter;
import com.fendavan.custom.PWFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWTweet;
import com.fendavan.ffn.R;
import com.fendavan.pwpulltorefresh.library.PullToRefreshBase;
import com.fendavan.pwpulltorefresh.library.PullToRefreshListView;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWUiUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PWTwitterFragment extends PWFragment {

	/**
	 * Null until onCreateView runs; setUpDesign sets its background later.
	 */
	private View root;

	protected Context mContext;

	protected PWEvent event;

	/**
	 * Given to the adapter when it is built; the task never adds to it directly, since fetched
	 * tweets reach the adapter through addAll.
	 */
	protected ArrayList<PWTweet> tweets;
	
	protected PWTwitterListAdapter adapter;
	
	protected PWApplication pwApp;

	/**
	 * Supplies event-specific resource ids, such as the divider colour and background, for the
	 * event string.
	 */
	private PWEventHelper eventHelper;
	
	public PWTwitterFragment() {
		super();
	}

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 root = inflater.inflate(R.layout.event_twitter_fragment, container, false);
	 	 mContext = getActivity().getApplicationContext();
	 	 pwApp = (PWApplication) getActivity().getApplication();

		 // The activity must be started with a Parcelable "event" extra; without it event is null
		 // and the next line throws.
		 event = getActivity().getIntent().getParcelableExtra("event");
		 eventHelper = PWEventHelper.getPwEventHelper(mContext, event.getEventString());
		 PullToRefreshListView listView = (PullToRefreshListView) root.findViewById(R.id.twitter_list_view);
		 this.tweets = new ArrayList<PWTweet>();
		 // Starting the task before the adapter exists works because onPostExecute runs on the UI
		 // thread, which is busy with this method until it returns.
		 new GetPWTweets().execute(event.getTwitterSearchTerm());

		adapter = new PWTwitterListAdapter(getActivity(), 0, event, tweets);
		 listView.getRefreshableView().setAdapter(adapter);
		 listView.getRefreshableView().setEmptyView(root.findViewById(R.id.emptyview));
		 ColorDrawable divider = new ColorDrawable(mContext.getResources().getColor(eventHelper.getItemListDivider(event.getEventString())));
		// The divider is set only on Honeycomb and later; older versions keep the list's default
		// divider.
		if(PWUiUtils.atLeastHoneycomb()) {
			listView.setDividerDrawable(divider);
		}
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
	      {
	        @Override
	        public void onRefresh()
	        {
	          // A new task is built for each pull because an AsyncTask instance can execute only
	          // once.
	          new GetPWTweets().execute(event.getTwitterSearchTerm());
	        }
	      });

		 return root;
	 }

	@Override
	public void setUpDesign(Context mContext) {
		root.setBackgroundResource(eventHelper.getTwitterBG(event.getEventString()));
	}

	/**
	 * Fetches up to 25 tweets for the search term in params[0] on a background thread, stores them
	 * on the application object and shows them in place of the list adapter's tweets.
	 */
	private class GetPWTweets extends AsyncTask<String, Integer, Boolean> {

		private static final String TAG = "PWTwitterFragment#GetPWTweets";
		private static final String consumerKey = "YOUR_CONSUMER_KEY"; //aka api key
		private static final String consumerSecret = "YOUR_CONSUMER_SECRET"; //aka api secret key
		private static final String accessToken = "YOUR_ACCESS_TOKEN";
		private static final String accessTokenSecret = "YOUR_ACCESS_TOKEN_SECRET";
		// The API's address comes from the config ("twitter-api-url"), so that a run can point it at
		// a stand-in.
		private final String twitterURL = pwApp.getConfig().get("twitter-api-url");
		/**
		 * Both this field and twitterURL are set when the task is constructed and read the outer
		 * pwApp, so onCreateView must have set it first. The config value must end with "/"
		 * because the paths are appended directly.
		 */
		private final String oauthURL = twitterURL + "oauth2/token?grant_type=client_credentials";

		public GetPWTweets() {
			super();
		}
	
		@Override
		protected Boolean doInBackground(String... params) {
			// Stops early when the fragment is no longer attached to an activity.
			if (getActivity() == null){
				return null;
			}

			HttpClient hc = new DefaultHttpClient();
			try {
				// Null here means the POST threw an IOException inside getBearerToken.
				HttpResponse twitterResponse = getBearerToken(hc, consumerKey, consumerSecret);

				if (twitterResponse == null || twitterResponse.getStatusLine() == null) {
					Log.e(TAG, "No Twitter feed response");
					return false;
				}

				// Only a 200 reply is parsed; getString throws JSONException when a key is
				// missing, which the catch below turns into false.
				if (twitterResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String response = EntityUtils.toString(twitterResponse.getEntity());
					JSONObject json = new JSONObject(response);

					String token_type = json.getString("token_type");
					String access_token = json.getString("access_token");

					// The match is case-sensitive, so only the exact string "bearer" is accepted.
					if (token_type.equals("bearer")) {
						ArrayList<PWTweet> foundTweets = getTweets(access_token, params[0], 1);

						// getTweets never returns null, but it returns an empty list on error or
						// when there are no results; returning false then leaves the tweets stored
						// on pwApp unchanged.
						if (foundTweets == null || foundTweets.isEmpty()) {
							return false;
						}

						pwApp.setTweets(foundTweets);
						return true;
					}
					else {
						Log.e(TAG, "Invalid Token Type: " + token_type);
						return false;
					}
				}
				else {
					Log.d(TAG, "Unexpected status code: " + twitterResponse.getStatusLine().getStatusCode());
					return false;
				}
			} catch (IOException e) {
				Log.e(TAG, "IOException accessing twitter feed: " + e.getMessage());
				return false;
			} catch (JSONException e) {
				Log.e(TAG, "JSONException accessing twitter feed: " + e.getMessage());
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(getActivity()==null) {
				
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Runs on the UI thread; the fragment may have been detached while the request was
			// running, so the activity is checked again here.
			if (getActivity() != null) {
				if (adapter != null && pwApp != null) {

					// addAll replaces, so each pull-to-refresh shows the new batch in place of the
					// tweets shown before.
					if (result) {
						// This runs only on success; after a false result the adapter keeps its
						// current rows.
						adapter.addAll(pwApp.getTweets());
					}

					if (getActivity() != null) {
						if (getActivity().getBaseContext() != null) {

							PullToRefreshListView ptrListView = (PullToRefreshListView) getActivity().findViewById(R.id.twitter_list_view);
							// Runs on failure too, so that the list can be pulled again.
							ptrListView.onRefreshComplete();

						}
					}
				}
			}
		}

		/**
		 * Sends the "key:secret" string Base64-encoded with NO_WRAP, so the header value has no
		 * line break. It returns the raw response so the caller can check the status, or null on
		 * IOException.
		 */
		private HttpResponse getBearerToken(HttpClient hc, String consumerKey, String consumerSecret) {
			try {
				HttpPost post = new HttpPost(oauthURL);
				String key_secret = String.format("%s:%s", consumerKey, consumerSecret);
				key_secret = Base64.encodeToString(key_secret.getBytes(), Base64.NO_WRAP);
				post.addHeader("Authorization", "Basic " + key_secret);
				post.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

				return hc.execute(post);
			} catch (IOException e) {
				Log.e(TAG, "IOException while obtaining twitter bearer token: " + e.getMessage());
				return null;
			}
		}

		/**
		 * Asks for at most 25 tweets. It uses its own HttpClient and returns whatever was parsed
		 * before any exception, which it logs.
		 */
		public ArrayList<PWTweet> getTweets(String access_token, String searchTerm, int page) {

			String searchUrl = twitterURL
					+ "1.1/search/tweets.json?q=" + searchTerm + "&count=25";

			ArrayList<PWTweet> tweets = new ArrayList<PWTweet>();

			try {
				HttpClient hc = new DefaultHttpClient();
				HttpGet get = new HttpGet(searchUrl);

				get.addHeader("Authorization", "Bearer " + access_token);

				HttpResponse res = hc.execute(get);

				// A non-200 reply leaves the list empty.
				if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(res.getEntity());

					JSONObject jObj = new JSONObject(result);

					JSONArray statuses = jObj.getJSONArray("statuses");

					// A status missing "text", "user", "name" or "profile_image_url" throws and
					// ends the loop. Tweets added before that are still returned.
					for (int i = 0; i < statuses.length(); i++) {
						JSONObject status = statuses.getJSONObject(i);

						PWTweet tweet = new PWTweet();

						tweet.setMessage(status.getString("text"));

						JSONObject user = status.getJSONObject("user");

						tweet.setUserName(user.getString("name"));

						tweet.setImageUrl(user.getString("profile_image_url"));

						tweets.add(tweet);
					}

				}

			} catch (Exception e) {
				Log.e("TwitterFeedActivity", "Error loading JSON: " + e);
			}

			return tweets;
		}
	}
}
