/*
 * Keeps one shared instance that loads a design object for each event string by reflection, and
 * caches both that object and the resource-id map it supplies. Nearly every public getter looks up
 * one of those two maps by event string. It then returns a value from the design object or a named
 * entry from the resource map; a few getters fall back to another entry or a default drawable when
 * the entry is null. It also stores per-event booth counts and track names set by callers, builds
 * a session start-time query, fills shared static date formats, and sets up an activity's action
 * bar, left navigation list and sliding menu. An event must be loaded through getPwEventHelper
 * before its values are read, and loadDateFormats must run before the static formats are used.
 */
package com.fendavan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.fendavan.adapters.PWEventLeftNavAdapter;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWEventScheduleResources;
import com.fendavan.data.PWEventSlide;
import com.fendavan.data.PWGeneralInfo;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWRegistrationDaysResource;
import com.fendavan.data.PWTileNavigationItem;
import com.fendavan.data.PWWebPage;
import com.fendavan.ffn.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityBase;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The private constructor leaves getPwEventHelper as the only way to get an instance, so every
 * caller shares the same loaded events and per-event maps.
 */
public class PWEventHelper {


	public static final String SPECIAL_EVENTS = "special_events";
	public static final String REGISTRATION = "registration";
	public static final String EXHIBITOR_DETAIL = "exhibitor_detail";
	public static final String EXHIBITORS = "exhibitors";
	public static final String SESSION_DETAIL = "session_detail";
	public static final String SESSIONS = "sessions";
	public static final String PRODUCT_DETAIL = "product_detail";
	public static final String PRODUCTS = "products";
	public static final String HOME = "home";

	
	public final static String EVENT_BINARY_STORAGE_PATH = "EVENT_BINARY_STORAGE_PATH";
	public final static String EVENT_BINARY_UNZIP_PATH = "EVENT_BINARY_UNZIP_PATH";


	
	

	private static final String TAG = "PWEVENTHELPER";

	/**
	 * Created by the first getPwEventHelper call that has a non-null context; it is static, so one
	 * instance serves the whole process.
	 */
	private static PWEventHelper pwEventHelper;
	
	/**
	 * Design objects keyed by event string. An entry exists only after its class was found,
	 * constructed and stored without throwing.
	 */
	private HashMap<String, PWEventDesignInterface> eventDesignClasses = new HashMap<String, PWEventDesignInterface>();
	
	/**
	 * Maps each event id to its own map from exhibitor client id to booth count, filled by
	 * setExhibitorBoothCounts. The initial capacity of 3 only sizes the table and does not limit
	 * the number of events.
	 */
	private HashMap<String, HashMap<Integer, Integer>> exhibitorBoothCounts = new HashMap<String, HashMap<Integer, Integer>>(3);
	/**
	 * Track-name lists keyed by event id. getSessionTrackNames adds an empty list for an unknown
	 * id, so after any read each requested id has an entry.
	 */
	private HashMap<String, List<String>> sessionTrackNames = new HashMap<String, List<String>>();

	/**
	 * Context from the call that created the instance. Later getPwEventHelper calls pass a
	 * context, but it is not stored.
	 */
	private Context context;

	/**
	 * Read once from the context at construction. It is passed to every design constructor and
	 * resolves color, string and drawable ids in the view setup methods.
	 */
	private Resources resources;
	
	/**
	 * For each event string, the map its design object returned from getDesignResources at load
	 * time. Getters that return int need their key present, because a null Integer cannot be
	 * unboxed. The getters that check for null supply a fallback instead.
	 */
	HashMap<String, HashMap<String,Integer>> eventsCustomResourceIds = new HashMap<String, HashMap<String,Integer>>();
	
	

	/**
	 * Loads the given events right away, so the first getPwEventHelper call both creates the
	 * instance and loads its events.
	 */
	private PWEventHelper(Context context, String... eventStrings) {
		this.context = context;
		this.resources = context.getResources();
		this.setUpEventDesignResources(eventStrings);
	}

	
	/**
	 * On the first call the constructor loads the events, and the setUpEventDesignResources call
	 * below then finds them all in the map and skips them. On later calls the context argument is
	 * ignored and only event strings not yet loaded are tried. For example, a first call with "A"
	 * loads A; a later call with "A", "B" loads only B.
	 */
	public static PWEventHelper getPwEventHelper(Context context, String... eventStrings) {
		if (PWEventHelper.pwEventHelper == null && context != null) {
			PWEventHelper.pwEventHelper = new PWEventHelper(context,
					eventStrings);
		}
		
		// If you call getPwEventHelper with an event string that isn't loaded, it will attempt to load it:
		PWEventHelper.pwEventHelper.setUpEventDesignResources(eventStrings);

		return PWEventHelper.pwEventHelper;
	}

	
	// loads the design class for each event that is not loaded yet
	protected void setUpEventDesignResources(String... eventStrings) {
		// Each event string maps to a class by name: "Abc" loads
		// com.fendavan.utils.events.DesignAbc. That class must have a public constructor taking a
		// single Resources. Events already in the map are skipped, so repeated calls with the same
		// string cost one map lookup each.
		for (String eventString : eventStrings) {
			// A string whose load failed earlier has no entry, so each later call with that string
			// tries the reflection again.
			if (this.eventDesignClasses.get(eventString) == null) {
				Log.d(TAG, "---- PWEventHelper - loading event [" + eventString + "]");
				try {
					// The generic cast is unchecked. A class that does not implement
					// PWEventDesignInterface fails with ClassCastException when newInstance's
					// result is assigned, and the catch below handles it.
					@SuppressWarnings("unchecked")
					Class<PWEventDesignInterface> designClass = (Class<PWEventDesignInterface>) Class
							.forName("com.fendavan.utils.events.Design" + eventString);
					if (designClass == null) {
						throw new ClassNotFoundException("Class Design" + eventString + " not found");
					}
					// getConstructor finds public constructors only. If none takes a single
					// Resources, NoSuchMethodException goes to the catch below.
					Constructor<PWEventDesignInterface> constructor = designClass.getConstructor(Resources.class);
					PWEventDesignInterface designInstance = constructor.newInstance(this.resources);
					// The design object is stored first and its resource map second. Getters that
					// read eventsCustomResourceIds depend on this second put.
					this.eventDesignClasses.put(eventString, designInstance);
					eventsCustomResourceIds.put(eventString, designInstance.getDesignResources());
				} catch (Throwable e) {
					Log.d(TAG, "---- PWEventHelper - failed to load event " + eventString);
					e.printStackTrace();
				}
			}
		}
	}

	public Context getContext() {
		return context;
	}

	/**
	 * index is zero-based into the design's floor-plan list. An index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public int getFloorPlanId(String eventString, int index) {
		return this.eventDesignClasses.get(eventString).getFloorPlanMapIds().get(index);
	}
	
	public ArrayList<Integer> getFloorPlanIds(String eventString){
		return this.eventDesignClasses.get(eventString).getFloorPlanMapIds();
	}

	public String getEventId(String eventString) {
		return this.eventDesignClasses.get(eventString).getChirpE();
	}

	public ArrayList<String> getEventDays(String eventString) {
		return this.eventDesignClasses.get(eventString).getSessionDaysLabels();
	}

	/**
	 * dayNumber is a zero-based index into the labels. getEventSessionQueryString, by contrast,
	 * takes a one-based day.
	 */
	public String getEventDay(String eventString, int dayNumber) {
		return this.eventDesignClasses.get(eventString)
				.getSessionDaysLabels().get(dayNumber);
	}

	public String getEventTimeOffset(String eventString) {
		return this.eventDesignClasses.get(eventString).getTimeOffset();

	}

	/**
	 * Builds a query for the distinct start times of top-level sessions on one day. day is
	 * one-based: with SQL dates [D1, D2], day 2 reads index 1 and gives start_time_ymd = 'D2'. If
	 * the event is not loaded, selectdate keeps its initial value. The track argument is appended
	 * right after " AND tracks ", so the caller supplies the comparison. For example, track "=
	 * 'K'" yields "... AND tracks = 'K' ORDER BY start_time".
	 */
	public String getEventSessionQueryString(String eventString, int day, String track) {

		String select = "SELECT DISTINCT start_time FROM session WHERE start_time_ymd = ";
		String selectdate = "";
		if (this.eventDesignClasses.get(eventString) != null)
			selectdate = this.eventDesignClasses.get(eventString).getSessionSQLDates().get(day-1);

		// Sessions with a non-zero parent_session_id are child sessions, so they add no start
		// times of their own.
		String topLevelOnly = " AND parent_session_id = 0 ";
		String trackFilter = " AND tracks " + track;

		String orderBy = " ORDER BY start_time";
		// The date is wrapped in single quotes here. The track text is used exactly as given.
		return select + "'" + selectdate + "'" + topLevelOnly + trackFilter + orderBy;
	}

	/**
	 * Reads the favoriteStarDrawable entry. The event must be loaded and its map must hold this
	 * key.
	 */
	public int getFavoriteStarIcon(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("favoriteStarDrawable");
	}

	public int getNotFavoriteStarIcon(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("notFavoriteStarDrawable");
	}

	private String encodeTwitterTerm(String term) {
		return term.replaceAll(" ", "+").replaceAll("@", "%40")
				.replaceAll("#", "%23");
	}

	public PWGeneralInfo getEventGeneralInfo(String eventString) {
		return this.eventDesignClasses.get(eventString)
				.getGeneralInfoText();
	}

	public String getEventConfigVersion(String eventString) {
		return this.eventDesignClasses.get(eventString)
				.getConfigVersion();
	}

	public PWEventScheduleResources getSpecialEventResource(String eventString) {
		return this.eventDesignClasses.get(eventString)
				.getSpecialEventsResource();
	}

	public PWEventScheduleResources getScheduleOfEventsResource(String eventString) {
		return this.eventDesignClasses.get(eventString).getScheduleOfEventsResource();
	}
	
	public PWRegistrationDaysResource getRegistrationDaysResource(String eventString) {
		return this.eventDesignClasses.get(eventString)
				.getRegistrationResource();
	}

	public String getEventAdvertisement(String eventString, String key) {
		return this.eventDesignClasses.get(eventString)
				.getEventAds().get(key);
	}

	public ArrayList<PWEventSlide> getEventSlides(String eventString) {
		return this.eventDesignClasses.get(eventString)
				.getSlides();
	}

	public ArrayList<PWLeftNavigationItem> getEventNavList(String eventString) {
		return this.eventDesignClasses.get(eventString)
				.getNavigationList();
	}
	

	public ArrayList<PWTileNavigationItem> getEventTileList(String eventString) {
		return this.eventDesignClasses.get(eventString)
				.getTileNavigationList();
	}

	public String getTwitterSearchTerm(String eventString) {
		return this.eventDesignClasses.get(eventString).getTwitterTerm();
	}

	public String getTwitterTermUnencoded(String eventString) {
		return this.eventDesignClasses.get(eventString).getTwitterTermUnencoded();
	}

	public int getEventMenuIconId(String eventString) {
		return this.eventDesignClasses.get(eventString).getNotificationIconResId();
	}

	/**
	 * Calls setEvent(event) on every item in the list from the design object, then returns that
	 * same list rather than building a new one. The event's string picks the design, so the event
	 * must be loaded.
	 */
	public ArrayList<PWLeftNavigationItem> getEventNavList(PWEvent event) {

		ArrayList<PWLeftNavigationItem> tempList = getEventNavList(event.getEventString());

		// An explicit iterator walks the items; no item is removed or added.
		Iterator<PWLeftNavigationItem> iterator = tempList.iterator();
		while (iterator.hasNext()) {
			PWLeftNavigationItem item = iterator.next();
			item.setEvent(event);
		}

		return tempList;
	}

	public int getEventActionBarLogo(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("eventIcon");
	}

	public int getEventGenInfoLogo(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("genInfoIcon");
	}

	public int getLeftNavBodyBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("leftNavBodyBG");
	}


	public int getLeftNavHeaderBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("leftNavHeaderBG");
	}


	public int getRightNavBodyBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("rightNavBodyBG");
	}


	public int getRightNavHeaderBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("rightNavHeaderBG");
	}


	public int getDefaultCatBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("defaultCatBG");
	}


	public int getTwitterBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("twitterBG");
	}


	public int getTwitterHeaderBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("twitterHeaderBG");
	}


	public int getTwitterListingIcon(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("twitterListingIconDrawable");
	}


	public int getExhibitorsBodyBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("exhibitorsBodyBG");
	}


	public int getExhibitorsHeaderBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("exhibitorsHeaderBG");
	}


	public int getEventSearchMenu(String eventString) {
		return this.eventDesignClasses.get(eventString).getSearchMenuResId();
	}


	public int getExhibitorDetailBodyBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("exhibitorDetailBodyBG");
	}


	public int getExhibitorDetailHeaderBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("exhibitorDetailHeaderBG");
	}


	public int getSessionsBodyBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionsBodyBG");
	}


	public int getSessionsHeaderBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionsHeaderBG");
	}


	public int getSessionsCatBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionsCatBG");
	}


	public int getSessionCatHeaderTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionCatHeaderTextColor");
	}


	public int getSessionsRoomBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionsRoomBG");
	}


	public int getSessionPagerTitleBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionPagerTitleBG");
	}


	public int getSessionPagerTitleTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionPagerTitleTextColor");
	}


	public int getSessionsStartTimeColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionsStartTimeColor");
	}


	public int getSessionsEndTimeColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionsEndTimeColor");
	}


	public int getProductsHeaderBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("productsHeaderBG");
	}


	public int getProductsBodyBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("productsBodyBG");
	}


	public int getProductDetailBodyBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("productDetailBodyBG");
	}


	public int getProductDetailHeaderBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("productDetailHeaderBG");
		}


	public int getRegistrationHeaderBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("registrationHeaderBG");
	}


	public int getRegistrationBodyBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("registrationBodyBG");
	}


	public int getRegistrationCatBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("registrationCatBG");
	}


	public int getSpecialEventHeaderBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("specialEventHeaderBG");
	}


	public int getSpecialEventBodyBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("specialEventBodyBG");
	}


	public int getSpecialEventCatBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("specialEventCatBG");
	}


	public int getGenInfoHeaderBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("genInfoHeaderBG");
	}


	public int getGenInfoHeaderIcon(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("genInfoHeaderIcon");
	}


	public int getGenInfoTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("genInfoTextColor");
	}


	public int getGenInfoBodyBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("genInfoBodyBG");
	}


	public int getEventSettingsBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("eventSettingsBG");
	}


	public int getHighlightTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("highlightColor");
	}


	public int getLeftNavTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("leftNavTextColor");
	}


	public int getLeftNavHeaderTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("leftNavHeaderTextColor");
	}


	public int getStandardTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("standardTextColor");
	}


	public int getHeaderTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("headerTextColor");
	}

	@Deprecated
	public int getActionbar_tab_style_selected(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("actionbar_tab_style_selected");
	}


	public int getActionbarBackground(String eventString) {
		return this.eventDesignClasses.get(eventString).getActionBarBackgroundResourceId();
	}


	public int getEventStyle(String eventString) {
		return this.eventDesignClasses.get(eventString).getActivityStyleResourceId();
	}


	public int getBoothTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("boothTextColor");
	}


	public int getRoomTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("roomTextColor");
	}

	public int getBoothBGColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("boothBGColor");
	}


	public int getStartTimeDrawable(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("startTimeDrawable");
	}


	public int getEndTimeDrawable(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("endTimeDrawable");
	}


	public String getNavEventName(String eventString) {
		return this.eventDesignClasses.get(eventString).getEventNavigationName();
	}


	public int getSessionDetailDateTimeBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionsDetailDateTimeBG");
	}


	/**
	 * The fallback itself reads standardTextColor, so that key must exist whenever this one is
	 * absent.
	 */
	public int getsessionsDetailDateTimeTextColor(String eventString) {
		Integer customResource = this.eventsCustomResourceIds
				.get(eventString).get("sessionsDetailDateTimeTextColor");
		if (customResource == null) {
			customResource = getStandardTextColor(eventString); // if no custom
																// resource,
																// default to
																// regular text
																// color
		}
		return customResource;
	}


	public int getSessionTabTextStyle(String eventString) {
		return this.eventDesignClasses.get(eventString).getTabTextStyleResId();
	}


	public String getSessionsListingTitle(String eventString) {
		return this.eventDesignClasses.get(eventString).getSessionsTitle();
	}

	public int getLeftNavHeaderText(String eventString) {
		return this.eventDesignClasses.get(eventString).getLeftNavigationTitleResId();
	}

	/**
	 * Picks the date and time formats for the event. Only the exact string "24" selects 24-hour
	 * patterns; any other value selects 12-hour patterns with AM/PM. In "HH:mm" the hour runs 0 to
	 * 23, so midnight prints as 00:00. The targets are static fields, so the most recent call sets
	 * the formats for every event.
	 */
	public void loadDateFormats(String eventString) {
		// SimpleDateFormat gets no Locale here, so month names, weekday names and the AM/PM marker
		// follow the device's default locale. sessionActivityDate is "yyyy-MM-dd" in both
		// branches, so that format stays the same whichever branch runs.
		if (this.eventDesignClasses.get(eventString).getTimeFormat().equals("24")) {
			eventDate = new SimpleDateFormat("dd MMM yyyy");
			// With "HH:mm", 2:05 in the afternoon prints as 14:05.
			eventTime = new SimpleDateFormat("HH:mm");

			// formats for eventListing.java
			eventListDate = new SimpleDateFormat("dd MMM yyyy");
			eventListTime = new SimpleDateFormat("HH:mm");

			// formats for Session Activity
			sessionActivityDate = new SimpleDateFormat("yyyy-MM-dd");

			// formats for Session Listing
			sessionListDate = new SimpleDateFormat("dd MMM yyyy");
			sessionListTime = new SimpleDateFormat("HH:mm");
			// This long form joins the weekday, full month name and 24-hour time, for example
			// "Wed, 01 May 2013 14:05" in an English locale.
			sessionListDateTimeLong = new SimpleDateFormat(
					"EEE, dd MMMM yyyy HH:mm");

			// formats for Session Details
			sessionDetailDate = new SimpleDateFormat("EEE, dd MMMM yyyy");
			sessionDetailTime = new SimpleDateFormat("HH:mm");

		} else {
			// The 12-hour branch puts the month before the day, as in MM-dd-yyyy.
			eventDate = new SimpleDateFormat("MM-dd-yyyy");
			// In "h:mm a" the hour runs 1 to 12, so half past midnight prints as 12:30 AM and
			// 14:05 prints as 2:05 PM.
			eventTime = new SimpleDateFormat("h:mm a");

			// formats for eventListing.java
			eventListDate = new SimpleDateFormat("MM-dd-yyyy");
			eventListTime = new SimpleDateFormat("h:mm a");

			// formats for Session Activity
			sessionActivityDate = new SimpleDateFormat("yyyy-MM-dd");

			// formats for Session Listing
			sessionListDate = new SimpleDateFormat("MM-dd-yyyy");
			sessionListTime = new SimpleDateFormat("h:mm a");
			// The month is abbreviated and the day is unpadded here, for example "Wed, May 1, 2013
			// 2:05 PM" in an English locale.
			sessionListDateTimeLong = new SimpleDateFormat(
					"EEE, MMM d, yyyy h:mm a");

			// formats for Session Details
			sessionDetailDate = new SimpleDateFormat("EEE, MMM d, yyyy");
			sessionDetailTime = new SimpleDateFormat("h:mm a");
		}
	}
	

	// SimpleDateFormats
	// BE SURE TO loadDateFormats BEFORE USING ANY OF THE FOLLOWING!!!
	public static SimpleDateFormat eventDate;
	public static SimpleDateFormat eventTime;

	// these are for eventListing.java
	public static SimpleDateFormat eventListDate;
	public static SimpleDateFormat eventListTime;

	// formats for Session Activity
	public static SimpleDateFormat sessionActivityDate;

	// formats for Session Listing
	public static SimpleDateFormat sessionListDate;
	public static SimpleDateFormat sessionListTime;
	public static SimpleDateFormat sessionListDateTimeLong;

	// formats for Session Details
	public static SimpleDateFormat sessionDetailDate;
	public static SimpleDateFormat sessionDetailTime;


	public int getDetailStyle(String eventString) {
		return this.eventDesignClasses.get(eventString).getDetailStyleResourceId();
	}

	public int getSpecialEventsIcon(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("specialEventsIconDrawable");
	}


	public int getScheduledEventsIcon(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("scheduleOfEventsIconDrawable");
	}


	public int getProductsListingIcon(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("productsListingIconDrawable");
	}


	public int getSessionsListBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionsListBG");
	}


	public int getSessionsListingIcon(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("sessionsListingIconDrawable");
	}


	public int getRegistrationListingIcon(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("registrationScheduleIconDrawable");
	}


	public int getExhibitorListingIcon(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("exhibitorListingIconDrawable");
	}


	public int getExhibitorInFloorplanTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("exhibitorInFloorplanTextColor");
	}


	public int getExhibitorInFloorplanBoothTextColor(String eventString) {
		Integer customResource = this.eventsCustomResourceIds
				.get(eventString).get("exhibitorInFloorplanBoothTextColor");
		if (customResource != null) {
			return customResource;
		} else {
			return getHighlightTextColor(eventString); // we don't have a
														// custom one specified,
														// so return the
														// standard one
		}
	}


	/**
	 * When the event is loaded, the design object's selector wins and the resource map is not
	 * read. Only when no design object exists does the method look up the
	 * session_actionbar_tabs_style_selected entry.
	 */
	public int getSessionActionbar_tabs_selector(String eventString) {
		if (this.eventDesignClasses.get(eventString) != null) {
			return this.eventDesignClasses.get(eventString)
					.getSessionsTabHostSelector();
		}
		return this.eventsCustomResourceIds
				.get(eventString).get("session_actionbar_tabs_style_selected");
	}


	public int getEventLeftNavCellBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("event_left_nav_cell_bg");
	}

	public ArrayList<PWWebPage> getGenInfoPages(String eventString) {
		return this.eventDesignClasses.get(eventString)
				.getGeneralInfoSlides();


	}


	public int getPagedWebviewsBannerText(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("paged_webviews_banner_text");
	}


	public String getEventSynopsisString(String eventString) {
		return this.eventDesignClasses.get(eventString).getEventSynopsis();
	}

	/**
	 * This method returns Integer rather than int, so a missing key reaches the caller as null
	 * instead of failing here. getHomePagerTextColor below behaves the same way.
	 */
	public Integer gethomePagerTextBG(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("homePagerTextBG");
	}

	public Integer getHomePagerTextColor(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("homePagerTextColor");
	}

	
	public int getRightNavHeaderTextColor(String eventString){
		return this.eventsCustomResourceIds
				.get(eventString).get("rightNavHeaderTextColor");
	}


	/**
	 * Uses rightNavTextColor when present and otherwise the standardTextColor entry from the same
	 * map. The result is unboxed to int on return.
	 */
	public int getRightNavTextColor(String eventString) {
		Integer customResource = this.eventsCustomResourceIds
				.get(eventString).get("rightNavTextColor");
		
		if (customResource == null) {
			customResource = this.eventsCustomResourceIds
					.get(eventString).get("standardTextColor");
		}
		
		return customResource;
	}

	/**
	 * Replaces any counts stored earlier for this event id. The map is stored as given, not copied
	 * here.
	 */
	public void setExhibitorBoothCounts(String eventId, HashMap<Integer, Integer> counts) {
		this.exhibitorBoothCounts.put(eventId, counts);
	}

	/**
	 * Defaults to 1 when the event has no counts or the exhibitor has no entry. For example, with
	 * counts {7: 3}, exhibitor 7 gives 3 and exhibitor 8 gives 1.
	 */
	public Integer getExhibitorBoothCount(String eventId, Integer exhibitorClientId) {
		HashMap<Integer, Integer> boothCounts = this.exhibitorBoothCounts.get(eventId);
		if (boothCounts == null || boothCounts.get(exhibitorClientId) == null) {
			return 1;
		} else {
			return boothCounts.get(exhibitorClientId);
		}
	}
	
	public void setSessionTrackNames(String eventId, List<String> trackNames) {
		this.sessionTrackNames.put(eventId, trackNames);
	}

	/**
	 * An unknown id gets a new empty list that is stored before it is returned. Callers that add
	 * to it change the stored list, and the next call returns that same list.
	 */
	public List<String> getSessionTrackNames(String eventId) {
		if (this.sessionTrackNames.get(eventId) == null) {
			this.sessionTrackNames.put(eventId, new ArrayList<String>(1));
		}
		return this.sessionTrackNames.get(eventId);
	}

	
	public boolean isMergingSessionTrackNames(String eventName){
		return this.eventDesignClasses.get(eventName).isMergingSessionTracks(); 
		}

	
	public int getVideoListingIcon(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("videoListingIconDrawable");
	}


	public int getFloorplanMenu(String eventString) {
		return this.eventDesignClasses.get(eventString).getFloorPlanMenuResId();
	}

	
	/**
	 * When the event's map has no such key, the shared event_buttonize_selector drawable is used.
	 */
	public int getSpecialEventItemDescriptionSelector(String eventString){
		Integer customResource = this.eventsCustomResourceIds
				.get(eventString).get("specialEventItemDescriptionSelector");
		
		if(customResource == null){
			// default.
			customResource = R.drawable.event_buttonize_selector;
		}
		
		return customResource;
	}

	public String getSpecialEventsIconDescription(String eventString) {
		return this.eventDesignClasses.get(eventString).getSpecialEventsIconDescription();
	}


	public String getSpecialEventsTitle(String eventString) {
		return this.eventDesignClasses.get(eventString).getSpecialEventsTitle();
	}


	public String getScheduleOfEventsIconDescription(String eventString) {
		return this.eventDesignClasses.get(eventString).getScheduleOfEventsIconDescription();
	}


	public String getScheduleOfEventsTitle(String eventString) {
		return this.eventDesignClasses.get(eventString).getScheduleOfEventsTitle();
	}


	public String getProductsListingTitle(String eventString) {
		return this.eventDesignClasses.get(eventString).getProductsTitle();
	}


	public int getItemListDivider(String eventString) {
		return this.eventsCustomResourceIds
				.get(eventString).get("itemListDivider");
	}
	
	public boolean isShowingFavoriteProducts(String eventString){
		return this.eventDesignClasses.get(eventString).hasFavoriteProducts();
	}
	
	public boolean isShowingFavoriteSessions(String eventString){
		return this.eventDesignClasses.get(eventString).hasFavoriteSessions();
	}
	
	
	public boolean isShowingSpeakerAddress(String eventString){
		return this.eventDesignClasses.get(eventString).isDisplayingSpeakerAddress();
	}
	public boolean isShowingSpeakerBio(String eventString){
		return this.eventDesignClasses.get(eventString).isDisplayingSpeakerBio();
	}
	public boolean isShowingSpeakerSingleSessionList(String eventString){
		return this.eventDesignClasses.get(eventString).isDisplayingSpeakerSingleSessionList();
	}
	public boolean isShowingSessionDescription(String eventString){
		return this.eventDesignClasses.get(eventString).isDisplayingSessionDescription();
	}
	public boolean isSortingSessionsByTrack(String eventString){
		return this.eventDesignClasses.get(eventString).isSortingSessionsByTrack();
	}
	public boolean isShowingPresentationAbstract(String eventString){
		return this.eventDesignClasses.get(eventString).isDisplayingPresentationAbstract();
	}
	public String getSessionTrackSplitRegex(String eventString){
		return this.eventDesignClasses.get(eventString).getSessionTrackSplitRegex();
	}


	/**
	 * Applies the event's left navigation body and header backgrounds, then the header text color
	 * and text. The event must be loaded, and its map must hold every key read here.
	 */
	public void initLeftNavigationView(String eventName,
			View leftNavLayout, TextView navHeader) {
		
		leftNavLayout.setBackgroundResource(getLeftNavBodyBG(eventName));
		navHeader.setBackgroundResource(getLeftNavHeaderBG(eventName));
		
		// getLeftNavHeaderTextColor returns a color resource id, so Resources.getColor turns it
		// into the color value setTextColor expects.
		navHeader.setTextColor(this.resources.getColor(this.getLeftNavHeaderTextColor(eventName)));
		// getLeftNavHeaderText returns a string resource id from the design object, resolved here
		// to the header text.
		navHeader.setText(this.resources.getString(getLeftNavHeaderText(eventName)));
		
		
	}


	/**
	 * Shows the event logo in place of the title and enables the home/up button. The background
	 * drawable is resolved from the design object's action bar background id.
	 */
	public void initEventActionBar(PWEvent event, ActionBar actionBar) {
		actionBar.setLogo(getEventActionBarLogo(event.getEventString()));
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(true);
	    actionBar.setBackgroundDrawable( this.resources.getDrawable(getActionbarBackground(event.getEventString())));
	}


	/**
	 * Fills the activity's nav_list view with the event's navigation items. The activity must
	 * contain that view and must be a SlidingActivityBase, because the click handler casts it to
	 * one.
	 */
	public void setUpCommonNavList(PWEvent event, Context context,
			final Activity activity) {
		// navList is final so the click listener can read the item at the clicked position; the
		// adapter shows this same list.
		final ArrayList<PWLeftNavigationItem> navList = getEventNavList(event);
		PWEventLeftNavAdapter navAdapter = new PWEventLeftNavAdapter(context, 0, navList, event);
		ListView navListView = (ListView)activity.findViewById(R.id.nav_list);
		navListView.setAdapter(navAdapter);
		// A click first closes the sliding menu and starts the item's activity only once the menu
		// reports it has closed, so the transition does not overlap the closing animation.
		navListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The intent is read when the click happens, so setEvent calls made by
				// getEventNavList apply to it.
				final Intent intent = navList.get(position).getIntent();
				
				((SlidingActivityBase)activity).toggle();
				
				// the target activity is started once the sliding menu has closed
				((SlidingActivityBase)activity).getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
					
					@Override
					public void onClosed() {
						((SlidingActivityBase)activity).getSlidingMenu().setOnClosedListener(null);
						// An item with a null intent only closes the menu.
						if (intent != null) {
							activity.startActivity(intent);
							activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

							// The bitwise test checks for FLAG_ACTIVITY_CLEAR_TOP; that flag's
							// value is positive, so any set bit gives a result greater than 0.
							// When it is set, the current activity finishes right after starting
							// the target.
							if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) > 0){
								activity.finish();
							}
						}
					}
				});
			}
			
		});
		
	}
	
	/**
	 * With resources present, turns a color resource id into its color value. Otherwise it returns
	 * android.R.color.black as it stands.
	 */
	public int convertToColorResourceId(int color){
		if(this.resources!=null){
			return this.resources.getColor(color);
		}else{
			return android.R.color.black;
		}
	}

	/**
	 * Lets the sliding menu move the action bar with the content. The behind offset, the part of
	 * the content still visible while the menu is open, comes from the slidingmenu_offset
	 * dimension resource.
	 */
	public void setUpCommonSlidingMenu(SlidingActivityBase slidingActivityBase) {
		slidingActivityBase.setSlidingActionBarEnabled(true);
		slidingActivityBase.getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	
}
