package com.fendavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * This Class is responsible for processing an incoming response from the content pack server and
 * returning whether there is an update for the reader
 *
 */
public class PWBinaryDiffUtil
{
	private static SharedPreferences prefs;
	private Context mContext;

	/**The log tag for the class*/
	private static final String TAG = "PWBinaryDiffUtil";

	/**Reference to the only instance of this class*/
	private static PWBinaryDiffUtil pwBinaryDiffUtil;

	/**
	 * Constructor for class
	 */
	private PWBinaryDiffUtil(Context context)
	{
		this.mContext = context;
		// Every construction overwrites the shared static prefs. Because of the singleton check,
		// that happens only once per process.
		prefs = mContext.getSharedPreferences("PWNewsReaderPrefs",Context.MODE_PRIVATE);
	}


	/**
	 * Returns unique instance of this class
	 */
	public static PWBinaryDiffUtil getPwBinaryDiffUtil(Context context)
	{
		// The check is not synchronized. The Context from the first call is kept and reused for
		// every later caller, whatever Context they pass.
		if(pwBinaryDiffUtil == null) {
			pwBinaryDiffUtil = new PWBinaryDiffUtil(context);
		}

		return pwBinaryDiffUtil;
	}

	/**
	 * checkVersion receives the latest version string for a given content pack at it's root url
	 * @param versionCheckURL the url of the version check service
	 * @param appName app key sent to the server
	 * @param type content type sent to the server
	 * @param tag content name sent to the server
	 * @param currentVersion most recent version received, "0" is sent when empty
	 * @return A String with the response from the content pack server
	 */
	public String checkVersion(String versionCheckURL, String appName, String type, String tag, String currentVersion)
	{
		StringBuilder versionStringbuilder = new StringBuilder();
		try {
			// An empty version is sent as "0" so the server still receives a version parameter.
			int length = currentVersion.length();
			if (length < 1) {
				currentVersion = "0";
			}

			URL versionURL = new URL(versionCheckURL + "?appkey=" + appName + "&type=" + type + "&name=" + tag + "&version=" + currentVersion);
			BufferedReader versionInputStream = new BufferedReader(new InputStreamReader(versionURL.openStream()),8192);
			String versionNumber;
			// Lines are joined with no separator, so a multi-line reply comes back as one string.
			while ((versionNumber = versionInputStream.readLine()) != null)
				versionStringbuilder.append(versionNumber);

		} catch (IOException e) {
			// Only IOException is caught. On failure the method returns whatever was read so far,
			// possibly "", and processResponse then returns false for it.
			e.printStackTrace();
		}

		return versionStringbuilder.toString();
	}

	/**
	 * Processes the response from checkVersion
	 * @param response "NO FETCH", a string containing "Error:",
	 * or "VersionNumber|PatchFileURL|ContentPackURL"
	 */
	public boolean processResponse(String response, int itemType, String... topicCenterName)
	{
		SharedPreferences.Editor editor = prefs.edit();
		// Both markers are matched anywhere in the text, so any reply containing "Error:" or "NO
		// FETCH" is treated as no update.
		if (!response.contains("Error:") && !response.contains("NO FETCH"))
		{
			String[] urlStringArray = response.split("\\|");

			// The rest of this branch reads fields 1 and 2, so a reply is expected in the form
			// version|patchUrl|packUrl.
			if(urlStringArray.length > 2){
				// For example, "Response:12|p.zip|f.zip" stores "12" as the version.
				String versionNumberNoLabel = urlStringArray[0].replace("Response:", "");
				switch (itemType) {
				case R.string.latestnews:
					editor.putString("tempNewsVersion", versionNumberNoLabel);
					String newsContentPackUrl = urlStringArray[2];
					editor.putString("fullNewsContentPackUrl",
							newsContentPackUrl);
					String patchFileUrl = urlStringArray[1];
					editor.putString("newsPatchFileUrl",
							patchFileUrl);
					break;

				case R.string.topiccenter:
					// The topic center name itself is the version key. Its URLs go under the same
					// name with "ContentPackUrl" and "PatchFileUrl" appended.
					editor.putString(topicCenterName[0], versionNumberNoLabel);
					String topicNewsContentPackUrl = urlStringArray[2];
					editor.putString(topicCenterName[0] + "ContentPackUrl",
							topicNewsContentPackUrl);
					String topicPatchFileUrl = urlStringArray[1];
					editor.putString(topicCenterName[0] + "PatchFileUrl",
							topicPatchFileUrl);
					break;

				case R.string.mostviewed:
					editor.putString("tempViewedVersion", versionNumberNoLabel);
					String viewedContentPackUrl = urlStringArray[2];
					editor.putString("fullViewedContentPackUrl", viewedContentPackUrl);
					String viewedPatchFileUrl = urlStringArray[1];
					editor.putString("viewedPatchFileUrl", viewedPatchFileUrl);
					break;

				case R.string.videostype:
					editor.putString("tempVideosVersion", versionNumberNoLabel);
					String videosPackUrl = urlStringArray[2];
					editor.putString("fullVideosContentPackUrl", videosPackUrl);
					String videosPatchFileUrl = urlStringArray[1];
					editor.putString("videosPatchFileUrl", videosPatchFileUrl);
					break;
					
				// An unrecognized itemType writes nothing, yet the method still returns true.
				default:
					break;
				}

				// commit() writes synchronously, so the stored values are on disk before true is
				// returned.
				editor.commit();
			}
			else{
				return false;
			}
		}
		else
		{
			if(response.contains("Error:")){
				Log.e(TAG, "Reader Binary Diff Error: processResponse (event): Non-standard response received " + response );
			}
			if(response.contains("NO FETCH")){
				Log.d(TAG, "Reader Content is at the latest version." );
			}
			return false;
		}

		return true;
	}

	/**
	 * Processes the response from checkVersion
	 * @param response "NO FETCH", a string containing "Error:",
	 * or "VersionNumber|PatchFileURL|ContentPackURL"
	 * @param event information corresponding to the event to process response for
	 */
	public boolean processResponse(String response, int itemType, PWEvent event)
	{
		// Same reply format as the topic-center overload, but keys are prefixed with the event
		// string so that separate events do not overwrite each other.
		SharedPreferences.Editor editor = prefs.edit();
		if (!response.contains("Error:") && !response.contains("NO FETCH"))
		{
			String[] urlStringArray = response.split("\\|");

			if(urlStringArray.length > 2){
				String versionNumberNoLabel = urlStringArray[0].replace("Response:", "");
				switch (itemType) {
				case R.string.event_data:
					editor.putString(event.getEventString() + "_event_data_response_version", versionNumberNoLabel);
					String eventDataContentPackUrl = urlStringArray[2];
					editor.putString(event.getEventString() + "_event_data_full_url",
							eventDataContentPackUrl);
					String eventDataPatchFileUrl = urlStringArray[1];
					editor.putString(event.getEventString() + "_event_data_patch_url",
							eventDataPatchFileUrl);
					break;

				case R.string.event_floorplan:
					String floorPlanContentPackUrl = urlStringArray[2];

					String mapId = PWFileUtility.extractMapId(floorPlanContentPackUrl);
					// This check runs only when assertions are enabled. Otherwise a URL with no
					// map id is stored with that URL as its key suffix.
					assert !mapId.equals(floorPlanContentPackUrl) : "mapId not extracted from " + floorPlanContentPackUrl;

					// Only the version key carries the map id. The full and patch URL keys are per
					// event, so a later floorplan reply for the same event replaces them.
					editor.putString(event.getEventString() + "_event_floorplan_response_version" + "_" + mapId, versionNumberNoLabel);
					editor.putString(event.getEventString() + "_event_floorplan_full_url",
							floorPlanContentPackUrl);
					String floorPlanPatchFileUrl = urlStringArray[1];
					editor.putString(event.getEventString() + "_event_floorplan_patch_url",
							floorPlanPatchFileUrl);
					break;

				case R.string.videostype:
					// The version and the URLs are stored per event, apart from the news-reader
					// videos' keys.
					editor.putString(event.getEventString() + "_tempEventVideosVersion", versionNumberNoLabel);
					String eventVideosPackUrl = urlStringArray[2];
					editor.putString(event.getEventString() + "_eventFullVideosContentPackUrl", eventVideosPackUrl);
					String eventVideosPatchFileUrl = urlStringArray[1];
					editor.putString(event.getEventString() + "_eventVideosPatchFileUrl", eventVideosPatchFileUrl);
					break;

				default:
					break;
				}

				editor.commit();
			}
			else{
				return false;
			}
		}
		else
		{
			if(response.contains("Error:")){
				Log.e(TAG, "processResponse (event): Non-standard response received " + response);
			}
			if(response.contains("NO FETCH")){
				Log.d(TAG, "Event Content is at the latest version.");
			}
			return false;
		}

		return true;
	}
}
