/*
 * Lists the application's available events through PWEventListAdapter and redraws the list when
 * the download, update or deletion services broadcast a successful result. onCreateView takes the
 * events and config from the application object. onResume registers the receiver and onPause
 * removes it, and the receiver calls notifyDataSetChanged when the broadcast's result extra equals
 * RESULT_OK.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWEventListAdapter;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.services.EventDeletionService;
import com.fendavan.services.EventDownloaderService;
import com.fendavan.services.EventUpdateService;

import java.util.ArrayList;
import java.util.HashMap;

public class PWDownloadEventListFragment extends SherlockFragment{
	
	private static final String TAG = "PWDownloadEventListFragment";
	private SharedPreferences prefs;
	private ArrayAdapter<PWLeftNavigationItem> leftNavAdapter;
	private ArrayList<PWEvent> availableEvents;
	private View root;
	private PWApplication pwApp;
	private HashMap<String, String> config = new HashMap<String, String>();
	private SQLiteDatabase configDB;
	private PWEventListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.pw_reader_event_dl_fragment, container, false);
		
		prefs = getActivity().getSharedPreferences(
				"PWNewsReaderPrefs", Context.MODE_PRIVATE);
		
		pwApp = (PWApplication) getActivity().getApplication();
		availableEvents = pwApp.getAvailableEvents();
		config = pwApp.getConfig();

		// Setup event listview elements
		ListView eventListView = (ListView) root.findViewById(R.id.event_content_dl_listview);

		adapter = new PWEventListAdapter(getActivity(), pwApp, 0, availableEvents);
        eventListView.setAdapter(adapter);
		
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// One receiver listens for download, update and deletion notifications. It is registered
		// only while the fragment is resumed and unregistered in onPause so it doesn't outlive the
		// view.
		IntentFilter filter = new IntentFilter(EventDownloaderService.NOTIFICATION);
		filter.addAction(EventUpdateService.NOTIFICATION);
		filter.addAction(EventDeletionService.NOTIFICATION);
		getActivity().registerReceiver(receiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// This must stay paired with registerReceiver in onResume, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(receiver);
	}
	
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// A missing result key reads as 0, which is not RESULT_OK (-1), so such broadcasts
				// are ignored.
				int result = extras.getInt("result");

				if (result == Activity.RESULT_OK) {
					Log.d(TAG, "LOCAL BROADCAST RECEIVED: ");
					// This only redraws from the adapter's current data; the event list is not
					// fetched again here.
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
}
