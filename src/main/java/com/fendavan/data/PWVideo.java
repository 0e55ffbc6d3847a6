package com.fendavan.data;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * One video of a videos content pack, read from its `video` table.
 */
public class PWVideo {

	private String videoStillUrl;
	/** The url the player streams. */
	private String videoFullLengthPath;
	private String title;

	/**
	 * Reads the cursor's current row of a `video` table. Columns are looked up by name, so the
	 * cursor may come from the explicit column list or from SELECT *; the cursor is not moved.
	 */
	public PWVideo(Cursor cursor) {
		this.videoStillUrl = cursor.getString(cursor.getColumnIndexOrThrow("videostillurl"));
		this.videoFullLengthPath = cursor.getString(cursor.getColumnIndexOrThrow("videoFullLength"));
		this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
	}

	/**
	 * Reads every row of the cursor, from the first, in the cursor's order. The cursor is left open.
	 */
	public static ArrayList<PWVideo> READ_FROM_CURSOR(Cursor cursor) {
		ArrayList<PWVideo> videos = new ArrayList<PWVideo>(cursor.getCount());
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			videos.add(new PWVideo(cursor));
		}
		return videos;
	}

	public String getVideoStillUrl() {
		return videoStillUrl;
	}

	public String getVideoFullLengthPath() {
		return videoFullLengthPath;
	}

	public String getTitle() {
		return title;
	}
}
