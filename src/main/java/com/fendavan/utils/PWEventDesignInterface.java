package com.fendavan.utils;

import com.fendavan.data.PWEventScheduleResources;
import com.fendavan.data.PWEventSlide;
import com.fendavan.data.PWGeneralInfo;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWRegistrationDaysResource;
import com.fendavan.data.PWTileNavigationItem;
import com.fendavan.data.PWWebPage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One event's design: its labels, dates, resource ids and navigation entries. PWEventHelper loads
 * an implementation by name (com.fendavan.utils.events.Design + event string) through a public
 * constructor taking a single Resources, and reads everything event specific through these
 * methods. PWEventDesignAbstractBase supplies the shared defaults.
 */
public interface PWEventDesignInterface {

	/**
	 * Keys are the names the shared screens look up, such as "eventIcon" or "leftNavIcon"; values
	 * are color, drawable, mipmap or string resource ids.
	 */
	public HashMap<String, Integer> getDesignResources();

	public ArrayList<Integer> getFloorPlanMapIds();

	/**
	 * The event id used in the event's data and download requests.
	 */
	public String getChirpE();

	public ArrayList<String> getSessionDaysLabels();

	/**
	 * A GMT offset such as "GMT-0400", the event's local time zone.
	 */
	public String getTimeOffset();

	/**
	 * One yyyy-MM-dd date per session day, in the order of getSessionDaysLabels.
	 */
	public ArrayList<String> getSessionSQLDates();

	public PWGeneralInfo getGeneralInfoText();

	public String getConfigVersion();

	public PWEventScheduleResources getSpecialEventsResource();

	public PWEventScheduleResources getScheduleOfEventsResource();

	public PWRegistrationDaysResource getRegistrationResource();

	/**
	 * Ad urls keyed by screen: "home", "exhibitors", "products", "sessions", "registration".
	 */
	public HashMap<String, String> getEventAds();

	public ArrayList<PWEventSlide> getSlides();

	public ArrayList<PWLeftNavigationItem> getNavigationList();

	public ArrayList<PWTileNavigationItem> getTileNavigationList();

	/**
	 * The search term already encoded for a query string.
	 */
	public String getTwitterTerm();

	public String getTwitterTermUnencoded();

	public int getNotificationIconResId();

	public int getSearchMenuResId();

	public int getActionBarBackgroundResourceId();

	public int getActivityStyleResourceId();

	public String getEventNavigationName();

	public int getTabTextStyleResId();

	public String getSessionsTitle();

	public int getLeftNavigationTitleResId();

	/**
	 * "24" for a 24-hour clock, "12" for a 12-hour one.
	 */
	public String getTimeFormat();

	public int getDetailStyleResourceId();

	public int getSessionsTabHostSelector();

	public ArrayList<PWWebPage> getGeneralInfoSlides();

	public String getEventSynopsis();

	public boolean isMergingSessionTracks();

	public int getFloorPlanMenuResId();

	public int getExhibitorDetailMenuResId();

	public String getSpecialEventsIconDescription();

	public String getSpecialEventsTitle();

	public String getScheduleOfEventsIconDescription();

	public String getScheduleOfEventsTitle();

	public String getProductsTitle();

	public boolean hasFavoriteProducts();

	public boolean hasFavoriteSessions();

	public boolean isDisplayingSpeakerAddress();

	public boolean isDisplayingSpeakerBio();

	public boolean isDisplayingSpeakerSingleSessionList();

	public boolean isDisplayingSessionDescription();

	public boolean isDisplayingPresentationAbstract();

	public boolean isSortingSessionsByTrack();

	/**
	 * The separator track names are split on when tracks are merged.
	 */
	public String getSessionTrackSplitRegex();
}
