/*
 * Builds the detail view for one session or presentation from the "session" and "event" intent
 * extras: title, name, room, track, date and time range, then a pager of further pages. Start and
 * end times arrive as GMT text and are shown in the event's own time zone through shared
 * formatters from PWEventHelper. Everything after the event helper sits in one try block, so a
 * time string that fails to parse stops the filling of views at that point and logs an error, and
 * the partly filled root is still returned.
 */
package com.fendavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.adapters.PWSessionDetailPagerAdapter;
import com.fendavan.custom.PWFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PWSessionDetailFragment extends PWFragment {

	private PWApplication pwApp;
	protected View root;
	protected PWEvent event;

	private static final String TAG = "PWSessionDetailFragment";

	private PWSession session;
	private PWEventHelper eventHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pwApp = (PWApplication) getActivity().getApplication();
		root = inflater.inflate(R.layout.event_session_detail_fragment,
				container, false);
		event = getActivity().getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getActivity().
				getApplicationContext(), event.getEventString());
		try {
			int standardTextColor = getResources().getColor(eventHelper.
					getStandardTextColor(event.getEventString()));
			int highlightTextColor = getResources().getColor(eventHelper.
					getHighlightTextColor(event.getEventString()));
			int listTextColor = getResources().getColor(eventHelper.
					getsessionsDetailDateTimeTextColor(event.getEventString()));
			Intent sessionIntent = getActivity().getIntent();
			PWSession sess = (PWSession) sessionIntent.getExtras()
					.get("session");
			// Only update if its a new session
			if (session == null || sess.getSessionId()!= session.getSessionId()) {
				session = sess;
			}
			// Set the fragment bg
			root.setBackgroundResource(eventHelper.
					getSessionsBodyBG(event.getEventString()));
			// Set the section title
			TextView sessionDetailTitle = (TextView) root
					.findViewById(R.id.sessiondetail_title);
			// Check to see if the parent id to determine title
			if(session.getParentSessionId() == 0) {
				sessionDetailTitle.setText(getResources().
						getString(R.string.session_detail_session_header));
			} else {
				sessionDetailTitle.setText(getResources().
						getString(R.string.session_detail_presentation_header));
			}
			sessionDetailTitle.setTextColor(standardTextColor);
			// Set up date/time layout color
			ViewGroup dateTimeLayout = (ViewGroup) root
					.findViewById(R.id.date_time_layout);

			dateTimeLayout.setBackgroundResource(eventHelper.
					getSessionDetailDateTimeBG(event.getEventString()));
			/*
			 * Name, room, various texts
			 */
			TextView sessionDetailName = (TextView) root
					.findViewById(R.id.session_title);
			TextView sessionDetailRoom = (TextView) root
					.findViewById(R.id.session_room_number);
			TextView sessionRoom = (TextView) root
					.findViewById(R.id.session_room);
			TextView sessionDetailDate = (TextView) root
					.findViewById(R.id.sess_detail_date);
			TextView sessionDetailTimeRange = (TextView) root
					.findViewById(R.id.sess_detail_time_range);
			TextView sessionDetailTrack = (TextView) root.findViewById(R.id.session_track);
			
			Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
			Typeface light = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
			sessionDetailName.setTypeface(bold);
			sessionDetailName.setTextColor(standardTextColor);
			// Server times carry no zone marker, so the parser is pinned to GMT; without that they
			// would be read in the device's zone.
			SimpleDateFormat fromServerFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			// These formatters are static and shared, so setting the zone here changes it for
			// every other user of them too.
			SimpleDateFormat sdf = PWEventHelper.sessionDetailDate;
			// TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so an
			// unrecognised offset string shows server times unchanged.
			sdf.setTimeZone(TimeZone.getTimeZone(eventHelper.
					getEventTimeOffset(event.getEventString())));
			fromServerFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Parsing happens before any text is set below, so a malformed start time leaves the
			// name, room and dates at their layout defaults. Example: a start of 15:00:00 GMT with
			// an event offset of GMT-05:00 is formatted as 10:00 local time.
			Date dateResult = fromServerFormat.parse(session.getStartTime());
			SimpleDateFormat tf = PWEventHelper.sessionDetailTime;
			tf.setTimeZone(TimeZone.getTimeZone(eventHelper.
					getEventTimeOffset(event.getEventString())));
			Date startTime = fromServerFormat.parse(session.getStartTime());
			Date endTime = fromServerFormat.parse(session.getEndTime());
			String timeRange = tf.format(startTime) + " - "
					+ tf.format(endTime);
		
			ViewGroup sessionRoomLayout = (ViewGroup) root.findViewById(R.id.session_room_info);
			
			sessionDetailName.setText(session.getName());
			// The room row is hidden when the room is null or empty; otherwise its text is set and
			// the row is shown.
			if (session.getRoom() != null
					&& !session.getRoom().isEmpty()) {
				sessionDetailRoom.setText(session.getRoom());
				sessionRoomLayout.setVisibility(View.VISIBLE);
			} else {
				sessionRoomLayout.setVisibility(View.GONE);
			}
			
			sessionDetailRoom.setTextColor(highlightTextColor);
			
			sessionDetailDate.setText(sdf.format(dateResult));
			sessionDetailTimeRange.setText(timeRange);
			// Track
			String sessTrack = session.getTrack();
			// The track line is hidden the same way, and an empty string counts as no track.
			if(sessTrack != null && !sessTrack.isEmpty()) {
				sessionDetailTrack.setText(sessTrack);
			} else {
				sessionDetailTrack.setVisibility(View.GONE);
			}
			sessionDetailDate.setTextColor(listTextColor);
			sessionDetailTimeRange.setTextColor(listTextColor);
			sessionRoom.setTextColor(standardTextColor);
			sessionDetailTrack.setTextColor(standardTextColor);
			// Set up the ViewPager
			// Retrieve the ViewPager object from the XML layout file
			ViewPager mViewPager = (ViewPager) root
					.findViewById(R.id.sess_detail_pager);
			// Instance our new PWSessionDetailPagerAdapter which handles the
			// pages
			PWSessionDetailPagerAdapter pagerAdapter = new PWSessionDetailPagerAdapter(
					getActivity(), event, sess, eventHelper);

			mViewPager.setAdapter(pagerAdapter);
			String eventStr = event.getEventString();
			PagerTabStrip title = (PagerTabStrip) root.findViewById(R.id.sess_detail_tab_strip);
			title.setTextColor(getResources().getColor(eventHelper
					.getSessionPagerTitleTextColor(eventStr)));
			// The size is given in pixels because getDimension already converts the dimension
			// resource to pixels.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources()
					.getDimension(R.dimen.group_text_size));
			title.setBackgroundColor(getResources().getColor(eventHelper
					.getSessionPagerTitleBG(eventStr)));
			title.setTabIndicatorColor(getResources().getColor(eventHelper.getDefaultCatBG(eventStr)));
			// The tab strip is fully styled but then made invisible, while the pager under it
			// stays in place.
			title.setVisibility(View.INVISIBLE);
		} catch (ParseException e) {
			Log.e(TAG, "Date Parsing Problem in Session Detail");
		}
		return root;
	}

	@Override
	public void setUpDesign(Context context) {

	}
}
