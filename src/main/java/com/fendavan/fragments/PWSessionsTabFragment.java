/*
 * Shows one day's sessions as an expandable list grouped by session time, filtered by the track
 * chosen in the activity's track spinner. onCreateView turns the spinner selection into an SQL
 * fragment (trackSelector). LoadSessionTimes reads the group labels for the day and track from the
 * event's SQLite database into groupData. LoadGroupSessions then fetches a group's sessions only
 * when that group is expanded. groupData and childData are handed to the adapter and must stay
 * index-aligned, one child list per group, and any change of track selection reloads the groups.
 */
package com.fendavan.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWSessionExpandableListAdapter;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PWSessionsTabFragment extends SherlockFragment {
	private final String TAG = "PWSessionsTabFragment";
	/**
	 * Spinner labels that setTrackSelector maps to special filters instead of treating them as
	 * track names.
	 */
	private static final String ALL_SESSIONS = "All Sessions";
	private static final String NO_SESSION_TRACK = "(No Session Track)";
	private View root;
	private PWEvent event;
	private PWEventHelper eventHelper;
	private PWSessionExpandableListAdapter mAdapter;
	private ExpandableListView exListView;
	private PWApplication pwApp;
	private SharedPreferences prefs;
	/**
	 * Holds an SQL fragment appended after the tracks column in queries; the placeholder never
	 * equals a real fragment, so the first comparison in onCreateView always counts as a change.
	 */
	private String trackSelector = "not inititialized";
	/**
	 * ORDER BY clause used by LoadGroupSessions, chosen in onCreateView from the event's sorting
	 * setting.
	 */
	private String sessionOrder = "not inititialized";

	/**
	 * Both lists are shared by reference with the adapter; entry i of childData holds the sessions
	 * of group i, and it stays empty until that group is loaded.
	 */
	private final ArrayList<String> groupData = new ArrayList<String>();
	private final ArrayList<ArrayList<PWSession>> childData = new ArrayList<ArrayList<PWSession>>();

	/**
	 * One-based day number passed to the helper's time query; it stays 0 when the fragment has no
	 * arguments.
	 */
	private int dayIndex;

	public PWSessionsTabFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(
				R.layout.event_sessions_expandable_list_fragment, container,
				false);
		event = getActivity().getIntent().getParcelableExtra("event");
		String eventString = event.getEventString();
		eventHelper = PWEventHelper.getPwEventHelper(getActivity()
				.getApplicationContext(), eventString);
		root.setBackgroundResource(eventHelper.getSessionsBodyBG(eventString));
		mAdapter = new PWSessionExpandableListAdapter(groupData, childData,
				getActivity(), this.event);
		exListView = (ExpandableListView) root
				.findViewById(R.id.sessions_expandable_listview);
		exListView.setEmptyView(root.findViewById(R.id.emptyview));
		exListView
				.setChildDivider(getActivity().getResources().getDrawable(
						eventHelper.getItemListDivider(eventString)));

		Bundle args = getArguments();
		if (args != null) {
			// set Fragmentindex here
			dayIndex = args.getInt("day");
			// the day index used in the query starts with 1
			dayIndex++;
		}

		// Get Track spinner
		Spinner trackSpinner = (Spinner) getActivity().findViewById(
				R.id.track_spinner);
		// See if it needs to be set up
		setUpTrackSpinner(trackSpinner);
		trackSpinner
				.setOnItemSelectedListener(new SpinnerItemSelectedListener());
		int position = trackSpinner.getSelectedItemPosition();
		String oldTrackSelector = trackSelector;
		setTrackSelector(trackSpinner, position);
		sessionOrder = eventHelper.isSortingSessionsByTrack(eventString) ? " tracks, name "  : " name " ;
				
		// Groups are reloaded when none are held yet or when the filter differs from the one they
		// were loaded with; otherwise the groups kept in this instance are reattached as they are.
		if (groupData.isEmpty() || !trackSelector.equals(oldTrackSelector)) {
			new LoadSessionTimes().execute();
		} else {
			exListView.setAdapter(mAdapter);
		}

		exListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// LoadGroupSessions reads this header's tag as the start time of the
						// group.
						TextView st = (TextView) v
								.findViewById(R.id.session_group_header);

						boolean extended;
						// A collapse returns false so the list collapses the group itself, and the
						// emptied child list forces a reload on the next expand. An expand returns
						// true to consume the click, because the task expands the group only once
						// sessions are found.
						if (parent.isGroupExpanded(groupPosition)) {
							childData.set(groupPosition,
									new ArrayList<PWSession>());
							extended = false;
						} else {
							new LoadGroupSessions()
									.execute(new GroupInfo(parent, st,
											groupPosition,
											new ArrayList<PWSession>()));
							extended = true;
						}

						return extended;
					}
				});

		return root;
	}

	/**
	 * Fills the activity's spinner only when it has no adapter or at most one item, so a list
	 * built earlier is kept with its selection. For example, helper names ["", "Java"] become
	 * ["All Sessions", "(No Session Track)", "Java"].
	 */
	private void setUpTrackSpinner(Spinner trackSpinner) {
		SpinnerAdapter adapter = trackSpinner.getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			List<String> list = eventHelper.getSessionTrackNames(event
					.getEventString());
			if (list != null
					&& !list.isEmpty()
					&& (list.get(0) != null && list.get(0).isEmpty())) {
				list.remove(0);
				list.add(0,NO_SESSION_TRACK);
			}
			
			if( list.isEmpty() || !list.get(0).equals(ALL_SESSIONS) ){ 
				list.add(0,ALL_SESSIONS);
			}
			String[] trackNames = list.toArray(new String[0]);
			ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, trackNames);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			trackSpinner.setAdapter(aa);
		}
	}

	/**
	 * For example, "Dev's" gives " = 'Dev''s'", or " LIKE '%Dev''s%'" when merged track names let
	 * a session's tracks field contain the name among others. " = '' " matches sessions with an
	 * empty track, and " LIKE '%'" matches any non-null track.
	 */
	private void setTrackSelector(Spinner trackSpinner, int position) {
	
		if (position == Spinner.INVALID_POSITION) {
			trackSelector = " LIKE '%'";
		} else {
			String item = (String) trackSpinner.getAdapter().getItem(position);
			// quotes in track names are escaped for the SQL string literal
			String escapedItem = item.replace("'", "''");
			if (item.equals(ALL_SESSIONS)) {
				trackSelector = " LIKE '%'";
			} else if (item.equals(NO_SESSION_TRACK)) {
				trackSelector = " = '' ";				
			} else if (eventHelper.isMergingSessionTrackNames( event.getEventString() )) {
				trackSelector = " LIKE '%" + escapedItem + "%'";
			} else {
				trackSelector = " = '" + escapedItem + "'";
			}
		}
	}

	private class SpinnerItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			handleTrackSelectionChange((Spinner) parent, position);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			handleTrackSelectionChange((Spinner) parent, 0);
		}

		/**
		 * Reloads only when the resulting filter changes, so reselecting the same track does not
		 * query again; onNothingSelected is treated as position 0, the first spinner entry.
		 */
		private void handleTrackSelectionChange(Spinner spinner, int position) {

			String lastTrackSelector = trackSelector;
			setTrackSelector(spinner, position);
			if (!trackSelector.equals(lastTrackSelector)) {
				new LoadSessionTimes().execute();
			}
		}

	}

	/*
	 * getting all Sessions times for 1 given day and track
	 */

	private class LoadSessionTimes extends
			AsyncTask<String, Integer, ArrayList<String>> {

		private static final String TAG = "#LoadSessionTimes";
		private SQLiteDatabase db;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pwApp = (PWApplication) getActivity().getApplication();
		}

		@Override
		protected void onPostExecute(ArrayList<String> dates) {
			// The fragment can be detached before the task finishes, and then the result is
			// dropped.
			if (getActivity() != null) {
				super.onPostExecute(dates);
				// A null result means the database was missing or could not be opened or read, and
				// the previous groups are kept; an empty list instead clears them and shows the
				// not-found text.
				if (dates != null && mAdapter != null && exListView != null) {
					groupData.clear();
					groupData.addAll(dates);
					childData.clear();
					// One empty child list per group keeps childData aligned with groupData.
					for (String date : groupData) {
						childData.add(new ArrayList<PWSession>());
					}
					if (dates.isEmpty()) {
						((TextView) root.findViewById(R.id.emptyview))
								.setText(R.string.sessions_not_found_text);
					}
					// Setting the adapter again makes the list rebuild from the updated lists.
					exListView.setAdapter(mAdapter);
				}
			}
		}

		@Override
		protected ArrayList<String> doInBackground(String... strings) {

			if (getActivity() != null) {
				prefs = getActivity().getSharedPreferences(
						"PWNewsReaderPrefs", Context.MODE_PRIVATE);
				String path = event.getDbPath();
				File file = new File(path);
				// A missing database file falls through to the null result.
				if (file.exists()) {
					try {
						db = SQLiteDatabase.openDatabase(path, null,
								SQLiteDatabase.OPEN_READONLY
										| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

						return getSessionTimesFromDB(db);

					} catch (Exception e) {
						Log.e(TAG, "Exception: " + e.getMessage());
					} finally {
						// The database is also closed inside getSessionTimesFromDB, and the isOpen
						// check skips a second close.
						if (db != null && db.isOpen()) {
							db.close();
						}
					}
				}
			}
			return null;
		}

		private ArrayList<String> getSessionTimesFromDB(SQLiteDatabase db) {
			Cursor dateCursor = null;
			ArrayList<String> dbDates = new ArrayList<String>();

			// The helper builds the query from the day index and trackSelector, and only column 0
			// of each row is kept.
			String query = eventHelper.getEventSessionQueryString(event.getEventString(), dayIndex, trackSelector );
						
			try {
				dateCursor = db.rawQuery(query, null);
				if (dateCursor.moveToFirst()) {
					while (!dateCursor.isAfterLast()) {
						dbDates.add(dateCursor.getString(0)); // nihm alle dates
																// von der db und
																// speichre sie
																// in der
																// ArrayList
						dateCursor.move(1);
					}
				} 
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				// A failed read returns null, so the previous groups are kept.
				dbDates = null;
			} finally {
				if (dateCursor != null && !dateCursor.isClosed()) {
					dateCursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
			return dbDates;
		}

	}

	/*
	 * Getting the sessions FROM a special start time + track
	 */

	private class LoadGroupSessions extends
			AsyncTask<GroupInfo, Integer, GroupInfo> {

		private static final String TAG = "#LoadGroupSessions";
		private SQLiteDatabase db;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(GroupInfo values) {
			if (getActivity() != null) {
				super.onPostExecute(values);
				// A null session list, which means nothing was found, leaves the group collapsed.
				if (values.sessions != null && childData != null) {
					// The loaded list replaces the empty placeholder before expanding, so the
					// adapter sees the children when the group opens.
					childData.set(values.position, values.sessions);
					values.exView.expandGroup(values.position);
				}

			}
		}

		@Override
		protected GroupInfo doInBackground(GroupInfo... values) {
			if (getActivity() == null) {
				return null;
			} else {
				GroupInfo gi = values[0];

				// The tag lacks the trailing Z of stored times, which the query appends, so a tag
				// T matches a stored value T followed by Z.
				String startTime = (String) gi.view.getTag();
				Cursor cursor = null;
				try {
					String path = event.getDbPath();
					File file = new File(path);
					if (file.exists()) {
						db = SQLiteDatabase.openDatabase(path, null,
								SQLiteDatabase.OPEN_READONLY
										| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

						// Only top-level sessions (parent_session_id = 0) at this start time are
						// selected, under the same track filter as the groups, and a PWSession is
						// built from each row of this column list.
						String sessionsQuery = "SELECT id, name, description, start_time, end_time, tracks, type, cancelled, room, parent_session_id FROM session "
								+ "WHERE parent_session_id = 0 "
								+ " and start_time = '"
								+ startTime
								+ "Z' "
								+ " AND tracks " + trackSelector + " ORDER BY " +sessionOrder ;

						cursor = db.rawQuery(sessionsQuery, null);
						if (cursor.moveToFirst()) {
							while (!cursor.isAfterLast()) {
								PWSession session = new PWSession(cursor);
								gi.sessions.add(session);
								cursor.move(1);
							}

						}
					}
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage());
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					if (db != null && db.isOpen()) {
						db.close();
					}
				}
				// An empty result becomes null so onPostExecute leaves the group closed; rows read
				// before an exception are still returned.
				if (gi.sessions.isEmpty()) {
					gi.sessions = null;
				}
				return gi;
			}
		}
	}

	/**
	 * Carries the list view, the clicked header, the group index and the list to fill from the
	 * click handler through both task phases.
	 */
	class GroupInfo {
		ExpandableListView exView;
		View view;
		int position;
		ArrayList<PWSession> sessions;

		GroupInfo(ExpandableListView exView, View view, int position,
				ArrayList<PWSession> sessions) {
			this.exView = exView;
			this.view = view;
			this.position = position;
			this.sessions = sessions;
		}
	}

}
