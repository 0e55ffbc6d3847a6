/*
 * Feeds the left navigation drawer from a caller-supplied list of navigation items, which the
 * adapter keeps and edits in place. Adding, bulk replacing and clearing change that list directly
 * and then call notifyDataSetChanged so the list view redraws, while getCount, getItem and isEmpty
 * all read the same list. Each row is built in getView, showing the item's drawable if it has one
 * and otherwise its icon resource, beside its text in a font loaded from the app assets.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;

import java.util.ArrayList;

/**
 * PWLeftNavListAdapter.java
 * 
 * This class is responsible for populating cells in the left navigation drawer.
 *
 */
public class PWLeftNavListAdapter extends ArrayAdapter<PWLeftNavigationItem> {

	/* Logging identifier */
	private final static String TAG = "PWLeftNavListAdapter";
	/* Lock object for the left nav data structure */
	private final Object mLock = new Object();
	/* List data structure that holds the left nav items */
	private ArrayList<PWLeftNavigationItem> list = null;
	/* Parent calling context of this view */
    private Context mContext;

    public PWLeftNavListAdapter(Context context, int textViewResourceId, ArrayList<PWLeftNavigationItem> objects) {
        super(context, textViewResourceId, objects);
        // Keeps the caller's list itself, not a copy, so later changes made by the caller show up
        // here and changes made here reach the caller.
        list=objects;
        mContext = context;
    }

    @Override
    public PWLeftNavigationItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public void add(PWLeftNavigationItem object) {
        list.add(object);
        notifyDataSetChanged();
    }

    /**
     * Replaces rather than appends: the stored list is cleared first, so passing [a, b] to an
     * adapter holding [x] leaves exactly [a, b].
     */
    public void addAll(ArrayList<PWLeftNavigationItem> items) {

			list.clear();
			list.addAll(items);

		notifyDataSetChanged();

    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public void remove(PWLeftNavigationItem object) {
        notifyDataSetChanged();
        super.remove(object);
    }

    @Override
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public void insert(PWLeftNavigationItem object, int index) {
        super.insert(object, index);
    }
    
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
 
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled view argument is not used, so no
        // state carries over between positions.
        View v = inflater.inflate(R.layout.reader_leftnav_cell, null);
 
        ImageView image = (ImageView) v.findViewById(R.id.nav_item_image);
        // An item's own drawable takes priority, and its icon resource id is used only when it has
        // none.
        if(list.get(position).hasDrawable())
        	image.setImageDrawable(list.get(position).getDrawable());
        else
        	image.setImageResource(list.get(position).getIconId());
        
        TextView textView = (TextView) v.findViewById(R.id.nav_list_item_text);
        textView.setText(list.get(position).getNavText());

		// The font is read from the app assets again for every row that is built.
		Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");

		textView.setTypeface(tf);

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
    	return list.size();
    }
}
