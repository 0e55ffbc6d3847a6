/*
 * Binds a speaker's sessions into rows that each show the session's start as a heading in the
 * event's time zone, the speaker's role, the title and optional track and room lines. Rows are
 * recycled through a ViewHolder kept in the view tag; colors, background and header size are
 * applied once in initViewHolder when a row is inflated, while getView sets only per-session
 * content.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSpeakerSession;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

/**
 * Flat list of one speaker's sessions. The adapter's sessions field is the list ArrayAdapter
 * holds too, and getView reads from that list.
 */
public class PWSessionListAdapter extends ArrayAdapter<PWSpeakerSession> {
	private static final String TAG = "PWSessionListAdapter";

	private Activity activity;

	private ArrayList<PWSpeakerSession> sessions;
	private PWEventHelper eventHelper;
	private PWEvent event;

	public PWSessionListAdapter(Activity context, ArrayList<PWSpeakerSession> objects, PWEvent event) {
		// The resource id is 0 because getView inflates its own layout, so ArrayAdapter's default
		// view creation is never used.
		super(context, 0, objects);

		this.activity = context;
		this.sessions = objects;
		// The helper is fetched with the application context and the event string.
		this.eventHelper = PWEventHelper.getPwEventHelper(context.getApplicationContext(), event.getEventString());
		this.event = event;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.event_speaker_sessions_list_item, null);
			holder = initViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The start time must be a GMT string in the yyyy-MM-dd'T'HH:mm:ss pattern that dt parses.
		PWSpeakerSession session = sessions.get(position);
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dt.setTimeZone(TimeZone.getTimeZone("GMT"));

        SimpleDateFormat dateTimeFormat = PWEventHelper.sessionListDateTimeLong;
        // A shared static format, so its zone is set on every call before formatting; an
        // unrecognized offset ID makes TimeZone.getTimeZone fall back to GMT.
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone(eventHelper.getEventTimeOffset(event.getEventString())));

        // Now format the time as display time
		Date startTime = null;
		try {
			startTime = dt.parse(session.getStartTime());
		} catch (ParseException e) {
    		Log.e(TAG, "Parse Exception: " + e.getMessage());
		}
		// When parsing fails, the date header is left empty rather than keep the recycled row's.
		holder.sessionDateTime.setText("");
		if (startTime != null) {
			holder.sessionDateTime.setText(dateTimeFormat.format(startTime));
		}
		holder.speakerRole.setText(session.getRole());
		// Name and room go through stripHtml but the track does not, so entities in a track show
		// as written.
		holder.sessionTitle.setText(stripHtml(session.getName()));

    	// Are we showing track names?
    	if ( session.getTrack() != null && !session.getTrack().trim().isEmpty() ) {
    		// A whitespace-only track is hidden because it is trimmed first; the room check below
    		// does not trim, so a room of spaces is shown.
    		holder.sessionTrack.setVisibility(View.VISIBLE);
    		holder.sessionTrack.setText(session.getTrack());
    	} else {
    		holder.sessionTrack.setVisibility(View.GONE);
    	}

    	// Are we showing room names?
    	if ( session.getRoom() != null && !session.getRoom().isEmpty() ) {
    		holder.sessionRoom.setText(stripHtml(session.getRoom()));
    		holder.sessionRoomview.setVisibility(View.VISIBLE);
    	} else {
    		holder.sessionRoomview.setVisibility(View.GONE);
    	}

		return convertView;
	}

	/**
	 * Decodes only &amp; and &nbsp;, in that order, so "&amp;nbsp;" becomes "&nbsp;" and not a
	 * space. A null argument throws.
	 */
	public String stripHtml(String htmlText) {
		return htmlText.replace("&amp;", "&").replace("&nbsp;", " ");
	}

	/**
	 * Adds the items through ArrayAdapter, whose list is the one getView reads; each super.add
	 * also notifies observers.
	 */
	public void addAll(Collection<? extends PWSpeakerSession> objects) {
		for (PWSpeakerSession session : objects) {
			super.add(session);
		}
	}

    /**
     * Colors, background and header size are set only here and getView never resets them, so a
     * recycled row keeps the styling from its inflation.
     */
    private ViewHolder initViewHolder(View root) {
    	ViewHolder holder = new ViewHolder();

    	// Load the appropriate fonts
    	Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
    	// Resolved once and reused for the role, title, track and room label.
    	int standardTextColor = activity.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));

        holder.sessionCategory = (ViewGroup)root.findViewById(R.id.session_category);
        holder.sessionDateTime = (TextView)root.findViewById(R.id.session_group_header);
        holder.speakerRole = (TextView) root.findViewById(R.id.speaker_role);
    	holder.sessionTitle = (TextView)root.findViewById(R.id.session_title);
    	holder.sessionTrack = (TextView)root.findViewById(R.id.session_track);
        holder.sessionRoomText = (TextView)root.findViewById(R.id.session_room);
        holder.sessionRoom = (TextView) root.findViewById(R.id.session_room_number);
        holder.sessionRoomview = root.findViewById(R.id.session_room_info);
        holder.favoriteStar = (ImageButton)root.findViewById(R.id.session_favorite_star);
        holder.favorited = false;

        // Set color schemes
        holder.sessionCategory.setBackgroundResource(eventHelper.getSessionsCatBG(event.getEventString()));
        holder.sessionDateTime.setTextColor(activity.getResources().getColor(eventHelper.getSessionCatHeaderTextColor(event.getEventString())));
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; the default SP unit
        // would scale the size again.
        holder.sessionDateTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.group_text_size));

        holder.speakerRole.setTextColor(standardTextColor);
    	holder.sessionTitle.setTextColor(standardTextColor);
    	holder.sessionTrack.setTextColor(standardTextColor);
        holder.sessionRoom.setTextColor(activity.getResources().getColor(eventHelper.getRoomTextColor(event.getEventString())));
        holder.sessionRoomText.setTextColor(standardTextColor);

        return holder;
    }

    /**
     * Row views looked up once per inflation and reused while the row is recycled.
     */
    static class ViewHolder {
    	ViewGroup sessionCategory;
    	TextView sessionDateTime;
    	TextView speakerRole;
    	TextView sessionTitle;
    	TextView sessionTrack;
    	TextView sessionRoom;
    	TextView sessionRoomText;
    	View sessionRoomview;
    	ImageButton favoriteStar;
    	boolean favorited;
    }
}
