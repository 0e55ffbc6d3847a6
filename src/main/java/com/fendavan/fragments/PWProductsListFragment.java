/*
 * Lists every product of an event from its SQLite file and opens a product's detail either as a
 * new screen or, on a landscape tablet, in the detail fragment beside the list. The event is read
 * from the host activity's intent in onAttach, so it is ready before any view or menu callback.
 * The search menu item reveals a search box; submitting it or cancelling swaps the list adapter's
 * cursor for a filtered or a full product query. Each search handler opens the read-only database
 * if needed and leaves it open, since the list keeps reading the swapped-in cursor.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.fendavan.PWApplication;
import com.fendavan.activities.PWProductsActivity;
import com.fendavan.activities.PWProductsDetailActivity;
import com.fendavan.adapters.PWProductCursorAdapter;
import com.fendavan.custom.PWSherlockFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWUiUtils;

import java.io.File;

public class PWProductsListFragment extends PWSherlockFragment {

	protected ListView productsListView;

	private PWEvent event;

	/**
	 * Opened lazily by the first search, so every user checks isOpen before querying.
	 */
	protected SQLiteDatabase database;

	/**
	 * productid is aliased to _id because CursorAdapter requires a column named _id; rows come
	 * back sorted by name.
	 */
	protected final String productsQuery = "SELECT productid as _id, name, description, description_online, image_path, companyid "
			+ "FROM product ORDER BY name;";

	protected View root;

	private static final String TAG = "PWProductsListFragment";

	private TextView productCompany;

	private PWApplication pwApp;

	private PWEventHelper eventHelper;
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Reading the event on attach makes it available to the click listener and the menu
		// handler later.
		event = activity.getIntent().getParcelableExtra("event");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pwApp = (PWApplication) getActivity().getApplication();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.event_products_list_fragment,
				container, false);
		// Retrieve a reference to the list view that is in the xml file.
		productsListView = (ListView) root.findViewById(R.id.products_listview);
		productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long rowId) {
				// The listener assumes the list's adapter is a PWProductCursorAdapter.
				PWProductCursorAdapter cursorAdapter = (PWProductCursorAdapter) productsListView
						.getAdapter();
				Cursor c = cursorAdapter.getCursor();
				// Moving the adapter's cursor to the clicked row lets the PWProduct constructor
				// read that row's columns.
				c.moveToPosition(position);
				PWProduct product = new PWProduct(c);
				// The exhibitor comes from the tag on the row's company name view rather than from
				// the cursor; with no tag, the click does nothing beyond storing the selection.
				PWExhibitor exhibitor = (PWExhibitor) view.findViewById(
						R.id.product_company_name).getTag();
				// We have to set the current product/exhibitor in the
				// activity so it will know what has been clicked for the
				// share fragment.
				PWProductsActivity productsActivity = (PWProductsActivity) getActivity();
				productsActivity.setCurrentProduct(product);
				productsActivity.setCurrentExhibitor(exhibitor);

				ImageButton button = (ImageButton) view
						.findViewById(R.id.product_favorite_star);
				if (exhibitor != null) {
					// Outside landscape tablet mode, a new detail activity is started with
					// product, exhibitor and event extras, the same keys PWProductDetailFragment
					// reads in onCreate.
					if (!PWUiUtils
							.isLandscapeHoneyCombTablet(getActivity()
									.getApplicationContext())) {
						// If not in tablet dual pane mode, we start the
						// product detail activity
						Intent intent = new Intent(getActivity(),
								PWProductsDetailActivity.class);
						intent.putExtra("product", product);
						intent.putExtra("exhibitor", exhibitor);
						intent.putExtra("event", event);
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.push_right_out, R.anim.push_right_in);
					} else {
						// If we are in dual pane mode (tablet), we just
						// have to update the dual fragment that is
						// already showing
						PWProductDetailFragment productDetailFragment = (PWProductDetailFragment) getActivity()
								.getSupportFragmentManager().findFragmentById(
										R.id.productdetail_fragment);
						// The fragment is null when the layout has no detail pane, and then
						// nothing is shown.
						if (productDetailFragment != null) {
							productDetailFragment.updateContent(product,
									exhibitor);
						}
					}
				}

			}

		});
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		setUpDesign(getActivity());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search_tab:

			// Search is offered only when the event's database file exists; otherwise the item
			// does nothing here and falls through to the superclass.
			File dbFile = new File(event.getDbPath());

			if (dbFile.exists()) {
				if (database == null || !database.isOpen()) {
					database = SQLiteDatabase.openDatabase(event.getDbPath(),
							null, SQLiteDatabase.NO_LOCALIZED_COLLATORS
									| SQLiteDatabase.OPEN_READONLY);
				}
				final EditText searchBox = (EditText) root.findViewById(
						R.id.product_search_edit_text);
				final ImageButton cancelSearchButton = (ImageButton) root
						.findViewById(R.id.product_search_cancel_button);
				final TextView emptyView = (TextView) root
						.findViewById(R.id.emptyview);
				// The search box and cancel button are shown each time the search item is chosen,
				// and their listeners are registered again each time, replacing the earlier ones.
				searchBox.setVisibility(View.VISIBLE);
				cancelSearchButton.setVisibility(View.VISIBLE);
				cancelSearchButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View cancelView) {
						// Cancel hides the keyboard, empties and hides the box, then restores the
						// full sorted product list.
						InputMethodManager mgr = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(searchBox.getWindowToken(),
								0);
						searchBox.clearComposingText();
						searchBox.setText("");
						searchBox.setVisibility(View.GONE);
						cancelSearchButton.setVisibility(View.GONE);
						if (database == null || !database.isOpen()) {
							database = SQLiteDatabase
									.openDatabase(
											event.getDbPath(),
											null,
											SQLiteDatabase.NO_LOCALIZED_COLLATORS
													| SQLiteDatabase.OPEN_READONLY);
						}
						Cursor cursor = database.rawQuery(productsQuery, null);
						CursorAdapter adapter = (CursorAdapter) productsListView
								.getAdapter();
						// swapCursor hands back the previous cursor without closing it, so the
						// caller has to close it here.
						Cursor oldCursor = adapter.swapCursor(cursor);
						oldCursor.close();
					}

				});
				searchBox
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView search,
									int actionId, KeyEvent keyEvent) {
								if (database == null || !database.isOpen()) {
									database = SQLiteDatabase
											.openDatabase(
													event.getDbPath(),
													null,
													SQLiteDatabase.NO_LOCALIZED_COLLATORS
															| SQLiteDatabase.OPEN_READONLY);
								}
								// Matches any name containing the typed text: typing "pump" finds
								// "Pump Seal" and "Gas pumps", since SQLite LIKE ignores ASCII
								// case. These results are not ordered.
								String searchQuery = "SELECT productid as _id, name, description, description_online, image_path, companyid "
										+ "FROM product "
										+ " WHERE name LIKE ?;";
								// The search text is bound as an argument, not spliced into the SQL
								Cursor cursor = database.rawQuery(searchQuery,
										new String[] { "%" + searchBox.getText() + "%" });
								// With no matches, the empty view gets its message text and the
								// list shows the empty result.
								if (cursor.getCount() == 0) {
									emptyView
											.setText(R.string.empty_list_text);
								}
								CursorAdapter adapter = (CursorAdapter) productsListView
										.getAdapter();
								Cursor oldCursor = adapter.swapCursor(cursor);
								oldCursor.close();
								// Returning false leaves the editor action to its default handling
								// as well.
								return false;
							}

						});

			}

			break;
		default:
			break;
		}
		// Every menu item, handled here or not, is passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setUpDesign(Context context) {
	}
}
