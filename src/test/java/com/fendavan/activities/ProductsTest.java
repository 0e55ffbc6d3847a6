/*
 * Walks the products screen of an offline event built by helpers shared with ExhibitorsTest. The
 * list shows three products, and each row shows the product and company names. A search narrows
 * the list and cancel restores it. Tapping a row starts the detail screen, with the product and
 * its exhibitor as parcelable extras. The detail screen built from that intent shows both, and its
 * exhibitor button starts the exhibitor detail screen.
 */
package com.fendavan.activities;

import static com.fendavan.activities.ExhibitorsTest.navIntent;
import static com.fendavan.activities.ExhibitorsTest.offlineFdic;
import static com.fendavan.activities.ExhibitorsTest.row;
import static com.fendavan.activities.ExhibitorsTest.search;
import static com.fendavan.activities.ExhibitorsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.ffn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

	@Test
	public void listsProductsWithCompanySearchesOpensDetailAndItsExhibitor() {
		PWEvent event = offlineFdic();
		// The intent is built by the shared helper for the "Products" section, so the screen opens
		// the same way the navigation opens it.
		PWProductsActivity activity = Robolectric.buildActivity(PWProductsActivity.class, navIntent(event, "Products")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.products_listview);
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 pairs the coat with its company, so the row shows names taken from two records.
		View row = row(activity, R.id.products_listview, 2);
		assertEquals("Turnout Coat", text(row, R.id.product_name));
		assertEquals("Blaze Gear", text(row, R.id.product_company_name));

		// The query is in upper case; the assertion expects exactly one of the three products to
		// match it.
		search(activity, R.id.product_search_edit_text, "SEAL");
		assertEquals(1, list.getAdapter().getCount());
		// Cancel clears the filter; the count returns to the full three.
		activity.findViewById(R.id.product_search_cancel_button).performClick();
		assertEquals(3, list.getAdapter().getCount());

		// Clicks the row view at position 1 with item id 11. The started intent is then expected
		// to carry the seal product and its exhibitor.
		list.performItemClick(row(activity, R.id.products_listview, 1), 1, 11);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("Pump Seal", ((PWProduct) intent.getParcelableExtra("product")).getName());
		assertEquals("Acme Pumps", ((PWExhibitor) intent.getParcelableExtra("exhibitor")).getName());

		// Built from the captured intent, so the detail screen reads the same parcelable extras
		// checked above.
		PWProductsDetailActivity detail = Robolectric.buildActivity(PWProductsDetailActivity.class, intent).setup().get();
		View root = detail.getWindow().getDecorView();
		assertEquals("Pump Seal", text(root, R.id.prod_detail_name));
		assertEquals("Acme Pumps", text(root, R.id.prod_exhibitor_company_name));
		// The exhibitor button is expected to pass the same exhibitor on to the exhibitor detail
		// screen.
		detail.findViewById(R.id.prod_exhibitor_view_button).performClick();
		Intent exhibitor = shadowOf(detail).getNextStartedActivity();
		assertEquals(PWExhibitorsDetailActivity.class.getName(), exhibitor.getComponent().getClassName());
		assertEquals("Acme Pumps", ((PWExhibitor) exhibitor.getParcelableExtra("exhibitor")).getName());
	}
}
