/*
 * Describes one event's downloadable content pack. The constructor builds every file location from
 * a base path and the event string, and asks PWEventHelper for the id, logos, Twitter term,
 * synopsis and floor-plan count. The download checks then test those locations on disk, and two
 * version fields record the installed content against the latest available. The object is
 * Parcelable so it can be passed between activities, as the skeleton activity's "event" extra is,
 * and two events are equal when their event strings match.
 */
package com.fendavan.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class PWEvent implements Parcelable {
	private static final String TAG = "PWEvent";
	/**
	 * Both directory names end in a separator so that file names can be added to them directly.
	 */
	private static final String CONTENT_DIR = "content/";
	private static final String FLOOR_PLAN_DIR = "floorplans/";

	/**
	 * Key of the event: it names each derived file and is the only field that equals and hashCode
	 * use.
	 */
	private String eventString;
	private String eventId;
	private String basePath;
	private String contentPath;
	private String contentBinaryPath;
	private String contentPatchPath;
	private String contentPatchedPath;
	private String floorPlanPath;
	private String floorPlanBinaryPath;
	private String floorPlanPatchPath;
	private String floorPlanPatchedPath;
	private String twitterSearchTerm;
	private int eventLogoId;
	private int eventNavLogoId;
	private String downloadURL;
	private String dbPath; // path to the events dataBase.
	private String eventScheduleDBPath;
	private String specialEventDBPath;
	private String imageBasePath;
	/**
	 * contentVersion is the installed content and latestContentVersion is the latest available;
	 * isUpdated() compares the two.
	 */
	private int contentVersion;
	private int latestContentVersion;
	private String description;
	private int numberFloorPlans;
	/**
	 * Set only through setUpdated and carried through the parcel; isUpdated() does not read it.
	 */
	private boolean isUpdated = false;

	/**
	 * Leaves every field null or zero, and the getters return those values until setters fill
	 * them.
	 */
	public PWEvent() {

	}

	/**
	 * With basePath "/x/" and eventString "abc", content goes to /x/content/ with its database at
	 * /x/content/event.sqlite3. The pack is /x/abc.zip, its patch /x/abc.patch and the patched
	 * result /x/abc_data_patched.zip. Floor plans use /x/floorplans/, /x/abc-floorplan.zip,
	 * /x/abc-floorplan.patch and /x/abc_floorplan_patched.zip.
	 */
	public PWEvent(Context context, String eventString, String basePath, String downloadURL, String eventScheduleDBPath,
			String specialEventDBPath, String imageBasePath) {
		PWEventHelper helper = PWEventHelper.getPwEventHelper(context, eventString);
		this.eventId = helper.getEventId(eventString);
		this.eventString = eventString;
		this.basePath = basePath;
		// basePath is joined to each name with no separator added, so it must end with one.
		this.contentPath = basePath + CONTENT_DIR;
		this.contentBinaryPath = basePath + eventString + ".zip";
		this.contentPatchPath = basePath + eventString + ".patch";
		this.contentPatchedPath = basePath + eventString + "_data_patched.zip";
		this.floorPlanPath = basePath + FLOOR_PLAN_DIR;
		this.floorPlanBinaryPath = basePath + eventString.concat("-floorplan.zip");
		this.floorPlanPatchPath = basePath + eventString.concat("-floorplan.patch");
		this.floorPlanPatchedPath = basePath + eventString + "_floorplan_patched.zip";
		this.eventLogoId = helper.getEventActionBarLogo(eventString);
		this.eventNavLogoId = helper.getEventMenuIconId(eventString);
		this.downloadURL = downloadURL;
		this.twitterSearchTerm = helper.getTwitterSearchTerm(eventString);
		this.dbPath = contentPath + "event.sqlite3";
		this.eventScheduleDBPath = eventScheduleDBPath;
		this.specialEventDBPath = specialEventDBPath;
		this.imageBasePath = imageBasePath;
		this.description = helper.getEventSynopsisString(eventString);
		ArrayList<Integer> mapids = helper.getFloorPlanIds(eventString);
		// A null id list counts as zero floor plans.
		this.numberFloorPlans = mapids != null ? mapids.size() : 0;
	}

	public PWEvent(Parcel parcel) {
		readFromParcel(parcel);
	}

	public String getEventString() {
		return eventString;
	}

	public void setEventString(String eventString) {
		this.eventString = eventString;
	}

	public String getEventId() {
		return eventId;
	}

	public String getImageBasePath() {
		return imageBasePath;
	}

	public void setImageBasePath(String imageBasePath) {
		this.imageBasePath = imageBasePath;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getContentPath() {
		return contentPath;
	}

	public void setContentPath(String contentPath) {
		this.contentPath = contentPath;
	}

	public int getEventLogoId() {
		return eventLogoId;
	}

	public void setEventLogoId(int eventLogoId) {
		this.eventLogoId = eventLogoId;
	}

	public int getEventNavLogoId() {
		return eventNavLogoId;
	}

	public void setEventNavLogoId(int eventNavLogoId) {
		this.eventNavLogoId = eventNavLogoId;
	}

	public String getFloorPlanPath() {
		return floorPlanPath;
	}

	public void setFloorPlanPath(String floorPlanPath) {
		this.floorPlanPath = floorPlanPath;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public String getTwitterSearchTerm() {
		return twitterSearchTerm;
	}

	public void setTwitterSearchTerm(String twitterSearchTerm) {
		this.twitterSearchTerm = twitterSearchTerm;
	}

	public int getContentVersion() {
		return contentVersion;
	}

	public void setContentVersion(int contentVersion) {
		this.contentVersion = contentVersion;
	}

	/**
	 * True only when the database file exists and the number of floor-plan folders matches the
	 * expected count.
	 */
	public boolean isDownloaded() {
		return isContentDownloaded() && allFloorplansDownloaded();
	}

	public boolean isContentDownloaded() {
		// Content counts as downloaded as soon as the SQLite file exists; what is inside it is not
		// checked.
		return new File(dbPath).exists();
	}

	public boolean allFloorplansDownloaded() {
		boolean allDownloaded = false;
		// floorPlanPath already ends with a slash, which gives .../floorplans//maps; File
		// collapses the doubled separator.
		File floorplanDir = new File(getFloorPlanPath() + "/maps");
		if(floorplanDir.exists() && floorplanDir.isDirectory()){
			// Only subdirectories are counted, one per map; plain files inside maps are ignored.
			File[] folders = floorplanDir.listFiles(new FileFilter(){

				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}});
			// listFiles returns null on an I/O error, which reads as not downloaded. The count
			// must match exactly: with 2 expected maps, 1 or 3 folders both give false, and with 0
			// expected an empty maps directory gives true.
			if(folders != null && folders.length == getNumberFloorPlans())
				allDownloaded = true;
		}
		return allDownloaded;
	}

	public boolean isUpdated() {
		// For example, 3 installed against 3 latest gives true and 2 against 3 gives false; with
		// both left at 0 it is true.
		return contentVersion >= latestContentVersion;
	}

	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	public int getLatestContentVersion() {
		return latestContentVersion;
	}

	public void setLatestContentVersion(int latestContentVersion) {
		this.latestContentVersion = latestContentVersion;
	}

	public String getFloorPlanBinaryPath() {
		return floorPlanBinaryPath;
	}

	public void setFloorPlanBinaryPath(String floorPlanBinaryPath) {
		this.floorPlanBinaryPath = floorPlanBinaryPath;
	}

	/**
	 * The full floor-plan pack of map mapId as downloaded, the base that map's patches apply to;
	 * e.g. base/abc-floorplan-401.zip.
	 */
	public String getFloorPlanBinaryPath(String mapId) {
		return basePath + eventString + "-floorplan-" + mapId + ".zip";
	}

	public String getContentBinaryPath() {
		return contentBinaryPath;
	}

	public void setContentBinaryPath(String contentBinaryPath) {
		this.contentBinaryPath = contentBinaryPath;
	}

	public String getContentPatchPath() {
		return contentPatchPath;
	}

	public void setContentPatchPath(String contentPatchPath) {
		this.contentPatchPath = contentPatchPath;
	}

	public String getFloorPlanPatchPath() {
		return floorPlanPatchPath;
	}

	public void setFloorPlanPatchPath(String floorPlanPatchPath) {
		this.floorPlanPatchPath = floorPlanPatchPath;
	}

	public String getFloorPlanPatchedPath() {
		return floorPlanPatchedPath;
	}

	public void setFloorPlanPatchedPath(String floorPlanPatchedPath) {
		this.floorPlanPatchedPath = floorPlanPatchedPath;
	}

	public String getContentPatchedPath() {
		return contentPatchedPath;
	}

	public void setContentPatchedPath(String contentPatchedPath) {
		this.contentPatchedPath = contentPatchedPath;
	}

	public String getVersionString(Context cnxt) {
		// The event string is placed in front of a version resource string.
		return eventString + cnxt.getString(R.string.content_pack_version);
	}

	public String getDbPath() {
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getNumberFloorPlans() {
		return numberFloorPlans;
	}

	public String getspecialEventDBPath() {
		return specialEventDBPath;
	}

	public void setSpecialEventDBPath(String specialEventDBPath) {
		this.specialEventDBPath = specialEventDBPath;
	}

	public String getEventScheduleDBPath() {
		return eventScheduleDBPath;
	}
	
	public String createDBNamePath(String dbName){
		// Unlike the other paths, this one lower-cases the event string: base "/x/", event "ABC"
		// and name "sched.db" give "/x/abc_sched.db".
		return basePath+eventString.toLowerCase()+"_"+dbName;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		// A Parcel has no field names, so this order must match readFromParcel exactly; a new
		// field has to be added at the same place in both methods. Every instance field is
		// written.
		parcel.writeString(eventString);
		parcel.writeString(eventId);
		parcel.writeString(contentBinaryPath);
		parcel.writeString(floorPlanBinaryPath);
		parcel.writeString(contentPatchPath);
		parcel.writeString(floorPlanPatchPath);
		parcel.writeString(contentPatchedPath);
		parcel.writeString(floorPlanPatchedPath);
		parcel.writeString(contentPath);
		parcel.writeString(basePath);
		parcel.writeString(floorPlanPath);
		parcel.writeString(dbPath);
		parcel.writeString(eventScheduleDBPath);
		parcel.writeString(specialEventDBPath);
		parcel.writeInt(eventLogoId);
		parcel.writeInt(eventNavLogoId);
		// The flag is written as the text "true" or "false" and read back with
		// Boolean.parseBoolean.
		parcel.writeString(String.valueOf(isUpdated));
		parcel.writeString(downloadURL);
		parcel.writeInt(contentVersion);
		parcel.writeInt(latestContentVersion);
		parcel.writeString(twitterSearchTerm);
		parcel.writeString(imageBasePath);
		parcel.writeString(description);
		parcel.writeInt(numberFloorPlans);

	}

	/**
	 * Called by the Parcel constructor; it reads back each value in the same order that
	 * writeToParcel wrote it.
	 */
	public void readFromParcel(Parcel parcel) {
		eventString = parcel.readString();
		eventId = parcel.readString();
		contentBinaryPath = parcel.readString();
		floorPlanBinaryPath = parcel.readString();
		contentPatchPath = parcel.readString();
		floorPlanPatchPath = parcel.readString();
		contentPatchedPath = parcel.readString();
		floorPlanPatchedPath = parcel.readString();
		contentPath = parcel.readString();
		basePath = parcel.readString();
		floorPlanPath = parcel.readString();
		dbPath = parcel.readString();
		eventScheduleDBPath = parcel.readString();
		specialEventDBPath = parcel.readString();
		eventLogoId = parcel.readInt();
		eventNavLogoId = parcel.readInt();
		isUpdated = Boolean.parseBoolean(parcel.readString());
		downloadURL = parcel.readString();
		contentVersion = parcel.readInt();
		latestContentVersion = parcel.readInt();
		twitterSearchTerm = parcel.readString();
		imageBasePath = parcel.readString();
		description = parcel.readString();
		numberFloorPlans = parcel.readInt();
	}

	/**
	 * Android uses this creator to rebuild the event when it is read back, for example from an
	 * intent extra.
	 */
	public static final Parcelable.Creator<PWEvent> CREATOR = new Creator<PWEvent>() {

		@Override
		public PWEvent createFromParcel(Parcel source) {
			return new PWEvent(source);
		}

		@Override
		public PWEvent[] newArray(int size) {
			return new PWEvent[size];
		}
	};

	@Override
	public int hashCode() {

		// Hashes only the event string, to match equals; the one-element array gives 31 plus the
		// string's own hash.
		return Arrays.hashCode(new Object[] { eventString });
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof PWEvent) {
			PWEvent e = (PWEvent) object;
			// Two events with the same event string are equal even if their paths or versions
			// differ.
			return eventString.equals(e.getEventString());
		} else {
			return false;
		}
	}
}
