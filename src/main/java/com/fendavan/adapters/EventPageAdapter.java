/*
 * Feeds a view pager from a list of slides that only grows. addItem appends a slide and notifies
 * the pager, which then reads getCount and asks getItem for a fragment built from the slide's url,
 * text, position and the shared event.
 */
package com.fendavan.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWEventSlide;
import com.fendavan.fragments.EventGeneralFragment;

import java.util.ArrayList;

/**
 * Pages of the event home's slide show, one EventGeneralFragment per slide.
 */
public class EventPageAdapter extends FragmentStatePagerAdapter {
	private PWEvent event;
	private ArrayList<PWEventSlide> slides = new ArrayList<PWEventSlide>();

	public EventPageAdapter(FragmentManager fm, PWEvent event) {
		super(fm);
		this.event = event;
	}

	public void addItem(PWEventSlide slide) {
		slides.add(slide);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// Since the state pager may drop fragments and later recreate them, getItem can be called
		// again for the same position.
		PWEventSlide slide = slides.get(position);
		return EventGeneralFragment.getInstance(slide.getUrl(), slide.getText(), position, event);
	}

	@Override
	public int getCount() {
		return slides.size();
	}
}
