/*
 * Lists the current event's products in a list that is loaded off the main thread and opens a
 * product detail screen on tap. onAttach reads the event from the host activity's intent and
 * obtains the database helper, and onCreateView inflates the layout and starts LoadProducts. The
 * task's background step runs a raw SQL query for that event's products and stores the Android
 * cursor in a field. Its post-execute step themes the header and the list and binds the cursor to
 * a cursor adapter. The cursor stays open while the list shows it, and onDetach closes it and
 * releases the helper.
 */
package com.fendavan.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.fendavan.PWApplication;
import com.fendavan.activities.PWProductsDetailActivity;
import com.fendavan.adapters.PWFavoritedProductCursorAdapter;
import com.fendavan.custom.PWSherlockFragment;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;

import java.sql.SQLException;

public class PWFavoriteProductListFragment extends PWSherlockFragment {
	private static final String TAG = "PWFavoriteProductListFragment";
	
	protected View root;
	protected ListView productsListView;
	protected SQLiteDatabase database;
	private Cursor cursor;
	
	private PWEvent event;
	private PWEventHelper eventHelper;
	private PWApplication pwApp;
	private Dao<PWProduct, Integer> productDao;

    private PWDatabaseHelper helper;
	
	/**
	 * The query is built as productsQuery1 + event id + productsQuery2; id 7 gives ... WHERE
	 * eventId ="7" ORDER BY name;. productId is aliased to _id because CursorAdapter needs a
	 * column with that name.
	 */
	protected final String productsQuery1 = "SELECT "
			+ "productId as _id, "
			+ "name, "
			+ "description, "
			+ "descriptionOnline, "
			+ "imagePath, "
			+ "companyId FROM PWProducts WHERE eventId =\"";
	
	protected final String productsQuery2 = "\" ORDER BY name;";
	
	/**
	 * The two steps share the cursor and eventHelper fields; the value returned from the
	 * background step is always null.
	 */
	private class LoadProducts extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Without an activity no query runs, so on a first load cursor stays null and
			// onPostExecute does nothing.
			if (getActivity() != null) {
				try {
					
					productDao = helper.getPWProductDataDao();
					// eventHelper is assigned only here, before cursor, so a non-null cursor means
					// this line has already run.
					eventHelper = PWEventHelper.getPwEventHelper(getActivity().getApplicationContext(), event.getEventString());

							// The iterator is left open so the raw cursor it owns stays usable by
							// the adapter until onDetach closes it.
							CloseableIterator<String[]> iterator = productDao.queryRaw(productsQuery1 + eventHelper.getEventId(event.getEventString()) + productsQuery2).closeableIterator();

							AndroidDatabaseResults results = (AndroidDatabaseResults)iterator.getRawResults();
							
							cursor = results.getRawCursor();
				
				} catch (SQLException e) {
					// If the query fails, the trace is printed and cursor is not set, so no list
					// is built.
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// eventHelper is not checked separately because a non-null cursor means doInBackground
			// has already assigned it.
			if (getActivity() != null && root != null && event != null && cursor != null) {
				
				ImageView star = (ImageView) root.findViewById(R.id.demo_star);
				star.setImageResource(eventHelper.getNotFavoriteStarIcon(event.getEventString()));
				
				int standardTextColor= getActivity().getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));

				TextView tv1 = (TextView) root.findViewById(R.id.text1);
				tv1.setTextColor(standardTextColor);
				TextView tv2 = (TextView) root.findViewById(R.id.text2);
				tv2.setTextColor(standardTextColor);

				
				productsListView = (ListView) root.findViewById(R.id.favorite_products_list);
				
				productsListView.setBackgroundResource(eventHelper.getProductsBodyBG(event.getEventString()));
				
		        // The adapter reads its rows from the shared cursor and is also given the event.
		        productsListView.setAdapter(new PWFavoritedProductCursorAdapter(getActivity().getApplicationContext(), event, cursor, 0));
				
		        productsListView.setEmptyView(root.findViewById(R.id.products_emptyview));
		        
		        
		        productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						PWFavoritedProductCursorAdapter productAdapter = (PWFavoritedProductCursorAdapter) productsListView.getAdapter();
						
						Cursor c = productAdapter.getCursor();
						// The clicked position is used as the cursor row, and the product is built
						// from the row the cursor now points at.
						c.moveToPosition(position);
						PWProduct product = new PWProduct(c);
						// the adapter stores the product's exhibitor as the tag of the company name view
						View companyTextView = view.findViewById(R.id.product_company_name);
						// The cast relies on the tag set by the adapter. A null tag passes through
						// the cast and is sent as a null extra.
						PWExhibitor exhibitor = (PWExhibitor) companyTextView.getTag();
						
						Intent intent = new Intent(getActivity(), PWProductsDetailActivity.class);
						intent.putExtra("product", product);
						intent.putExtra("exhibitor", exhibitor);
						intent.putExtra("event", event);
						startActivity(intent);
						
						// This comes after startActivity so the slide animation applies to that
						// launch.
						getActivity(). overridePendingTransition(R.anim.push_right_out,
										                     R.anim.push_right_in);
					}
		        	
		        });
			}
		
		}
		
	}

	@Override
	public void setUpDesign(Context c) {
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The event is read here, before onCreateView starts the task that dereferences it.
		event = activity.getIntent().getParcelableExtra("event");
		// This is paired with releaseHelper in onDetach.
		helper = OpenHelperManager.getHelper(activity.getApplicationContext(), PWDatabaseHelper.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pwApp = (PWApplication) getActivity().getApplication();
	}

	@Override
    public void onDetach() {
       super.onDetach();
       // The cursor is closed when loading succeeded; the helper from onAttach is always released.
       if (cursor != null) {
    	   cursor.close();
       }
       OpenHelperManager.releaseHelper();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.event_favorites_products_tab_fragment, container, false);

		// The task starts after root is inflated, because onPostExecute finds its views through
		// root.
		new LoadProducts().execute();
		
		return root;
	}
}
