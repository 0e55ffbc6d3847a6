/*
 * Deletes one event's content on the IntentService worker thread and broadcasts the outcome. It
 * removes the event's base directory. Success is judged by whether that directory is gone
 * afterwards; if it still exists, RESULT_CANCELED is broadcast and no preferences are changed.
 * Otherwise it drops the event from the enabled-events set and informs PWApplication. It then
 * resets the event's content, data and per-floor-plan version preferences to zero, writes the set
 * back and broadcasts RESULT_OK. The extras use the keys PWEventDeletionCompleteReceiver reads.
 */
package com.fendavan.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class EventDeletionService extends IntentService {

	public static final String TAG = "EventDeletionService";

	public static final String RESULT = "result";
	public static final String EVENT = "event";
	public static final String URL = "url";
	/**
	 * The broadcast action is built from the application's package name.
	 */
	public static final String NOTIFICATION = PWApplication.PACKAGE_NAME + ".PWAPP_DELETION_COMPLETE";
	private SharedPreferences prefs;
	private PWApplication pwApp;
	/**
	 * These fields are overwritten for each intent. IntentService handles intents one at a time on
	 * a single worker thread, so they do not overlap.
	 */
	private PWEvent event;

	/**
	 * The no-argument constructor lets the system instantiate the service.
	 */
	public EventDeletionService() {
		super(TAG);
	}

	public EventDeletionService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		event = intent.getExtras().getParcelable(EVENT);
		pwApp = (PWApplication) getApplication();
		prefs = getApplicationContext().getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);

		File eventDir = new File(event.getBasePath());

		PWFileUtility fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
		fileUtility.deleteRecursive(event.getBasePath());

		// The outcome is decided by checking the file system after deleteRecursive, not by any
		// return value from it.
		if (eventDir.exists()){
			publishResults(event, Activity.RESULT_CANCELED);
		} else {
			// Update the list of enabled events in prefs.
			// Pre-Honeycomb ... as strings
			HashSet<String> eEvents;
			// From Honeycomb on, the set is stored as a string-set preference. It is copied
			// because the set returned by getStringSet must not be modified. Older platforms go
			// through PWApplication's helper under the JSON key.
			if (PWUiUtils.atLeastHoneycomb())
				eEvents = new HashSet<String>(prefs.getStringSet(getString(R.string.enabled_events), new HashSet<String>()));
			else
				eEvents = PWApplication.getStringSetPref(this, getString(R.string.json_enabled_events));

			eEvents.remove(event.getEventString());

			pwApp.eventDeleted(event);
			
			// reset current event versions
			prefs.edit().putInt(event.getVersionString(this), 0).commit(); 
			// The data version is stored as the string "0", while the content version on the line
			// above is stored as an int.
			prefs.edit().putString(event.getEventString() + "_event_data_version", "0").commit();

			// reset map versions
			PWEventHelper helper = PWEventHelper.getPwEventHelper(pwApp,
					event.getEventString());
			// Writes one key per floor plan. For example, event string "abc" with IDs 3 and 7
			// resets "abc_event_floorplan_version_3" and "abc_event_floorplan_version_7".
			ArrayList<Integer> mapIds = helper.getFloorPlanIds(event.getEventString());
			for (int mapId : mapIds) {
				prefs.edit().putString(event.getEventString() + "_event_floorplan_version_" + mapId, "0").commit();
			}

			// The pruned set is written only after the version resets, and commit writes
			// synchronously before the broadcast below.
			if (PWUiUtils.atLeastHoneycomb())			
				prefs.edit().putStringSet(getString(R.string.enabled_events), eEvents).commit();
			else
				PWApplication.setStringArrayPref(this, getString(R.string.json_enabled_events), eEvents);
			publishResults(event, Activity.RESULT_OK);
		}
	}

	/**
	 * EVENT and RESULT are the keys the deletion receiver reads back.
	 */
	private void publishResults(PWEvent event, int result) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(EVENT, event);
		intent.putExtra(RESULT, result);
		sendBroadcast(intent);
	}
}
