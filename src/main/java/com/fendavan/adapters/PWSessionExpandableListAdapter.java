/*
 * Presents an event's sessions as an expandable list. Each group is a GMT timestamp string shown
 * as a heading in the event's time zone, and each child row shows one session's times, room, track
 * and title. Row views are recycled through a ViewHolder kept in the view's tag, so every bind
 * resets each field a previous row may have changed. Favorites are PWSession rows in the ORMLite
 * table, matched by name and start time: each bind queries that table to draw the star, and the
 * star's click deletes or inserts rows. Tapping a row opens the detail activity with the session
 * and event.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.fendavan.activities.PWSessionDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PWSessionExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "PWSessionExpandListAdap";

    /**
     * Used for inflation, resources, colors and starting the detail activity, so it must be an
     * Activity rather than any Context.
     */
    private Activity activity;

    /**
     * groups and children are parallel lists: groups.get(i) is the GMT timestamp heading for the
     * sessions in children.get(i), so both must keep the same length and order.
     */
    private ArrayList<String> groups;
    private ArrayList<ArrayList<PWSession>> children;

    private PWDatabaseHelper helper;
    private PWEventHelper eventHelper;
    private PWEvent event;

    /**
     * DAO for the favorites table; it stays null if fetching it throws in the constructor.
     */
    private Dao<PWSession, Integer> dao;

    @Override
    public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public PWSessionExpandableListAdapter(ArrayList<String> groups,
            ArrayList<ArrayList<PWSession>> children, Activity mContext, PWEvent event) {
        this.groups = groups;
        this.children = children;
    	activity = mContext;
    	this.event = event;
    	eventHelper = PWEventHelper.getPwEventHelper(mContext);
    	// Runs once here, before any view method reads the helper's shared static date formats.
    	eventHelper.loadDateFormats(event.getEventString());

    	this.helper = OpenHelperManager.getHelper(mContext, PWDatabaseHelper.class);
    	try {
    		dao = helper.getPWSessionDataDao();
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    }

    public int getGroupCount() {
        return groups.size();
    }

    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    /**
     * Returns the sessions under the group, not the heading string from groups.
     */
    public ArrayList<PWSession> getGroup(int groupPosition) {
        return children.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
    	ArrayList<PWSession> sessions = children.get(groupPosition);

        return sessions.get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Uses the session's id so hasStableIds can report true; a position outside either list yields
     * 0 instead of throwing.
     */
    public long getChildId(int groupPosition, int childPosition) {
    	long retVal = 0;
    	if ( groupPosition < children.size() ) {
    		ArrayList<PWSession> sessionList = children.get(groupPosition);
    		if ( childPosition < sessionList.size() ) {
    			PWSession session = sessionList.get(childPosition);
    			retVal = session.getSessionId();
    		}
    	}

        return retVal;
    }

    public boolean hasStableIds() {
        return true;
    }

    public PWEvent getEvent() {
		return event;
	}

	/**
	 * Only later binds see the new event; backgrounds already set on inflated views are left as
	 * they were.
	 */
	public void setEvent(PWEvent event) {
		this.event = event;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(
                    R.layout.event_sessions_category_item, null);
            // The background is set only when a view is inflated, so a recycled heading keeps the
            // one it got then.
            convertView.setBackgroundResource(eventHelper.getSessionsCatBG(event.getEventString()));
        }
        TextView item = (TextView) convertView
                .findViewById(R.id.session_group_header);
        item.setTextColor(activity.getResources().getColor(eventHelper.getSessionCatHeaderTextColor(event.getEventString())));

        // Group strings are parsed as GMT with this pattern, so a heading must look like
        // yyyy-MM-dd'T'HH:mm:ss with no zone suffix or the parse fails.
        SimpleDateFormat dt = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        dt.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
        	Date sessionDate = dt.parse(groups.get(groupPosition));
        	// Show the date in the event's time zone; keep the GMT timestamp as the tag

        	SimpleDateFormat dateTimeFormat = PWEventHelper.sessionListDateTimeLong;
        	// sessionListDateTimeLong is a shared static format, so its zone is set on every bind
        	// before formatting; the offset string goes to TimeZone.getTimeZone, which falls back
        	// to GMT for an ID it does not recognize.
        	dateTimeFormat.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(event.getEventString())));
        	item.setText(dateTimeFormat.format(sessionDate));
        	// Re-formatting the parsed date with the GMT format gives a tag in the same pattern as
        	// the group string.
        	item.setTag(dt.format(sessionDate));
        	// COMPLEX_UNIT_PX is used because getDimension already returns pixels; the default SP
        	// unit would scale the size a second time.
        	item.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.group_text_size));
        } catch ( ParseException pe ) {
        	pe.printStackTrace();
        }

        return convertView;
    }

    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
        	LayoutInflater infalInflater = (LayoutInflater) activity
        			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = infalInflater.inflate(
        			R.layout.event_sessions_list_item, null);
        	holder = initViewHolder(convertView);
        	convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }

        // This local shadows the children field and holds only this group's sessions.
        final ArrayList<PWSession> children = getGroup(groupPosition);
        // A position outside the group still returns the view, just without new data, and the case
        // is logged.
        if ( children != null && children.size() > 0 && childPosition < children.size() ) {
        	final PWSession child = children.get(childPosition);

        	SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        	dt.setTimeZone(TimeZone.getTimeZone("GMT"));

        	// Display formats in the event's time zone
        	SimpleDateFormat dateFormat = PWEventHelper.sessionListDate;
        	// These formats are shared statics too, so their zone is reset here before any
        	// formatting.
        	dateFormat.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(event.getEventString())));
        	SimpleDateFormat timeFormat = PWEventHelper.sessionListTime;
        	timeFormat.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(event.getEventString())));

        	Date fSessionStartDate = null;
        	Date fSessionEndDate = null;
        	try {
        		fSessionStartDate = dt.parse(child.getStartTime());
        		fSessionEndDate = dt.parse(child.getEndTime());
        	} catch (ParseException pe) {
	    		// A time that does not parse shows empty rather than the recycled row's time.
	    		Log.e(TAG, "Parse Exception: " + pe.getMessage());
        	}

        	convertView.setFocusableInTouchMode(true);

        	// Format and set the Start/End times
        	holder.sessionStartTime.setText("");
        	holder.sessionEndTime.setText("");
        	if ( fSessionStartDate != null ) {
        		holder.sessionStartTime.setText(timeFormat.format(fSessionStartDate));
        	}
        	if ( fSessionEndDate != null ) {
        		holder.sessionEndTime.setText(timeFormat.format(fSessionEndDate));
        	}

        	// Are we showing/hiding rooms
        	if ( child.getRoom() != null && !child.getRoom().isEmpty() ) {
        		// Room label and value are colored only when shown; a room of only spaces counts
        		// as present, unlike a track.
        		holder.sessionRoom.setText(child.getRoom());
        		holder.sessionRoom.setTextColor(activity.getResources().getColor(eventHelper.getRoomTextColor(event.getEventString())));
        		holder.sessionRoomText.setTextColor(activity.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString())));
        		holder.sessionRoomview.setVisibility(View.VISIBLE);
        	} else {
        		holder.sessionRoomview.setVisibility(View.GONE);
        	}

        	// Set title
        	holder.sessionTitle.setText(child.getName());
        	holder.sessionTitle.setTextColor(activity.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString())));

        	// Are we showing track names?
        	if ( child.getTrack() != null && !child.getTrack().trim().isEmpty() ) {
        		// A track of only whitespace is hidden because it is trimmed before the empty
        		// check.
        		holder.sessionTrack.setTextColor(activity.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString())));
        		holder.sessionTrack.setVisibility(View.VISIBLE);
        		holder.sessionTrack.setText(child.getTrack());
        	} else {
        		holder.sessionTrack.setVisibility(View.GONE);
        	}

        	// If this is a favorite, show the favorite star
        	List<PWSession> favoriteSessions = null;
        	// The name is bound as stored, for the lookup and for the delete.
        	final SelectArg nameArg = new SelectArg(child.getName());
	        try {
	        	QueryBuilder<PWSession, Integer> queryBuilder = dao.queryBuilder();
	        	// A session counts as a favorite when any stored row matches both name and
	        	// startTime; startTime is compared as the raw string, not the parsed date.
	        	queryBuilder.where().eq("name", nameArg).and().eq("startTime", child.getStartTime());
	        	favoriteSessions = queryBuilder.query();
	        } catch (SQLException se) {
	        	Log.e(TAG, "Exception: ", se);
	        }
	        // A failed query leaves favoriteSessions null, so the row is drawn as not a favorite.
	        if ( favoriteSessions == null || favoriteSessions.isEmpty() ) {
    			holder.favoriteStar.setImageResource(eventHelper.getNotFavoriteStarIcon(event.getEventString()));
    			// holder.favorited is the state the star's click toggles from, and the holder is
    			// reused across rows, so it must be set on every bind.
    			holder.favorited = false;
	        	convertView.invalidate();
	        } else {
    			holder.favoriteStar.setImageResource(eventHelper.getFavoriteStarIcon(event.getEventString()));
    			holder.favorited = true;
	        	convertView.invalidate();
	        }

        	// A new listener is set on every bind, capturing this row's child, nameArg and holder
        	// and replacing the one from the row this view showed before.
        	holder.favoriteStar.setOnClickListener(new OnClickListener() {

        		@Override
        		public void onClick(View v) {
        			try {
        			if ( holder.favorited ) {
	        			DeleteBuilder<PWSession, Integer> deleteBuilder = dao.deleteBuilder();
	        			// Deletes every row matching name and startTime, so duplicate favorites
	        			// are all removed together.
	        			deleteBuilder.where().eq("name", nameArg).and().eq("startTime", child.getStartTime());
	        			deleteBuilder.delete();
    	    			holder.favoriteStar.setImageResource(eventHelper.getNotFavoriteStarIcon(event.getEventString()));
    	    			holder.favorited = false;
	        		} else {
	        			// The event id is written onto the session object in the adapter's list
	        			// before it is stored.
	        			child.setEventId(eventHelper.getEventId(event.getEventString()));
	        			QueryBuilder<PWSession, Integer> queryBuilder = dao.queryBuilder();
	    	        	queryBuilder.where().eq("name", nameArg).and().eq("startTime", child.getStartTime());
	    	        	List<PWSession> favoriteSessions = queryBuilder.query();
	    	        	// The lookup is repeated before create so an existing matching row is not
	    	        	// inserted a second time.
	    	        	if ( favoriteSessions.isEmpty() ) {
	    	        		dao.create(child);
	    	        	}
    	    			holder.favoriteStar.setImageResource(eventHelper.getFavoriteStarIcon(event.getEventString()));
    	    			holder.favorited = true;
	    	        }
        			v.invalidate();
        			} catch (SQLException se) {
        				Log.e(TAG, "SQLException: ", se);
        			}
        		}
        	});

        	convertView.setOnClickListener(new OnClickListener() {

	    	    @Override
	    	    public void onClick(View v) {
	    	    	// Open Session Detail Activity
	    	        Intent intent = new Intent(activity, PWSessionDetailActivity.class);
	    	        // Passing child and event as extras requires their types to be Serializable or
	    	        // Parcelable for these putExtra overloads.
	    	        intent.putExtra("session", child);
	    	        intent.putExtra("event", event);
	    			activity.startActivity(intent);
	    			// The transition is overridden right after startActivity, which is when
	    			// Android applies it.
	    			activity.overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
	    		}
	    	});
        } else {
        	Log.e(TAG, "no child view: children null? " + ( children == null ) + " children.size: " + ( children == null ? "null" : String.valueOf(children.size()) ) + " childPosition: " + childPosition);
        }

        return convertView;
    }

    /**
     * Called once per inflated row; fonts and start and end time colors set here persist across
     * recycling, so getChildView does not set them again.
     */
    private ViewHolder initViewHolder(View root) {
    	ViewHolder holder = new ViewHolder();

        holder.sessionTitle = (TextView) root.findViewById(R.id.session_title);
        holder.sessionTrack = (TextView) root.findViewById(R.id.session_track);
        holder.sessionRoomText = (TextView) root.findViewById(R.id.session_room);
        holder.sessionRoom = (TextView) root.findViewById(R.id.session_room_number);
        holder.sessionStartTime = (TextView) root.findViewById(R.id.session_start_time);
        holder.sessionEndTime = (TextView) root.findViewById(R.id.session_end_time);
        holder.sessionRoomview = root.findViewById(R.id.session_room_info);
        holder.favoriteStar = (ImageButton)root.findViewById(R.id.session_favorite_star);
        holder.favorited = false;

        // Load the appropriate fonts
    	Typeface tfbold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
    	Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

        holder.sessionTitle.setTypeface(tfbold);
        holder.sessionEndTime.setTypeface(tfbold);
        holder.sessionStartTime.setTypeface(tfbold);

        // Set color schemes
        holder.sessionStartTime.setBackgroundResource(eventHelper.getStartTimeDrawable(event.getEventString()));
        holder.sessionStartTime.setTextColor(activity.getResources().getColor(eventHelper.getSessionsStartTimeColor(event.getEventString())));
        holder.sessionEndTime.setBackgroundResource(eventHelper.getEndTimeDrawable(event.getEventString()));
        holder.sessionEndTime.setTextColor(activity.getResources().getColor(eventHelper.getSessionsEndTimeColor(event.getEventString())));

        return holder;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Child-row views looked up once per inflation; favorited mirrors the database as read on the
     * last bind or changed by the last star click.
     */
    static class ViewHolder {
    	TextView sessionTitle;
    	TextView sessionTrack;
    	TextView sessionRoom;
    	TextView sessionRoomText;
    	TextView sessionStartTime;
    	TextView sessionEndTime;
    	View sessionRoomview;
    	ImageButton favoriteStar;
    	boolean favorited;
    }
}
