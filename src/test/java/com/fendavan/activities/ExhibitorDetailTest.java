/*
 * Follows an exhibitor from the offline FDIC exhibitors list to its detail screen and on to one of
 * its products, checking booths, contact details, the logo and the products list. A logo image is
 * written into the event's content folder before the list is built. The test then advances the
 * paused main looper until Picasso has set the logo and the pager has all three pages. The product
 * detail's exhibitor button is expected to finish that screen rather than start a new one.
 */
package com.fendavan.activities;

import static com.fendavan.TestContent.waitFor;
import static com.fendavan.activities.ExhibitorsTest.navIntent;
import static com.fendavan.activities.ExhibitorsTest.offlineFdic;
import static com.fendavan.activities.ExhibitorsTest.row;
import static com.fendavan.activities.ExhibitorsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWProduct;
import com.fendavan.ffn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailTest {

	@Test
	public void showsBoothsContactAndProductsAndAProductLeadsBack() throws Exception {
		PWEvent event = offlineFdic();
		// A portrait logo, 100 wide and 200 tall.
		new File(event.getContentPath() + "logos").mkdirs();
		// Written as a real PNG through ImageIO, so the app decodes a file of known size;
		// BufferedImage takes width, then height.
		ImageIO.write(new BufferedImage(100, 200, BufferedImage.TYPE_BYTE_BINARY), "png",
				new File(event.getContentPath() + "logos/acme.png"));
		PWExhibitorsActivity exhibitors = Robolectric.buildActivity(PWExhibitorsActivity.class,
				navIntent(event, "Exhibitors")).setup().get();
		((ListView) exhibitors.findViewById(R.id.exhibitor_listview)).performItemClick(
				row(exhibitors, R.id.exhibitor_listview, 0), 0, 1);
		// The tap on row 0 started the detail intent, taken from the exhibitors activity rather
		// than built here.
		Intent intent = shadowOf(exhibitors).getNextStartedActivity();

		PWExhibitorsDetailActivity activity = Robolectric.buildActivity(PWExhibitorsDetailActivity.class, intent).setup().get();
		View root = activity.getWindow().getDecorView();
		assertEquals("Acme Pumps", text(root, R.id.ex_detail_name));
		// The two booths are joined with ", ".
		assertEquals("1201, 1305", text(root, R.id.ex_detail_booth));
		assertEquals("BOOTHS", text(root, R.id.ex_detail_booth_text));
		// Picasso hands its decoded images to the screen in batches, 200 ms apart on the paused clock.
		final ImageView logo = (ImageView) activity.findViewById(R.id.ex_detail_logo);
		// Each check advances the clock by 200 ms and runs whatever became due, repeating until
		// the logo has a drawable.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return logo.getDrawable() != null;
		});
		Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		// Both sides are scaled by the same factor, 100 to 75 and 200 to 150, so the portrait
		// shape is kept.
		assertEquals("75x150", shown.getWidth() + "x" + shown.getHeight());
		PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.ex_detail_pager)).getAdapter();
		// Waits at most 250 rounds of 20 ms, about five seconds, for the pager to reach three
		// pages. Each round idles the main looper, so results posted from background work are
		// delivered.
		for (int i = 0; i < 250 && pages.getCount() < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs anything posted after the final check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Description|Contact Information|Products",
				pages.getPageTitle(0) + "|" + pages.getPageTitle(1) + "|" + pages.getPageTitle(2));
		assertEquals("555-0100", text(root, R.id.ex_detail_phone));
		assertEquals("Tulsa OK 74101", text(root, R.id.ex_detail_citystatezip));

		ListView products = (ListView) activity.findViewById(R.id.event_pager_listview);
		assertEquals(2, products.getAdapter().getCount());
		// getView builds row 1, the second product, straight from the adapter.
		View row = products.getAdapter().getView(1, null, products);
		assertEquals("Pump Seal", text(row, R.id.product_name));
		// Tapping it starts product detail with the product passed as a parcelable extra.
		products.performItemClick(row, 1, 1);
		Intent product = shadowOf(activity).getNextStartedActivity();
		assertEquals("Pump Seal", ((PWProduct) product.getParcelableExtra("product")).getName());

		PWProductsDetailActivity detail = Robolectric.buildActivity(PWProductsDetailActivity.class, product).setup().get();
		assertEquals("Acme Pumps", text(detail.getWindow().getDecorView(), R.id.prod_exhibitor_company_name));
		detail.findViewById(R.id.prod_exhibitor_view_button).performClick();
		// The view button finishes the product detail and starts nothing, which leads back to the
		// exhibitor detail that opened it.
		assertTrue(detail.isFinishing());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
