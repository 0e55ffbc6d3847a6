/*
 * Shows one product's name, HTML description, exhibitor name and image, and links to that
 * exhibitor's detail screen. onCreate reads the product, event, exhibitor and the "fromExhibitor"
 * flag from the host activity's intent. onCreateView inflates the layout and fills it when both
 * product and exhibitor arrived. updateContent can be called again later, from outside, to show a
 * different product in the same views. setUpDesign reads root and the text views, so it only works
 * after onCreateView has run.
 */
package com.fendavan.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.activities.PWExhibitorsDetailActivity;
import com.fendavan.custom.PWFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.squareup.picasso.Picasso;

public class PWProductDetailFragment extends PWFragment {
	private PWProduct product;
	private PWExhibitor exhibitor;
	private PWEvent event;
	protected View root;
	private static String TAG = "PWProductDetailFrag";
	private TextView productName;
	private WebView productDescription;
	private TextView productExhibitorName;
	private TextView productExhibitorViewButton;
	private TextView productDescriptionHeader;
	private ImageView productImage;
	private PWEventHelper eventHelper;
	private String logoBasePath;
	/**
	 * True when the host activity was opened from the exhibitor detail screen; it decides whether
	 * the exhibitor button goes back or starts a new screen.
	 */
	private boolean fromExhibitorActivity;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent productIntent = getActivity().getIntent();
		product = productIntent.getParcelableExtra("product");
		event = productIntent.getParcelableExtra("event");
		exhibitor = productIntent.getParcelableExtra("exhibitor");
		fromExhibitorActivity = productIntent.getBooleanExtra("fromExhibitor", false);
		// event is dereferenced here, so the intent must carry an "event" extra; the helper
		// supplies the per-event colours and backgrounds used in setUpDesign.
		eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext(), event.getEventString());
		Log.d(TAG, "---- onCreate fromExhibitor? " + fromExhibitorActivity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.event_product_detail_fragment, container, false);
		// The base path is set here, before any call to updateContent, because that method
		// prepends it to the product image path.
		logoBasePath = event.getImageBasePath();
		// Load the views
		 productName = (TextView) root.findViewById(R.id.prod_detail_name);
		 productDescription = (WebView) root.findViewById(R.id.prod_detail_description);
		 productExhibitorName = (TextView) root.findViewById(R.id.prod_exhibitor_company_name);
		 productExhibitorViewButton = (TextView) root.findViewById(R.id.prod_exhibitor_view_button);
		 productDescriptionHeader = (TextView) root.findViewById(R.id.prod_detail_description_text);
		 productImage = (ImageView) root.findViewById(R.id.prod_detail_image);
		
		// Update content only if not null and it exists
		if(product != null && exhibitor != null) {
			updateContent(product, exhibitor);
		}
		
		return root;
	}
	
	/**
	 * Replaces the shown product and exhibitor and refreshes every view. Views are looked up again
	 * from root so the method works when called from another fragment, but root must already
	 * exist, meaning onCreateView has run.
	 */
	public void updateContent(PWProduct currentProduct, PWExhibitor currentExhibitor) {
		this.product = currentProduct;
		this.exhibitor = currentExhibitor;
		productName = (TextView) root.findViewById(R.id.prod_detail_name);
		 productDescription = (WebView) root.findViewById(R.id.prod_detail_description);
		 productExhibitorName = (TextView) root.findViewById(R.id.prod_exhibitor_company_name);
		 productExhibitorViewButton = (TextView) root.findViewById(R.id.prod_exhibitor_view_button);
		 productDescriptionHeader = (TextView) root.findViewById(R.id.prod_detail_description_text);
		 productImage = (ImageView) root.findViewById(R.id.prod_detail_image);
		
		 productName.setText(product.getName());
		 // Check to see if description exists
		 if(!PWFileUtility.isEffectivelyEmpty(product.getDescription())) {
			 productDescription.loadData(PWFileUtility.cleanHtml(product.getDescription()), "text/html", "UTF-8");
		 }
		 productExhibitorName.setText(exhibitor.getName());
		 productExhibitorViewButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Go back to or start the exhibitors activity with updated content
					if(fromExhibitorActivity) {
						Log.d(TAG, "---- onClick going back to exhibitor activity");
						// Just finish the activity as its the same one
						getActivity().onBackPressed();
						
					} else {
						Log.d(TAG, "---- onClick starting exhibitor activity");
						// Otherwise a fresh exhibitor detail screen is started, carrying the same
						// event and exhibitor extras.
						Intent moreProductsIntent = new Intent(getActivity(), PWExhibitorsDetailActivity.class);
						moreProductsIntent.putExtra("event", event);
						moreProductsIntent.putExtra("exhibitor", exhibitor);
						startActivity(moreProductsIntent);
						getActivity().overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
					}
					
				}
			});
		 // The two parts are simply concatenated: a base path "img/" and an image path "p1.png"
		 // give "img/p1.png", so the base path must carry its own trailing separator.
		 String imagePath = logoBasePath + product.getImagePath();
		 // Picasso fetches the image off the main thread and sets it into the view when it
		 // arrives.
		 Picasso.with(getActivity()).load(imagePath).into(productImage);
	}

	private void loadViews() {
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void setUpDesign(Context context) {
		View header = root.findViewById(R.id.prod_det_header_layout);
		View body = root.findViewById(R.id.prod_detail_bg);
		
		// The helper returns resource ids keyed by the event string; backgrounds are set from the
		// id directly, while colours go through getColor to become ARGB values.
		root.setBackgroundResource(eventHelper.
				getProductDetailBodyBG(event.getEventString()));
		// Header text color
		int headerTextColor = getResources().getColor(eventHelper.
				getHeaderTextColor(event.getEventString()));
		// Header bg resource
		int headerBG = eventHelper.getProductDetailHeaderBG(event.getEventString());
		int standardTextColor = getResources().getColor(eventHelper.
				getStandardTextColor(event.getEventString()));
		int highlightTextColr = getResources().getColor(eventHelper.
				getHighlightTextColor(event.getEventString()));
		productName.setTextColor(standardTextColor);
		productExhibitorName.setTextColor(standardTextColor);
		productDescriptionHeader.setTextColor(highlightTextColr);
	}
}
