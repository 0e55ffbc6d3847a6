/*
 * Supplies one event's fixed configuration to a shared event base class: day labels, session
 * dates, navigation entries, home slides, ad slots, schedule resources and a map from theme keys
 * to resource ids. Most getters fill an inherited collection or field on the first call and return
 * that same object afterwards, so every caller shares one instance and repeated calls add no
 * duplicates. Only the Resources constructor stores the Resources used for the day labels and
 * reads the app name used in the news entry. The remaining getters return literals or R ids
 * directly.
 */
package com.fendavan.utils.events;

import android.content.Intent;
import android.content.res.Resources;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEventScheduleResources;
import com.fendavan.data.PWEventSlide;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWRegistrationDaysResource;
import com.fendavan.data.PWWebPage;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventDesignAbstractBase;
import com.fendavan.utils.PWUiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DesignFDIC extends PWEventDesignAbstractBase {
	/**
	 * Set only by the Resources constructor. When it is null, getSessionDaysLabels returns the
	 * inherited list untouched.
	 */
	private Resources resources;
	/**
	 * Read once at construction and used as the prefix of the news navigation label.
	 */
	private String newsAppName;

	/**
	 * Leaves resources and newsAppName unset, so resource-backed labels are not loaded.
	 */
	public DesignFDIC() {
		super();
	}

	public DesignFDIC(Resources r) {
		super();
		this.resources = r;
		// Resources.getString throws Resources.NotFoundException if the id has no value, so
		// construction fails rather than yielding an empty name.
		this.newsAppName = this.resources.getString(R.string.news_reader_app_name);
	}

	@Override
	public String getChirpE() {
		// Returns a fixed identifier string. Nothing is computed.
		return "3262";
	}

	@Override
	public ArrayList<String> getSessionDaysLabels() {
		// Unlike the other getters, this rebuilds the list on every call while resources are
		// available, replacing the inherited list each time. Without resources it returns whatever
		// the inherited field already holds.
		if (this.resources != null && this.resources.getConfiguration() != null) {
			String[] sessionDaysLabels = this.resources.getStringArray(R.array.fdic_session_day_labels);
			sessionDays = new ArrayList<String>(Arrays.asList(sessionDaysLabels));
		}
		return sessionDays;
	}

	@Override
	public int getSessionsTabHostSelector() {
		return R.drawable.fdic_tab_selector;
	}

	@Override
	public String getEventSynopsis() {
		// The text is separated by newline characters, so a caller that displays it shows three
		// lines.
		return "FDIC International 2016\nApril, 2016\nIndianapolis, IN, USA";
	}

	@Override
	public String getTimeOffset() {
		// A fixed offset four hours behind GMT, in sign-hours-minutes form. It does not follow the
		// device time zone.
		return "GMT-0400";
	}

	@Override
	public ArrayList<Integer> getFloorPlanMapIds() {
		// The isEmpty guard means the four floor plan ids are added once. A second call returns
		// the same list without appending again.
		if (map_ids.isEmpty()) {
			map_ids.add(401);
			map_ids.add(402);
			map_ids.add(403);
			map_ids.add(404);
		}
		return map_ids;
	}

	@Override
	public HashMap<String, String> getEventAds() {
		// Every section key maps to the same ad request URL. Callers must look up these exact key
		// strings.
		if (eventAds.isEmpty()) {
			eventAds.put("home", "http://ads.example/RealMedia/ads/adstream_sx.ads/conference.events.example/android/conferences@Position1");
			eventAds.put("exhibitors", "http://ads.example/RealMedia/ads/adstream_sx.ads/conference.events.example/android/conferences@Position1");
			eventAds.put("products", "http://ads.example/RealMedia/ads/adstream_sx.ads/conference.events.example/android/conferences@Position1");
			eventAds.put("sessions", "http://ads.example/RealMedia/ads/adstream_sx.ads/conference.events.example/android/conferences@Position1");
			eventAds.put("registration", "http://ads.example/RealMedia/ads/adstream_sx.ads/conference.events.example/android/conferences@Position1");
		}
		return eventAds;
	}

	@Override
	public ArrayList<PWLeftNavigationItem> getNavigationList() {
		// Entries are appended in this order, each naming an icon, a label, the package and an
		// activity class name as a string. Because the list is filled only while empty, the result
		// of the API-level check below is fixed at the first call.
		if (navList.isEmpty()) {
			navList.add(new PWLeftNavigationItem(R.drawable.event_home_icon,
					"Home", PWApplication.PACKAGE_NAME, "PWEventHomeActivity"));

			navList.add(new PWLeftNavigationItem(R.drawable.favorite_star,
					"Favorites", PWApplication.PACKAGE_NAME,
					"PWFavoritesActivity"));

			// On older API levels the Floorplans entry is skipped. The list then has thirteen
			// entries instead of fourteen, so code that indexes into it cannot assume a fixed
			// position for any item after Favorites.
			if (PWUiUtils.atLeastHoneycomb()) {
				navList.add(new PWLeftNavigationItem(
						R.drawable.event_floorplan_icon, "Floorplans",
						PWApplication.PACKAGE_NAME, "PWFloorPlanActivity"));
			}

			navList.add(new PWLeftNavigationItem(R.drawable.event_geninfo_icon,
					"General Information", PWApplication.PACKAGE_NAME,
					"PWPagedWebViewsActivity"));

			navList.add(new PWLeftNavigationItem(
					R.drawable.event_exhibitor_icon, "Exhibitors",
					PWApplication.PACKAGE_NAME, "PWExhibitorsActivity"));

			navList.add(new PWLeftNavigationItem(
					R.drawable.event_sessions_icon, "Sessions",
					PWApplication.PACKAGE_NAME, "PWSessionsActivity"));

			navList.add(new PWLeftNavigationItem(
					R.drawable.event_products_icon, "Products",
					PWApplication.PACKAGE_NAME, "PWProductsActivity"));

			navList.add(new PWLeftNavigationItem(
					R.drawable.event_special_events_icon, "Special Events",
					PWApplication.PACKAGE_NAME, "PWSpecialEventsActivity"));

			navList.add(new PWLeftNavigationItem(
					R.drawable.event_schedule_of_events_icon,
					"Schedule of Events", PWApplication.PACKAGE_NAME,
					"PWScheduleOfEventsActivity"));

			navList.add(new PWLeftNavigationItem(
					R.drawable.event_registration_icon, "Registration",
					PWApplication.PACKAGE_NAME, "PWRegistrationActivity"));

			navList.add(new PWLeftNavigationItem(
					R.drawable.event_twitter_icon, "Twitter",
					PWApplication.PACKAGE_NAME, "PWTwitterActivity"));

			navList.add(new PWLeftNavigationItem(
					R.drawable.reader_videos_icon, "Videos",
					PWApplication.PACKAGE_NAME, "PWEventVideosActivity"));

			navList.add(new PWLeftNavigationItem(
					R.drawable.event_about_icon, "About",
					PWApplication.PACKAGE_NAME, "PWEventAboutActivity"));

			// This is the only entry that passes intent flags, NEW_TASK combined with CLEAR_TOP.
			// Its label is built from newsAppName, which only the Resources constructor sets.
			navList.add(new PWLeftNavigationItem(R.drawable.event_news_icon, this.newsAppName + " News",
					PWApplication.PACKAGE_NAME, "PWNewsActivity", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		return navList;
	}

	@Override
	public String getTwitterTerm() {
		// The encoded term is cached after the first call. Changing getTwitterTermUnencoded later
		// has no effect on an already-cached instance.
		if(this.twitterTags == null) {
			this.twitterTags = encodeTwitterTerm(getTwitterTermUnencoded());
		}
		return this.twitterTags;
	}

	@Override
	public String getTwitterTermUnencoded() {
		return "#FDIC2016";
	}

	@Override
	public int getActivityStyleResourceId() {
		return R.style.FDIC_PWEventTheme;
	}

	@Override
	public int getDetailStyleResourceId() {
		return R.style.FDIC_PWDetailActivity;
	}

	@Override
	public ArrayList<String> getSessionSQLDates() {
		// The guard here tests for null rather than emptiness, so an empty list already assigned
		// is returned as is. The seven strings use year-month-day form, which sorts lexically in
		// date order.
		if(sessionDates == null) {
			sessionDates = new ArrayList<String>(Arrays.asList(new String[]{
				"2016-04-16","2016-04-17","2016-04-18","2016-04-19","2016-04-20","2016-04-21","2016-04-22"
			}));
		}
		return sessionDates;
	}

	@Override
	public ArrayList<PWEventSlide> getSlides() {
		if(slides.isEmpty()) {
			// The first slide's target class is an empty string, unlike the other two, which name
			// the activity the slide points to.
			slides.add(new PWEventSlide("", "Welcome to FDIC International!", R.drawable.fdic_slide1, PWApplication.PACKAGE_NAME, ""));
			slides.add(new PWEventSlide("", "Search for Exhibitors", R.drawable.fdic_slide2, PWApplication.PACKAGE_NAME, "PWExhibitorsActivity"));
			slides.add(new PWEventSlide("", "Session Schedule", R.drawable.fdic_slide3, PWApplication.PACKAGE_NAME, "PWSessionsActivity"));
		}
		return slides;
	}

	@Override
	public int getActionBarBackgroundResourceId() {
		return R.drawable.fdic_actionbar_bg;
	}

	@Override
	public String getEventNavigationName() {
		return "FDIC Int'l 2016";
	}

	@Override
	public ArrayList<PWWebPage> getGeneralInfoSlides() {
		// The list is created with capacity three but only one page is added. Capacity does not
		// limit growth, so further pages can be appended here.
		if (generalInfoSlides == null) {
			generalInfoSlides = new ArrayList<PWWebPage>(3);
			// The URL loads a page bundled in the app's assets. The third argument is passed as
			// null.
			generalInfoSlides.add(new PWWebPage("Conference Description", "file:///android_asset/fdic/geninfo/info.html", null));
		}
		return generalInfoSlides;
	}

	@Override
	public int getLeftNavigationTitleResId() {
		return R.string.fdic_event_nav_name;
	}

	@Override
	public PWEventScheduleResources getScheduleOfEventsResource() {
		if (scheduleOfEventsResource == null) {
			// Pairs a raw resource holding the schedule data with a string array of its day
			// labels. Both ids must describe the same set of days.
			scheduleOfEventsResource = new PWEventScheduleResources(R.raw.fdic_schedule_of_events, R.array.fdic_schedule_of_events_days);
		}
		return scheduleOfEventsResource;
	}

	@Override
	public PWEventScheduleResources getSpecialEventsResource() {
		if (specialEventsResource == null) {
			// Same pairing as the schedule of events, using the special-events raw file and day
			// array.
			specialEventsResource = new PWEventScheduleResources(R.raw.fdic_special_events, R.array.fdic_special_events_days);
		}
		return specialEventsResource;
	}

	@Override
	public PWRegistrationDaysResource getRegistrationResource() {
		if (registrationResource == null) {
			// Pairs an array of registration days with an array of times. The pairing implies the
			// two arrays line up.
			registrationResource = new PWRegistrationDaysResource(R.array.fdic_registration_days, R.array.fdic_registration_times);
		}
		return registrationResource;
	}

	@Override
	public HashMap<String, Integer> getDesignResources() {
		// Filled once and then reused. Each key maps to a color, drawable, mipmap or string
		// resource id, and the caller must know which kind each key holds.
		if (design_resources.isEmpty()) {
			final int white = android.R.color.white;
			final int transparent = android.R.color.transparent;
			// These shared constants feed many keys below, so changing one recolors every screen
			// that uses it.
			final int commonBodyBG = R.color.fdic_dark_gray; // dark gray
			final int commonHeaderBg = R.color.fdic_dark_gray; // dark gray
			final int commonListBG = R.color.fdic_dark_gray; // dark gray
			// standardTextColor uses the platform white, while the highlight and header colors
			// below use the app's own white resource. These are different ids even if they render
			// alike.
			final int standardTextColor = white;
			final int highlightTextColor = R.color.white; // white
			final int headerTextColor = R.color.white; // white
			final int accentBodyBG = R.color.white; // white
			final int accentHeaderBg = R.color.fdic_dark_red; // dark red

			design_resources.put("endTimeDrawable", R.drawable.event_session_time_end_time_bg);
			design_resources.put("startTimeDrawable", R.drawable.event_session_time_start_time_bbg);
			design_resources.put("genInfoIcon", transparent);
			design_resources.put("rightNavListItemBG", transparent);
			design_resources.put("event_left_nav_cell_bg", transparent);
			design_resources.put("itemListDivider", white);

			design_resources.put("notFavoriteStarDrawable", R.drawable.not_favorite_star);
			design_resources.put("favoriteStarDrawable", R.drawable.favorite_star);
			design_resources.put("exhibitorListingIconDrawable", R.drawable.event_exhibitor_icon);
			design_resources.put("registrationScheduleIconDrawable", R.drawable.event_registration_icon);
			design_resources.put("productsListingIconDrawable", R.drawable.event_products_listing_icon);
			design_resources.put("sessionsListingIconDrawable", R.drawable.event_sessions_icon_big);
			design_resources.put("specialEventsIconDrawable", R.drawable.event_special_events_icon);
			design_resources.put("scheduleOfEventsIconDrawable", R.drawable.event_schedule_of_events_icon);
			design_resources.put("videoListingIconDrawable", R.drawable.reader_videos_icon);
			design_resources.put("twitterListingIconDrawable", R.drawable.event_twitter_icon);

			design_resources.put("leftNavIcon", R.mipmap.fdic_icon);
			design_resources.put("twitterBG", commonBodyBG);
			design_resources.put("twitterHeaderBG", commonHeaderBg);
			design_resources.put("headerTextColor", headerTextColor);
			design_resources.put("highlightColor", highlightTextColor);
			design_resources.put("standardTextColor", standardTextColor);
			design_resources.put("roomTextColor", white);
			design_resources.put("eventIcon", transparent); // transparent

			design_resources.put("exhibitorsBodyBG", commonListBG);
			design_resources.put("exhibitorsHeaderBG", commonHeaderBg);
			design_resources.put("exhibitorDetailBodyBG", commonBodyBG);
			design_resources.put("exhibitorDetailHeaderBG", commonHeaderBg);
			design_resources.put("exhibitorsItemBG", transparent);
			design_resources.put("exhibitorInFloorplanTextColor", white);
			design_resources.put("exhibitorInFloorplanBoothTextColor", white);
			design_resources.put("boothBGColor", transparent);
			design_resources.put("boothTextColor", highlightTextColor);

			design_resources.put("leftNavBodyBG", R.color.fdic_dark_gray);
			design_resources.put("leftNavHeaderBG", R.color.fdic_dark_gray);
			design_resources.put("leftNavHeaderTextColor", highlightTextColor);
			design_resources.put("leftNavTextColor", standardTextColor);

			design_resources.put("homePagerTextBG", R.color.fdic_red);
			design_resources.put("homePagerTextColor", standardTextColor);

			design_resources.put("sessionsBodyBG", commonBodyBG);
			design_resources.put("sessionsCatBG", accentHeaderBg);
			design_resources.put("sessionsHeaderBG", commonHeaderBg);
			design_resources.put("sessionsListBG", commonListBG);
			design_resources.put("sessionsDetailDateTimeBG", accentHeaderBg);
			design_resources.put("defaultCatBG", accentBodyBG);
			design_resources.put("sessionCatHeaderTextColor", headerTextColor);
			design_resources.put("sessionPagerTitleBG", commonHeaderBg);
			design_resources.put("sessionPagerTitleTextColor", headerTextColor);
			design_resources.put("sessionsStartTimeColor",white);
			design_resources.put("sessionsEndTimeColor",white);

			design_resources.put("sessionsRoomBG", transparent);

			design_resources.put("productsBodyBG", commonListBG);
			design_resources.put("productsHeaderBG", commonHeaderBg);
			design_resources.put("productDetailBodyBG", commonBodyBG);
			design_resources.put("productDetailHeaderBG", commonHeaderBg);
			design_resources.put("productsItemBG", commonBodyBG);

			design_resources.put("rightNavBodyBG", R.color.fdic_dark_gray);
			design_resources.put("rightNavHeaderBG", R.color.fdic_dark_gray);
			design_resources.put("rightNavHeaderTextColor", headerTextColor);

			design_resources.put("specialEventBodyBG", commonBodyBG);
		    // Uses the platform black directly, whereas the sessions and registration category
		    // backgrounds use accentHeaderBg.
		    design_resources.put("specialEventCatBG", android.R.color.black);
			design_resources.put("specialEventHeaderBG", commonHeaderBg);

			design_resources.put("registrationBodyBG", commonBodyBG);
			design_resources.put("registrationCatBG", accentHeaderBg);
			design_resources.put("registrationHeaderBG", commonHeaderBg);

			design_resources.put("specialEventItemDescriptionSelector", R.drawable.event_buttonize_selector);

			// A string resource id stored in the same Integer map, so reading this key as a color
			// or drawable would resolve the wrong resource type.
			design_resources.put("paged_webviews_banner_text", R.string.fdic_paged_webviews_banner_text);

			design_resources.put("genInfoHeaderIcon", R.drawable.event_geninfo_icon);
			design_resources.put("genInfoBodyBG", commonBodyBG);
			design_resources.put("genInfoHeaderBG", commonHeaderBg);
			design_resources.put("genInfoTextColor", white);

			design_resources.put("eventSettingsBG", commonBodyBG);

			// Selector drawable for the selected action bar tab in the sessions screen, separate
			// from the tab host selector returned earlier.
			design_resources.put("session_actionbar_tabs_style_selected", R.drawable.actionbar_tabs_selector);
		}
		// Returns the inherited map itself, so a caller that modifies it changes what every later
		// call sees.
		return design_resources;
	}
}
