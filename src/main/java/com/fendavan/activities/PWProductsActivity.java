/*
 * Lists a conference's products from the event's SQLite file and, on landscape tablets, also shows
 * the selected product's details beside the list. onCreate opens the database read-only and puts a
 * product cursor adapter on the list fragment's list view; the fragment handles clicks and the
 * search item, swapping the adapter's cursor. currentProduct and currentExhibitor are set by the
 * list fragment on each click. Styling, menus and tracking delegate to PWEventHelper, keyed by the
 * event string.
 */
package com.fendavan.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.adapters.PWProductCursorAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.ffn.R;
import com.fendavan.fragments.PWProductsListFragment;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.io.File;
import java.util.HashMap;

public class PWProductsActivity extends PWSlidingFragmentActivity {

	private static final String TAG = "PWProductsActivity";

	/**
	 * The last product and its exhibitor clicked in the list.
	 */
	private PWProduct currentProduct;
	private PWExhibitor currentExhibitor;

	/**
	 * Stays open while the adapter reads its cursor; closed in onDestroy.
	 */
	private SQLiteDatabase database;

	// The same query as PWProductsListFragment.productsQuery, which restores the full list after a
	// search; productid is aliased to _id for the cursor adapter.
	protected final String productsQuery = "SELECT productid as _id, name, description, description_online, image_path, companyid "
			+ "FROM product ORDER BY name;";

	private PWProductCursorAdapter adapter;

	protected PWEventHelper eventHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		event = getIntent().getParcelableExtra("event");
		eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());

		// eventHelper must exist before this call, because it supplies the event's theme style.
		super.onCreate(savedInstanceState,
				R.layout.event_products_activity,
				R.layout.event_left_nav,
				eventHelper.getEventStyle(event.getEventString()));

		// Without the event's database the list gets no adapter and the fragment's empty view
		// says so.
		if (new File(event.getDbPath()).exists()) {
			try {
				database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				Cursor cursor = database.rawQuery(productsQuery, null);
				adapter = new PWProductCursorAdapter(getApplicationContext(), cursor, event, 0);

				// The list view belongs to the list fragment, whose click and search handlers
				// cast its adapter to PWProductCursorAdapter.
				ListView productsListView = (ListView) findViewById(R.id.products_listview);
				productsListView.setAdapter(adapter);
			} catch (Exception ex) {
				Log.e(TAG, "Exception: " + ex.getMessage());
			}
		} else {
			((TextView) findViewById(R.id.emptyview)).setText(R.string.event_products_empty_text);
		}

		pwApp.setUpEvents(
				pwApp,
				pwApp.getConfig(),
				PWFileUtility.getPwFileUtility(getApplicationContext()),
				prefs.getString("event_path", ""));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(eventHelper.getEventSearchMenu(event.getEventString()), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				showMenu();
				break;
			// The list fragment shows its search box; focus then moves to it and the keyboard is
			// requested.
			case R.id.search_tab:
				PWProductsListFragment listFragment = (PWProductsListFragment) getSupportFragmentManager().findFragmentById(R.id.productslist_fragment);
				listFragment.onOptionsItemSelected(item);

				EditText editText = (EditText) findViewById(R.id.product_search_edit_text);
				editText.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				break;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// changeCursor closes the cursor in use, which may be one the fragment's search swapped
			// in.
			adapter.changeCursor(null);
			adapter.closeDatabase();
		}
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	public void setCurrentProduct(PWProduct currentProduct) {
		this.currentProduct = currentProduct;
	}

	public void setCurrentExhibitor(PWExhibitor currentExhibitor) {
		this.currentExhibitor = currentExhibitor;
	}

	@Override
	public void setUpDesign(Context _context) {

		eventHelper.initLeftNavigationView(
				event.getEventString(),
				findViewById(R.id.nav_list),
				(TextView) findViewById(R.id.navigation_header));

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		TextView tv = (TextView) findViewById(R.id.products_list_header_text);
		tv.setTypeface(tf);
		tv.setTextColor(getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString())));
		tv.setText(eventHelper.getProductsListingTitle(event.getEventString()));

		ImageView productsListIcon = (ImageView) findViewById(R.id.products_list_header_icon);
		productsListIcon.setImageResource(eventHelper.getProductsListingIcon(event.getEventString()));
		findViewById(R.id.products_list_header).setBackgroundResource(eventHelper.getProductsHeaderBG(event.getEventString()));
		findViewById(R.id.products_listview).setBackgroundResource(eventHelper.getProductsBodyBG(event.getEventString()));
	}

	@Override
	public void setUpActionBar() {
		ActionBar actionbar = getSupportActionBar();
		eventHelper.initEventActionBar(event, actionbar);
	}

	@Override
	public void setUpSlidingMenu() {
		eventHelper.setUpCommonSlidingMenu(this);
	}

	@Override
	public void setUpNavList() {
		eventHelper.setUpCommonNavList(event, getApplicationContext(), this);
	}

	@Override
	public void setUpSiteCatalyst() {
		AppMeasurement siteCatalyst = pwApp.getSiteCat();
		siteCatalyst.account = config.get("sitecat-account");
		siteCatalyst.pageName = getString(R.string.app_name) + "-Products Listing";
		siteCatalyst.track();
	}

	@Override
	public void setUpFlurry(HashMap<String, String> configIn) {
		initFlurry(event, "Product Listing");
	}

}
