/*
 * Robolectric tests that drive the exhibitors and products screens of a downloaded test event.
 * They cover listing, searching, cancelling a search, opening a detail screen or the tablet side
 * pane, and recovering when the event database is missing or unreadable. Each test builds its
 * event with offlineFdic and opens screens through the intents the event's left navigation hands
 * out, so a screen starts the way a tap on that entry starts it. Other tests in the package import
 * offlineFdic and navIntent statically. Some tests change the event database file on disk before a
 * screen opens, so that the screen reads the changed data.
 */
package com.fendavan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavan.TestEvents;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorsTest {

	/** The downloaded FDIC event, with the device offline so that no advertisement is fetched. */
	static PWEvent offlineFdic() {
		Context context = RuntimeEnvironment.getApplication();
		// Clearing the active network info makes the shadow ConnectivityManager report no
		// connection, and this is done before downloadedFdic runs.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		return TestEvents.downloadedFdic(context);
	}

	/** The intent of the event's left navigation entry with this caption. */
	static Intent navIntent(PWEvent event, String entry) {
		Context context = RuntimeEnvironment.getApplication();
		// Walks the navigation list PWEventHelper builds for this event and compares captions
		// exactly; the first match is returned.
		for (PWLeftNavigationItem item : PWEventHelper.getPwEventHelper(context, event.getEventString()).getEventNavList(event)) {
			if (item.getNavText().equals(entry)) {
				return item.getIntent();
			}
		}
		// When no entry has that caption the test fails with the caption as its message, instead
		// of handing a null intent to buildActivity.
		throw new AssertionError(entry);
	}

	/** Chooses the search menu item, types the text and sends the keyboard's search action. */
	static void search(SlidingFragmentActivity activity, int boxId, String text) {
		// The activity fills the RoboMenu through its own onCreatePanelMenu so that
		// R.id.search_tab exists; the item is selected before the box is looked up, as a user
		// opens search first.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.search_tab));
		EditText box = (EditText) activity.findViewById(boxId);
		box.setText(text);
		// IME_ACTION_SEARCH is the action the keyboard's search key sends.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * The cast fails if the id names a view that is not a TextView.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter for a new view of that position with no recycled view, so rows that are off
	 * screen or not laid out can still be read.
	 */
	static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsCompaniesWithBoothsSearchesByNameAndOpensDetail() {
		Context context = RuntimeEnvironment.getApplication();
		PWEvent event = offlineFdic();

		// setup() runs create, start, resume and makes the activity visible, so the list is filled
		// before the lookups below.
		PWExhibitorsActivity activity = Robolectric.buildActivity(PWExhibitorsActivity.class, navIntent(event, "Exhibitors")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.exhibitor_listview);
		// The test event has two companies: Acme Pumps comes first and Blaze Gear second, and the
		// later steps rely on this.
		assertEquals(2, list.getAdapter().getCount());
		View row = row(activity, R.id.exhibitor_listview, 0);
		assertEquals("Acme Pumps", text(row, R.id.exhibitor_company_name));
		assertEquals("Fire pumps and valves.", text(row, R.id.exhibitor_company_description));
		assertEquals("1201", text(row, R.id.exhibitor_booth));
		assertEquals("1 of 2", text(row, R.id.exhibitor_booth_count));

		// The lower-case "blaze" still finds "Blaze Gear".
		search(activity, R.id.EditText01, "blaze");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Blaze Gear", text(row(activity, R.id.exhibitor_listview, 0), R.id.exhibitor_company_name));
		// Cancelling the search brings back both companies.
		activity.findViewById(R.id.cancelButton).performClick();
		assertEquals(2, list.getAdapter().getCount());

		row = row(activity, R.id.exhibitor_listview, 1);
		// Position 1 with id 2: Blaze Gear, the company with dbid 2.
		list.performItemClick(row, 1, 2);
		// Robolectric records started intents instead of launching them, so the detail intent and
		// its parcelable exhibitor can be read here.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PWExhibitorsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Blaze Gear", ((PWExhibitor) detail.getParcelableExtra("exhibitor")).getName());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void landscapeTabletShowsTheDetailBesideTheList() {
		PWEvent event = offlineFdic();
		PWExhibitorsActivity activity = Robolectric.buildActivity(PWExhibitorsActivity.class, navIntent(event, "Exhibitors")).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.ex_detail_name);
		// Before any click, the pane already shows the first company.
		assertEquals("Acme Pumps", name.getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.exhibitor_listview);
		list.performItemClick(row(activity, R.id.exhibitor_listview, 1), 1, 2);
		assertEquals("Blaze Gear", name.getText().toString());
		// No activity was started, so the click refreshed the pane in place.
		assertNull(shadowOf(activity).getNextStartedActivity());

		PWProductsActivity products = Robolectric.buildActivity(PWProductsActivity.class, navIntent(event, "Products")).setup().get();
		list = (ListView) products.findViewById(R.id.products_listview);
		// Row 2 with id 12 is the product with productid 12, Turnout Coat, which belongs to Blaze
		// Gear.
		list.performItemClick(row(products, R.id.products_listview, 2), 2, 12);
		// Read from the decor view because the detail pane is not inside the list.
		assertEquals("Turnout Coat", text(products.getWindow().getDecorView(), R.id.prod_detail_name));
		assertEquals("Blaze Gear", text(products.getWindow().getDecorView(), R.id.prod_exhibitor_company_name));
	}

	/** More rows than one cursor window holds: showing the last ones refills the window from the database. */
	@Test
	public void searchResultsLargerThanACursorWindowStayReadable() {
		PWEvent event = offlineFdic();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(event.getDbPath(), null, 0);
		// Thirty rows with 100000 characters each come to about 3 million characters of
		// description.
		String big = new String(new char[100000]).replace('\0', 'x');
		for (int i = 0; i < 30; i++) {
			// Ids from 100 up stay clear of the event's own rows, and %02d zero-pads so that "Big
			// 00" to "Big 29" sort in number order.
			db.execSQL("INSERT INTO company (dbid, name, description) VALUES (?, ?, ?)", new Object[] {100 + i, String.format("Big %02d", i), big});
			db.execSQL("INSERT INTO product (productid, name, description, companyid) VALUES (?, ?, ?, 1)",
					new Object[] {100 + i, String.format("Big %02d", i), big});
		}
		// Closed before any screen opens its own connection to the file.
		db.close();

		PWExhibitorsActivity exhibitors = Robolectric.buildActivity(PWExhibitorsActivity.class, navIntent(event, "Exhibitors")).setup().get();
		search(exhibitors, R.id.EditText01, "big");
		// Row 29 is the last of the 30 matches, and only its prefix is checked.
		assertTrue(text(row(exhibitors, R.id.exhibitor_listview, 29), R.id.exhibitor_company_name).startsWith("Big "));
		exhibitors.findViewById(R.id.cancelButton).performClick();
		// With the full list back, names sort as Acme Pumps, Big 00 to Big 29, then Blaze Gear
		// ("Bi" before "Bl"), so Big 29 sits at position 30.
		assertEquals("Big 29", text(row(exhibitors, R.id.exhibitor_listview, 30), R.id.exhibitor_company_name));

		PWProductsActivity products = Robolectric.buildActivity(PWProductsActivity.class, navIntent(event, "Products")).setup().get();
		search(products, R.id.product_search_edit_text, "big");
		assertTrue(text(row(products, R.id.products_listview, 29), R.id.product_name).startsWith("Big "));
		products.findViewById(R.id.product_search_cancel_button).performClick();
		assertEquals("Big 29", text(row(products, R.id.products_listview, 29), R.id.product_name));
	}

	@Test
	public void listFillsOnResumeOnceTheEventDatabaseIsThere() {
		PWEvent event = offlineFdic();
		File db = new File(event.getDbPath());
		File away = new File(event.getDbPath() + ".away");
		// Moving the database aside leaves no file at the path when the screen opens.
		db.renameTo(away);
		ActivityController<PWExhibitorsActivity> controller = Robolectric.buildActivity(PWExhibitorsActivity.class,
				navIntent(event, "Exhibitors")).setup();
		View empty = controller.get().findViewById(R.id.exhibitor_emptyview);
		assertEquals(View.VISIBLE, empty.getVisibility());
		away.renameTo(db);
		// Pausing and resuming runs onResume again, after the file has come back.
		controller.pause().resume();
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals("Acme Pumps", text(row(controller.get(), R.id.exhibitor_listview, 0), R.id.exhibitor_company_name));
	}

	@Test
	public void screenOpensEmptyWhileTheEventDatabaseCannotBeReadAndFillsOnceItCan() throws Exception {
		PWEvent event = offlineFdic();
		File db = new File(event.getDbPath());
		File away = new File(event.getDbPath() + ".away");
		db.renameTo(away);
		// an empty file: it opens, but holds no company table
		db.createNewFile();
		ActivityController<PWExhibitorsActivity> controller = Robolectric.buildActivity(PWExhibitorsActivity.class,
				navIntent(event, "Exhibitors")).setup();
		assertEquals(0, ((ListView) controller.get().findViewById(R.id.exhibitor_listview)).getCount());
		// The empty file is removed before the real database moves back onto its path.
		db.delete();
		away.renameTo(db);
		controller.pause().resume();
		assertEquals("Acme Pumps", text(row(controller.get(), R.id.exhibitor_listview, 0), R.id.exhibitor_company_name));
	}
}
