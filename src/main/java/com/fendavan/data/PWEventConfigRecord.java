package com.fendavan.data;

import android.database.Cursor;

/**
 * One row of an event's downloaded config (table binaries_with_diff): a binary the event needs,
 * its type (event data or floor plan), its name on the content server, the url of the version
 * check service that answers for it and its file name.
 */
public class PWEventConfigRecord {

	private String type;
	private String name;
	private String diffUrl;
	private String fileName;

	/**
	 * Reads the cursor's current row by position, in this order: type, name, url, filename.
	 */
	public PWEventConfigRecord(Cursor cursor) {
		this(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
	}

	public PWEventConfigRecord(String type, String name, String diffUrl, String fileName) {
		this.type = type;
		this.name = name;
		this.diffUrl = diffUrl;
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDiffUrl() {
		return diffUrl;
	}

	public String getFileName() {
		return fileName;
	}
}
