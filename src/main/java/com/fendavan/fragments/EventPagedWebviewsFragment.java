package com.fendavan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendavan.activities.PWPagedWebViewsActivity;
import com.fendavan.adapters.EventPagedWebviewsAdapter;
import com.fendavan.custom.PWFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWWebPage;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

import java.util.ArrayList;

/**
 * Fragment for an event's paged web views. This class is responsible for setting up the
 * ViewPager and its tab strip using the layout: R.layout.event_paged_webviews_fragment.
 */
public class EventPagedWebviewsFragment extends PWFragment {
	
	private PWEvent event;
	private PWEventHelper eventHelper;

	/**
     * Create the view, get the Parcelable extra parameters, and set up the view
     * pager and pager adapter views
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.event_paged_webviews_fragment, container, false);
        // The event extra is required: getEventString is called on it below without a null check.
        event = getActivity().getIntent().getParcelableExtra("event");
        Context context = getActivity().getApplicationContext();
        
        EventPagedWebviewsAdapter pageAdapter = new EventPagedWebviewsAdapter(getActivity());
        eventHelper = PWEventHelper.getPwEventHelper(context, event.getEventString());
        String eventString = event.getEventString();
        // The page list comes from the host activity, so this fragment only works inside
        // PWPagedWebViewsActivity.
        ArrayList<PWWebPage> pageList = ((PWPagedWebViewsActivity) getActivity()).getPageList();

        //setup the web page Viewpager with its adapter
        ViewPager viewPager = (ViewPager) v.findViewById(R.id.webviews_pager);
        viewPager.setAdapter(pageAdapter);
        // The limit equals the page count, so every web page stays alive once created. For
        // example, with 4 pages all 4 keep their loaded state when the user swipes between tabs.
        viewPager.setOffscreenPageLimit(pageList.size());
        PagerTabStrip pagerTitle = (PagerTabStrip) v.findViewById(R.id.webviews_tab_strip);
        // Each helper getter must return a color resource id. An unboxed null would throw here,
        // because these calls have no null checks, unlike the slide page.
        pagerTitle.setTextColor(getResources().getColor(eventHelper.getHeaderTextColor(eventString)));
        pagerTitle.setBackgroundColor(getResources().getColor(eventHelper.getGenInfoHeaderBG(eventString)));
        pagerTitle.setTabIndicatorColor(getResources().getColor(eventHelper.getDefaultCatBG(eventString)));
        
        return v;
    }

	/**
	 * This fragment needs no extra design setup beyond what onCreateView applies to the tab strip.
	 */
	@Override
	public void setUpDesign(Context context) {
	}
	
	@Override
	@Nullable
	public View getView() {
		return super.getView();
	}
}
