/*
 * Displays one event floor plan as a zoomable tiled image and shows the exhibitors of any booth
 * tapped on it. onCreate picks the map id, loads pixel sizes and tile counts for four zoom levels
 * from shared preferences, registers one tile configuration per level, and starts a background
 * task that parses the map's booth-coordinate JSON into floorPlanRecords. The touch listener added
 * in onStart treats a quick press-release as a tap. It maps the tap into full-size coordinates,
 * finds the booth rectangle under it and fills the exhibitor popup. When the event has more than
 * one floor plan, a right-hand sliding menu lists them, and picking one restarts this activity
 * with that map id.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWFloorplanExhibitorAdapter;
import com.fendavan.adapters.PWRightNavFloorPlanListAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWBoothFloorPlanRecord;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.ffn.R;
import com.fendavan.tilingscrollview.library.ConfigurationSet;
import com.fendavan.tilingscrollview.library.TiledScrollView;
import com.fendavan.utils.PWConfigUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWExhibitorUtilities;
import com.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PWFloorPlanActivity extends PWSlidingFragmentActivity {
	private static final String TAG = "PWFloorPlanActivity";
	
	private PWEventHelper eventHelper;
	
	// Tiled Scroll View vars
	protected Context mContext;
	protected TiledScrollView tiledScrollView;
	/**
	 * Keyed by booth key from the JSON file and iterated in key order. It stays empty until
	 * GenerateBoothRecords finishes and is then replaced as a whole, so taps made before that
	 * match no booth.
	 */
	protected TreeMap<String, PWBoothFloorPlanRecord> floorPlanRecords = new TreeMap<String, PWBoothFloorPlanRecord>();
	protected PWBoothFloorPlanRecord currentTouchedRecord;
	/**
	 * Used to build the preference keys, the tile path patterns and the booth-coordinate file
	 * path.
	 */
	protected int currentMapId;
	private PWEvent event;

	// actual dimensions of the floorplan
	private int current_width_125 = 0, current_height_125 = 0;     // first (default) zoom level record 0.125%
	/**
	 * Each size is -1 when its preference key is missing. Each screen keeps its own map's values.
	 */
	private int current_width_250 = 0, current_height_250 = 0;     // first level zoom level record 0.25%
	private int current_width_500 = 0, current_height_500 = 0;     // 2nd level zoom level record 0.50%
	private int current_width_1 = 0, current_height_1 = 0; 	 // 3rd level zoom level record 1%
	
	// number of cols and rows
	private int current_maxX_125 = 0 , current_maxY_125 = 0;  // first (default) zoom level record 0.125%
	/**
	 * Read with the same -1 default as the sizes and passed to ConfigurationSet right after width
	 * and height.
	 */
	private int current_maxX_250 = 0 , current_maxY_250 = 0;  // first level zoom level record 0.25%
	private int current_maxX_500 = 0, current_maxY_500 = 0;   // 2nd level zoom level record 0.50%
	private int current_maxX_1 = 0, current_maxY_1 = 0; // 3rd level zoom level record 1%
	/**
	 * True only when all sixteen dimension preferences were found for currentMapId.
	 */
	private boolean dimensionsSet = false;
	/**
	 * Number of floor plan ids for the event. Only a value above 1 enables the right sliding menu,
	 * its list and the floor plan menu icon.
	 */
	private int numberFloorplans = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// set the context
		mContext = this.getApplicationContext();
		
		// The event extra is required: it is dereferenced in the very next statements, so a
		// missing extra fails here with a NullPointerException.
		event = getIntent().getParcelableExtra("event");
		// The helper and event are assigned before the super call because that call's style
		// argument needs both.
		eventHelper = PWEventHelper.getPwEventHelper(mContext);
		// Use the correct layout for the selected event
		super.onCreate(savedInstanceState,
				R.layout.event_floorplan, R.layout.event_left_nav,
				eventHelper.getEventStyle(event.getEventString()));
		
		// A value of 0 means no map was requested, so a map whose id is 0 can never be selected
		// through this extra.
		int map_number = getIntent().getIntExtra("mapId", 0);
		
		// set the current map id, defaulting to the first floorplan id
		currentMapId = eventHelper.getFloorPlanId(event.getEventString(), 0);
		// For example, a restart from the right nav with mapId 7 shows map 7 instead of the
		// event's first floor plan.
		if (map_number != 0)
		{
			// a specific map was requested
			currentMapId = map_number;
		}
		
		numberFloorplans = eventHelper.getFloorPlanIds(event.getEventString()).size();
		
		// Set the dimensions data for the current map view
		setFloorPlanDimensions();
		
		// If any value is missing, PWConfigUtil is asked to store this map's dimensions and the
		// preferences are read again. If some are still -1, the empty view is shown below instead
		// of the map.
		if (!dimensionsSet) {
			Log.d(TAG, "--- Warning: floorplan height/width preferences were not set");
			
			new PWConfigUtil(mContext, pwApp).setFloorplanMapDimensions(event, Integer.toString(currentMapId));
			setFloorPlanDimensions();
		}
		
		String msg = "\ndims 125 = " + current_width_125 + " x " + current_height_125 + "\n";
		msg += "dims 250 = " + current_width_250 + " x " + current_height_250 + "\n";
		msg += "dims 500 = " + current_width_500 + " x " + current_height_500 + "\n";
		msg += "dims 1 = " + current_width_1 + " x " + current_height_1 + "\n";
		
		Log.d(TAG, msg);

		// For map 3 this path ends in maps/3/booth-coords-3.json under the event's floor plan
		// folder.
		String boothCoordsPath = event.getFloorPlanPath() + "maps/" + currentMapId + "/booth-coords-" + currentMapId + ".json";
		
		// Stores the event's floor plan root in a static application field. The tile patterns
		// registered below are relative paths that start at maps/.
		PWApplication.EVENT_FLOOR_PLAN_CURRENT_PATH = event.getFloorPlanPath();
		
		// instantiate the view
		tiledScrollView = (TiledScrollView) findViewById(R.id.tiledScrollView);

		// The map is shown only when every dimension is known and the booth file exists. Each
		// level uses 256x256 tiles named with suffix 125, 250, 500 or 1000. For map 3 at LEVEL_1
		// the pattern is maps/3/tiles/map-3_250_%row%_%col%.png, with the row and column tokens
		// left in for the view to fill.
		if (dimensionsSet && new File(boothCoordsPath).exists()) {
			// add the available zoomlevels
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.DEFAULT, new ConfigurationSet(
					"maps/" + currentMapId + "/tiles/map-" + currentMapId + "_125_%row%_%col%.png", 256, 256, 
					current_width_125, current_height_125, current_maxX_125, current_maxY_125));
			
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_1, new ConfigurationSet(
					"maps/" + currentMapId + "/tiles/map-" + currentMapId + "_250_%row%_%col%.png", 256, 256, 
					current_width_250, current_height_250, current_maxX_250, current_maxY_250));
			
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_2, new ConfigurationSet(
					"maps/" + currentMapId +"/tiles/map-" + currentMapId + "_500_%row%_%col%.png", 256, 256, 
					current_width_500, current_height_500, current_maxX_500, current_maxY_500));

			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_3, new ConfigurationSet(
					"maps/" + currentMapId + "/tiles/map-" + currentMapId + "_1000_%row%_%col%.png", 256, 256, 
					current_width_1, current_height_1, current_maxX_1, current_maxY_1));

        
			// Populate booth records list
			new GenerateBoothRecords().execute(boothCoordsPath);
        }
		else{
    		Log.d(TAG, "--Booth Coords DO NOT exist for mapid " + currentMapId);
    		// Hides the map and shows the text view styled with the event's general-info text
    		// colour and background.
    		tiledScrollView.setVisibility(View.GONE);
    		TextView emptyView = (TextView)findViewById(R.id.tiledemptyview);
    		emptyView.setVisibility(View.VISIBLE);
    		emptyView.setTextColor(getResources().getColor(eventHelper.getGenInfoTextColor(event.getEventString())));
    		emptyView.setBackgroundResource(eventHelper.getGenInfoBodyBG(event.getEventString()));
    		
       }
	}// oncreate

	/**
	 * Populate all the current floor plan dimension variables
	 */
	private void setFloorPlanDimensions() {
		// All keys share a prefix of event string plus measure name, with a level suffix of 125,
		// 25, 5 or 1 and then the map id. For example, the 0.25 width of map 3 is read from
		// <event>_event_floorplan_width_25_3, while its tile files use 250.
		SharedPreferences sp = this.getSharedPreferences("PWNewsReaderPrefs", MODE_PRIVATE);
		
		String widthpref = event.getEventString() + "_event_floorplan_width_";
		String heightpref = event.getEventString() + "_event_floorplan_height_";
		String maxXpref = event.getEventString() + "_event_floorplan_max_x_";
		String maxYpref = event.getEventString() + "_event_floorplan_max_y_";
		
		current_width_125  = sp.getInt(widthpref + "125_" + currentMapId, -1);
		current_height_125 = sp.getInt(heightpref + "125_" + currentMapId, -1);
		
		current_width_250  = sp.getInt(widthpref + "25_" + currentMapId, -1);
		current_height_250 = sp.getInt(heightpref + "25_" + currentMapId, -1);
		
		current_width_500  = sp.getInt(widthpref + "5_" + currentMapId, -1);
		current_height_500 = sp.getInt(heightpref + "5_" + currentMapId, -1);
		
		current_width_1  = sp.getInt(widthpref + "1_" + currentMapId, -1);
		current_height_1  = sp.getInt(heightpref + "1_" + currentMapId, -1);
		
		current_maxX_125  = sp.getInt(maxXpref + "125_" + currentMapId, -1);
		current_maxY_125  = sp.getInt(maxYpref + "125_" + currentMapId, -1);
		current_maxX_250  = sp.getInt(maxXpref + "25_" + currentMapId, -1);
		current_maxY_250  = sp.getInt(maxYpref + "25_" + currentMapId, -1);
		current_maxX_500  = sp.getInt(maxXpref + "5_" + currentMapId, -1);
		current_maxY_500  = sp.getInt(maxYpref + "5_" + currentMapId, -1);
		current_maxX_1  = sp.getInt(maxXpref + "1_" + currentMapId, -1);
		current_maxY_1  = sp.getInt(maxYpref + "1_" + currentMapId, -1);

		// set the flag that we have manually grabbed the dimension prefs
		dimensionsSet = true;
		
		if (current_width_125 == -1 || current_height_125 == -1
				|| current_width_250 == -1 || current_height_250 == -1
				|| current_width_500 == -1 || current_height_500 == -1
				|| current_width_1 == -1 || current_height_1 == -1
				|| current_maxX_125 == -1 || current_maxY_125 == -1
				|| current_maxX_250 == -1 || current_maxY_250 == -1
				|| current_maxX_500 == -1 || current_maxY_500 == -1
				|| current_maxX_1 == -1 || current_maxY_1 == -1) {
			dimensionsSet = false;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the push-right animation pair to the transition that the default back handling
		// has just begun.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		finish();
	}

	@Override
	protected void onStart() {
        super.onStart();
        
        // The listener is set on every start. onCreate has already assigned tiledScrollView, even
        // in the branch that hides it.
        tiledScrollView.setScrollViewOnTouchListener(new View.OnTouchListener() {
			// A press counts as a tap only if it is released less than 200 ms after ACTION_DOWN;
			// longer presses are left to scrolling and zooming.
			private final int MAX_CLICK_DURATION = 200;
			private long startClickTime;
			
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				switch(motionEvent.getAction()) {
				    case MotionEvent.ACTION_DOWN: 
				    {
				        startClickTime = Calendar.getInstance().getTimeInMillis();
				        // Returning true for ACTION_DOWN keeps later events of the same gesture,
				        // including ACTION_UP, coming to this listener.
				        return true;
				    }
				    case MotionEvent.ACTION_UP: 
				    {
				        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
				        if(clickDuration < MAX_CLICK_DURATION) 
				        {
				        	double zoomlevel = tiledScrollView.getZoomLevel();
				        	Log.e("PWFloorPlanActivity", "CLICK DETECTED: VIEW BOUNDS: width: " + 
				        			v.getWidth() + " height: " + v.getHeight());
				        	// Adding the scroll offsets turns a view-relative touch into a
				        	// position in the full image at the current zoom level.
				        	float touchx = motionEvent.getX() + tiledScrollView.getScrollView().getScrollX();
				        	float touchy = motionEvent.getY() + tiledScrollView.getScrollView().getScrollY();
				        	Log.e("PWFloorPlanActivity", "CLICK DETECTED: X:" + touchx + " Y:" +
				        			touchy + " zoomlevel:" + zoomlevel);
				        	Log.e("PWFloorPlanActivity", "CLICK DETECTED: Width:" + tiledScrollView.getLayoutParams().width +  
				        			" Height:" + tiledScrollView.getLayoutParams().height);
				        	
				        	// proceed with the rest
				        	double current_height = getCurrentHeight(zoomlevel);
				        	// Booth rectangles are in full-size (level 1) coordinates. If
				        	// current_height_1 is 4000 and the map is at 0.125 with height 500,
				        	// reverseScale is 8, so a tap at y=100 is tested as y=800.
				        	double reverseScale = (double) current_height_1 / current_height;

				        	// Defaults to GONE, so a tap outside every booth hides a popup that is
				        	// already open.
				        	int popupVisibility = View.GONE;
				        	final View popup = findViewById(R.id.exhibitor_popup);
				        	
				        	// Only the first matching booth in key order is used, because the loop
				        	// breaks on a match. Overlapping rectangles therefore resolve to the
				        	// smallest key.
				        	for (Map.Entry<String, PWBoothFloorPlanRecord> entry : floorPlanRecords.entrySet()) {
				        	    String key = entry.getKey();
				        	    final PWBoothFloorPlanRecord currentRecord = entry.getValue();

				        	    if (containsTouch(currentRecord, reverseScale, touchx, touchy)) {
				        	    	currentTouchedRecord = currentRecord;
				        	    	
				        	    	//get list of all exhibitors for this booth
				        	    	PWExhibitorUtilities exhibitorUtility = new PWExhibitorUtilities(event, mContext);
				        	    	// The booth key from the JSON file is what links a rectangle
				        	    	// to its exhibitors.
				        	    	final ArrayList<PWExhibitor> exhibitorList = exhibitorUtility.getBoothExhibitorList(key);
				        	    	
                                    final ImageButton dismissButton = ((ImageButton)popup.findViewById(R.id.popup_dismiss_button));
                                    // Re-registered on every matched tap. It only hides the popup
                                    // and leaves currentTouchedRecord set.
                                    dismissButton.setOnClickListener(new View.OnClickListener() {
				        	    	    @Override
				        	    	    public void onClick(View v) {
                                            popup.setVisibility(View.GONE);
				        	    	    }
				        	    	});
                                    popupVisibility = View.VISIBLE;
				        	    	PWFloorplanExhibitorAdapter exhibitorAdapter = new PWFloorplanExhibitorAdapter(PWFloorPlanActivity.this, event, exhibitorList, key);
				        	    	ViewPager exhibitorPager = ((ViewPager)popup.findViewById(R.id.popup_exhibitor_pager));
				        	    	exhibitorPager.setAdapter(exhibitorAdapter);
				        	    	
				        	    	CirclePageIndicator circleIndicator = ((CirclePageIndicator)popup.findViewById(R.id.popup_pager_indicator));
				        	    	// The page indicator appears only for more than one exhibitor.
				        	    	// With zero or one exhibitor it is hidden, but the popup is
				        	    	// still shown.
				        	    	if(exhibitorList.size()>1){
				        	    		circleIndicator.setViewPager(exhibitorPager);
				        	    		circleIndicator.setVisibility(View.VISIBLE);
				        	    	}
				        	    	else{
				        	    		circleIndicator.setVisibility(View.GONE);
				        	    	}
				        	    	break;
				        	    }
				        	}

				        	popup.setVisibility(popupVisibility);
				        }
				        break;
				    }
				}
				// Every event except ACTION_DOWN is reported as not consumed, including a handled
				// tap.
				return false;
			}
        
        });
	}
	
	/**
	 * Return the current floor plan height for the specified zoom level.
	 */
	private double getCurrentHeight(double zoomlevel) {
		// Compares the zoom level exactly with 0.125, 0.25 and 0.50. Any other value, 1.0
		// included, falls back to the full-size height, which gives a reverseScale of 1.
		return (zoomlevel == 0.125) ? current_height_125 :
			(zoomlevel == 0.25 ? current_height_250 : 
				(zoomlevel == 0.50 ? current_height_500 : current_height_1));
	}
	
	/**
	 * Returns a flag as to whether or not the passed coordinates were within the scaled 
	 * rectangle size of the PWBoothFloorPlanRecord
	 * 
	 * @param record The PWBoothFloorPlanRecord object
	 * @param reverseScale The converted reverse scale
	 * @param x the x coordinate
	 * @param y the y coordinate
	 */
	private boolean containsTouch(PWBoothFloorPlanRecord record, double reverseScale, double x, double y) {
		// The touch point is scaled instead of the rectangle. Edges are inclusive, so a point
		// exactly on a border counts as inside.
		double leftx = record.getRect().x;
		double rightx = record.getRect().x + record.getRect().w;
		double topy = record.getRect().y;
		double bottomy = record.getRect().y + record.getRect().h;
		return ((x*reverseScale) >= leftx && (x*reverseScale) <= rightx) && ((y*reverseScale) >= topy && (y*reverseScale) <= bottomy);
	}

	/**
	 * Update the tiled scrollview map image using the passed map ID
	 */
	public void updateContent(final int mapId) {
		// Registers the four levels for a new id only when it differs from currentMapId. It reuses
		// the dimension values already in the fields and leaves floorPlanRecords unchanged.
		if (currentMapId != mapId) {
			currentMapId = mapId;
			
			// add the available zoomlevels
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.DEFAULT, new ConfigurationSet(
					"maps/" + currentMapId + "/tiles/map-" + currentMapId + "_125_%row%_%col%.png", 256, 256, 
					current_width_125, current_height_125, current_maxX_125, current_maxY_125));
			
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_1, new ConfigurationSet(
					"maps/" + currentMapId + "/tiles/map-" + currentMapId + "_250_%row%_%col%.png", 256, 256, 
					current_width_250, current_height_250, current_maxX_250, current_maxY_250));
			
			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_2, new ConfigurationSet(
					"maps/" + currentMapId +"/tiles/map-" + currentMapId + "_500_%row%_%col%.png", 256, 256, 
					current_width_500, current_height_500, current_maxX_500, current_maxY_500));

			tiledScrollView.addConfigurationSet(TiledScrollView.ZoomLevel.LEVEL_3, new ConfigurationSet(
					"maps/" + currentMapId + "/tiles/map-" + currentMapId + "_1000_%row%_%col%.png", 256, 256, 
					current_width_1, current_height_1, current_maxX_1, current_maxY_1));
		}
	}// updateContent
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With a single floor plan no menu is inflated, so the floorplan_icon item that opens the
		// secondary menu never appears.
		if(numberFloorplans > 1) 	// Hide the object if only one floorplan exists
			getSupportMenuInflater().inflate(eventHelper.getFloorplanMenu(event.getEventString()), menu);
		return super.onCreateOptionsMenu(menu);
	}// oncreateoptions menu

	// Action Bar onClick Listener
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button toggles the left sliding menu.
		case android.R.id.home:
			if (getSlidingMenu().isMenuShowing())
				showContent();
			else
				showMenu();
			break;
		case R.id.floorplan_icon:
			// Toggles the right menu, which setUpSlidingMenu attaches only when there are several
			// floor plans.
			if(getSlidingMenu().getSecondaryMenu().isShown())
				showContent();
			else 
				showSecondaryMenu();
			break;
		default:
			break;
		}// switch

		// Both handled items still fall through to the superclass, so its handling of the same ids
		// also runs.
		return super.onOptionsItemSelected(item);
	}// on options item selected

	/**
	 * set up the left navigation
	 */
	@Override
	public void setUpDesign(Context context) {

		eventHelper.initLeftNavigationView(event.getEventString(),
				findViewById(R.id.nav_list),
				(TextView) findViewById(R.id.navigation_header));

		// The right navigation views are styled only when the secondary menu is in use.
		if(numberFloorplans > 1){	// Hide the object if only one floorplan exists
			// set the backgrounds for the right navigation list and header
			findViewById(R.id.right_nav_list).setBackgroundResource(
					eventHelper.getRightNavBodyBG(event.getEventString()));
			findViewById(R.id.right_navigation_header).setBackgroundResource(
					eventHelper.getRightNavHeaderBG(event.getEventString()));
		}
	}

	@Override
	public void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		eventHelper.initEventActionBar(event, actionBar);
	}

	@Override
	public void setUpSlidingMenu() {
		setSlidingActionBarEnabled(true);
		SlidingMenu menu = getSlidingMenu();
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// LEFT_RIGHT mode and the right layout are added only for several floor plans; otherwise
		// only the left menu exists.
		if(numberFloorplans > 1){
			menu.setMode(SlidingMenu.LEFT_RIGHT);
			menu.setSecondaryMenu(R.layout.event_right_nav);
		}
	}

	@Override
	public void setUpNavList() {
		eventHelper.setUpCommonNavList(event, mContext, this);
		
		if(numberFloorplans > 1){
			// Set up the second list for the current list of floor plans
			PWRightNavFloorPlanListAdapter floorPlanListAdapter = new PWRightNavFloorPlanListAdapter(
					getApplicationContext(), 0, eventHelper.getFloorPlanIds(event.getEventString()), event);
	
			ListView floorPlanListView = (ListView) findViewById(R.id.right_nav_list);
			TextView rightNavHeaderText = (TextView) findViewById(R.id.right_navigation_header);
			// The header text is a fixed English string, not a resource.
			rightNavHeaderText.setText("Floor Plans");
			rightNavHeaderText.setTextColor(getResources().getColor(
					eventHelper.getRightNavHeaderTextColor(event.getEventString())));
			floorPlanListView.setAdapter(floorPlanListAdapter);
	
			floorPlanListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// close the sliding menu
							showContent();
						
							ListView rightNavList = (ListView)parent;
							// The clicked row's image view carries its map id as an Integer tag.
							// Rows without a tag are ignored after the menu closes.
							if(rightNavList.getCount()>0){
								// grab the mapid for the item clicked
								ImageView ib = (ImageView) view.findViewById(R.id.floorplan_image_button);
								if(ib.getTag() != null){
									int mapId = (Integer) ib.getTag();
									// restart and set the new map id
									Intent intent = new Intent(PWFloorPlanActivity.this, PWFloorPlanActivity.class);
									intent.putExtra("mapId", mapId);
									intent.putExtra("event", event);
									startActivity(intent);
	
									finish();
								}
							}
						}
					});
		}
	}

	@Override
	public void setUpSiteCatalyst() {
	}

	@Override
	public void setUpFlurry(HashMap<String, String> config) {
		// Reports this screen to the analytics helper under the name Floor Plan for the current
		// event.
		initFlurry(event, "Floor Plan");
	}
	
	
	/**
	 * Populate coordinate list.  This is run at activity creation
	 */
	private class GenerateBoothRecords extends AsyncTask<String, Integer, TreeMap<String, PWBoothFloorPlanRecord>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(TreeMap<String, PWBoothFloorPlanRecord> pwBoothFloorPlanRecords) {
			super.onPostExecute(pwBoothFloorPlanRecords);
			// Runs on the UI thread and replaces the map that the touch listener searches.
			floorPlanRecords = pwBoothFloorPlanRecords;
		}

		@Override
		protected TreeMap<String, PWBoothFloorPlanRecord> doInBackground(String... filePaths) {
			// An IOException is logged and leaves this map empty. The task then returns no
			// records, and no tap will find a booth.
			TreeMap<String, PWBoothFloorPlanRecord> coordSet = new TreeMap<String, PWBoothFloorPlanRecord>();
			try{
				String jsonFilePath = filePaths[0];

				// send to json reader and persist as tree map
				JsonReader jsonReader = new JsonReader(new FileReader(jsonFilePath));

				Gson gson = new Gson();
				// The JSON top level is an object whose keys are booth keys and whose values are
				// parsed into booth records. The results are copied into a TreeMap so lookups
				// iterate in key order.
				Map<String, PWBoothFloorPlanRecord> map = gson.fromJson(jsonReader, new TypeToken<HashMap<String, PWBoothFloorPlanRecord>>(){}.getType());

				coordSet.putAll(map);
				jsonReader.close();
				
			}

			catch (IOException ioe){
				Log.e("PWFloorPlanActivity", "Error Reading JSON: " + ioe.getMessage());
			}
			Log.d("PWFloorPlanActivity", "JSON total records: " + coordSet.size());

			return coordSet;
		}
	}
}// class
