/*
 * Backs an expandable schedule list where each group is one event day and each child is a
 * PWScheduledEvent session in that day. The constructor appends day labels from a string-array
 * resource to the caller's groups list. PWEventHelper supplies the colours, drawables and time
 * zone for every group and child row, each looked up by the event string. getChildView fills a
 * cached ViewHolder and converts GMT session times into the event's zone. It also wires a tap area
 * that expands or collapses the session's HTML description in a WebView. Links clicked inside that
 * WebView go through CustomWebViewClient.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWEventScheduleResources;
import com.fendavan.data.PWScheduledEvent;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

public class PWEventScheduleExpandableListAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "PWEventSchedExpanListAd";
        /**
         * The event's string is the key passed to every PWEventHelper styling and time-zone
         * lookup.
         */
        private PWEvent event;
        private PWEventHelper eventHelper;
	private ArrayList<String> groups;
	/**
	 * Indexed in parallel with groups: children.get(i) holds the sessions shown under day label i.
	 */
	private ArrayList<ArrayList<PWScheduledEvent>> children;
	private Context mContext;
	private String[] scheduleofEventsDays;		
	/**
	 * A single client instance is shared by the WebView of every child row.
	 */
	private CustomWebViewClient defaultWebViewClient;
	
	public PWEventScheduleExpandableListAdapter(ArrayList<String> groups, ArrayList<ArrayList<PWScheduledEvent>> children, Context mContext, PWEvent event, PWEventScheduleResources eventScheduleResources) {
		this.groups = groups;
		this.children = children;
		this.mContext = mContext;
		this.event = event;
                eventHelper = PWEventHelper.getPwEventHelper(mContext);

                //  load the date formats for this event
                    eventHelper.loadDateFormats(this.event.getEventString());

		// The day labels come from the resource id in eventScheduleResources and are added in
		// place to the caller's groups list. If that list already has entries, the days end up
		// after them, and every entry counts toward getGroupCount.
		scheduleofEventsDays = mContext.getResources().getStringArray(eventScheduleResources.getDates_resource());
		
		//Add the event schedule days as the groups.
		Collections.addAll(groups, scheduleofEventsDays);

		defaultWebViewClient = new CustomWebViewClient(mContext);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A day with no matching entry in children reports zero sessions instead of failing. For
		// example, five day labels and three session lists give groups 3 and 4 no children.
		return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
	}

	@Override
	public ArrayList<PWScheduledEvent> getGroup(int groupPosition) {
		// Returns that day's session list, not the day label that getGroupView displays.
		return children.get(groupPosition);
	}

	@Override
	public PWScheduledEvent getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart in every group, so the first session of each day has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			view = inflater.inflate(R.layout.event_special_events_category_item, null);
			// The background is set only when a group view is newly inflated; a recycled view
			// keeps the one it has, which is the same for every group of this event.
			view.setBackgroundResource(eventHelper.getSessionsCatBG(event.getEventString()));
		}
		
		TextView specialEventDay = (TextView) view.findViewById(R.id.special_events_group_header);
		specialEventDay.setTextColor(mContext.getResources().getColor(eventHelper.getSessionCatHeaderTextColor(event.getEventString())));
        specialEventDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.group_text_size));  //set the size of the group text in the event detail header.
        specialEventDay.setText(groups.get(groupPosition));
		
		return view;
	}

	//initialize the child view.
	private View initChildView(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.event_special_events_list_item, null);
		// The holder caches the row's subviews on the view's tag so getChildView can rebind them
		// without lookups. Each new WebView is also given the shared link client.
		ViewHolder viewHolder = new ViewHolder();

		viewHolder.title = (TextView) view.findViewById(R.id.special_event_title);
		viewHolder.location = (TextView) view.findViewById(R.id.special_event_location);
		viewHolder.startTime = (TextView) view.findViewById(R.id.special_event_start_time);
		viewHolder.endTime = (TextView) view.findViewById(R.id.special_event_end_time);
		viewHolder.descIndicator = (ImageView) view.findViewById(R.id.special_event_description_indicator);
		viewHolder.descIndicatorArea = view.findViewById(R.id.special_event_description_indicator_area);
		viewHolder.descWebView = (WebView) view.findViewById(R.id.special_event_description_webview);
		viewHolder.descWebView.setWebViewClient(defaultWebViewClient);
		viewHolder.border = (ImageView) view.findViewById(R.id.special_event_item_border);
		view.setTag(viewHolder);

		return view;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
		
		if(view == null) {
			view = initChildView();
		}
		
		//recreate the view if its web view has already been laid out.
		if(((ViewHolder) view.getTag()).descWebView.getHeight()>0){
			// A nonzero height means this WebView has been laid out before, so the row is replaced
			// with a fresh one rather than rebound.
			view = initChildView();
		}
		
		//make this final so we can use in the listener.
		final ViewHolder holder = (ViewHolder)view.getTag(); 
		final PWScheduledEvent session = children.get(groupPosition).get(childPosition);
		
		/*======================================================
		 * BEGIN: Update view state
		 */
		
		holder.title.setText(session.getName());
                holder.title.setTextColor(mContext.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString())));
		
		// Session start and end strings are read as GMT in yyyy-MM-dd'T'HH:mm form, and timeFormat
		// then prints them in the zone named by getEventTimeOffset. If that returned GMT-05:00, a
		// start of 14:30 GMT would display as 09:30. TimeZone.getTimeZone falls back to GMT for an
		// id it does not recognise.
		final SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		dt.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		final SimpleDateFormat dateFormat = PWEventHelper.eventListDate;
		dateFormat.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(event.getEventString())));
		
		// eventListTime is a static formatter on PWEventHelper, so this setTimeZone call changes
		// it for every other place that uses it as well.
		final SimpleDateFormat timeFormat = PWEventHelper.eventListTime;
		timeFormat.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(event.getEventString())));
		
		Date fSessionStartDate = null, fSessionEndDate=null;
		
		// Both parses share one try block, so a bad start string means the end is never parsed and
		// both times stay blank.
		try{
			fSessionStartDate = dt.parse(session.getStart());
			fSessionEndDate = dt.parse(session.getEnd());
		}catch(ParseException pe){
			Log.e(TAG, "Parse Exception: " + pe.getMessage());
		}

		// A row without a location hides the field entirely instead of showing empty text.
		if (session.getLocation() != null && !session.getLocation().isEmpty()) {
			holder.location.setText(session.getLocation());
                        holder.location.setTextColor(mContext.getResources().getColor(eventHelper.getHighlightTextColor(event.getEventString())));
			holder.location.setVisibility(View.VISIBLE);
		} else {
			holder.location.setVisibility(View.GONE);
		}
		// A time that does not parse shows empty rather than the reused row's time.
		holder.startTime.setText("");
		holder.endTime.setText("");
		if(fSessionStartDate != null){
			holder.startTime.setText(timeFormat.format(fSessionStartDate));
		}
		if(fSessionEndDate != null){
			holder.endTime.setText(timeFormat.format(fSessionEndDate));
		}
		// Start and end times each get their own background drawable and colour from the helper.
		// These are separate from the title's standard colour and the location's highlight colour.
		holder.startTime.setBackgroundResource(eventHelper.getStartTimeDrawable(event.getEventString()));
                holder.startTime.setTextColor(mContext.getResources().getColor(eventHelper.getSessionsStartTimeColor(event.getEventString())));
		holder.endTime.setBackgroundResource(eventHelper.getEndTimeDrawable(event.getEventString()));
                holder.endTime.setTextColor(mContext.getResources().getColor(eventHelper.getSessionsEndTimeColor(event.getEventString())));
		holder.border.setImageDrawable(mContext.getResources().getDrawable(eventHelper.getItemListDivider(event.getEventString())));
		//set the background color selector of descriptionindicatorarea, which contains the expander indicator for this particular event schedule item.
		holder.descIndicatorArea.setBackgroundResource(eventHelper.getSpecialEventItemDescriptionSelector(event.getEventString()));

		// With a description present, each bind resets the row to collapsed: open arrow shown,
		// WebView hidden and pointed at about:blank. This way a reused row never shows another
		// session's text.
		if (session.getDescription() != null && !session.getDescription().isEmpty()) {
			holder.descIndicator.setImageResource(R.drawable.event_expander_open);
			holder.descIndicator.setVisibility(View.VISIBLE);
			holder.descWebView.setVisibility(View.GONE);
			holder.descWebView.loadUrl("about:blank");
			holder.descWebView.reload();
			holder.descIndicatorArea.setVisibility(View.VISIBLE);
			// The tap toggles on the WebView's visibility. If it is visible, the tap collapses and
			// blanks it; otherwise it loads the session's HTML with no base URL and shows it with
			// the close arrow.
			holder.descIndicatorArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.descWebView.getVisibility() == View.VISIBLE) {
						holder.descIndicator.setImageResource(R.drawable.event_expander_open);
						holder.descWebView.loadUrl("about:blank");
						holder.descWebView.setVisibility(View.GONE);
					} else {
						holder.descIndicator.setImageResource(R.drawable.event_expander_close);
						holder.descWebView.loadDataWithBaseURL(null, session.getDescription(), "text/html", "UTF-8", null);
						holder.descWebView.setVisibility(View.VISIBLE);
						v.setSelected(true);
					}
				}
			});
		} else {
			// Without a description there is nothing to expand, so both the tap area and the
			// WebView are hidden.
			holder.descIndicatorArea.setVisibility(View.GONE);
			holder.descWebView.setVisibility(View.GONE);
		}

		/*
		 * END: Update view state
		 ======================================================*/

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows report themselves unselectable; the description tap area handles its own
		// clicks.
		return false;
	}
	
	/**
	 * Decides where links inside a description go: file: URLs stay in the WebView, and any other
	 * URL is handed to the system as an ACTION_VIEW intent.
	 */
	static class CustomWebViewClient extends WebViewClient {
		Context ctx;
		
		public CustomWebViewClient(Context ctx) {
			this.ctx = ctx;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("file:")) {
				return false;
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK is needed because ctx may be a plain Context rather than an Activity,
				// and starting an activity from such a context without the flag throws.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
				// Returning true tells the WebView not to load the URL itself.
				return true;
			}
		}
	}

	/**
	 * Holds the subviews found once in initChildView, so rebinding a row needs no findViewById
	 * calls.
	 */
	static class ViewHolder {
		/*======================================================
		 * BEGIN: General Fields
		 */

		TextView title;
		TextView location;
		TextView startTime;
		TextView endTime;
		ImageView descIndicator;


		/*
		 * END: General Fields
		 ======================================================*/

		/*======================================================
		 * BEGIN: Description view
		 */

		View descIndicatorArea;
		WebView descWebView;
		ImageView border;

		/*
		 * END: Description view
		 ======================================================*/

	}
}
