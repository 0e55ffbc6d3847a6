/*
 * Lists an event's special events, one expandable group per day, exactly as
 * PWScheduleOfEventsActivity lists the schedule of events but from the design's special events
 * resource and the event's copied special events database.
 */
package com.fendavan.activities;

import com.fendavan.data.PWEventScheduleResources;

public class PWSpecialEventsActivity extends PWScheduleOfEventsActivity {

	@Override
	protected PWEventScheduleResources getScheduleResource() {
		return eventHelper.getSpecialEventResource(event.getEventString());
	}

	@Override
	protected String getScheduleDBPath() {
		return event.getspecialEventDBPath();
	}

	@Override
	protected String getScheduleTitle() {
		return eventHelper.getSpecialEventsTitle(event.getEventString());
	}

	@Override
	protected int getScheduleIcon() {
		return eventHelper.getSpecialEventsIcon(event.getEventString());
	}

	@Override
	protected String getPageName() {
		return "Special Events";
	}
}
