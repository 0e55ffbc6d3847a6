/*
 * Builds a two-level registration list in which each group is one of the event's registration days
 * and the single child under each day is that day's time text. The constructor gets the event's
 * date and time string-array resources through the event helper and appends them, matched by
 * index, to the group and child lists passed in. Group rows show the day in the event's standard
 * text colour at the group text size, over the event's category background. Child rows show the
 * time in the same colour and cannot be selected.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWRegistrationDaysResource;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * PWRegistrationExpandableListAdapter.java
 * 
 * This class is responsible for populating cells in the event registration category fragment.
 *
 */
public class PWRegistrationExpandableListAdapter extends BaseExpandableListAdapter {

	private ArrayList<String> groups;
    private ArrayList<ArrayList<String>> children;
    private Context mContext;
    private String regDays[];
    private String regTimes[];
    private PWEvent event;
    private PWEventHelper eventHelper;

    /**
     * The lists passed in are extended, not replaced, so any entries they already hold stay ahead
     * of the registration days.
     */
    public PWRegistrationExpandableListAdapter(ArrayList<String> grp, ArrayList<ArrayList<String>> ch,
            Context mContext, PWEvent event) {
        this.groups = grp;
        this.children = ch;
        this.mContext = mContext;
        this.event = event;

        eventHelper = PWEventHelper.getPwEventHelper(mContext);

        // Get the event dates and times for the registration times
        Resources res = mContext.getResources();

        PWRegistrationDaysResource resource = eventHelper.getRegistrationDaysResource(event.getEventString());

        // The two arrays are matched by position, so the day at index i gets the time at index i.
        // The times array needs at least as many entries as the days array, or the loop below
        // throws ArrayIndexOutOfBoundsException, and any extra times are ignored.
        regDays = res.getStringArray(resource.getDates_resource());
        regTimes = res.getStringArray(resource.getTime_resource());

        Collections.addAll(groups, regDays);

        // Each day gets its own one-element child list. Starting from empty lists, days [Mon, Tue]
        // and times [8-5, 9-3] give children [[8-5], [9-3]], and getChildrenCount returns 1 for
        // each group.
        for (int i = 0; i < regDays.length; i++) {
            ArrayList<String> times = new ArrayList<String>();
            times.add(regTimes[i]);
            children.add(times);
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public ArrayList<String> getGroup(int groupPosition) {
        return children.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.event_registration_category_item, null);
            // The background is set only when a row is first inflated, and recycled rows keep it.
            convertView.setBackgroundResource(eventHelper.getRegistrationCatBG(event.getEventString()));

        }

        TextView groupHeader = (TextView) convertView.findViewById(R.id.registration_group_header);
        groupHeader.setTextColor(mContext.getResources().getColor(eventHelper.getStandardTextColor(
                event.getEventString())));
        // Uses COMPLEX_UNIT_PX because getDimension already returns the size converted to pixels.
        // Passing it as sp would scale it a second time.
        groupHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.group_text_size));
        
        groupHeader.setText(groups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.event_registration_item, null);
        }

        String time = children.get(groupPosition).get(childPosition);
        TextView timeView = (TextView) convertView.findViewById(R.id.registration_time);
        timeView.setTextColor(mContext.getResources().getColor(
                eventHelper.getStandardTextColor(event.getEventString())));
        timeView.setText(time);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Time rows are for display only, so no child can be selected.
        return false;
    }

}
