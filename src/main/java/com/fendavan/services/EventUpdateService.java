/*
 * Runs one update per intent on the service's worker thread. It downloads the event's config
 * database, turns each row of binaries_with_diff into a record and, for each record, asks the diff
 * utility whether a newer version exists. When one does, it downloads the VCDiff patch and applies
 * it to the locally kept binary. It then refreshes exhibitor booth counts and copies the bundled
 * schedule and special-events databases. Versions and patch URLs pass through the
 * PWNewsReaderPrefs preferences, so processResponse must store them before this class reads them.
 * The outcome is broadcast with the event and a result code, and the content version is stored
 * only on RESULT_OK.
 */
package com.fendavan.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWEventConfigRecord;
import com.fendavan.ffn.R;
import com.fendavan.utils.OpenVCDiffWrapper;
import com.fendavan.utils.PWBinaryDiffUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class EventUpdateService extends IntentService {
	public static final String URL = "url";
	public static final String VERSION = "version";
	public static final String EVENT = "event";
	public static final String RESULT = "result";
	public static final String TAG = "EventUpdateService";
	/**
	 * Action of the broadcast sent by publishResults; receivers read the EVENT and RESULT extras.
	 */
	public static final String NOTIFICATION = PWApplication.PACKAGE_NAME + ".PWAPP_EVENT_UPDATE_COMPLETE";
	public static final String UPDATE = "update";

	private PWEvent event = null;
	private PWEventHelper eventHelper = null;
	private PWFileUtility fileUtility;
	private PWBinaryDiffUtil binaryDiffUtil;
	/** RESULT_OK until the config or a due patch fails. */
	private int result;

	/**
	 * Opened read-only on the downloaded config file and closed in onHandleIntent's finally block.
	 */
	SQLiteDatabase eventConfigDB;
	Cursor configCursor = null;
	/**
	 * Set by downloadEventConfig to the downloaded config database file.
	 */
	File eventConfigFile = null;
	PWApplication pwApp;
	private SharedPreferences prefs;
	public String eventPath;

	public EventUpdateService() {
		super("EventUpdateService");
	}

	public EventUpdateService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Gets data from the incoming Intent
		pwApp = (PWApplication) this.getApplication();
		prefs = getApplicationContext().getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
		binaryDiffUtil = PWBinaryDiffUtil.getPwBinaryDiffUtil(getApplicationContext());

		// The intent must carry a PWEvent under EVENT; if it has no extras at all, getExtras
		// returns null and this line throws.
		event = intent.getExtras().getParcelable(EVENT);
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());

		Log.d(TAG, "EventUpdateService started handling intent.." + event.getEventString());

		eventPath = event.getContentPath();

		ArrayList<PWEventConfigRecord> configRecords = new ArrayList<PWEventConfigRecord>(5);
		PWEventConfigRecord record;
		// Starts as cancelled, so a failed config download fails the update even though the later
		// steps below still run.
		result = Activity.RESULT_CANCELED;
		if (downloadEventConfig()) {
			result = Activity.RESULT_OK;
			try {
				// NO_LOCALIZED_COLLATORS lets a database without the android_metadata locale table
				// open.
				eventConfigDB = SQLiteDatabase.openDatabase(eventConfigFile.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				String query = "select type, name, url, filename from binaries_with_diff;";
				configCursor = eventConfigDB.rawQuery(query, null);
				// On an empty table moveToFirst leaves the cursor after the last row, so the loop
				// adds no records.
				configCursor.moveToFirst();
				while (!configCursor.isAfterLast()) {
					record = new PWEventConfigRecord(configCursor);
					configRecords.add(record);
					// Checked only when Java assertions are enabled.
					assert (record.getType().equals(this.getString(R.string.eventdata_record_type))
							|| record.getType().equals(this.getString(R.string.floorplan_record_type)));
					configCursor.moveToNext();
				}

			} catch (Exception e) {
				// A failure partway through keeps the records already read and leaves result at
				// RESULT_OK.
				Log.e(TAG, "Exception: " + e.getMessage());

			} finally {

				if ((configCursor != null) && (!configCursor.isClosed())) {
					configCursor.close();
				}

				if ((eventConfigDB != null) && (eventConfigDB.isOpen())) {
					eventConfigDB.close();
				}
			}
		}

		String eventdata = this.getString(R.string.event_data);

		for (Iterator<PWEventConfigRecord> iterator = configRecords.iterator(); iterator.hasNext();) {
			record = iterator.next();
			// The resource ID only serves as a tag. A record whose type equals the event_data
			// string takes the event-data path, and any other type is handled as a floor plan.
			processConfigRecord(record, record.getType().equals(eventdata) ? R.string.event_data : R.string.event_floorplan);
		}

		// These two steps run whether or not the config or any patch succeeded.
		EventDownloaderService.updateExhibitorBoothCounts(event, eventHelper);
		updateSpecialAndScheduledEvents();
		if (result == Activity.RESULT_OK) {
			// the event is at the latest content version now
			pwApp.eventUpdated(event);
			// Stored as an int under the event's version key, only after every due patch has been
			// applied.
			prefs.edit().putInt(event.getVersionString(this), event.getLatestContentVersion()).commit();
		}
		publishResults(event, result);
	}

	/**
	 * Copies both databases from raw resources into the event's base path, named from the
	 * lowercased event string; event string "ABC" gives abc_event_schedule.db and
	 * abc_special_events.db.
	 */
	private void updateSpecialAndScheduledEvents() {
		int specialEventDbResource = eventHelper.getSpecialEventResource(event.getEventString()).getDatabase_resource();
		int scheduleOfEventsDbResource = eventHelper.getScheduleOfEventsResource(event.getEventString()).getDatabase_resource();
		// copy databases to filesystem
		fileUtility.readRawResourceIntoPath(event.getBasePath(),
				event.getEventString().toLowerCase() + "_event_schedule.db", scheduleOfEventsDbResource);
		fileUtility.readRawResourceIntoPath(event.getBasePath(), event.getEventString().toLowerCase() + "_special_events.db", specialEventDbResource);
	}

	/**
	 * type is R.string.event_data or R.string.event_floorplan. The local version comes from
	 * preferences, "0" when none is stored, and is sent with the record's diff URL and the app key
	 * to checkVersion.
	 */
	private void processConfigRecord(PWEventConfigRecord record, int type) {
		String response = null;
		String mapId = null;
		if (record != null) {

			// get versions from local data
			switch (type) {

			case R.string.event_data:
				response = binaryDiffUtil.checkVersion(record.getDiffUrl(), this.getString(R.string.appkey), record.getType(), record.getName(),
						prefs.getString(event.getEventString() + "_event_data_version", "0"));
				break;

			case R.string.event_floorplan:
				// Floor-plan versions are keyed per map ID, so each map keeps its own version and
				// response version.
				mapId = PWFileUtility.extractMapId(record.getName());

				response = binaryDiffUtil.checkVersion(record.getDiffUrl(), this.getString(R.string.appkey), record.getType(), record.getName(),
						prefs.getString(event.getEventString() + "_event_floorplan_version_" + mapId, "0"));
				break;

			}

			// process the patch data, step 1, get patch url
			if (null != response && binaryDiffUtil.processResponse(response, type, event)) {
				// Each record type reads the patch URL key processResponse set for it. The update
				// fails unless the patch is applied below.
				String patchFileURL = prefs.getString(event.getEventString()
						+ (type == R.string.event_data ? "_event_data_patch_url" : "_event_floorplan_patch_url"), "");
				// Only an accepted response that ends in an applied patch leaves the result
				// untouched.
				boolean patched = false;

				// An empty URL, the default when processResponse stored none, leaves patched
				// false.
				if (!patchFileURL.isEmpty()) {

					// download the patch file
					if (downloadPatchFile(patchFileURL, type)) {

						// apply the patch
						switch (type) {

						case R.string.event_data:
							if (applyPatchFile(event.getContentPatchPath(), event.getContentBinaryPath(), type, null)) {
								// we made a new file, which we will unzip here; it is the base of the
								// next patch
								fileUtility.deleteRecursive(event.getContentPath());
								fileUtility.unzipFileToPath(event.getContentPatchedPath(), event.getContentPath());
								new File(event.getContentPatchedPath()).renameTo(new File(event.getContentBinaryPath()));
								patched = true;

								// move the response version into the data
								// version

								prefs.edit()
										.putString(event.getEventString() + "_event_data_version",
												prefs.getString(event.getEventString() + "_event_data_response_version", "")).commit();

							}
							break;

						case R.string.event_floorplan:
							if (applyPatchFile(event.getFloorPlanPatchPath(), event.getFloorPlanBinaryPath(mapId), type, mapId)) {
								// we made a new file, which we will unzip
								// here; it is the base of the map's next patch

								fileUtility.unzipFileToPath(event.getFloorPlanPatchedPath(), event.getFloorPlanPath());
								new File(event.getFloorPlanPatchedPath()).renameTo(new File(event.getFloorPlanBinaryPath(mapId)));
								patched = true;

								// move the response version into the data
								// version
								prefs.edit().putString(event.getEventString() + "_event_floorplan_version_" + mapId,
										prefs.getString(event.getEventString() + "_event_floorplan_response_version_" + mapId, "")).commit();

							}

							break;
						}
					}
				}
				// One failed record cancels the result for the whole run, but the remaining
				// records are still processed.
				if (!patched) {
					result = Activity.RESULT_CANCELED;
				}
			}
		}

	}

	// download the event config database
	private boolean downloadEventConfig() {
		// check if the URL supplied is malformed
		try {
			// Saves the config to <basePath>/<eventString>.db; a malformed download URL is logged
			// and reported as failure.
			eventConfigFile = this.fileUtility.downloadFileToPath(
					new URL(event.getDownloadURL()), event.getBasePath(), event.getEventString() + ".db");
		} catch (MalformedURLException e) {
			Log.e(TAG, "MalformedURLException in downloadEventConfig: " + e.getMessage());
			return false;
		}
		// Success is judged only by the file existing once the download returns.
		return eventConfigFile.exists();
	}

	/**
	 * Applies the patch at patchFilePath to the full binary and writes the type's patched path. On
	 * success, a non-empty stored response version becomes the data version. mapId is used only in
	 * the floor-plan keys.
	 */
	private boolean applyPatchFile(String patchFilePath, String fullBinaryFilePath, int type, String mapId) {
		boolean patchSuccessful = false;
		OpenVCDiffWrapper vcDiff = null;
		File patchedFile = null;

		// choose the output file for the patched data
		switch (type) {
		case R.string.event_data:
			patchedFile = new File(event.getContentPatchedPath());
			break;
		case R.string.event_floorplan:
			patchedFile = new File(event.getFloorPlanPatchedPath());
			break;
		}

		File patchFile = new File(patchFilePath);
		File binaryFile = new File(fullBinaryFilePath);

		// Throwable is caught so that Errors from the constructor are handled too. Nulling
		// patchFile makes the check below skip applyPatch, so a null vcDiff is never used.
		try {
			vcDiff = new OpenVCDiffWrapper();
		} catch (Throwable e) {
			Log.e(TAG, "---- doInBackground: exception opening OpenVCDiffWrapper ", e);
			patchFile = null;
		}

		// The patch file and base binary must exist and an output file must have been chosen for
		// the type; otherwise the result stays false.
		if ((null != patchFile) && (patchFile.exists()) && (binaryFile.exists()) && (null != patchedFile)) {
			patchSuccessful = vcDiff.applyPatch(binaryFile.getAbsolutePath(), patchFile.getAbsolutePath(), patchedFile.getAbsolutePath());
		}

		if (patchSuccessful) {

			String version;
			switch (type) {
			case R.string.event_data:
				version = prefs.getString(event.getEventString() + "_event_data_response_version", "");
				// An empty response version keeps the stored data version unchanged.
				if (version.length() > 0)
					prefs.edit().putString(event.getEventString() + "_event_data_version", version).commit();
				break;
			case R.string.event_floorplan:
				version = prefs.getString(event.getEventString() + "_event_floorplan_response_version_" + mapId, "");
				if (version.length() > 0)
					prefs.edit().putString(event.getEventString() + "_event_floorplan_version_" + mapId, version).commit();
				break;
			}

		}

		return patchSuccessful;
	}

	/**
	 * Event-data patches go to <eventString>.patch and floor-plan patches to
	 * <eventString>-floorplan.patch in the base path. A malformed URL or an unrecognised type
	 * leaves the file null, which returns false.
	 */
	private boolean downloadPatchFile(String patchFileUrl, int type) {
		File downloadedPatchFile = null;

		// check if the URL supplied is malformed
		switch (type) {
		case R.string.event_data:
			try {
				downloadedPatchFile = fileUtility.downloadFileToPath(new URL(patchFileUrl),
						event.getBasePath(), event.getEventString() + ".patch");
			} catch (MalformedURLException e) {
				Log.e(TAG, "Error in downloadPatchFile: " + e.getMessage());
			}
			break;
		case R.string.event_floorplan:
			try {
				downloadedPatchFile = fileUtility.downloadFileToPath(new URL(patchFileUrl), event.getBasePath(), event.getEventString().concat("-floorplan.patch"));
			} catch (MalformedURLException e) {
				Log.e(TAG, "Error in downloadPatchFile: " + e.getMessage());
			}
			break;
		}

		return (null != downloadedPatchFile) && (downloadedPatchFile.exists());
	}

	/**
	 * Sends the result as an implicit broadcast with the NOTIFICATION action.
	 */
	private void publishResults(PWEvent event, int result) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(EVENT, event);
		intent.putExtra(RESULT, result);
		sendBroadcast(intent);
	}

}
