/*
 * Shows one exhibitor's details: name, booth numbers, a logo loaded through Picasso, and a tabbed
 * ViewPager driven by PWExhibitorDetailPagerAdapter. onCreateView reads the "event" and
 * "exhibitor" extras from the host activity's Intent and then calls updateContent. The exhibitor
 * list also calls updateContent directly when list and detail share a landscape tablet screen.
 * updateContent either fills the detail section with event-specific colors from PWEventHelper or,
 * when the exhibitor is null, shows the empty view instead. Each call overwrites the exhibitor and
 * event fields.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavan.activities.PWExhibitorsActivity;
import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.adapters.PWExhibitorDetailPagerAdapter;
import com.fendavan.custom.PWFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWExhibitorUtilities;
import com.fendavan.utils.PWUiUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class PWExhibitorDetailFragment extends PWFragment {
	private static final String TAG = "PWExhibitorDetailFrag";
	private Intent exhibitorIntent;
	private PWExhibitor exhibitor;
	private PWEvent event;
	private PWEventHelper eventHelper;

	private View root;

	private TextView exhibitorBooth;
	private LinearLayout exhibitorBoothBox;
	private TextView exhibitorBoothText;
	private TextView exhibitorCompanyName;
    private ImageView exhibitorLogo;

	private String logoBasePath;
	private PWExhibitorUtilities exUtils;
	/**
	 * Booth labels for the current exhibitor, rebuilt on every updateContent call.
	 */
	private List<String> boothList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root must be assigned before updateContent runs below, because updateContent finds every
		// view through it.
		root = inflater.inflate(com.fendavan.ffn.R.layout.event_exhibitor_detail_fragment, container, false);
		// get event and exhibitor from current activity
		exhibitorIntent = getActivity().getIntent();
		event = exhibitorIntent.getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext(), event.getEventString());
		exhibitor = exhibitorIntent.getParcelableExtra("exhibitor");
		// exUtils is created once per view for the launch event. Later updateContent calls reuse
		// it even when they pass a different event.
		exUtils = new PWExhibitorUtilities(event, getActivity().getApplicationContext());
		// If the "exhibitor" extra is null, this shows the empty view instead of the details.
		updateContent(exhibitor, event);
		
		return root;
	}

	@Override
	public void onStart() {		
		super.onStart();
		
		// On a landscape tablet the host activity holds the selected exhibitor, so the field is
		// taken from it. Any host other than PWExhibitorsActivity is cast to
		// PWExhibitorsDetailActivity. Only the field changes here; the views are not redrawn.
		if (PWUiUtils.isLandscapeHoneyCombTablet(getActivity().getApplicationContext())) {
			Activity exhibitorsActivity = getActivity();
			if (exhibitorsActivity instanceof PWExhibitorsActivity)
				exhibitor = ((PWExhibitorsActivity) exhibitorsActivity).getCurrentExhibitor();
			else
				exhibitor = ((PWExhibitorsDetailActivity) exhibitorsActivity).getCurrentExhibitor();
		}
	}
	
	/**
	 * Update content in the fragment
	 * @param pwExhibitor
	 * @param pwEvent
	 */
	public void updateContent(PWExhibitor pwExhibitor, PWEvent pwEvent) {
		// Refreshes the whole view for a new exhibitor. It needs root from onCreateView, and it
		// needs a non-null pwEvent whenever pwExhibitor is non-null, since the event string picks
		// every color.
		Log.d(TAG, "---- updateContent: exhibitor? " + (pwExhibitor != null) + 
					" event? " + (pwEvent != null) );
		exhibitor = pwExhibitor;
		event = pwEvent;
		TextView emptyview = (TextView) root.findViewById(R.id.ex_detail_emptyview);
		View detailsection = root.findViewById(R.id.ex_detail_section);
		
		if (exhibitor != null) {
			// The helper is fetched again for the passed event, so colors follow pwEvent rather
			// than the event from the launch Intent.
			eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext(), event.getEventString());
	        int standardColor = getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
	        int highlightColor = getResources().getColor(eventHelper.getHighlightTextColor(event.getEventString()));
	        int boothColor = getResources().getColor(eventHelper.getBoothTextColor(event.getEventString()));

	        ViewPager pager = (ViewPager) root.findViewById(R.id.ex_detail_pager);
	        // Keeps up to three pages on each side of the current one alive, so switching tabs
	        // does not rebuild their views.
	        pager.setOffscreenPageLimit(3);
	        
			String eventString = event.getEventString();
			PagerTabStrip pagerTitle = (PagerTabStrip) root.findViewById(R.id.ex_detail_tab_strip);
			pagerTitle.setTextColor(getResources().getColor(eventHelper.getSessionPagerTitleTextColor(eventString)));
			pagerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.group_text_size));
			pagerTitle.setBackgroundColor(getResources().getColor(eventHelper.getSessionPagerTitleBG(eventString)));
			pagerTitle.setTabIndicatorColor(getResources().getColor(eventHelper.getDefaultCatBG(eventString)));
			pagerTitle.setVisibility(View.INVISIBLE);

			// A new adapter is built on every call, so each exhibitor gets fresh pages rather than
			// rebound old ones.
			PWExhibitorDetailPagerAdapter adapter = 
					new PWExhibitorDetailPagerAdapter(getActivity(), event, exhibitor, eventHelper, pagerTitle);
	        pager.setAdapter(adapter);

	        logoBasePath = event.getImageBasePath();
	        
	        exhibitorBooth = (TextView) root.findViewById(R.id.ex_detail_booth);
	    	exhibitorBoothBox = (LinearLayout) root.findViewById(R.id.ex_detail_booth_info);
	    	exhibitorBoothText = (TextView) root.findViewById(R.id.ex_detail_booth_text);
	    	exhibitorCompanyName = (TextView) root.findViewById(R.id.ex_detail_name);
	    	exhibitorLogo = (ImageView) root.findViewById(R.id.ex_detail_logo);
	    		        
	    	exhibitorBooth.setTextColor(boothColor);
	    	exhibitorBoothBox.setBackgroundResource(eventHelper.getBoothBGColor(event.getEventString()));
	    	exhibitorBoothText.setTextColor(standardColor);
	    	exhibitorCompanyName.setTextColor(standardColor);
	    	
		    boothList = exUtils.getExhibitorBoothList(exhibitor);
	        StringBuilder buff = new StringBuilder();
	        // Joins the booth labels with a comma and space only between entries, so 101 and 205
	        // become "101, 205". An empty list leaves the booth text empty.
	        for (String booth : boothList) {
	        	if (buff.length() > 0) buff.append(", ");
	        	buff.append(booth);
	        }
	        Log.d(TAG, "--- booth text: " + buff.toString());
	        exhibitorBooth.setText(buff.toString());
	        
	        // With more than one booth, the label becomes the booth_text string with S appended,
	        // in upper case. With one booth or none, it is the booth_text string.
	        if (boothList.size() > 1) {
	        	String label = getResources().getString(R.string.booth_text);
	        	label += "S";
	        	label = label.toUpperCase();
	        	exhibitorBoothText.setText(label);
	        } else {
	        	exhibitorBoothText.setText(R.string.booth_text);
	        }
	        
	        exhibitorCompanyName.setText(exhibitor.getName());
	        
	        // Clears the previous exhibitor's logo first, so it is not shown while Picasso loads
	        // the new one asynchronously.
	        exhibitorLogo.setImageDrawable(null);
	        // The logo URL is the event's image base path with the exhibitor's logo path appended
	        // directly, with no separator added.
	        final String companyLogoPath = logoBasePath + exhibitor.getLogoPath();
	        Picasso.with(getActivity().getApplicationContext())
		        .load(companyLogoPath)
		        .transform(cropLogoTransformation)
		        .into(exhibitorLogo);

			emptyview.setVisibility(View.GONE);
			detailsection.setVisibility(View.VISIBLE);
	        
		} else {
			emptyview.setVisibility(View.VISIBLE);
			detailsection.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Resizes logos before display. Logos wider than tall get width 150 and height 150·h/w, so
	 * 400×200 becomes 150×75. Other logos get height 150 and width 150·w/h.
	 */
	private Transformation cropLogoTransformation = new Transformation() {
        @Override
        public Bitmap transform(Bitmap source) {
            int targetw, targeth;
            if (source.getHeight() >= source.getWidth()) {
                targeth = 150;
                double aspectRatio = (double) source.getWidth() / (double) source.getHeight();
                targetw = (int) (targeth * aspectRatio);
            } else {
                targetw = 150;
                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                targeth = (int) (targetw * aspectRatio);
            }
            
            // With filter false, scaling samples pixels without smoothing. The source itself is
            // returned when the target size already matches it.
            Bitmap result = Bitmap.createScaledBitmap(source, targetw, targeth, false);
            // Picasso expects a transformation to recycle its input when it returns a different
            // bitmap. This check avoids recycling the bitmap that is handed back.
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso includes this key in its cache key, so transformed logos are cached
            // separately from untransformed images.
            return "cropPosterTransformation50";
        }
    };

	@Override
	public void setUpDesign(Context mContext) {
		
	}
	
	
}
