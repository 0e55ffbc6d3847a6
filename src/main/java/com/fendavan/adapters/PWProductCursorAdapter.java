package com.fendavan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWDatabaseHelper;
import com.fendavan.utils.PWEventHelper;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.List;

/**
 * PWProductCursorAdapter.java
 * 
 * This class is responsible for the custom ListViewAdapter used by the PWProductsFragment.
 * 
 * It extends the Android CursorAdapter Class to extract the values provided by the cursor and store
 * them into the proper ViewHolder objects.
 * 
 * It overrides the newView() and bindView() methods in order to provide a custom view at the object
 * level and does all the loading of content as necessary.
 * 
 * NOTE: Company information is read directly through SQLiteDatabase, while favorites are stored
 * 	     through ORMLite.
 * 
 *
 */
public class PWProductCursorAdapter extends CursorAdapter {
	
	/* Logging Identifier */
	private static final String TAG = "PWProductCursorAdapter";
	/* Parent calling context of this adapter */
	protected Context mContext;
	/* Instance of the currently selected event */
	protected PWEvent event;
	/* Object that handles resources for events */
	protected PWEventHelper eventHelper;
	/* Instance of the database backend */
	private SQLiteDatabase database;
	/* Dao to communicate database operations generically */
	private Dao<PWProduct, Integer> dao;
	/* Database Helper to communicate with the database without opening and closing the database */
	private PWDatabaseHelper helper;
	
    public PWProductCursorAdapter(Context context, Cursor c, 
    		PWEvent event, int flags) {
        super(context, c, flags);
        mContext = context;
        this.event = event;
        
        // The event helper and the text colors it supplies are chosen by the event string of the
        // event passed in.
        eventHelper = PWEventHelper.getPwEventHelper(context, event.getEventString());
        
        helper = OpenHelperManager.getHelper(mContext, PWDatabaseHelper.class);
        
		// If the DAO cannot be obtained, dao stays null and the favorite lookup in bindView fails
		// on each row.
		try {
			dao = helper.getPWProductDataDao();
		} catch (SQLException e) {
			e.printStackTrace();
		} 
    }
    
    /**
     * Release the database helper
     */
    public void closeDatabase() {
    	// Pairs with getHelper in the constructor; the click handler releases its own.
    	OpenHelperManager.releaseHelper();
    }
    
    /**
     * Describes how a new view is created from scratch
     * @params context - parent context
     *         cursor -  cursor object, which provides the cursor with the current 
     *         		    position in the backend data structure
     *         viewGroup - view given to inflate the newly created view in as its parent
     */
    @Override
    public View newView(Context context,  Cursor cursor, ViewGroup viewGroup) {
    	
    	// Inflate the view by connecting the newly created item to a ListView item layout
        View v = LayoutInflater.from(context).inflate(R.layout.event_product_list_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(); // Create a placeholder view for data in the list
        
        // Connect view object to the view holder object
        holder.productName = (TextView)v.findViewById(R.id.product_name);
        holder.productCompany = (TextView)v.findViewById(R.id.product_company_name);
        holder.productImage = (ImageView)v.findViewById(R.id.product_logo);
        holder.favoriteStar = (ImageButton)v.findViewById(R.id.product_favorite_star);
        holder.favorited = false;

        /* Get colors for format, which will be applied to various parts of the layout. */
        int companyColor = context.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
        int productColor = context.getResources().getColor(eventHelper.getHighlightTextColor(event.getEventString()));

        /* Set the formatting on the product and company names */
        holder.productName.setTextColor(productColor);
        holder.productCompany.setTextColor(companyColor);
        
        v.setTag(holder);
       
        return v;
    }

    /**
     * Bind the underlying data to each of the views.  Handles binding to a single entry
     * @params view   - newly inflated view
     *         context - parent context
     *         cursor -  cursor object, which provides the cursor with the current 
     *         		    position in the backend data structure
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
    	
		/* Create a product object from the cursor and get needed attributes */
		final PWProduct product = new PWProduct(cursor);
		String name = product.getName();
		// The image path is relative and is resolved against the event's image base path.
		String imgPath = event.getImageBasePath() + product.getImagePath();

		// Get View Holder
		final ViewHolder holder = (ViewHolder) view.getTag();

		// Setting the fields
		holder.productName.setText(name);
		// Every field is reset here, because the holder may carry state from the product that used
		// this row before.
		holder.product = name;
		holder.productImage.setTag(name);
		holder.favorited = false;

		/* Get the company information and set it to the product if available */
		PWExhibitor company = null;
		Cursor companyCursor = null;
		String companyNameQuery = "SELECT dbid, name, booth, address, city, state, zipcode, website, emailaddress, " +
								  "phonenumber, faxnumber, country, description, logo_path FROM company WHERE dbid = ";
		try {

			// The event database is opened and closed once for every row bound, and read only.
			database= SQLiteDatabase.openDatabase(event.getDbPath(), null,
					SQLiteDatabase.OPEN_READONLY
				| SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // The company id is appended directly to the SQL text instead of being passed as a
            // bound argument.
            companyCursor = database.rawQuery(companyNameQuery + product.getCompanyId() + ";", null);

			// If several rows match, the last one wins for both the text and the tag.
			if (companyCursor.moveToFirst()){
				while (!companyCursor.isAfterLast()){
					company = new PWExhibitor(companyCursor);
					companyCursor.move(1);
					holder.productCompany.setTag(company);
				}				
			}

			// When no company is found, the text from a recycled row stays in place.
			if (company != null){
				holder.productCompany.setText(company.getName());
			}
		} catch (Exception ex){
			Log.e(TAG, "Exception: " + ex.getMessage());
		}
		finally{
			if (companyCursor != null && !companyCursor.isClosed())
				companyCursor.close();
			if (database != null && database.isOpen())
				database.close();
		}

		// Load image, decode it to a Bitmap and return the Bitmap
		Picasso.with(context).load(imgPath).into(holder.productImage);
		// Check for images that simple may not exist.
		if (product.getImagePath() == null || product.getImagePath().isEmpty()) {
			// Picasso's request is still issued first; clearing the drawable is what blanks rows
			// that have no image.
			holder.productImage.setImageDrawable(null);
		}

        /* Get colors for format, which will be applied to various parts of the layout. */
        int companyColor = context.getResources().getColor(eventHelper.getStandardTextColor(event.getEventString()));
        int productColor = context.getResources().getColor(eventHelper.getHighlightTextColor(event.getEventString()));

        /* Set the formatting on the product and company names */
        holder.productName.setTextColor(productColor);
        holder.productCompany.setTextColor(companyColor);
    	   	    	
		/* Check if the product exists in the database */
		List<PWProduct> prodList = null;
    	try{
    		
    		/* 
    		 * Construct a query using the dao interface that binds the product name
    		 * through a SelectArg parameter.
    		 */
    		SelectArg selArg = new SelectArg();
	    	selArg.setValue(product.getName());
    		// A product counts as favorited when any stored row has the same name, whichever event
    		// it belongs to.
    		prodList = dao.queryForEq("name", selArg);
    	} catch (SQLException e){
    		Log.e(TAG, "Exception: ", e);
    	}
    	
    	// Draw the favorite button based on whether or not the product exists in the database
    	if (prodList != null && !prodList.isEmpty()){
    		// Both branches set the icon, because recycled rows would otherwise keep the star of
    		// the product shown before.
    		holder.favoriteStar.setImageResource(eventHelper.getFavoriteStarIcon(event.getEventString()));
    		holder.favorited = true;
    		view.invalidate();
    	} else{
    		holder.favoriteStar.setImageResource(eventHelper.getNotFavoriteStarIcon(event.getEventString()));
    		holder.favorited = false;
    		view.invalidate();
    	}

    	// Set the listener for the click events of the favorite button
    	holder.favoriteStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
                try{

                    PWDatabaseHelper databaseHelper = OpenHelperManager.getHelper(mContext, PWDatabaseHelper.class);

                    Dao<PWProduct, Integer>dao = databaseHelper.getPWProductDataDao();

					// If previously favorited, then remove the favorite
                    if (holder.favorited) {

                    	// In order to delete an item on the table, the proper approach is to create a
                    	// delete builder and call the delete method on that builder object.
                    	DeleteBuilder<PWProduct, Integer> deleteBuilder = dao.deleteBuilder();

                    	// The parameters within the query that the delete method is built upon 
                    	// are referenced by where().eq().
                    	deleteBuilder.where().eq("name", new SelectArg(product.getName()));
                    	deleteBuilder.delete();

                    	holder.favoriteStar.setImageResource(eventHelper.getNotFavoriteStarIcon(event.getEventString()));
                        holder.favorited = false;
                        
                    // Otherwise save the product as a favorite.
                    } else{

                        // The event id is stamped on the product just before it is stored as a
                        // favorite.
                        product.setEventId(eventHelper.getEventId(event.getEventString()));
                        dao.createIfNotExists(product);
                        
                        holder.favoriteStar.setImageResource(eventHelper.getFavoriteStarIcon(event.getEventString()));
                        holder.favorited = true;
                    }
                    v.invalidate();
                } catch (SQLException e){
                	Log.e(TAG, "SQLException: ", e);
                }
                OpenHelperManager.releaseHelper();
            }
        });
    }

    /**
     * Caches the views of a product list item.
     */
    static class ViewHolder {
        TextView productName;
        TextView productCompany;
        ImageView productImage;
        ImageButton favoriteStar;
        /**
         * Mirrors the star icon and is the only thing that decides whether a click adds or
         * removes.
         */
        boolean favorited;
        String product;
    }

}
