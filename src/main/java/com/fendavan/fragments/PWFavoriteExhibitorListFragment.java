/*
 * Shows the current event's exhibitors in a list that is loaded off the main thread and opens a
 * detail screen on tap. onAttach obtains the database helper, and onCreateView inflates the
 * layout, reads the event from the host activity's intent and starts the loadExhibitors task. The
 * task's background step runs a raw SQL query for that event's exhibitors and keeps the underlying
 * Android cursor in a field. Its post-execute step then themes the header views and the list and
 * binds that cursor to a cursor adapter. onDetach closes the cursor and releases the helper.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.fendavan.PWApplication;
import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.adapters.PWFavoritedExhibitorCursorAdapter;
import com.fendavan.custom.PWSherlockFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;

import java.sql.SQLException;

public class PWFavoriteExhibitorListFragment extends PWSherlockFragment {
	private static final String TAG = "PWFavExListFrag";
	
	protected PWEventHelper eventHelper;
	PWEvent event;
	private Cursor cursor; 
    protected ListView exhibitorListView;
    
	PWApplication pwApp;
	private Dao<PWExhibitor, Integer> exhibitorDao;
    private PWDatabaseHelper helper;
	private View root;

	/**
	 * The query is built as exhibitorQuery1 + event id + exhibitorQuery2, so the id ends up in
	 * double quotes: id 42 gives ... WHERE eventId = "42" ORDER BY name;. dbid is aliased to _id
	 * because Android's CursorAdapter needs a column with that name.
	 */
	protected final String exhibitorQuery1 = "SELECT "
			+ "dbid as _id, "
			+ "name, "
			+ "booth, "
			+ "address, "
			+ "city, "
			+ "state, "
			+ "zipcode, "
			+ "website, "
			+ "emailaddress, "
			+ "phonenumber, "
			+ "faxnumber, "
			+ "country, "
			+ "description, "
			+ "logoPath FROM PWExhibitors WHERE eventId = \"";
	
	protected final String exhibitorQuery2 = "\" ORDER BY name;";
	
	/**
	 * The background step and the UI step share their results through the cursor and eventHelper
	 * fields, not through the return value, which is always null.
	 */
	private class loadExhibitors extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// A detached fragment has no activity, so no query runs and, on a first load, cursor
			// stays null.
			if (getActivity() != null) {
				try {
					exhibitorDao = helper.getPWExhibitorDataDao();
					eventHelper = PWEventHelper.getPwEventHelper(getActivity()
							.getApplicationContext(), event.getEventString());

					// The iterator is left open because closing it would also close the raw cursor
					// that the adapter keeps reading until onDetach.
					CloseableIterator<String[]> iterator = exhibitorDao
							.queryRaw(
									exhibitorQuery1
											+ eventHelper.getEventId(event
													.getEventString())
											+ exhibitorQuery2).closeableIterator();
					// The cast exposes the Android Cursor behind the ORMLite results, which the
					// cursor adapter needs in place of String arrays.
					AndroidDatabaseResults results = (AndroidDatabaseResults) iterator
							.getRawResults();
					cursor = results.getRawCursor();
				} catch (SQLException e) {
					// If the query fails, the trace is printed and no cursor is stored, so
					// onPostExecute builds no list.
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// This runs on the UI thread after the load, when the activity may be gone or the
			// query may have failed, so every value used below is checked first.
			if (getActivity() != null && root != null && event != null && cursor != null
					&& eventHelper != null) {
				super.onPostExecute(result);
				
				ImageView star = (ImageView) root.findViewById(R.id.demo_star);
				
				// The icons, colors and backgrounds are looked up through eventHelper by event
				// string, so each event gets its own theme.
				star.setImageResource(eventHelper.getNotFavoriteStarIcon(event.getEventString()));
				
				int standardTextColor= getActivity().getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));

				TextView tv1 = (TextView) root.findViewById(R.id.text1);
				tv1.setTextColor(standardTextColor);
				TextView tv2 = (TextView) root.findViewById(R.id.text2);
				tv2.setTextColor(standardTextColor);

				
				exhibitorListView = (ListView) root
						.findViewById(R.id.favorite_exhibitor_list);
				
				exhibitorListView.setBackgroundResource(eventHelper.getExhibitorsBodyBG(event.getEventString()));
				
				exhibitorListView.setAdapter(new PWFavoritedExhibitorCursorAdapter(
						getActivity().getApplicationContext(), event, cursor, 0));

				// The empty view takes the list's place when the cursor has no rows.
				exhibitorListView.setEmptyView(root.findViewById(R.id.exhibitor_emptyview));
				
				exhibitorListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								PWFavoritedExhibitorCursorAdapter exhibitorAdapter = (PWFavoritedExhibitorCursorAdapter) exhibitorListView
										.getAdapter();

								Cursor c = exhibitorAdapter.getCursor();
								// The list position is used as the cursor row. moveToPosition
								// returns false for a row that does not exist, and that case is
								// logged instead of opening a screen.
								boolean result = c.moveToPosition(position);
								if (result) {
									// The exhibitor is rebuilt from the current row and passed,
									// with the event, as intent extras to the detail activity.
									PWExhibitor exhibitor = new PWExhibitor(c);
									Intent intent = new Intent(getActivity(),
											PWExhibitorsDetailActivity.class);
									intent.putExtra("exhibitor", exhibitor);
									intent.putExtra("event", event);
									startActivity(intent);
									// This comes after startActivity so the slide animation
									// applies to that launch.
									getActivity().overridePendingTransition(
											R.anim.push_right_out,
											R.anim.push_right_in);
								} else {

									Log.e(TAG,
											"---- Exhibitor not found for position "
													+ position + " row " + id);
								}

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
		// This is paired with releaseHelper in onDetach, so each attach holds one helper
		// reference.
		helper = OpenHelperManager.getHelper(activity.getApplicationContext(), PWDatabaseHelper.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pwApp = (PWApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(
				R.layout.event_favorite_exhibitor_tab_fragment, container,
				false);

		Activity a = getActivity();
		// The intent must carry the event, because the task calls event.getEventString() before
		// any null check.
		event = a.getIntent().getParcelableExtra("event");

		// The task starts after root and event are set, since its post-execute step needs both.
		new loadExhibitors().execute();
		
		return root;
	}
	
	@Override
    public void onDetach() {
       super.onDetach();
       // The cursor is closed when one was loaded; the helper from onAttach is always released.
       if (cursor != null) {
    	   cursor.close();
       }
       OpenHelperManager.releaseHelper();
    }

}
