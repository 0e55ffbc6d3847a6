/*
 * Shows the current event's sessions in an expandable list grouped by start time, loaded off the
 * main thread. onAttach reads the event from the host activity's intent, builds the event helper
 * and obtains the database helper, and onCreateView then gets the session DAO and starts
 * LoadSessions. The task's background step first queries the distinct start times and then, for
 * each time, queries that time's sessions into a parallel list of lists. Its post-execute step
 * themes the views and hands both lists to the adapter, so no cursor backs the adapter. onDetach
 * closes the group cursor and releases the helper.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWFavoritedSessionsAdapter;
import com.fendavan.custom.PWFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;

import java.sql.SQLException;
import java.util.ArrayList;

public class PWFavoriteSessionListFragment extends PWFragment {
	private static final String TAG = "PWFavoriteSessionListFragment";
	
	protected View root;
	protected ListView sessionsListView;
	protected SQLiteDatabase database;
	
	private PWEvent event;
	private PWEventHelper eventHelper;
	private PWApplication pwApp;
	private Dao<PWSession, Integer> sessionDao;
    private PWDatabaseHelper helper;
	private Cursor groupCursor;
	private Cursor childCursor;
	

	protected PWFavoritedSessionsAdapter mAdapter;
	
	/**
	 * The group query is built as sessionGroupQuery + event id + sessionGroupQuery2; id 7 gives
	 * ... WHERE eventId ="7" ORDER BY startTime;, which yields one row for each distinct start
	 * time.
	 */
	private final String sessionGroupQuery = "SELECT DISTINCT startTime FROM PWSessions WHERE eventId =\"";
	private final String sessionGroupQuery2 = "\" ORDER BY startTime;";
	
	/**
	 * The child query is built as SessionQuery1 + event id + SessionQuery2 + quoted start time +
	 * SessionQuery3. The literal 0 adds a tenth column, and this column order is what
	 * PWSession(Cursor) receives for each row.
	 */
	private final String SessionQuery1 = "SELECT "
			+ "sessionid, "
			+ "name, "
			+ "description, "
			+ "startTime, "
			+ "endTime, "
			+ "track, "
			+ "type, "
			+ "isCancelled, "
			+ "room, "
			+ "0 "
			+ "FROM PWSessions WHERE eventId = \"";
	/**
	 * The caller wraps the start time in double quotes; start time T gives ... AND startTime = "T"
	 * ORDER BY name;.
	 */
	private final String SessionQuery2 = "\" AND startTime = ";
	private final String SessionQuery3 = " ORDER BY name;";
	
	private class LoadSessions extends AsyncTask<String, Integer, Integer> {
		
		/**
		 * The two lists run in parallel: children.get(i) holds the sessions whose start time is
		 * groups.get(i).
		 */
		ArrayList<String> groups;
		ArrayList<ArrayList<PWSession>> children;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both lists are created on the UI thread before doInBackground fills them.
			// onPostExecute therefore always finds them non-null, and they are empty when nothing
			// was loaded.
			groups = new ArrayList<String>();
			children = new ArrayList<ArrayList<PWSession>>();
			
		}
		
		@Override
		protected Integer doInBackground(String... params) {
				if (getActivity() != null) {
					try {
						// This relies on sessionDao from onCreateView and eventHelper from
						// onAttach, both set before the task starts.
						CloseableIterator<String[]> groupIterator = sessionDao.queryRaw(sessionGroupQuery + eventHelper.getEventId(event.getEventString()) + sessionGroupQuery2).closeableIterator();
						AndroidDatabaseResults groupResults = (AndroidDatabaseResults)groupIterator.getRawResults();
						groupCursor = groupResults.getRawCursor();
						// On an empty result isAfterLast is already true after moveToFirst, so an
						// event with no sessions gets no groups.
						groupCursor.moveToFirst();
						while (!groupCursor.isAfterLast()) {
							groups.add(groupCursor.getString(0));
							groupCursor.moveToNext();
						}
						int i = 0;
						
						// i counts along with the loop, so children.add(i, ...) appends at the
						// index that matches the group's place in groups.
						for (String startTime : groups) {
							children.add(i, new ArrayList<PWSession>());

							// The start time is put back into the query as quoted text, as
							// getString read it from the group query.
							CloseableIterator<String[]> childIterator = sessionDao.queryRaw(SessionQuery1+ eventHelper.getEventId(event.getEventString()) + SessionQuery2 + "\"" + startTime + "\"" + SessionQuery3).closeableIterator();
                                                        AndroidDatabaseResults childResults = (AndroidDatabaseResults)childIterator.getRawResults();
                                                        // Each pass closes its iterator, and with it the cursor,
                                                        // once the sessions are read.
                                                        childCursor = childResults.getRawCursor();
                                                        childCursor.moveToFirst();
                                                        while(!childCursor.isAfterLast()){
								// Each row becomes a PWSession object, so the data stays usable
								// after the child cursor is closed.
								PWSession session = new PWSession(childCursor);
								children.get(i).add(session);
								childCursor.moveToNext();
                                                        }
                                                        childIterator.close();
                                                        
							++i;
						}

					
					} catch (SQLException e) {
						// If a query fails, the lists keep whatever was added before the error,
						// and onPostExecute still shows them.
						Log.e(TAG, "Error creating group list for favorite session expandable list view " + e.getMessage());
					}
				}
			return null;
		}
			
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// groups and children are always non-null after onPreExecute, so only the activity and
			// event checks can fail here.
			if (getActivity() != null && groups != null && children != null && event != null) {
				
				ImageView star = (ImageView) root.findViewById(R.id.demo_star);
				
				star.setImageResource(eventHelper.getNotFavoriteStarIcon(event.getEventString()));

				mAdapter = new PWFavoritedSessionsAdapter(groups, children, getActivity(), event);
				
				int standardTextColor= getActivity().getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));

				TextView tv1 = (TextView) root.findViewById(R.id.text1);
				tv1.setTextColor(standardTextColor);
				TextView tv2 = (TextView) root.findViewById(R.id.text2);
				tv2.setTextColor(standardTextColor);

				
				ExpandableListView exListView = (ExpandableListView) root.findViewById(R.id.favorite_sessions_exlist);
				
				exListView.setBackgroundResource(eventHelper.getSessionsBodyBG(event.getEventString()));
				
				// The child divider drawable is chosen per event, like the other theme resources.
				exListView.setChildDivider(getActivity().getResources().getDrawable(eventHelper.getItemListDivider(event.getEventString())));
				
			    exListView.setAdapter(mAdapter);
		        
			    exListView.setEmptyView(root.findViewById(R.id.sessions_emptyview));
		        
			    exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
							int groupPosition, long id) {
						// Returning false leaves the click to ExpandableListView's default
						// handling, which expands or collapses the group.
						return false;
					}
				});
		        
			}
			
		}
		
	}

	@Override
	public void setUpDesign(Context c) {
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		event = activity.getIntent().getParcelableExtra("event");
		// getActivity() already returns the attaching activity here. The intent must carry the
		// event, because its event string is read at once.
		eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext(), event.getEventString());
		helper = OpenHelperManager.getHelper(activity.getApplicationContext(), PWDatabaseHelper.class);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pwApp = (PWApplication) getActivity().getApplication();

	}
	@Override
    public void onDetach() {
       super.onDetach();
       // groupCursor is closed when the group query ran; the helper from onAttach is always
       // released.
       if (groupCursor != null) {
    	   groupCursor.close();
       }
       OpenHelperManager.releaseHelper();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.event_favorite_sessions_tab_fragment, container, false);


		try {
			// If getting the DAO fails, the trace is printed and the task is not started, so the
			// layout stays empty.
			sessionDao = helper.getPWSessionDataDao();
			new LoadSessions().execute();
		} catch (SQLException e) {
			e.printStackTrace();
		}	
		return root;
	}
}
