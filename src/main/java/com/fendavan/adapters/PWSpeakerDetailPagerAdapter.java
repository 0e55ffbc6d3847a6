/*
 * Builds the pages of a speaker-detail pager: an optional bio page shown in a web view, and a
 * sessions list page that is appended later. The constructor reads colors and display flags for
 * the event from PWEventHelper, adds the bio page if needed, and starts GetSessions. GetSessions
 * queries the event's SQLite database off the UI thread. Its onPostExecute may append the list
 * page and call notifyDataSetChanged, so getCount goes from 0 or 1 up to at most 2. The layouts
 * and titles lists run in parallel and are indexed by page position, which both instantiateItem
 * and getPageTitle rely on.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fendavan.activities.PWSessionDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSpeaker;
import com.fendavan.data.PWSpeakerSession;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.util.ArrayList;

public class PWSpeakerDetailPagerAdapter extends PagerAdapter {

	private static final String TAG = "PWSpeakerDetPagerAdap";

	// UI references and colors
	private Activity context;
	/**
	 * Index i in layouts and index i in titles both describe page i, so the two lists must always
	 * be appended together.
	 */
	private ArrayList<Integer> layouts = new ArrayList<Integer>(2); 
	private ArrayList<String> titles = new ArrayList<String>(2);
	private ListView sessionListView = null;

	private int standardColor;
	private int highlightColor;

	// List data
	private ArrayList<PWSpeakerSession> sessionList = null;
	private PWSpeaker speaker;
	private PWEvent event;

	/**
	 * When true, a speaker with exactly one session still gets a sessions page; when false, the
	 * page needs two or more sessions.
	 */
	private boolean displayingSingleSessionList = false;

	private PWEventHelper eventHelper;

	public PWSpeakerDetailPagerAdapter(Activity context, PWEvent event, PWSpeaker speaker, PWEventHelper eventHelper) {

		this.context = context;
		this.event = event;
		this.speaker = speaker;

		this.eventHelper = eventHelper;

		this.standardColor = this.context.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
		this.highlightColor = this.context.getResources().getColor(eventHelper.getHighlightTextColor(event.getEventString()));
		this.displayingSingleSessionList = eventHelper.isShowingSpeakerSingleSessionList(event.getEventString());

		// speaker bio displayed if option selected and it is not empty
		if(eventHelper.isShowingSpeakerBio(event.getEventString()) && !PWFileUtility.isEffectivelyEmpty(speaker.getBio())) {
			layouts.add(Integer.valueOf(R.layout.event_pager_webview));
			titles.add(context.getResources().getString(R.string.speaker_bio_page_title));
		}	

		// Until onPostExecute runs, the pager sees only the bio page, or no pages at all.
		new GetSessions(this.speaker).execute();
	}

	// ===========================================================
	// Implement PagerAdapter methods : (super(Class) core)
	// ===========================================================

	@Override
	public int getCount() {
		return layouts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the inflated view itself, because instantiateItem returns v.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View v = View.inflate(context, layouts.get(position), null);
		// The tab strip belongs to the hosting activity, not to the page, and is made visible
		// whenever any page is built.
		PagerTabStrip tabStrip = (PagerTabStrip) context.findViewById(R.id.speaker_detail_tab_strip);
		tabStrip.setVisibility(View.VISIBLE);

		switch(layouts.get(position)) {

		case R.layout.event_pager_listview:

			sessionListView = (ListView) v.findViewById(R.id.event_pager_listview);
			sessionListView.setDivider(context.getResources().getDrawable(eventHelper.getItemListDivider(event.getEventString())));
			// The list layout is only appended after sessionList has been assigned, so the list is
			// normally set here; the check skips adapter setup if it is not.
			if(sessionList != null) {
				setupSessionList();
			}

			break;
		case R.layout.event_pager_webview:
			WebView speakerBio = (WebView) v.findViewById(R.id.event_pager_webview);
			// The bio is passed through cleanHtml and loaded as an HTML string with UTF-8
			// encoding.
			speakerBio.loadData(PWFileUtility.cleanHtml(speaker.getBio()), "text/html", "UTF-8");
			v.setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));
			break;
		}

		((ViewPager) container).addView(v, position);
		return v;

	}

	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView((View)object);
	}

	@Override
	public CharSequence getPageTitle(int position) {

		return titles.get(position);
	}





	// ===========================================================
	// Private helper methods
	// ===========================================================

	private void setupSessionList() {

		// create adapter and add to list view
		final PWSessionListAdapter adapter = new PWSessionListAdapter(context, sessionList, this.event);
		sessionListView.setAdapter(adapter);

		sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The item comes from the adapter bound in setupSessionList, so a click position
				// maps to the matching entry in sessionList.
				PWSpeakerSession sess = adapter.getItem(position);

				Intent sessionDetailIntent = new Intent(PWSpeakerDetailPagerAdapter.this.context, PWSessionDetailActivity.class);
				sessionDetailIntent.putExtra("session", sess);
				sessionDetailIntent.putExtra("event", PWSpeakerDetailPagerAdapter.this.event);
				PWSpeakerDetailPagerAdapter.this.context.startActivity(sessionDetailIntent);
				PWSpeakerDetailPagerAdapter.this.context.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		});
	}

	// ===========================================================
	// Private background task
	// ===========================================================

	private class GetSessions extends AsyncTask<Integer, Integer, ArrayList<PWSpeakerSession>> {

		PWSpeaker fragmentSpeaker;
		SQLiteDatabase database;

		protected GetSessions(PWSpeaker speaker) {
			fragmentSpeaker = speaker;
		}

		@Override
		protected void onPostExecute(ArrayList<PWSpeakerSession> list) {

			// only update if the speaker hasn't changed since the task was started
			if(PWSpeakerDetailPagerAdapter.this.speaker != null && 
					PWSpeakerDetailPagerAdapter.this.speaker.getSpeakerId() == fragmentSpeaker.getSpeakerId()) {

				// The same speaker-id guard appears in doInBackground; because that method returns
				// null only when the guard fails, list is non-null here.
				sessionList = list;

				// Example: 0 sessions adds no page; 1 session adds the page only if
				// displayingSingleSessionList is true; 3 sessions always add it.
				if(sessionList.size() > 1 || 
						(displayingSingleSessionList && sessionList.size() == 1)) {

					layouts.add(Integer.valueOf(R.layout.event_pager_listview));
					titles.add(context.getResources().getString(R.string.speaker_sessions_page_title));

					// Without this call the pager would keep its old count and never create the
					// new page.
					notifyDataSetChanged();
				}
			}
		}

		@Override
		protected ArrayList<PWSpeakerSession> doInBackground(Integer... params) {

			// Stays null only when the speaker check fails; otherwise an empty or filled list is
			// returned.
			ArrayList<PWSpeakerSession> sessions = null;

			// only return list if speaker hasn't changed since the task was started
			if(PWSpeakerDetailPagerAdapter.this.speaker != null && 
					PWSpeakerDetailPagerAdapter.this.speaker.getSpeakerId() == fragmentSpeaker.getSpeakerId()) {

				sessions = new ArrayList<PWSpeakerSession>();	
				Cursor sessionCursor = null;

				try {

					// The database is opened read-only at the event's path for each run and closed
					// in the finally block.
					this.database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

					// The join selects the sessions linked to this speaker, along with the link's
					// speaker_type, ordered by start time; each row is read by the
					// PWSpeakerSession constructor.
					String query = "SELECT s.id, s.name, s.description, s.start_time, s.end_time, s.tracks, s.type, " +
							"s.cancelled, s.room, s.parent_session_id, l.speaker_type " +
							"FROM session s " + 
							" join session_speaker_link l on s.id = l.session_id where l.speaker_id = ?" + 
							" order by s.start_time";
					sessionCursor = this.database.rawQuery(query, new String[] {Integer.toString(fragmentSpeaker.getSpeakerId())} );

					// On an empty result, moveToFirst leaves the cursor after the last row, so the
					// loop runs zero times and an empty list is returned.
					sessionCursor.moveToFirst();

					while(!sessionCursor.isAfterLast()) {

						PWSpeakerSession sess = new PWSpeakerSession(sessionCursor);

						sessions.add(sess);
						sessionCursor.moveToNext();
					}

				}	
				catch(Exception e) {
					// After an exception, any sessions already added stay in the list, and the
					// partly filled list is still returned.
					Log.e(TAG, "Exception: " + e.getMessage());
				}
				finally {

					if (sessionCursor != null) {
						sessionCursor.close();
					}

					if (this.database != null) {
						this.database.close();
					}
				}
			}

			return sessions;
		}
	}
}
