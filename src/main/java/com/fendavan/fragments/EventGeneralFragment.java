/*
 * Builds one page of an event slide pager. The factory packs url, text and position into the
 * argument bundle, setArguments unpacks them into fields, and onSaveInstanceState and onCreateView
 * carry them across recreation. onCreateView reads the event from the hosting activity's intent
 * rather than from the arguments, asks the helper for text colors and the slide list, loads the
 * slide image for this page position with Picasso, and chooses a click intent. Tapping the image
 * starts that intent, or toggles the sliding menu when no intent was chosen.
 */
package com.fendavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWEventSlide;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Page fragment for the Event Category image pager. Each fragment shows one event slide
 * using the layout: R.layout.event_general_fragment.
 */
public class EventGeneralFragment extends Fragment {
	
	private static final String TAG = "EventGeneralFragment";
	private static ArrayList<EventGeneralFragment> fragments;
	
	private int num;
	private String url, text;
	private PWEventHelper eventHelper;
	private PWEvent event;

	/**
	 * Convenience method for instantiation of page fragment
	 * used for general categories
	 */
    public static EventGeneralFragment getInstance(String url, String text, int num, PWEvent event){
    	// The event is also stored under "event", but onCreateView takes the event from the
    	// activity intent, not from these arguments.
    	EventGeneralFragment fragment = new EventGeneralFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("text", text);
        args.putInt("num", num);
        args.putParcelable("event", event);
        // setArguments is overridden below, so this call also fills url, text and num on the new
        // instance right away.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create the view, get the event from the activity intent, and set up the
     * slide image and text
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // On recreation, the values written in onSaveInstanceState restore position, text and url.
        if(savedInstanceState !=null){
            num = savedInstanceState.getInt("num");
            text = savedInstanceState.getString("text");
            url = savedInstanceState.getString("url");
        }    
        
        View v = inflater.inflate(R.layout.event_general_fragment, container, false);
        // The activity must carry a Parcelable "event" extra, because event is dereferenced on the
        // next line.
        event = getActivity().getIntent().getParcelableExtra("event");
        
        eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext(), event.getEventString());
        ImageView imageView = (ImageView) v.findViewById(R.id.view_pager_image);
        TextView textView = (TextView) v.findViewById(R.id.view_pager_text);
        textView.setText(text);
        
        //setup textview text color
        Integer color = eventHelper.getHomePagerTextColor(event.getEventString());
        // A null color leaves the text color from the layout; otherwise the Integer is used as a
        // color resource id.
        if(color != null){
        	textView.setTextColor(getResources().getColor(color));
        }
        
        //setup textview background color
        Integer textViewBG = eventHelper.gethomePagerTextBG(event.getEventString());
        if(textViewBG != null){
        	textView.setBackgroundResource(textViewBG);
        }

        /**
         * Picks the slide image and the click intent for this page position
         */
        final Intent i;
		ArrayList<PWEventSlide> eventSlides = eventHelper.getEventSlides(event.getEventString());
		
		//load the slide image with picasso
        Context context = getActivity().getApplicationContext();
		// Positions 0 to 4 show the slide at the same index when the list is long enough. Position
		// 0 loads its image but never gets an intent, so tapping it toggles the menu. For example,
		// num 2 with three slides loads slide 2 and uses its intent, while num 2 with two slides
		// loads nothing and leaves i null.
		switch (num) {
            case 0:
            	i = null;
            	if(eventSlides.size() > 0){
            		PWEventSlide eventSlide = eventSlides.get(0);
            		Picasso.with(context)
            		.load(eventSlide.getImageId())
            		.fit()
            		.into(imageView);
            	}
            	break;
            case 1:
            	if(eventSlides.size() > 1){
            		PWEventSlide eventSlide = eventSlides.get(1);
            		Picasso.with(context)
            		.load(eventSlide.getImageId())
            		.fit()
            		.into(imageView);
                	// The slide's intent gets the same event under "event", the key this fragment
                	// reads from its own activity intent.
                	i = eventSlide.getIntent();
                	i.putExtra("event", event);
            	} else {
            		i = null;
            	}
                break;
            case 2:
            	if(eventSlides.size() > 2){
            		PWEventSlide eventSlide = eventSlides.get(2);
            		Picasso.with(context)
            		.load(eventSlides.get(2).getImageId())
            		.fit()
            		.into(imageView);
                	i = eventSlide.getIntent();
                	i.putExtra("event", event);
            	} else {
            		i = null;
            	}
            	break;
            case 3:
            	if(eventSlides.size() > 3){
            		PWEventSlide eventSlide = eventSlides.get(3);
            		Picasso.with(context)
            		.load(eventSlides.get(3).getImageId())
            		.fit()
            		.into(imageView);
                	i = eventSlide.getIntent();
                	i.putExtra("event", event);
            	} else {
            		i = null;
            	}
                break;
            case 4:
            	if(eventSlides.size() > 4){
            		PWEventSlide eventSlide = eventSlides.get(4);
            		Picasso.with(context)
            		.load(eventSlides.get(4).getImageId())
            		.fit()
            		.into(imageView);
                	i = eventSlide.getIntent();
                	i.putExtra("event", event);
            	} else {
            		i = null;
            	}
            	break;
            // Positions outside 0 to 4 show the first slide's image and have no intent.
            default:
            	i = null;
            	Picasso.with(context)
            	.load(eventSlides.get(0).getImageId())
            	.fit()
            	.into(imageView);
            	break;
		}
		
        // i is final so the anonymous listener can capture it, and each branch above assigns it
        // exactly once.
        imageView.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View arg0) {
				if(i!= null){
					getActivity().startActivity(
							i);
					
				} else {
					// The cast assumes the host is a SlidingFragmentActivity; toggle opens or
					// closes its sliding menu.
					SlidingFragmentActivity act = (SlidingFragmentActivity) getActivity();
					act.toggle();
				}
			}
		});
        
        return v;
    }
    
    /**
     * Save the fragments position if it is changed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        // These are written under the same keys that onCreateView reads back.
        outState.putInt("num", num);
        outState.putString("text", text);
        outState.putString("url", url);
    }
    
    /**
     * Get the data from the setArguments values
     */
    @Override
	public void setArguments(Bundle args) {
		// Unpacking here means the fields are set as soon as the bundle is attached, before
		// onCreateView runs.
		super.setArguments(args);
		url = args.getString("url");
        text = args.getString("text");
        num = args.getInt("num");
	}
}
