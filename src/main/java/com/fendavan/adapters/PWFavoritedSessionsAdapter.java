/*
 * Backs an expandable list where each group is a start-time heading and its children are the
 * favorited sessions that start at that time. groups holds timestamp strings and children the
 * matching session lists, read in parallel by index, while counts and ids come only from children.
 * Group views parse the GMT timestamp and reformat it in the event's time zone; child views show
 * start and end times, room, title and track. Clicking a child opens the session detail screen
 * with the session and event as extras. Both view methods use date formatters held statically by
 * PWEventHelper and set their time zone before each use.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendavan.activities.PWSessionDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class PWFavoritedSessionsAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "PWFavoritedSessionsAdapter";
	/**
	 * The empty list is only a placeholder; the constructor replaces it with the caller's list.
	 */
	private ArrayList<ArrayList<PWSession>> children = new ArrayList<ArrayList<PWSession>>();
	private PWEvent event;
	/**
	 * Indexed in step with children: getGroupView calls groups.get for every position counted from
	 * children, so groups needs at least as many entries as children.
	 */
	private ArrayList<String> groups;
	private Activity activity;
	private PWEventHelper eventHelper;

	// view holder class
	static class ViewHolder {
		ImageButton favoriteStar;
		TextView sessionTitle;
		TextView sessionStartTime;
		TextView sessionEndTime;
		TextView sessionRoom;
		TextView sessionTrack;
		TextView sessionRoomText;
		View sessionRoomview;
	}

	/**
	 * Favorited Sessions Adapter Constructor
	 * 
	 * @param sessionFavs
	 * @param favs
	 * @param activity
	 * @param event
	 */
	public PWFavoritedSessionsAdapter(ArrayList<String> sessionFavs, ArrayList<ArrayList<PWSession>> favs, Activity activity, PWEvent event) {
		// Both lists are kept by reference rather than copied, so later changes the caller makes
		// to them show up in what the adapter reports.
		groups = sessionFavs;
		children = favs;
		this.event = event;
		this.activity = activity;

		eventHelper = PWEventHelper.getPwEventHelper(activity);
	}

	@Override
	public int getGroupCount() {
		// The group count comes from children, not from groups.
		return children.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public ArrayList<PWSession> getGroup(int groupPosition) {
		return children.get(groupPosition);
	}

	@Override
	public PWSession getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are session ids, which is what hasStableIds returning true relies on.
		return children.get(groupPosition).get(childPosition).getSessionId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// The themed background is set only when a view is inflated; recycled header views keep
		// it.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.event_favorited_sessions_category_item, null);

			convertView.setBackgroundResource(eventHelper.getSessionsCatBG(event.getEventString()));
		}

		TextView sessionTime = (TextView) convertView.findViewById(R.id.fav_session_group_header);
		sessionTime.setTextColor(activity.getResources().getColor(eventHelper.getSessionCatHeaderTextColor(event.getEventString())));

		// Headers are stored in the pattern yyyy-MM-ddTHH:mm:ss and read as GMT before being shown
		// in the event's zone.
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		dt.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date sessionStartTimeDate;

		try {

			sessionStartTimeDate = dt.parse(groups.get(groupPosition));
			SimpleDateFormat dateTimeFormat = PWEventHelper.sessionListDateTimeLong;
			// sessionListDateTimeLong is a shared static formatter, so its zone is set before each
			// format call instead of relying on an earlier setting.
			dateTimeFormat.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(event.getEventString())));
			sessionTime.setText(dateTimeFormat.format(sessionStartTimeDate));
			// The tag holds the timestamp reformatted in GMT with the input pattern, giving back
			// the original key rather than the localized text.
			sessionTime.setTag(dt.format(sessionStartTimeDate));

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		boolean newView = false;

		// Inflation waits until after the bounds check below; when that check fails, convertView
		// is returned just as it was received.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			newView = true;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// This local list shadows the children field and holds only this group's sessions.
		ArrayList<PWSession> children = getGroup(groupPosition);

		if (children != null && children.size() > 0 && childPosition < children.size()) {
			final PWSession child = children.get(childPosition);

			Date fSessionStartDate = null;
			Date fSessionEndDate = null; 
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			dt.setTimeZone(TimeZone.getTimeZone("GMT"));
			// The date formatter is fetched and given the event zone here, though only timeFormat
			// is used to build the row's text.
			SimpleDateFormat dateFormat = PWEventHelper.sessionListDate;
			dateFormat.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(event.getEventString())));
			SimpleDateFormat timeFormat = PWEventHelper.sessionListTime;
			timeFormat.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(event.getEventString())));

			// A parse failure leaves that date null, and the matching time field is left empty.
			try {
				fSessionStartDate = dt.parse(child.getStartTime());
				fSessionEndDate = dt.parse(child.getEndTime());
			} catch (ParseException e) {
				Log.e(TAG, "Parse Exception: " + e.getMessage());
			}

			// Inflation, view lookup, fonts, colors and backgrounds happen only for new views;
			// recycled ones reuse the holder from the tag.
			if (newView) {
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.event_sessions_list_item, null);

				viewHolder.sessionTitle = (TextView) convertView.findViewById(R.id.session_title);
				viewHolder.sessionRoomText = (TextView) convertView.findViewById(R.id.session_room);
				viewHolder.sessionRoom = (TextView) convertView.findViewById(R.id.session_room_number);
				viewHolder.sessionStartTime = (TextView) convertView.findViewById(R.id.session_start_time);
				viewHolder.sessionEndTime = (TextView) convertView.findViewById(R.id.session_end_time);
				viewHolder.sessionRoomview = convertView.findViewById(R.id.session_room_info);
				viewHolder.favoriteStar = (ImageButton) convertView.findViewById(R.id.session_favorite_star);
				viewHolder.favoriteStar.setVisibility(View.GONE);
				viewHolder.sessionTrack = (TextView) convertView.findViewById(R.id.session_track);
				viewHolder.sessionTrack.setTextColor(activity.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString())));

				// The typefaces are loaded from assets each time a new row is inflated, not cached
				// across rows.
				Typeface tfbold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
				Typeface tfnorm = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
				viewHolder.sessionTitle.setTypeface(tfbold);
				viewHolder.sessionTitle.setTextColor(activity.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString())));
				viewHolder.sessionEndTime.setTypeface(tfbold);
				viewHolder.sessionStartTime.setTypeface(tfbold);

				viewHolder.sessionStartTime.setBackgroundResource(eventHelper.getStartTimeDrawable(event.getEventString()));
				viewHolder.sessionEndTime.setBackgroundResource(eventHelper.getEndTimeDrawable(event.getEventString()));
				convertView.setTag(viewHolder);
			}

			// Both time fields are blanked first, so a recycled row never shows the previous
			// session's times when a date fails to parse.
			viewHolder.sessionStartTime.setText("");
			viewHolder.sessionEndTime.setText("");
			if (fSessionStartDate != null) {
				viewHolder.sessionStartTime.setText(timeFormat.format(fSessionStartDate));
				viewHolder.sessionStartTime.setTextColor(activity.getResources().getColor(eventHelper.getSessionsStartTimeColor(event.getEventString())));
			}

			if (fSessionEndDate != null) {
				viewHolder.sessionEndTime.setText(timeFormat.format(fSessionEndDate));
				viewHolder.sessionEndTime.setTextColor(activity.getResources().getColor(eventHelper.getSessionsEndTimeColor(event.getEventString())));
			}

			viewHolder.sessionRoom.setText(child.getRoom());
			viewHolder.sessionRoom.setTextColor(activity.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString())));
			viewHolder.sessionRoomText.setTextColor(eventHelper.getRoomTextColor(event.getEventString()));
			// A room that is null, empty or only whitespace takes a separate text color for the
			// room label; any other value gets the event's room text color.
			if(child.getRoom() == null || child.getRoom().trim().isEmpty()) {
				viewHolder.sessionRoomText.setTextColor(android.R.color.transparent);
			} else {
				viewHolder.sessionRoomText.setTextColor(activity.getResources().getColor(eventHelper.getRoomTextColor(event.getEventString())));
			}

			// set title text
			viewHolder.sessionTitle.setText(child.getName());

			// set session track text
			if (child.getTrack() != null && !child.getTrack().trim().isEmpty()) {
				// Visibility is set both ways because recycled rows may have hidden the track for
				// an earlier session.
				viewHolder.sessionTrack.setVisibility(View.VISIBLE);
				viewHolder.sessionTrack.setText(child.getTrack());
			} else {
				viewHolder.sessionTrack.setVisibility(View.GONE);
			}

			/**
			 * Create onClick listener for sub-list items.
			 */
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// child is final, so each listener keeps the session of the row it was
					// attached to; putExtra requires the session and event to be Serializable or
					// Parcelable.
					Intent showSessionDetail = new Intent(activity, PWSessionDetailActivity.class);
					showSessionDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					showSessionDetail.putExtra("session", child);
					showSessionDetail.putExtra("event", event);
					activity.startActivity(showSessionDetail);
					// Runs right after startActivity to replace the default transition with the
					// push animation.
					activity.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
				}
			});

		} else {

			// Reached when the group list is null or empty or childPosition is past its end.
			Log.e(TAG, "no child view");

		}

		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for row clicks to reach the listener set in getChildView.
		return true;
	}

}
