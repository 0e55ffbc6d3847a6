/*
 * Supplies default event-design settings for the interface it implements: fixed titles, display
 * flags, menu and drawable ids, and lazily built schedule resources, all of which subclasses can
 * override. The Resources constructor reads the news reader app name and then calls
 * initializeNavigation, the hook where subclasses fill navList and tileList through the add
 * helpers. Tile and link items go into both lists, while nav-only items go into navList alone.
 * getNavigationList, getTileNavigationList and getSlides return these fields themselves, so
 * callers see later additions.
 */
package com.fendavan.utils;

import android.content.Intent;
import android.content.res.Resources;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEventScheduleResources;
import com.fendavan.data.PWEventSlide;
import com.fendavan.data.PWGeneralInfo;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWRegistrationDaysResource;
import com.fendavan.data.PWTileNavigationItem;
import com.fendavan.data.PWWebPage;
import com.fendavan.ffn.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class PWEventDesignAbstractBase implements
		PWEventDesignInterface
{
	protected Resources resources;

	protected HashMap<String, String> eventAds = new HashMap<String, String>();

	protected PWEventScheduleResources scheduleOfEventsResource;
	protected PWEventScheduleResources specialEventsResource;
	protected ArrayList<PWLeftNavigationItem> navList = new ArrayList<PWLeftNavigationItem>();
	protected ArrayList<PWTileNavigationItem> tileList = new ArrayList<PWTileNavigationItem>();
	protected ArrayList<Integer> map_ids = new ArrayList<Integer>();
	/**
	 * The 3 is only the initial capacity; the list still grows past three slides.
	 */
	protected ArrayList<PWEventSlide> slides = new ArrayList<PWEventSlide>(3);
	protected HashMap<String, Integer> design_resources = new HashMap<String, Integer>();
	protected int transparent = android.R.color.transparent;

	protected String newsAppName;
	protected String twitterTags;
	protected ArrayList<PWWebPage> generalInfoSlides;
	protected PWGeneralInfo generalInfo;
	protected ArrayList<String> sessionDays;
	protected ArrayList<String> sessionDates;
	protected PWRegistrationDaysResource registrationResource;

	protected PWEventDesignAbstractBase()
	{
	}

	/**
	 * initializeNavigation runs from this constructor, so a subclass override executes before the
	 * subclass's own field initializers and constructor body, and any subclass field it reads
	 * still holds its default value. When res is null, newsAppName stays null.
	 */
	protected PWEventDesignAbstractBase(Resources res)
	{
		this.resources = res;
		if (this.resources != null)
		{
			newsAppName = this.resources.getString(R.string.news_reader_app_name);
		}
		initializeNavigation();
	}

	protected void initializeNavigation()
	{
		// do nothing place holder for subclasses
	}

	/**
	 * Nav-only items are added to navList but never to tileList, so they show in the left
	 * navigation without a tile.
	 */
	protected void addNavOnlyActivityItem(int resourceId, String caption,
			String className)
	{
		PWLeftNavigationItem item = new PWLeftNavigationItem(resourceId,
				caption, PWApplication.PACKAGE_NAME, className);
		navList.add(item);
	}

	protected void addNavOnlyActivityItem(int resourceId, String caption,
			String className, int extraResId)
	{
		PWLeftNavigationItem item = new PWLeftNavigationItem(resourceId,
				caption, PWApplication.PACKAGE_NAME, className, extraResId);
		navList.add(item);
	}

	/**
	 * The same item object is added to both lists, and the order of these calls sets the order in
	 * the navigation list and the tile grid alike.
	 */
	protected void addNavTileActivityItem(int tileId, int resourceId,
			String caption, String className)
	{
		PWTileNavigationItem item = new PWTileNavigationItem(tileId,
				resourceId, caption, PWApplication.PACKAGE_NAME, className);
		navList.add(item);
		tileList.add(item);
	}

	protected void addNavTileActivityItem(int tileId, int resourceId,
			String caption, String className, String extraKey, String extraValue)
	{
		PWTileNavigationItem item = new PWTileNavigationItem(tileId,
				resourceId, caption, PWApplication.PACKAGE_NAME, className,
				extraKey, extraValue);
		navList.add(item);
		tileList.add(item);
	}

	/**
	 * Unlike the activity helpers, this item carries Intent.ACTION_VIEW and the uri instead of the
	 * package and class name.
	 */
	protected void addNavTileLinkItem(int tileId, int resourceId,
			String caption, String uri)
	{
		PWTileNavigationItem item = new PWTileNavigationItem(tileId,
				resourceId, caption, Intent.ACTION_VIEW, uri, false);
		navList.add(item);
		tileList.add(item);
	}

	protected String encodeTwitterTerm(String searchTerm)
	{
		String result = searchTerm.replaceAll(" ", "+");
		result = result.replaceAll("@", "%40");
		result = result.replaceAll("#", "%23");
		return result;
	}

	@Override
	public String getConfigVersion()
	{
		return "2.4";
	}
	
	@Override
	public int getSessionsTabHostSelector() {
		return R.drawable.actionbar_tabs_selector;
	}
	
	@Override
	public String getSessionsTitle() {
		return "Sessions";
	}
	
	@Override
	public int getActionBarBackgroundResourceId() {
		return R.drawable.actionbar_tab_style_selected;
	}
	
	
	@Override
	public int getSearchMenuResId() {
		return R.menu.event_search_menu;
	}
	
	@Override
	public int getFloorPlanMenuResId() {
		return R.menu.event_floorplan_menu;
	}
	
	@Override
	public int getExhibitorDetailMenuResId() {
		return 0;
	}

	/**
	 * Uses the "leftNavIcon" id a subclass stored in design_resources, falling back to
	 * event_about_icon when the map is empty or lacks that key.
	 */
	@Override
	public int getNotificationIconResId()
	{
		Integer resId = null;
		if (!design_resources.isEmpty())
		{
			resId = design_resources.get("leftNavIcon");
		}
		return (resId != null) ? resId : R.drawable.event_about_icon;
	}

	@Override
	public int getLeftNavigationTitleResId()
	{
		return R.string.event_nav_name;
	}

	@Override
	public int getTabTextStyleResId()
	{
		return 0;
	}

	@Override
	public String getScheduleOfEventsIconDescription()
	{
		return "Show Schedule of Events";
	}

	@Override
	public  String getSpecialEventsIconDescription() {
		return "Show Special Events";
	}
	
	@Override
	public boolean isDisplayingSpeakerAddress()
	{
		return false;
	}

	@Override
	public boolean isDisplayingSessionDescription()
	{
		return true;
	}

	@Override
	public boolean isDisplayingSpeakerBio()
	{
		return false;
	}

	@Override
	public boolean isDisplayingSpeakerSingleSessionList() {
		return false;
	}
	
	@Override
	public boolean isDisplayingPresentationAbstract() {
		return false;
	}
	
	@Override
	public boolean hasFavoriteProducts() {
		return true;
	}
	
	@Override
	public ArrayList<PWEventSlide> getSlides()
	{
		return slides;
	}

	/**
	 * The default ignores generalInfoSlides and returns null, so a design that fills that field
	 * must also override this method.
	 */
	@Override
	public ArrayList<PWWebPage> getGeneralInfoSlides() {
		return null;
	}
	


	@Override
	public PWGeneralInfo getGeneralInfoText() {
		return null;
	}
	
	@Override
	public PWRegistrationDaysResource getRegistrationResource() {
		return null;
	}
	
	@Override
	public ArrayList<PWLeftNavigationItem> getNavigationList()
	{
		return navList;
	}

	@Override
	public ArrayList<PWTileNavigationItem> getTileNavigationList()
	{
		return tileList;
	}

	@Override
	public boolean hasFavoriteSessions() {
		return true;
	}
	
	@Override
	public boolean isMergingSessionTracks()
	{
		return true;
	}

	@Override
	public String getSessionTrackSplitRegex()
	{
		return ", Track ";
	}

	/**
	 * Built on first call from the empty-database raw resource and an empty string array, then
	 * cached, so later calls return the same object. A subclass that assigns
	 * scheduleOfEventsResource before the first call replaces this default.
	 */
	@Override
	public PWEventScheduleResources getScheduleOfEventsResource()
	{
		if (scheduleOfEventsResource == null)
		{
			scheduleOfEventsResource = new PWEventScheduleResources(
					R.raw.event_empty_database, R.array.empty_string_array);
		}
		return scheduleOfEventsResource;
	}

	/**
	 * Same lazy default as the schedule of events, kept in its own field so the two can be
	 * replaced separately.
	 */
	@Override
	public PWEventScheduleResources getSpecialEventsResource()
	{
		if (specialEventsResource == null)
		{
			specialEventsResource = new PWEventScheduleResources(
					R.raw.event_empty_database, R.array.empty_string_array);
		}
		return specialEventsResource;
	}

	@Override
	public String getSpecialEventsTitle() {
		return "Special Events";
	}
	
	@Override
	public String getScheduleOfEventsTitle() {
		return "Schedule of Events";
	}

	@Override
	public boolean isSortingSessionsByTrack() {
		return false;
	}

	@Override
	public String getTimeFormat() {
		return "12";
	}

	@Override
	public String getProductsTitle() {
		return "Products";
	}
	

}
