/*
 * Fills the favourites store with rows read directly from the downloaded event's database. It then
 * checks that each of the favourites screen's three tabs lists only this event's items and opens
 * the matching detail screen with the right parcelable extras. Two exhibitors are stored, one
 * under event id 3262 and one under 9999, so the exhibitor tab's count of one shows that the list
 * is filtered by event. loaded waits for a tab's list to get its adapter by idling the main looper
 * between short sleeps.
 */
package com.fendavan.activities;

import static com.fendavan.activities.ExhibitorsTest.navIntent;
import static com.fendavan.activities.ExhibitorsTest.offlineFdic;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.data.PWSession;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/** Idles the main looper until the view with this id has an adapter (the tabs load off the main thread). */
	private static AdapterView<?> loaded(PWFavoritesActivity activity, int id) throws InterruptedException {
		AdapterView<?> view = null;
		// At most 250 rounds of 20 ms; if time runs out, the last lookup is returned, maybe still
		// without an adapter, and the assertions fail on it.
		for (int i = 0; i < 250 && (view == null || view.getAdapter() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			view = (AdapterView<?>) activity.findViewById(id);
			Thread.sleep(20);
		}
		return view;
	}

	@Test
	public void tabsListThisEventsFavouritesAndOpenTheirDetails() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Clears any helper left by an earlier test so the store below is opened for this one.
		OpenHelperManager.setHelper(null);
		PWEvent event = offlineFdic();
		PWDatabaseHelper store = OpenHelperManager.getHelper(context, PWDatabaseHelper.class);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT dbid, name, booth, address, city, state, zipcode, website, emailaddress,"
				+ " phonenumber, faxnumber, country, description, logo_path FROM company ORDER BY dbid", null);
		// Companies in dbid order: dbid 1, Acme Pumps, is stored under 3262 and the next row under
		// 9999, with one moveToNext for each event id.
		for (String eventId : new String[] {"3262", "9999"}) {
			c.moveToNext();
			PWExhibitor exhibitor = new PWExhibitor(c);
			exhibitor.setEventId(eventId);
			store.getPWExhibitorDataDao().create(exhibitor);
		}
		c.close();
		c = db.rawQuery("SELECT productid, name, description, description_online, image_path, companyid FROM product"
				+ " WHERE productid = 12", null);
		c.moveToFirst();
		PWProduct product = new PWProduct(c);
		product.setEventId("3262");
		store.getPWProductDataDao().create(product);
		c.close();
		c = db.rawQuery("SELECT id, name, description, start_time, end_time, tracks, type, cancelled, room,"
				+ " parent_session_id FROM session WHERE id = 103", null);
		c.moveToFirst();
		PWSession session = new PWSession(c);
		session.setEventId("3262");
		store.getPWSessionDataDao().create(session);
		c.close();
		db.close();
		// Released before the screen opens, which gets its own helper.
		OpenHelperManager.releaseHelper();

		PWFavoritesActivity activity = Robolectric.buildActivity(PWFavoritesActivity.class,
				navIntent(event, "Favorites")).setup().get();
		AdapterView<?> list = loaded(activity, R.id.favorite_exhibitor_list);
		assertEquals(1, list.getAdapter().getCount());
		// Position 0 with id 1, the dbid of Acme Pumps.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PWExhibitorsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Acme Pumps", ((PWExhibitor) intent.getParcelableExtra("exhibitor")).getName());

		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
		list = loaded(activity, R.id.favorite_products_list);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 12);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PWProductsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Turnout Coat", ((PWProduct) intent.getParcelableExtra("product")).getName());
		// The product detail intent also carries the product's company.
		assertEquals("Blaze Gear", ((PWExhibitor) intent.getParcelableExtra("exhibitor")).getName());

		activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(2));
		ExpandableListView sessions = (ExpandableListView) loaded(activity, R.id.favorite_sessions_exlist);
		assertEquals(1, sessions.getExpandableListAdapter().getGroupCount());
		// The child view is clicked, and that click starts the detail screen.
		sessions.getExpandableListAdapter().getChildView(0, 0, true, null, sessions).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PWSessionDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Leadership", ((PWSession) intent.getParcelableExtra("session")).getName());
	}
}
