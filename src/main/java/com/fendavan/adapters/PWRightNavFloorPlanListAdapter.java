package com.fendavan.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The items are floor plan map ids, and each id decides the thumbnail's file path.
 */
public class PWRightNavFloorPlanListAdapter extends ArrayAdapter<Integer> {

	public static final String TAG = "PWRNListAdapter";
	private ArrayList<Integer> list = null;
	private Context mContext;
	private PWEvent event;

	/**
	* Constructor for this adpater, sets various variables for later use. 
	*/
	public PWRightNavFloorPlanListAdapter(Context context, int textViewResourceId,
			ArrayList<Integer> objects, PWEvent event) {
		super(context, textViewResourceId, objects);
		// This is the same list ArrayAdapter uses, so getView reads the items that add and addAll
		// put in.
		list = objects;
		mContext = context;
		this.event = event;
	}

	/**
	* Add an item to the current list
	*/
	@Override
	public void add(Integer item) {
		super.add(item);
	}

	/**
	* Get the current number of items in this adapter
	*/
	@Override
	public int getCount() {
		return super.getCount();
	}

	/**
	* Get the current item stored at a given position of the data structure
	*/
	@Override
	public Integer getItem(int position) {
		return super.getItem(position);
	}

	/**
	* Add an all items from a collection into the current list
	*/
	@Override
	public void addAll(Collection<? extends Integer> coll) {
		super.addAll(coll);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.event_floorplan_list_item, parent, false);
		}

		/* Get a floorplan ID, which will be used to construct the path to the floorplan image */
		int mapId = list.get(position);

		ImageView floorPlanThumb = (ImageView) convertView.findViewById(R.id.floorplan_image_button);

        /* Construct the path for the thumbnail image */
        String imgPath = event.getFloorPlanPath() + "maps/" + mapId + "/map-" + mapId + "-thumb.png";

		File imgfile = new File(imgPath);

		if (imgfile.exists()) {
			/* Set the tag to the number of the map, this will be used to set the large image later */
			floorPlanThumb.setTag(mapId);
			// A reused row may come from a map without a thumbnail, so both views are switched back.
			floorPlanThumb.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.floorplan_image_empty_view).setVisibility(View.GONE);

			Picasso.with(getContext()).load(new File(imgPath)).into(floorPlanThumb);
		} else{

			Log.d(TAG, "Floorplan thumbnail doesn't exist");
			floorPlanThumb.setVisibility(View.GONE);

			TextView empty = (TextView)convertView.findViewById(R.id.floorplan_image_empty_view);
			empty.setVisibility(View.VISIBLE);
			empty.setFocusable(false);

		}

		return convertView;
	}
}
