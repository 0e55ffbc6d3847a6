/*
 * Lists every exhibitor of an event in a ListView and lets the user search them by name through an
 * options-menu item. onAttach takes the event from the host activity's "event" extra. onCreateView
 * styles the list with the event's divider color and routes taps either to the side-by-side detail
 * fragment on landscape tablets or to a new PWExhibitorsDetailActivity elsewhere. Searching opens
 * the event's SQLite file read-only, runs a name query when the keyboard action fires, and swaps
 * the result into the list's cursor adapter; cancelling restores the full list. These listeners
 * share the database field, which stays open while the list reads the swapped-in cursor.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fendavan.PWApplication;
import com.fendavan.activities.PWExhibitorsActivity;
import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.adapters.PWExhibitorCursorAdapter;
import com.fendavan.custom.PWSherlockFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWUiUtils;

import java.io.File;
import java.util.ArrayList;

public class PWExhibitorListFragment extends PWSherlockFragment {
    
    protected ListView exhibitorListView;
    private PWEvent event;
    private SQLiteDatabase database;
    /**
     * The columns match the search query below, so both cursors can feed the same adapter. dbid is
     * aliased to _id because CursorAdapter requires a column with that name.
     */
    protected final String allExhibitorsQuery = "SELECT dbid as _id, name, " +
            "booth, address, city, state, zipcode, website, " +
            "emailaddress, phonenumber, faxnumber, country, " +
            "description, logo_path FROM company ORDER BY name;";
    private ArrayList<PWExhibitor> exhibitors;
    private View root;
    private PWApplication pwApp;
    private PWEventHelper eventHelper;
    private String eventDBPath;
    private final String TAG = "PWExhibitorListFragment";
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read in onAttach so that event is set before onCreateView needs its event string.
        event = activity.getIntent().getParcelableExtra("event");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the app's Application class to be PWApplication.
        pwApp = (PWApplication) getActivity().getApplication();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    root = inflater.inflate(R.layout.event_exhibitor_list_fragment, container, false);
	    
	    Context context = getActivity().getApplicationContext();
	    eventHelper = PWEventHelper.getPwEventHelper(context, event.getEventString());
		ColorDrawable divider = new ColorDrawable(
				context.getResources().getColor(eventHelper.getItemListDivider(event.getEventString())));
	    exhibitorListView = (ListView) root.findViewById(R.id.exhibitor_listview);
		exhibitorListView.setDivider(divider);
		// The divider is one pixel tall and uses the event's list divider color.
		exhibitorListView.setDividerHeight(1);
		exhibitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                    long l) {
                // get PWExhibitor from cursor and switch to detail
                PWExhibitorCursorAdapter cursorAdapter = 
                        (PWExhibitorCursorAdapter) exhibitorListView.getAdapter();
                // The click position i is used directly as the cursor row. PWExhibitor is then
                // built from the row the cursor now points at.
                Cursor c = cursorAdapter.getCursor();
                c.moveToPosition(i);
                PWExhibitor exhibitor = new PWExhibitor(c);
                
                // The host must be PWExhibitorsActivity. It records the selection, which
                // PWExhibitorDetailFragment.onStart reads back on tablets.
                PWExhibitorsActivity exhibitorsActivity = ((PWExhibitorsActivity) getActivity());
                exhibitorsActivity.setCurrentExhibitor(exhibitor);
                // On a landscape tablet the detail fragment sits in the same activity, and it is
                // refreshed in place after the activity rebuilds its navigation list. Elsewhere a
                // detail activity is started with the exhibitor and event as parcelable extras,
                // under the same keys the detail fragment reads.
                if (PWUiUtils.isLandscapeHoneyCombTablet(getActivity().getApplicationContext())) {
                    PWExhibitorDetailFragment exhibitorDetailFragment = 
                            (PWExhibitorDetailFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.exhibitordetail_fragment);
                    exhibitorsActivity.setUpNavList();
                    exhibitorDetailFragment.updateContent(exhibitor, event);
                } else {
                    Intent intent = new Intent(getActivity(), PWExhibitorsDetailActivity.class);
                    intent.putExtra("exhibitor", exhibitor);
                    intent.putExtra("event", event);
                    startActivity(intent);
                    // Custom slide animations replace the default activity transition; this call
                    // must come right after startActivity.
                    getActivity().overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
                }
            }
		});
		
	    return root;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.search_tab:
		    // Search is offered only when the event's database file exists. Otherwise the item
		    // gets only the superclass handling.
		    File dbFile = new File(event.getDbPath());
		    if (dbFile.exists()) {

		        // Reuses a handle that is already open. The flags open the file read-only and
		        // without locale collators.
		        if (database == null || !database.isOpen())
		            database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);

		        //Show search and cancel button
		        final EditText searchBox = (EditText) root.findViewById(R.id.EditText01);
		        final ImageButton cancelSearchButton = (ImageButton) root.findViewById(R.id.cancelButton);
		        final TextView emptyView = (TextView) root.findViewById(R.id.emptyview);
		        searchBox.setVisibility(View.VISIBLE);
		        
		        cancelSearchButton.setVisibility(View.VISIBLE);
		        // Cancel hides the keyboard, clears and hides the search controls, then reloads
		        // every exhibitor.
		        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {                        
                        InputMethodManager mgr = (InputMethodManager) getActivity().getApplicationContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                        
                        searchBox.clearComposingText();
                        searchBox.setText("");

                        searchBox.setVisibility(View.GONE);
                        cancelSearchButton.setVisibility(View.GONE);
                      
                        if (database == null || !database.isOpen()) 
                            database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
                        Cursor cursor = database.rawQuery(allExhibitorsQuery, null);
                        CursorAdapter adapter = (CursorAdapter) exhibitorListView.getAdapter();
                        // swapCursor returns the previous cursor instead of closing it, so it is
                        // closed here to release it.
                        adapter.swapCursor(cursor).close();
                    }
                    
                });
		        // Runs on any editor action from the search box, such as the keyboard's search or
		        // done key.
		        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        // Do search
                        if (database == null || !database.isOpen())
                            database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
                        
                        String query = "SELECT dbid as _id, name, " 
                                + "booth, address, city, state, zipcode, website, " 
                                + "emailaddress, phonenumber, faxnumber, country, "
                                + "description, logo_path FROM company WHERE name LIKE ?;";
                        // The typed text is bound as a parameter wrapped in % wildcards, so oil
                        // matches any name containing oil, and SQLite's LIKE ignores ASCII case.
                        // An empty box matches all rows. Unlike the full list, the results have no
                        // ORDER BY.
                        Cursor cursor = database.rawQuery(query, new String[] { "%" + searchBox.getText() + "%" });
                        // The empty-list message text is set only when no name matches.
                        if (cursor.getCount() == 0) 
                            emptyView.setText(R.string.empty_exhibitor_list_text);
                            
                        CursorAdapter adapter = (CursorAdapter) exhibitorListView.getAdapter();
                        adapter.swapCursor(cursor).close();
                        
                        // Returning false leaves the event unconsumed, so the default handling for
                        // the action still runs.
                        return false;
                    }
                });
		    } 
			break;
		}
		// After the search branch breaks, the item still goes to the superclass, whose result is
		// returned.
		return super.onOptionsItemSelected(item);
	}
	
	public PWEvent getEvent() {
        return event;
    }
	
    /**
     * Replaces the event read in onAttach. Later database paths and helper lookups use whatever is
     * set here.
     */
    public void setEvent(PWEvent event) {
        this.event = event;
    }

	@Override
	public void setUpDesign(Context mContext) {
		
	}
	
}
