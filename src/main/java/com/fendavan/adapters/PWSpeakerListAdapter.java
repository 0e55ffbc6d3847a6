/*
 * Renders PWSpeaker entries as rows of event_speaker_list_item, showing type, full name, title and
 * company in the event's standard text color. The constructor hands the same list to ArrayAdapter
 * and keeps it as speakers, so getView reads by position from the list the base adapter manages.
 * Colors are resolved once from the PWEventHelper for the event.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSpeaker;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.util.ArrayList;
import java.util.Collection;

public class PWSpeakerListAdapter extends ArrayAdapter<PWSpeaker> {

	private Activity context;

	/**
	 * Resolved color values, not resource ids; the constructor converts the helper's ids with
	 * getColor.
	 */
	int standardTextColor;
	int headerTextColor;

	private ArrayList<PWSpeaker> speakers;
	private PWEventHelper eventHelper;
	private PWEvent event;

	// This list adapter shows speaker info only.
	public PWSpeakerListAdapter(Activity context, ArrayList<PWSpeaker> objects, PWEvent event) {

		// The resource id is 0 because getView inflates its own row layout instead of relying on
		// the base adapter's.
		super(context, 0, objects);
		
		this.context = context;
		this.speakers = objects;
		this.eventHelper = PWEventHelper.getPwEventHelper(context.getApplicationContext(), 
				event.getEventString());
		this.event = event;
		
		//Set textColors by the colors set in the PWEventHelper
		this.standardTextColor = this.context.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
		this.headerTextColor = this.context.getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled rows are reused as they are, and new rows are inflated without a parent.
		if(convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.event_speaker_list_item, null);
		}
		
		PWSpeaker speaker = speakers.get(position);
		
		
		// A new Typeface is created from the asset on every getView call, once for each row drawn.
		Typeface roboBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
		
		TextView pwSpeakerRole = (TextView) convertView.findViewById(R.id.sess_detail_speaker_role);
		TextView pwSpeakerName = (TextView) convertView.findViewById(R.id.sess_detail_speaker_name);
		TextView pwSpeakerTitle = (TextView) convertView.findViewById(R.id.sess_detail_speaker_title);
		TextView pwSpeakerCompany = (TextView) convertView.findViewById(R.id.sess_detail_speaker_company);
		
		pwSpeakerRole.setText(speaker.getType());
		pwSpeakerRole.setTextColor(this.standardTextColor);
		pwSpeakerName.setTypeface(roboBold);
		// Java string concatenation turns a null first or last name into the text "null" rather
		// than throwing.
		pwSpeakerName.setText(speaker.getFirst() + " " + speaker.getLast());
		pwSpeakerName.setTextColor(this.standardTextColor);
		// Title and company both pass through stripHtml, so a null value in either throws here.
		pwSpeakerTitle.setText(stripHtml(speaker.getTitle()));
		pwSpeakerTitle.setTextColor(this.standardTextColor);
		pwSpeakerCompany.setText(stripHtml(speaker.getCompany()));
		pwSpeakerCompany.setTextColor(this.standardTextColor);
		
		return convertView;	
	}
	
	/**
	 * Unescapes only &amp; and &nbsp;; other entities and tags pass through. A null argument
	 * throws.
	 */
	public String stripHtml(String html)
	{
		html = html.replace("&amp;", "&");
		html = html.replace("&nbsp;", " ");
		
		return html;
	}
	
	/**
	 * Adds to the base adapter, whose list is the speakers field that getView reads by position.
	 */
	public void addAll(Collection<? extends PWSpeaker> collection)
	{
		super.addAll(collection);
	}
}
