package com.fendavan.data;

import android.database.Cursor;

/**
 * One item of an event's schedule of events or special events. Start and end are GMT strings in
 * the form yyyy-MM-dd'T'HH:mm; the description is HTML and may be empty.
 */
public class PWScheduledEvent {

	private String name;
	private String start;
	private String end;
	private String location;
	private String description;

	/**
	 * Reads the cursor's current row by column name, as in the schedule databases' scheduled_event
	 * table: name, start_time, end_time, location, description.
	 */
	public PWScheduledEvent(Cursor cursor) {
		this.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		this.start = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
		this.end = cursor.getString(cursor.getColumnIndexOrThrow("end_time"));
		this.location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
		this.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
	}

	public String getName() {
		return name;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}
}
