/*
 * Shows favorited products from a cursor as list rows with product name, company name and a
 * thumbnail. newView inflates each row once, caches its child views in a ViewHolder stored as the
 * view's tag, and applies the event's text colors. bindView reuses that holder for every cursor
 * row it is handed. For each row it opens the event database read-only, looks up the company whose
 * dbid equals the product's company id, and closes the cursor and database in finally. The
 * thumbnail is loaded with Picasso from the event's image base path joined to the product's image
 * path.
 */
package com.fendavan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;

public class PWFavoritedProductCursorAdapter extends CursorAdapter {

	private static final String TAG = "PWFavoritedProductCursorAdapter";

	protected Context mContext;
	protected PWEvent event;
	protected PWEventHelper eventHelper;
	/**
	 * Obtained once in the constructor; dao stays null if getPWProductDataDao throws, since that
	 * failure is only printed.
	 */
	private PWDatabaseHelper helper;
	private Dao<PWProduct, Integer> dao;
	/**
	 * Reassigned on each bindView call and closed again before that call returns, so it holds no
	 * open handle between rows.
	 */
	private SQLiteDatabase database;

	/**
	 * Row cache filled by newView and read back through the view tag in bindView; newView fills
	 * only the name, company and image views.
	 */
	static class ViewHolder {
		TextView productCompany;
		TextView productName;
		ImageButton favoriteStar;
		boolean favorited;
		String product;
		ImageView productImage;
	}

	public PWFavoritedProductCursorAdapter(Context context, PWEvent event, Cursor c, int flags) {
		// Passing false turns off auto-requery, so the cursor is not requeried when its data
		// changes.
		super(context, c, false);
		mContext = context;
		this.event = event;
		eventHelper = PWEventHelper.getPwEventHelper(context, event.getEventString());

		helper = OpenHelperManager.getHelper(mContext, PWDatabaseHelper.class);
		try {
			dao = helper.getPWProductDataDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.event_favorite_products_list_item, viewGroup, false);

		// Build Holder object to hold viewmap for this row and store it with the view
		// so it can be re-used as rows are displayed in the ListView
		ViewHolder holder = new ViewHolder();
		holder.productName = (TextView) view.findViewById(R.id.product_name);
		holder.productCompany = (TextView) view.findViewById(R.id.product_company_name);
		holder.productImage = (ImageView) view.findViewById(R.id.product_logo);
		int stdTextColor = context.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
		int highlightTextColor = context.getResources().getColor(eventHelper.getHighlightTextColor(event.getEventString()));
		holder.productName.setTextColor(highlightTextColor);
		holder.productCompany.setTextColor(stdTextColor);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// Builds the product from whatever row the cursor currently points at, which CursorAdapter
		// positions before calling bindView.
		PWProduct product = new PWProduct(cursor);
		String productName = product.getName();
		// If the image path is null, concatenation yields the base path followed by the text null,
		// which is why the image is cleared further down when the path is null or empty.
		String thumbPath = event.getImageBasePath() + product.getImagePath();

		ViewHolder holder = (ViewHolder) view.getTag();
		holder.productName.setText(productName);
		holder.product = productName;
		holder.productImage.setTag(productName);
		// Rows are recycled, so the company text and tag are reset first; a failed or empty lookup
		// then shows a blank company instead of the previous row's.
		holder.favorited = false;
		holder.productCompany.setText("");
		holder.productCompany.setTag(null);

		PWExhibitor favProductExhibitor = null;
		String favProductExhibitorQuery = "SELECT dbid, name, booth, address, city, state, zipcode, website, emailaddress, "
										+ "phonenumber, faxnumber, country, description, logo_path"
										+ " FROM company WHERE dbid = ";
		Cursor c = null;
		try {
			database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// The company id is appended straight into the SQL text, and the statement ends at the
			// trailing semicolon.
			c = database.rawQuery(favProductExhibitorQuery + product.getCompanyId() + ";", null);
			// If several company rows match, each overwrites the last, so the final row's
			// exhibitor becomes the tag and the shown name.
			if(c.moveToFirst())  {
				while(!c.isAfterLast()) {
					favProductExhibitor = new PWExhibitor(c);
					c.move(1);
					holder.productCompany.setTag(favProductExhibitor);
				}
			}

			if(favProductExhibitor != null) {
				holder.productCompany.setText(favProductExhibitor.getName());
			}



		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		} finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
			if(database != null && database.isOpen()) {
				database.close();
			}
		}


		Picasso.with(context).load(thumbPath).into(holder.productImage);
		if (product.getImagePath()==null || product.getImagePath().isEmpty()) {
			// Set empty drawable 
			holder.productImage.setImageDrawable(null);
		}
		// Colors are applied again on every bind, matching the values newView set when it inflated
		// the row.
		int stdTextColor = context.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
		int highlightTextColor = context.getResources().getColor(eventHelper.getHighlightTextColor(event.getEventString()));
		holder.productName.setTextColor(highlightTextColor);
		holder.productCompany.setTextColor(stdTextColor);
		try {
			// SelectArg binds the product name as a query argument rather than splicing it into
			// SQL; an SQLException is logged and binding goes on.
			SelectArg holderArg = new SelectArg();
			holderArg.setValue(product.getName());
			dao.queryForEq("name", holderArg);
		} catch (SQLException e) {
			Log.e(TAG, "Exception: ", e);
		}

	}

}
