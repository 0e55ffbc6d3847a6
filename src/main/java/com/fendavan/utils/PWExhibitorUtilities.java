package com.fendavan.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.data.PWProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Exhibitor queries on an event's database: the booths of an exhibitor, its products, and the
 * exhibitors at a booth. Booths beyond a company's own are in the company_booth table, which some
 * event databases lack; the company's own booth is used then.
 */
public class PWExhibitorUtilities {
	/**The log tag for the class*/
	private static final String TAG = "PWExhibitorUtilities";

	/** The column order PWExhibitor(Cursor) reads. */
	private static final String EXHIBITOR_COLUMNS = "dbid, name, booth, address, city, state, zipcode, website, "
			+ "emailaddress, phonenumber, faxnumber, country, description, logo_path";

	private static final String EXHIBITOR_BOOTHS_QUERY = "SELECT booth FROM company_booth "
			+ "WHERE event_id = ? AND company_id = ? ORDER BY booth;";
	/** The column order PWProduct(Cursor) reads. */
	private static final String EXHIBITOR_PRODUCTS_QUERY = "SELECT productid, name, description, description_online, "
			+ "image_path, companyid FROM product WHERE companyid = ? ORDER BY name;";
	private static final String BOOTH_EXHIBITORS_QUERY = "SELECT " + EXHIBITOR_COLUMNS + " FROM company "
			+ "WHERE booth = ? OR dbid IN (SELECT company_id FROM company_booth WHERE event_id = ? AND booth = ?) "
			+ "ORDER BY name;";
	private static final String BOOTH_COMPANIES_QUERY = "SELECT " + EXHIBITOR_COLUMNS + " FROM company "
			+ "WHERE booth = ? ORDER BY name;";

	private PWEvent event;

	public PWExhibitorUtilities(PWEvent event, Context context) {
		this.event = event;
	}

	private SQLiteDatabase openDatabase() {
		return SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY
				| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * All booths of the exhibitor at this event: its own booth, then those listed for it in
	 * company_booth.
	 */
	public List<String> getExhibitorBoothList(PWExhibitor exhibitor) {
		// The company's own booth comes first.
		List<String> booths = new ArrayList<String>(exhibitor.getBoothNames());
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = openDatabase();
			c = db.rawQuery(EXHIBITOR_BOOTHS_QUERY,
					new String[] { event.getEventId(), Integer.toString(exhibitor.getDbid()) });
			while (c.moveToNext()) {
				String booth = c.getString(0);
				if (booth != null && booth.length() > 0 && !booths.contains(booth)) {
					booths.add(booth);
				}
			}
		} catch (SQLException e) {
			Log.i(TAG, "Exhibitor booths not read: " + e.getMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return booths;
	}

	/**
	 * The exhibitor's products, sorted by name.
	 */
	public List<PWProduct> getExhibitorProducts(PWExhibitor exhibitor) {
		List<PWProduct> products = new ArrayList<PWProduct>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = openDatabase();
			c = db.rawQuery(EXHIBITOR_PRODUCTS_QUERY, new String[] { Integer.toString(exhibitor.getDbid()) });
			while (c.moveToNext()) {
				products.add(new PWProduct(c));
			}
		} catch (SQLException e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return products;
	}

	/**
	 * The exhibitors at a booth, sorted by name: those whose own booth it is and those listed
	 * for it in company_booth.
	 * @param boothKey the booth name, as in the floor plan's booth coordinates
	 */
	public ArrayList<PWExhibitor> getBoothExhibitorList(String boothKey) {
		ArrayList<PWExhibitor> exhibitors = new ArrayList<PWExhibitor>();
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = openDatabase();
			try {
				c = db.rawQuery(BOOTH_EXHIBITORS_QUERY, new String[] { boothKey, event.getEventId(), boothKey });
			} catch (SQLException e) {
				// no company_booth table
				Log.i(TAG, "Booth exhibitors from company only: " + e.getMessage());
				c = db.rawQuery(BOOTH_COMPANIES_QUERY, new String[] { boothKey });
			}
			while (c.moveToNext()) {
				exhibitors.add(new PWExhibitor(c));
			}
		} catch (SQLException e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		} finally {
			if (c != null)
				c.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return exhibitors;
	}
}
