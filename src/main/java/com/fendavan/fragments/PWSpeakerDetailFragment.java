/*
 * Shows the speaker passed in the activity intent: name, title and company and, when the event's
 * helper allows it, two address lines and a joined city line, all in the event's standard text
 * color. Any field that is empty is hidden. Below them, a ViewPager shows
 * PWSpeakerDetailPagerAdapter pages for the speaker, with a tab strip styled from the helper but
 * left invisible.
 */
package com.fendavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavan.PWApplication;
import com.fendavan.adapters.PWSpeakerDetailPagerAdapter;
import com.fendavan.custom.PWFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSpeaker;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

public class PWSpeakerDetailFragment extends PWFragment {
	private static final String TAG = "PWSpeakerDetailFragment";

	protected View root;
	protected PWEvent event;
	private PWApplication pwApp;
	private PWSpeaker speaker;
	private PWEventHelper eventHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.pwApp = (PWApplication) getActivity().getApplication();

		root = inflater.inflate(R.layout.event_speaker_detail_fragment,
				container, false);

		event = getActivity().getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getActivity()
				.getApplicationContext(), event.getEventString());
		// The helper returns a color resource id, which is resolved here to the actual color
		// value.
		int standardColor = getResources().getColor(
				eventHelper.getStandardTextColor(event.getEventString()));
		Intent i = getActivity().getIntent();
		PWSpeaker spkr = (PWSpeaker) i.getExtras().get("speaker");
		// The held speaker is replaced only when none is held yet or the intent's speaker has a
		// different id; the pager below always gets the intent's speaker.
		if (speaker == null || spkr.getSpeakerId() != speaker.getSpeakerId())
			speaker = spkr;

		TextView speakerName = (TextView) root
				.findViewById(R.id.sess_detail_speaker_name);
		TextView speakerTitle = (TextView) root
				.findViewById(R.id.sess_detail_speaker_title);
		TextView speakerCompany = (TextView) root
				.findViewById(R.id.sess_detail_speaker_company);
		TextView speakerAddr1 = (TextView) root
				.findViewById(R.id.sess_detail_speaker_address1);
		TextView speakerAddr2 = (TextView) root
				.findViewById(R.id.sess_detail_speaker_address2);
		TextView speakerState = (TextView) root
				.findViewById(R.id.sess_detail_speaker_city_state);

		// Set Color
		speakerName.setTextColor(standardColor);
		speakerTitle.setTextColor(standardColor);
		speakerCompany.setTextColor(standardColor);
		speakerAddr1.setTextColor(standardColor);
		speakerAddr2.setTextColor(standardColor);
		speakerState.setTextColor(standardColor);
		speakerName.setText(speaker.getFirst() + " " + speaker.getLast());
		// Each optional field is shown only when non-empty; GONE keeps an empty view from taking
		// space.
		if (speaker.getTitle() != null && !speaker.getTitle().isEmpty()) {
			speakerTitle.setText(speaker.getTitle());
		} else {
			speakerTitle.setVisibility(View.GONE);
		}
		if (speaker.getCompany() != null && !speaker.getCompany().isEmpty()) {
			speakerCompany.setText(speaker.getCompany());
		} else {
			speakerCompany.setVisibility(View.GONE);
		}
		if (eventHelper.isShowingSpeakerAddress(event.getEventString())) {
			if (speaker.getAddress1() != null
					&& !speaker.getAddress1().isEmpty()) {
				speakerAddr1.setText(speaker.getAddress1());
			} else {
				speakerAddr1.setVisibility(View.GONE);
			}
			if (speaker.getAddress2() != null
					&& !speaker.getAddress2().isEmpty()) {
				speakerAddr2.setText(speaker.getAddress2());
			} else {
				speakerAddr2.setVisibility(View.GONE);
			}
			// Joins city, state, zip and country, skipping empty parts and dropping a trailing
			// separator; for example "Tulsa, OK, 74101 USA", or "Tulsa" when only the city is set.
			StringBuilder buf = new StringBuilder(40);
			if (speaker.getCity() != null && !speaker.getCity().isEmpty()) {
				buf.append(speaker.getCity()).append(", ");
			}
			if (speaker.getState() != null && !speaker.getState().isEmpty()) {
				buf.append(speaker.getState()).append(", ");
			}
			if (speaker.getZip() != null && !speaker.getZip().isEmpty()) {
				buf.append(speaker.getZip()).append(" ");
			}
			if (speaker.getCountry() != null && !speaker.getCountry().isEmpty()) {
				buf.append(speaker.getCountry());
			}
			// When every part is empty the city/state view is hidden like the other empty fields.
			if (buf.length() > 0) {
				// The pattern removes the whole trailing run of commas and spaces, so "Tulsa, OK,
				// " becomes "Tulsa, OK".
				speakerState.setText(buf.toString().replaceAll("[, ]+$", ""));
			} else {
				speakerState.setVisibility(View.GONE);
			}
		} else {
			// With address display turned off, all three address views are hidden whatever the
			// speaker data holds.
			speakerAddr1.setVisibility(View.GONE);
			speakerAddr2.setVisibility(View.GONE);
			speakerState.setVisibility(View.GONE);
		}
		ViewPager pager = (ViewPager) root
				.findViewById(R.id.speaker_detail_pager);

		PWSpeakerDetailPagerAdapter adapter = new PWSpeakerDetailPagerAdapter(
				getActivity(), event, spkr, eventHelper);

		pager.setAdapter(adapter);

		// set PagerTitleStyle
		String eventString = event.getEventString();
		PagerTabStrip title = (PagerTabStrip) root
				.findViewById(R.id.speaker_detail_tab_strip);
		title.setTextColor((getResources().getColor(eventHelper
				.getSessionPagerTitleTextColor(eventString))));
		// getDimension already returns pixels, which is why the size is set in pixel units.
		title.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				getActivity().getResources().getDimension(
						R.dimen.group_text_size));
		title.setBackgroundColor(getResources().getColor(
				eventHelper.getSessionPagerTitleBG(eventString)));
		// Sets Indicator color = the color of the title bars or so
		title.setTabIndicatorColor(getResources().getColor(
				eventHelper.getDefaultCatBG(eventString)));
		// Deactivate Title Strip
		title.setVisibility(View.INVISIBLE);

		return root;
	}

	/**
	 * Empty here; this fragment applies its colors and backgrounds in onCreateView instead.
	 */
	@Override
	public void setUpDesign(Context context) {

	}
}
