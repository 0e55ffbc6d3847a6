package com.fendavan.data;

/**
 * An event's registration hours: two string arrays of the same length, the days and, at the same
 * index, that day's opening times.
 */
public class PWRegistrationDaysResource {

	private int dates_resource;
	private int time_resource;

	public PWRegistrationDaysResource(int dates_resource, int time_resource) {
		this.dates_resource = dates_resource;
		this.time_resource = time_resource;
	}

	/**
	 * An R.array id of day labels.
	 */
	public int getDates_resource() {
		return dates_resource;
	}

	/**
	 * An R.array id of times, one per day.
	 */
	public int getTime_resource() {
		return time_resource;
	}
}
