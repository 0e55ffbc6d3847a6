/*
 * Checks that the favourite star on exhibitor, product and session rows stores the item in the
 * app's ORMLite favourites store, switches the icon, and that a second tap deletes the item again.
 * Before any screen opens, names in the event database are rewritten so that one item of each kind
 * holds an apostrophe and another ends in a space. tapStar and tapSessionStar click the star on a
 * newly built row, then build the row again and report its icon by the resource id the drawable
 * was made from. The helper is cleared before the event is built and released at the end.
 */
package com.fendavan.activities;

import static com.fendavan.activities.ExhibitorsTest.navIntent;
import static com.fendavan.activities.ExhibitorsTest.offlineFdic;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWSession;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStarTest {

	/** Taps the star of the row at position and returns the icon the row then shows. */
	private static int tapStar(ListView list, int position, int starId) {
		list.getAdapter().getView(position, null, list).findViewById(starId).performClick();
		// The row is built a second time so the icon comes from the adapter after the click, not
		// from whatever the click handler left on the old view.
		ImageButton star = (ImageButton) list.getAdapter().getView(position, null, list).findViewById(starId);
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	private static int tapSessionStar(ExpandableListView list, int child) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Group 0 is the group the test expands; child is the session's position inside it.
		adapter.getChildView(0, child, false, null, list).findViewById(R.id.session_favorite_star).performClick();
		ImageButton star = (ImageButton) adapter.getChildView(0, child, false, null, list).findViewById(R.id.session_favorite_star);
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	/** Names with a quote, and names that end in a space. */
	@Test
	public void starsStoreShowAndRemoveFavouritesOfExhibitorsProductsAndSessions() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Dropping any helper kept by OpenHelperManager from an earlier test makes getHelper below
		// open one for this test.
		OpenHelperManager.setHelper(null);
		PWEvent event = offlineFdic();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(event.getDbPath(), null, 0);
		// In SQL, '' is an escaped single quote, so the name becomes Acme's Pumps.
		db.execSQL("UPDATE company SET name = 'Acme''s Pumps' WHERE dbid = 1");
		db.execSQL("UPDATE product SET name = 'Pump''s Seal' WHERE productid = 11");
		db.execSQL("UPDATE session SET name = 'Hose''s Handling' WHERE id = 101");
		// Second item of each kind: names with a trailing space.
		db.execSQL("UPDATE company SET name = 'Blaze Gear ' WHERE dbid = 2");
		db.execSQL("UPDATE product SET name = 'Turnout Coat ' WHERE productid = 12");
		db.execSQL("UPDATE session SET name = 'Ventilation Tactics ' WHERE id = 100");
		db.close();
		PWEventHelper helper = PWEventHelper.getPwEventHelper(context, "FDIC");
		// The icons for the FDIC event in the favourite and not-favourite states, used to compare
		// against each tap.
		int on = helper.getFavoriteStarIcon("FDIC");
		int off = helper.getNotFavoriteStarIcon("FDIC");
		PWDatabaseHelper store = OpenHelperManager.getHelper(context, PWDatabaseHelper.class);

		PWExhibitorsActivity exhibitors = Robolectric.buildActivity(PWExhibitorsActivity.class,
				navIntent(event, "Exhibitors")).setup().get();
		ListView list = (ListView) exhibitors.findViewById(R.id.exhibitor_listview);
		assertEquals(on, tapStar(list, 0, R.id.exhibitor_favorite_star));
		// The stored exhibitor keeps its apostrophe and is saved under event id 3262.
		assertEquals("Acme's Pumps", store.getPWExhibitorDataDao().queryForEq("eventId", "3262").get(0).getName());
		assertEquals(off, tapStar(list, 0, R.id.exhibitor_favorite_star));
		// A count of zero shows that the second tap deleted the row.
		assertEquals(0, store.getPWExhibitorDataDao().countOf());
		assertEquals(on, tapStar(list, 1, R.id.exhibitor_favorite_star));
		// A name with a trailing space must also be found again for the delete, which leaves the
		// count at zero.
		assertEquals(off, tapStar(list, 1, R.id.exhibitor_favorite_star));
		assertEquals(0, store.getPWExhibitorDataDao().countOf());

		PWProductsActivity products = Robolectric.buildActivity(PWProductsActivity.class,
				navIntent(event, "Products")).setup().get();
		list = (ListView) products.findViewById(R.id.products_listview);
		assertEquals(on, tapStar(list, 1, R.id.product_favorite_star));
		assertEquals("Pump's Seal", store.getPWProductDataDao().queryForEq("eventId", "3262").get(0).getName());
		assertEquals(off, tapStar(list, 1, R.id.product_favorite_star));
		assertEquals(0, store.getPWProductDataDao().countOf());
		assertEquals(on, tapStar(list, 2, R.id.product_favorite_star));
		assertEquals(off, tapStar(list, 2, R.id.product_favorite_star));
		assertEquals(0, store.getPWProductDataDao().countOf());

		// the sessions of 2016-04-18 13:00 (third day tab), shown once their group is tapped
		PWSessionsActivity sessions = Robolectric.buildActivity(PWSessionsActivity.class,
				navIntent(event, "Sessions")).setup().get();
		// Tab index 2 is the third day tab.
		sessions.getSupportActionBar().selectTab(sessions.getSupportActionBar().getTabAt(2));
		ExpandableListView exList = null;
		boolean tapped = false;
		// Up to 250 rounds: each round idles the main looper and sleeps 10 ms, until the list has
		// an adapter and group 0 is expanded.
		for (int i = 0; i < 250 && (exList == null || exList.getExpandableListAdapter() == null || !exList.isGroupExpanded(0)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			exList = (ExpandableListView) sessions.findViewById(R.id.sessions_expandable_listview);
			ExpandableListAdapter adapter = exList.getExpandableListAdapter();
			if (!tapped && adapter != null && adapter.getGroupCount() > 0) {
				// The group is clicked only once; tapped stays true so a later round cannot
				// collapse the group again.
				tapped = exList.performItemClick(adapter.getGroupView(0, false, null, exList), 0, 0);
			}
			Thread.sleep(10);
		}
		// Child 0 of the group is session 101, renamed above.
		assertEquals("Hose's Handling", ((PWSession) exList.getExpandableListAdapter().getChild(0, 0)).getName());
		assertEquals(on, tapSessionStar(exList, 0));
		assertEquals("Hose's Handling", store.getPWSessionDataDao().queryForEq("eventId", "3262").get(0).getName());
		assertEquals(off, tapSessionStar(exList, 0));
		assertEquals(0, store.getPWSessionDataDao().countOf());
		assertEquals(on, tapSessionStar(exList, 1));
		assertEquals(off, tapSessionStar(exList, 1));
		assertEquals(0, store.getPWSessionDataDao().countOf());
		OpenHelperManager.releaseHelper();
	}
}
