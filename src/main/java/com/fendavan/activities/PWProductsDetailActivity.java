package com.fendavan.activities;

import com.fendavan.custom.PWEventDetailActivity;
import com.fendavan.ffn.R;

/**
 * Shows one product (extras "product", "exhibitor", "event" and "fromExhibitor").
 */
public class PWProductsDetailActivity extends PWEventDetailActivity {

	public PWProductsDetailActivity() {
		super(R.layout.event_product_detail_activity, "Product Detail");
	}
}
