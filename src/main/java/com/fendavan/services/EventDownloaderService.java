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
import com.fendavan.utils.PWBinaryDiffUtil;
import com.fendavan.utils.PWConfigUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventDownloaderService extends IntentService {
	public static final String	TAG				= "EventDownloaderService";
	public static final String	NOTIFICATION	= PWApplication.PACKAGE_NAME + ".PWAPP_EVENT_DOWNLOAD_COMPLETE";
	// Some constants used in the event downloader
	public static final String	URL				= "url";
	public static final String	EVENT			= "event";
	public static final String	RESULT			= "result";
	public static final String	VERSION			= "version";
	public static final String	UPDATE			= "update";
	
	public String				eventPath;
	
	private SharedPreferences	prefs;
	
	private PWFileUtility		fileUtility;
	private PWConfigUtil		configUtility;
	private PWBinaryDiffUtil	binaryDiffUtil;
	
	// Members used for getting the event config info
	File						eventConfigFile;
	SQLiteDatabase				eventConfigDB;
	Cursor						configCursor;
	
	private PWEventHelper		eventHelper;
	private PWEvent				event;
	PWApplication				pwApp;
	
	public EventDownloaderService(String name) {
		super(name);
	}
	
	public EventDownloaderService() {
		super("EventDownloaderService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		pwApp = (PWApplication) this.getApplication();
		prefs = getApplicationContext().getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
		fileUtility = PWFileUtility.getPwFileUtility(getApplicationContext());
		binaryDiffUtil = PWBinaryDiffUtil.getPwBinaryDiffUtil(getApplicationContext());
		configUtility = new PWConfigUtil(this.getApplicationContext(), pwApp);
		
		// This is where we need to get the event to process
		event = intent.getExtras().getParcelable(EVENT);
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());
		eventPath = event.getContentPath();
		// An event already downloaded is downloaded again as an update
		boolean update = event.isDownloaded();
		
		// Pull the downloaded config and process values
		ArrayList<PWEventConfigRecord> configRecords = new ArrayList<PWEventConfigRecord>(5);
		if (downloadEventConfig()) {
			try {
				eventConfigDB = SQLiteDatabase.openDatabase(eventConfigFile.getPath(), null, SQLiteDatabase.OPEN_READONLY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				configCursor = eventConfigDB.rawQuery("select type, name, url, filename from binaries_with_diff;", null);
				
				// On an empty result moveToFirst fails and isAfterLast is true, so no records are
				// added and only the special and scheduled events step runs.
				configCursor.moveToFirst();
				while (configCursor.isAfterLast() == false) {
					PWEventConfigRecord record = new PWEventConfigRecord(configCursor);
					configRecords.add(record);
					configCursor.moveToNext();
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
			} finally {
				// Both handles are closed even if the query or record parsing threw. Records read
				// before the failure are still processed.
				if (configCursor != null && !configCursor.isClosed())
					configCursor.close();
				if (eventConfigDB != null && eventConfigDB.isOpen()) {
					eventConfigDB.close();
				}
			}
		}
		
		// Handle updating the special events and scheduled events database
		// first
		updateSpecialAndScheduledEvents();
		
		// Now handle the rest of the config records by iterating through the
		// list
		String eventdata = this.getString(R.string.event_data);
		for (PWEventConfigRecord record : configRecords) {
			// Any type other than the event_data string is handled as a floorplan. The resource
			// ids are used only as case labels here, not as values read from the record.
			switch (record.getType().equals(eventdata) ? R.string.event_data : R.string.event_floorplan) {
				case R.string.event_floorplan:
					// Map two duplicated map ids to their shared names
					if (record.getName().equals("maps-tiles-emstoday-417-331-3214")) {
						record = new PWEventConfigRecord(record.getType(), "maps-tiles-ems-417-331-3214",
								record.getDiffUrl(), record.getFileName());
					}
					if (record.getName().equals("maps-tiles-luxl-447-361-3810")) {
						record = new PWEventConfigRecord(record.getType(), "maps-tiles-sile-447-361-3810",
								record.getDiffUrl(), record.getFileName());
					}
					processFloorplanConfigRecord(record, R.string.event_floorplan);
					break;
				case R.string.event_data:
					processEventConfigRecord(record, R.string.event_data);
					break;
			}
		}
		
		updateExhibitorBoothCounts(event, eventHelper);
		publishResults(event, event.isDownloaded() ? Activity.RESULT_OK : Activity.RESULT_CANCELED, update);
	}
	
	/**
	 * Checks to see if this event config record requires an update to the
	 * content. If so, the full file is downloaded and unzipped into the
	 * content folder.
	 * 
	 * @param record
	 * @param type
	 *            - Type of config data. Possible values are "event_data" or
	 *            "event_floorplan".
	 */
	private void processEventConfigRecord(PWEventConfigRecord record, int type) {
		// The default version is set so the downloader will know not to
		// attempt to pull the data over a non-existent version
		// if there is no content, but the content version property is set.
		if (!event.isContentDownloaded()) {
			// With no content on disk, the stored version is forced to "0". The version check then
			// cannot ask for a diff against content that is not there.
			prefs.edit().putString(event.getEventString() + "_event_data_version", "0").commit();
		}
		Log.d(TAG, "------ CURRENTVERSION event_data: "
				+ prefs.getString(event.getEventString() + "_event_data_version", "Not Defined"));
		String response = binaryDiffUtil.checkVersion(record.getDiffUrl(), this.getString(R.string.appkey),
				record.getType(), record.getName(),
				prefs.getString(event.getEventString() + "_event_data_version", "0"));
		if (response != null) {
			if (binaryDiffUtil.processResponse(response, type, event)) {
				// Response requires full download
				String fullFileURL = prefs.getString(event.getEventString() + "_event_data_full_url", "");
				if (downloadFullFile(fullFileURL, type, null)) {
					// The old content is removed only after the zip downloaded, and the version is
					// stored only after unzipping. A failed download leaves the old content and
					// version in place.
					fileUtility.deleteRecursive(event.getContentPath());
					fileUtility.unzipFileToPath(event.getContentBinaryPath(), event.getContentPath());
					prefs.edit()
							.putString(event.getEventString() + "_event_data_version",
									prefs.getString(event.getEventString() + "_event_data_response_version", ""))
							.commit();
				}
			}
		}
		Log.d(TAG, "------ UPDATEDVERSION event_data: "
				+ prefs.getString(event.getEventString() + "_event_data_version", "Not Defined"));
	}
	
	/**
	 * Checks to see if this floorplan config record requires an update to the
	 * content. If so, the full file is downloaded and unzipped into the
	 * floorplan folder, replacing any existing map.
	 * 
	 * @param record
	 * @param type
	 *            - Type of config data. Possible values are "event_data" or
	 *            "event_floorplan".
	 */
	private void processFloorplanConfigRecord(PWEventConfigRecord record, int type) {
		String response;
		Log.d(TAG, "---- processFloorplanConfigRecord mapId=" + record.getName());
		// mapId names both the map folder and the per-map version key. The two must come from the
		// same value to stay in step.
		String mapId = PWFileUtility.extractMapId(record.getName());
		boolean deleteOldMaps = false;
		// We need to determine if this is a new floorplan or an update to an
		// existing floorplan
		File mapFolder = new File(event.getFloorPlanPath() + "maps/" + mapId + "/");
		if (mapFolder.exists()) {
			deleteOldMaps = true;
		}
		String versionKey = event.getEventString() + "_event_floorplan_version_" + mapId;
		// A map whose folder does not exist yet starts at version "0", so the check treats it as
		// new. This holds even if a version key survived from an earlier install.
		if (!deleteOldMaps) {
			prefs.edit().putString(versionKey, "0").commit();
		}
		Log.d(TAG, "------ CURRENTVERSION event_floorplan: " + prefs.getString(versionKey, "Not Defined"));
		response = binaryDiffUtil.checkVersion(record.getDiffUrl(), this.getString(R.string.appkey), record.getType(),
				record.getName(), prefs.getString(versionKey, "0"));
		if (response != null) {
			if (binaryDiffUtil.processResponse(response, type, event)) {
				// Response requires full download
				String fullFileURL = prefs.getString(event.getEventString() + "_event_floorplan_full_url", "");
				if (downloadFullFile(fullFileURL, type, mapId)) {
					if (deleteOldMaps) {
						// Only this map's folder is cleared. Other maps under the floorplan path
						// stay, since the zip is unzipped over the whole floorplan path.
						fileUtility.deleteRecursive(event.getFloorPlanPath() + "maps/" + mapId + "/");
					}
					fileUtility.unzipFileToPath(event.getFloorPlanBinaryPath(mapId), event.getFloorPlanPath());
					// Dimensions are set after unzipping so they are read from the new map files.
					configUtility.setFloorplanMapDimensions(event, mapId);
					prefs.edit()
							.putString(
									versionKey,
									prefs.getString(
											event.getEventString() + "_event_floorplan_response_version_" + mapId, ""))
							.commit();
				}
			}
		}
		Log.d(TAG, "------ UPDATEDVERSION event_floorplan: " + prefs.getString(versionKey, "Not Defined"));
	}
	
	/**
	 * Marks the event as enabled and reads the special events and schedule of
	 * events raw resources into the event folder.
	 */
	private void updateSpecialAndScheduledEvents() {
		// Get the enabled event set
		HashSet<String> eEvents = PWUiUtils.atLeastHoneycomb() ? new HashSet<String>(prefs.getStringSet(this
				.getString(R.string.enabled_events), new HashSet<String>())) : PWApplication.getStringSetPref(this,
				this.getString(R.string.json_enabled_events));
		
		// A copy of the set gains this event's string, and the whole set is then written back to
		// storage.
		eEvents.add(event.getEventString());
		
		if (PWUiUtils.atLeastHoneycomb())
			prefs.edit().putStringSet(this.getString(R.string.enabled_events), eEvents).commit();
		else
			PWApplication.setStringArrayPref(this, this.getString(R.string.json_enabled_events), eEvents);
		
		int specialEventDbResource = eventHelper.getSpecialEventResource(event.getEventString())
				.getDatabase_resource();
		int scheduleOfEventsDbResource = eventHelper.getScheduleOfEventsResource(event.getEventString())
				.getDatabase_resource();
		// Read the resources to files
		File eventScheduleDb = fileUtility.readRawResourceIntoPath(event.getBasePath(), event.getEventString()
				.toLowerCase()
				+ "_event_schedule.db", scheduleOfEventsDbResource);
		File specialEventDb = fileUtility.readRawResourceIntoPath(event.getBasePath(), event.getEventString()
				.toLowerCase()
				+ "_special_events.db", specialEventDbResource);
		// Verify they exist, otherwise print an error log
		if (eventScheduleDb.exists() && specialEventDb.exists()) {
			pwApp.eventUpdated(event);
			prefs.edit().putInt(event.getVersionString(this), event.getLatestContentVersion()).commit();
		} else {
			Log.e(TAG, "Error either event database or special events database was not created.");
		}
	}
	
	/**
	 * Each map's floor-plan pack is kept under its own name, mapId's, as the base of its patches.
	 */
	private boolean downloadFullFile(String fullFileUrl, int type, String mapId) {
		File downloadedFullFile = null;
		try {
			switch (type) {
				case R.string.event_data:
					downloadedFullFile = fileUtility.downloadFileToPath(new URL(fullFileUrl), event.getBasePath(),
							event.getEventString() + ".zip");
					break;
				case R.string.event_floorplan:
					downloadedFullFile = fileUtility.downloadFileToPath(new URL(fullFileUrl), event.getBasePath(),
							new File(event.getFloorPlanBinaryPath(mapId)).getName());
					break;
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, "Error in downloadFullFile: " + fullFileUrl + " - " + e.getMessage());
		}
		// A null result or a file missing on disk both count as failure, as does an unmatched
		// type.
		return downloadedFullFile != null && downloadedFullFile.exists() ? true : false;
	}
	
	private boolean downloadEventConfig() {
		try {
			// Download the config database
			eventConfigFile = fileUtility.downloadFileToPath(new URL(event.getDownloadURL()), event.getBasePath(),
					event.getEventString() + ".db");
		} catch (MalformedURLException e) {
			Log.e(TAG, "MalformedURLException in downloadEventConfig: " + e.getMessage());
			return false;
		}
		return eventConfigFile.exists() ? true : false;
	}
	
	/**
	 * UPDATE is added only when requested, so receivers should treat its absence as false.
	 */
	private void publishResults(PWEvent event, int result, boolean update) {
		Intent intent = new Intent(NOTIFICATION);
		intent.putExtra(EVENT, event);
		intent.putExtra(RESULT, result);
		if (update) {
			intent.putExtra(UPDATE, true);
		}
		sendBroadcast(intent);
	}
	
	/** Query the exhibitor booth counts and cache those in the eventHelper */
	public static void updateExhibitorBoothCounts(PWEvent event, PWEventHelper eventHelper) {
		final String EXHIBITOR_BOOTH_COUNTS_QUERY = "SELECT event_id, company_id, boothCount "
				+ "FROM (SELECT event_id, company_id, count(booth) as boothCount"
				+ " FROM company_booth GROUP BY event_id, company_id) " + "WHERE boothCount > 1";
		
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			if (new File(event.getDbPath()).exists()) {
				db = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY
						| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				c = db.rawQuery(EXHIBITOR_BOOTH_COUNTS_QUERY, null);
				HashMap<Integer, Integer> exhibitorBoothCounts = null;
				int exhibitorId, boothCount;
				// 0 means no event has been seen yet, so event ids are expected to be positive.
				// Rows for one event must arrive one after another. Otherwise a later group
				// replaces the counts stored for that event.
				int lastEventId = 0;
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					int eventId = c.getInt(0);
					exhibitorId = c.getInt(1);
					boothCount = c.getInt(2);
					if (eventId != lastEventId) {
						if (lastEventId > 0) {
							eventHelper
									.setExhibitorBoothCounts(Integer.toString(lastEventId), exhibitorBoothCounts);
						}
						lastEventId = eventId;
						exhibitorBoothCounts = new HashMap<Integer, Integer>();
					}
					exhibitorBoothCounts.put(exhibitorId, boothCount);
				}
				// This flushes the last group, which the loop above never stores. With no rows,
				// lastEventId stays 0 and nothing is set.
				if (lastEventId > 0) {
					eventHelper.setExhibitorBoothCounts(Integer.toString(lastEventId), exhibitorBoothCounts);
				}
				c.close();
				// Session tracks are read only when the booth query succeeded. A missing
				// company_booth table ends in the catch below and skips the tracks too.
				c = db.rawQuery(SESSION_TRACKS_QUERY, null);
				updateSessionTracks(c, event, eventHelper);
			}
		} catch (Exception e) {
			// The company_booth table may be missing from the database
			if (e.getMessage().startsWith("no such table:")) {
				Log.i(TAG, "Table company_booth not found");
			} else {
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		} finally {
			if (c != null && !c.isClosed())
				c.close();
			if (db != null && db.isOpen())
				db.close();
		}
	}
	
	/** Also cache the session tracks */
	private static void updateSessionTracks(Cursor c, PWEvent event, PWEventHelper eventHelper) {
		Set<String> allTracks = new HashSet<String>();
		final String trackRegex = eventHelper.getSessionTrackSplitRegex(event.getEventString());
		// The prefix is the last word of the split regex. For example, ", Track " splits into ""
		// and "Track", so the prefix is "Track". A regex made only of commas, semicolons or spaces
		// yields no words, and the prefix is then "".
		final String[] words = trackRegex.split("[,; ]");
		String prefix;
		if (words.length > 0) {
			prefix = words[words.length - 1];
		} else {
			prefix = "";
		}
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			final String track = c.getString(0);
			// For example, "Track A, Track B" split by ", Track " gives "Track A" and "B". The
			// second part is turned back into "Track B" below. The first part keeps its own text.
			final String[] subtracks = track.split(trackRegex);
			boolean first = true;
			for (String subtrack : subtracks) {
				if (!first) {
					subtrack = prefix + " " + subtrack;
				} else {
					first = false;
				}
				// The set drops duplicate track names across rows before they are sorted.
				allTracks.add(subtrack);
			}
		}
		List<String> allTrackList = new ArrayList<String>(allTracks);
		Collections.sort(allTrackList);
		eventHelper.setSessionTrackNames(event.getEventString(), allTrackList);
	}
	
	public static final String	SESSION_TRACKS_QUERY	= "SELECT distinct tracks from session order by tracks";
}
