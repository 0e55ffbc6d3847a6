/*
 * Restyles each row built by the base navigation adapter for one event. Both the cell background
 * and the label colour come from the PWEventHelper looked up in the constructor by the event's
 * string.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.util.ArrayList;

/**
 * The event's left navigation: the reader's navigation rows in the event's colours.
 */
public class PWEventLeftNavAdapter extends PWLeftNavListAdapter {
	private PWEvent event;
	private PWEventHelper eventHelper;

	public PWEventLeftNavAdapter(Context context, int textViewResourceId, ArrayList<PWLeftNavigationItem> objects,
			PWEvent event) {
		super(context, textViewResourceId, objects);
		this.event = event;
		// The helper is fetched once and reused for every row.
		this.eventHelper = PWEventHelper.getPwEventHelper(context, event.getEventString());
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		View v = super.getView(position, view, viewGroup);
		// Both styles are set on every call, including recycled rows, so a row never keeps earlier
		// styling.
		v.setBackgroundResource(eventHelper.getEventLeftNavCellBG(event.getEventString()));
		((TextView) v.findViewById(R.id.nav_list_item_text)).setTextColor(
				eventHelper.convertToColorResourceId(eventHelper.getLeftNavTextColor(event.getEventString())));
		return v;
	}
}
