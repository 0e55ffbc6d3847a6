package com.fendavan.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendavan.adapters.EventPageAdapter;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWEventSlide;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Main page view fragment for the Event Category. This class is responsible for instantiating the
 * ViewPager of event slides using the layout: R.layout.event_image_pager_fragment.
 */
public class ImagePagerFragment extends Fragment {
	
	private PWEvent event;
	private PWEventHelper eventHelper;

	/**
     * Create the view, get the Parcelable extra parameters, and set up the view
     * pager and pager adapter views
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The event is read from the activity intent and must be present, because its event string
        // picks the slides and the helper.
        event = getActivity().getIntent().getParcelableExtra("event");
        eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext(), event.getEventString());
        View v = inflater.inflate(R.layout.event_image_pager_fragment, container, false);
        
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.main_view_pager);
        // The adapter uses getFragmentManager rather than the child fragment manager, so the page
        // fragments belong to the activity's manager.
        final EventPageAdapter pageAdapter = new EventPageAdapter(getFragmentManager(), event);
        ArrayList<PWEventSlide> eventSlides = eventHelper.getEventSlides(event.getEventString());
        for(PWEventSlide slide : eventSlides) {
        	pageAdapter.addItem(slide);
        }

        //load each view pager adapter item with pager adapter
        viewPager.setAdapter(pageAdapter);
        // Two pages are kept on each side of the current one, so neighbouring slide images don't
        // reload during auto-advance.
        viewPager.setOffscreenPageLimit(2);
        //add page indicator
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) v.findViewById(R.id.pager_indicator);
        // With a single slide there is nothing to page between, so the indicator is left
        // unattached.
        if(eventSlides.size() > 1) {
        	circlePageIndicator.setViewPager(viewPager);
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        final ViewPager pager = viewPager;

        // Auto-advance the slides, returning to the first one at the end
        final Runnable scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Each step moves one page right and schedules the next step 6 seconds later. The
                // first step comes after 5 seconds. Once the last slide is reached, the pager
                // jumps to slide 0 and no further step is posted, so the auto-advance runs through
                // only once.
                if (pager.canScrollHorizontally(View.FOCUS_RIGHT)) {
                    pager.arrowScroll(View.FOCUS_RIGHT);
                    handler.postDelayed(this, 6000);
                } else {
                    pager.setCurrentItem(0);
                }
            }
        };

        // Scheduled task start!
        handler.postDelayed(scrollRunnable, 5000);
        
        
        return v;
    }
}
