/*
 * Pages through the exhibitors at one floor-plan booth, one popup page per exhibitor, or a single
 * placeholder page when there are none. Each page shows logo, name and booth text; the text starts
 * with the booth passed in and then adds the exhibitor's other booths. Tapping a page or its
 * detail button opens the exhibitor detail screen, or the exhibitor list on a landscape HoneyComb
 * tablet, passing the exhibitor and event. instantiateItem adds each page to the container and
 * destroyItem removes it, with the page view itself as the key object.
 */
package com.fendavan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.activities.PWExhibitorsActivity;
import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWExhibitorUtilities;
import com.fendavan.utils.PWUiUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class PWFloorplanExhibitorAdapter extends PagerAdapter {

	/**
	 * The constructor casts the given Context to Activity, so any other kind of Context throws
	 * ClassCastException there.
	 */
	private final Activity context;
	private final List<PWExhibitor> exhibitors;
	private final PWEvent event;
	/**
	 * This booth is always listed first in the booth text and is skipped when the other booths are
	 * appended.
	 */
	private final String booth;
	private final PWEventHelper eventHelper;

	private static final String TAG = "PWFloorPlExhibitAdaptr";

	/**
	 * Scales logos so the longer side is 120 px while keeping the aspect ratio; e.g. 240x480
	 * becomes 60x120.
	 */
	private Transformation cropLogoTransformation = new Transformation() {

		@Override
		public Bitmap transform(Bitmap source) {

			int targetWidth;
			int targetHeight;

			// Square images take this branch: 300x300 becomes 120x120.
			if(source.getHeight() >= source.getWidth()){
				targetHeight = 120;
				double aspectRatio = (double) source.getWidth() / (double) source.getHeight();
				// The cast truncates: a 100x300 source gives ratio 0.333..., and 120 times that is
				// just under 40, so the result is 39x120.
				targetWidth = (int) (targetHeight * aspectRatio);
			} else {
				targetWidth = 120;
				double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
				targetHeight = (int) (targetWidth * aspectRatio);
			}
			Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
			if (result != source) {
				// Same bitmap is returned if sizes are the same
				source.recycle();
			} 
			return result;
		}

		@Override
		public String key() {
			// Picasso uses this key to tell transformed results apart in its cache.
			return "cropPosterTransformation50";
		}
	}; 

	public PWFloorplanExhibitorAdapter(Context context, PWEvent event, List<PWExhibitor> objects, String boothname) {
		this.context = (Activity) context;
		exhibitors = objects;
		this.event = event;
		booth = boothname;
		eventHelper = PWEventHelper.getPwEventHelper(context, event.getEventString());
	}

	@Override
	public int getCount() {
		// A null list also yields one page, so the placeholder page appears in that case too.
		int count = 1;
		if(exhibitors != null) {
			count = Math.max(1, exhibitors.size());  // if exhibitors != null, count is at least 1, but could be larger
		}
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		PWExhibitor exhibitor = null;
		// A position past the end of the list leaves exhibitor null, which produces the
		// placeholder page.
		if (exhibitors != null && exhibitors.size() > position) {
			exhibitor = exhibitors.get(position);
		}
		Log.d(TAG,"instantiateItem for position "+position+" name "+(exhibitor != null ? exhibitor.getName() :"none"));
		
		String logoBasePath = event.getImageBasePath();

		View view = View.inflate(context, R.layout.event_floorplan_popup, null);
		
		ImageView logo = (ImageView) view.findViewById(R.id.popup_exhibitor_logo);
		// The logo is hidden when there is no exhibitor or when its logo path is null or empty, so
		// no image is requested.
		if (exhibitor != null && exhibitor.getLogoPath() != null && exhibitor.getLogoPath().length() > 0) {
			logo.setVisibility(View.VISIBLE);
			Picasso.with(context).load(logoBasePath + exhibitor.getLogoPath()).transform(cropLogoTransformation).into(logo);
		} else {
			logo.setVisibility(View.GONE);
		}
		
		TextView name = (TextView) view.findViewById(R.id.popup_exhibitor_name);
		TextView boothTv = (TextView) view.findViewById(R.id.popup_exhibitor_booth);
		
		name.setTextColor(context.getResources().getColor(eventHelper.getExhibitorInFloorplanTextColor(event.getEventString())));
		boothTv.setTextColor(context.getResources().getColor(eventHelper.getExhibitorInFloorplanBoothTextColor(event.getEventString())));

		if (exhibitor != null) {
			name.setText(exhibitor.getName());
			StringBuilder sb = new StringBuilder();

			// The booth count is looked up by event id and exhibitor dbid, separately from the
			// booth names the exhibitor object carries.
			int boothQty = eventHelper.getExhibitorBoothCount(event.getEventId(), exhibitor.getDbid());
			
			// Only a count of exactly 1 gives the singular label; 0 and anything above 1 give
			// Booths.
			sb.append((boothQty == 1) ? "Booth: " : "Booths: ");
			
			sb.append(booth);
			
			// Check if a list of booths should be displayed
			if (boothQty > 1) {

				List<String> boothList = exhibitor.getBoothNames();
				// When the exhibitor holds fewer booth names than the counted number, the full
				// list is loaded through PWExhibitorUtilities instead.
				if (boothList.size() < boothQty) {
					PWExhibitorUtilities exhUtils = new PWExhibitorUtilities(event,context);
					boothList = exhUtils.getExhibitorBoothList(exhibitor);
				}
				for (String exhBooth : boothList) {
					// Skips the booth already shown first: with booth A1 and list A1, B2, C3 the
					// text reads Booths: A1, B2, C3.
					if (!exhBooth.equals(booth)) {
						sb.append(", "+exhBooth);
					}
				}
			}

			boothTv.setText(sb.toString());
		} else {
			// No exhibitor, so just show booth and message
			name.setText("Exhibitor not specified");
			boothTv.setText("Booth: " + booth);
		}

		ImageButton detailBtn = (ImageButton) view.findViewById(R.id.popup_detail_button);

		if (exhibitor != null) {
			// The detail button and the whole page both open the same target.
			detailBtn.setOnClickListener(new ClickHandler(exhibitor));
			view.setOnClickListener(new ClickHandler(exhibitor));
		} else {
			// The placeholder page hides the detail button and gets no click listeners.
			detailBtn.setVisibility(View.GONE);
		}

		// The view is added before it is returned; isViewFromObject then matches pages to views by
		// identity.
		container.addView(view);

		return view;
	}

	@Override
	public boolean isViewFromObject(View v, Object object) {
		return v == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Holds the exhibitor of one page so the intent carries that exhibitor.
	 */
	private final class ClickHandler implements View.OnClickListener {

		private final PWExhibitor exhibitor;

		private ClickHandler(PWExhibitor exhibitor) {
			this.exhibitor = exhibitor;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PWExhibitorsDetailActivity.class);
			
			// The tablet check picks the target screen, replacing the detail intent with the
			// exhibitor list intent.
			if (PWUiUtils.isLandscapeHoneyCombTablet(context)) {
				// Launch new instance of Exhibitor List
				intent = new Intent(context, PWExhibitorsActivity.class);
			} 
			intent.putExtra("exhibitor", exhibitor);
			intent.putExtra("event", event);

			context.startActivity(intent);

			// The push animation is applied only on the path that opened the detail screen.
			if(!PWUiUtils.isLandscapeHoneyCombTablet(context)) {
				context.overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			}
		}
	}
}
