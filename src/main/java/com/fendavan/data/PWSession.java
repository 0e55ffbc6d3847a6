package com.fendavan.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One session or presentation (a presentation has a parent session), read from the event
 * database's `session` table and stored in the ORMLite table PWSessions when the user marks it as a
 * favorite. Times are GMT strings in the form yyyy-MM-dd'T'HH:mm:ss.
 */
@DatabaseTable(tableName = "PWSessions")
public class PWSession implements Parcelable {

	@DatabaseField(generatedId = true)
	private Integer id;
	/** The session's id in the event database. */
	@DatabaseField(columnName = "sessionid")
	private int sessionId;
	@DatabaseField
	private String name;
	/** HTML. */
	@DatabaseField
	private String description;
	@DatabaseField
	private String startTime;
	@DatabaseField
	private String endTime;
	@DatabaseField
	private String track;
	@DatabaseField
	private String type;
	@DatabaseField
	private boolean isCancelled;
	@DatabaseField
	private String room;
	/** The event the favorite belongs to, set before storing. */
	@DatabaseField
	private String eventId;
	/** 0 for a top-level session; not stored, as only top-level sessions are favorites. */
	private int parentSessionId;

	/**
	 * For ORMLite.
	 */
	public PWSession() {

	}

	/**
	 * Reads the cursor's first ten columns by position, in this order: session id, name,
	 * description, start time, end time, track, type, cancelled, room, parent session id. The event
	 * database (start_time, tracks, cancelled, ...) and PWSessions (startTime, track, isCancelled,
	 * ...) name these columns differently, so they are not looked up by name.
	 */
	public PWSession(Cursor cursor) {
		this.sessionId = cursor.getInt(0);
		this.name = cursor.getString(1);
		this.description = cursor.getString(2);
		this.startTime = cursor.getString(3);
		this.endTime = cursor.getString(4);
		this.track = cursor.getString(5);
		this.type = cursor.getString(6);
		this.isCancelled = cursor.getInt(7) != 0;
		this.room = cursor.getString(8);
		this.parentSessionId = cursor.getInt(9);
	}

	public PWSession(Parcel parcel) {
		readFromParcel(parcel);
	}

	public int getSessionId() {
		return sessionId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getTrack() {
		return track;
	}

	public String getRoom() {
		return room;
	}

	public int getParentSessionId() {
		return parentSessionId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// readFromParcel mirrors this order; PWSpeakerSession appends its own field after these.
		parcel.writeValue(id);
		parcel.writeInt(sessionId);
		parcel.writeString(name);
		parcel.writeString(description);
		parcel.writeString(startTime);
		parcel.writeString(endTime);
		parcel.writeString(track);
		parcel.writeString(type);
		parcel.writeString(String.valueOf(isCancelled));
		parcel.writeString(room);
		parcel.writeString(eventId);
		parcel.writeInt(parentSessionId);
	}

	public void readFromParcel(Parcel parcel) {
		id = (Integer) parcel.readValue(Integer.class.getClassLoader());
		sessionId = parcel.readInt();
		name = parcel.readString();
		description = parcel.readString();
		startTime = parcel.readString();
		endTime = parcel.readString();
		track = parcel.readString();
		type = parcel.readString();
		isCancelled = Boolean.parseBoolean(parcel.readString());
		room = parcel.readString();
		eventId = parcel.readString();
		parentSessionId = parcel.readInt();
	}

	public static final Parcelable.Creator<PWSession> CREATOR = new Creator<PWSession>() {

		@Override
		public PWSession createFromParcel(Parcel source) {
			return new PWSession(source);
		}

		@Override
		public PWSession[] newArray(int size) {
			return new PWSession[size];
		}
	};
}
