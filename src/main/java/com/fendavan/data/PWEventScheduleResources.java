package com.fendavan.data;

/**
 * The resources of one event schedule (schedule of events or special events): the raw SQLite
 * database the download service copies out, and the string array of the days it covers, one group
 * per day.
 */
public class PWEventScheduleResources {

	private int database_resource;
	private int dates_resource;

	public PWEventScheduleResources(int database_resource, int dates_resource) {
		this.database_resource = database_resource;
		this.dates_resource = dates_resource;
	}

	/**
	 * An R.raw id.
	 */
	public int getDatabase_resource() {
		return database_resource;
	}

	/**
	 * An R.array id of day labels.
	 */
	public int getDates_resource() {
		return dates_resource;
	}
}
