/*
 * Builds the shared fixtures for the event tests. fdic registers the application's events the same
 * way the splash screen does and returns the first one. downloadedFdic builds on fdic: it creates
 * the content and floor-plan folders, copies the two bundled schedule databases and writes a small
 * event database, so screens find the event as if it had been downloaded. runService runs an event
 * IntentService inside Robolectric on a parcelled copy of its intent and returns the single
 * broadcast it sent. All the helpers work on the one application object and its
 * "PWNewsReaderPrefs" preferences.
 */
package com.fendavan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWFileUtility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * Test data: the FDIC event set up by the application as the splash screen does, with its files
 * in place as if downloaded (event database, schedule databases, floor-plan map folders).
 */
public final class TestEvents {

	/**
	 * No instances; every member is static.
	 */
	private TestEvents() {
	}

	/** The FDIC event of the config in use, set up as the splash screen does, nothing downloaded. */
	public static PWEvent fdic(Context context) {
		// The cast only works when the test application is the app's PWApplication.
		PWApplication pwApp = (PWApplication) context.getApplicationContext();
		String eventPath = context.getFilesDir().getPath();
		// commit writes synchronously, so event_path is stored before setUpEvents runs on the next
		// line.
		context.getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE).edit()
				.putString("event_path", eventPath).commit();
		pwApp.setUpEvents(pwApp, pwApp.getConfig(), PWFileUtility.getPwFileUtility(context), eventPath);
		// The first registered event is taken as the FDIC one; if setUpEvents registered none,
		// get(0) throws IndexOutOfBoundsException.
		return pwApp.getAvailableEvents().get(0);
	}

	/** The FDIC event of the bundled config, with its content and folders in place. */
	public static PWEvent downloadedFdic(Context context) {
		PWEvent event = fdic(context);
		// mkdirs also creates missing parents and only returns false when the folder already
		// exists, so running the setup again does not fail.
		new File(event.getContentPath()).mkdirs();
		// The map ids are the same four that the served event pack in EventDownloadTest declares.
		// The floor-plan path is joined with "maps/" by plain concatenation, so it is expected to
		// end with a separator.
		for (String mapId : new String[] {"401", "402", "403", "404"}) {
			new File(event.getFloorPlanPath() + "maps/" + mapId).mkdirs();
		}
		PWFileUtility files = PWFileUtility.getPwFileUtility(context);
		// Each call copies a raw resource into the event's base folder under the given file name.
		files.readRawResourceIntoPath(event.getBasePath(), "fdic_event_schedule.db", R.raw.fdic_schedule_of_events);
		files.readRawResourceIntoPath(event.getBasePath(), "fdic_special_events.db", R.raw.fdic_special_events);

		// The event database is written last, once the folders above exist.
		writeDatabase(event.getDbPath());
		return event;
	}

	/** Writes the event database: exhibitors, booths, products, sessions and speakers. */
	static void writeDatabase(String path) {
		// Session times are GMT with a trailing Z, which the sessions list strips from its group
		// keys and adds back in its queries.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		// The tables are created without IF NOT EXISTS, so a second call on the same path fails
		// with an SQLiteException.
		db.execSQL("CREATE TABLE company (dbid INTEGER PRIMARY KEY, name TEXT, booth TEXT, address TEXT, city TEXT,"
				+ " state TEXT, zipcode TEXT, website TEXT, emailaddress TEXT, phonenumber TEXT, faxnumber TEXT,"
				+ " country TEXT, description TEXT, logo_path TEXT)");
		// Company 1 gets two booth rows below (1201 and 1305) and company 2 gets one, so booth
		// lookups see a company with more than one booth.
		db.execSQL("CREATE TABLE company_booth (event_id TEXT, company_id INTEGER, booth TEXT)");
		db.execSQL("CREATE TABLE product (productid INTEGER PRIMARY KEY, name TEXT, description TEXT,"
				+ " description_online TEXT, image_path TEXT, companyid INTEGER)");
		// Three sessions below have parent_session_id 0, and "Pump Math" has 101, which points it
		// at "Hose Handling".
		db.execSQL("CREATE TABLE session (id INTEGER PRIMARY KEY, name TEXT, description TEXT, start_time TEXT,"
				+ " end_time TEXT, start_time_ymd TEXT, tracks TEXT, type TEXT, cancelled INTEGER, room TEXT,"
				+ " parent_session_id INTEGER, session_num INTEGER)");
		db.execSQL("CREATE TABLE speaker (id INTEGER PRIMARY KEY, company TEXT, first TEXT, last TEXT, title TEXT,"
				+ " bio TEXT, address1 TEXT, address2 TEXT, city TEXT, state TEXT, zip TEXT, country TEXT, email TEXT)");
		// Speaker 500 is linked to sessions 100 and 103, speaker 501 to session 101 as Moderator,
		// and sessions 102 has no speaker.
		db.execSQL("CREATE TABLE session_speaker_link (session_id INTEGER, speaker_id INTEGER, speaker_type TEXT)");

		// insert binds its values by position, so every call must give all columns in table order:
		// 14 for company, 3 for company_booth.
		insert(db, "company", 1, "Acme Pumps", "1201", "1 Main St", "Tulsa", "OK", "74101", "http://acme.example",
				"info@acme.example", "555-0100", "555-0101", "USA", "<p>Fire pumps and valves.</p>", "logos/acme.png");
		insert(db, "company", 2, "Blaze Gear", "2300", "9 Oak Ave", "Dayton", "OH", "45401", "http://blaze.example",
				"sales@blaze.example", "555-0200", "", "USA", "<p>Turnout gear.</p>", "logos/blaze.png");
		insert(db, "company_booth", "3262", 1, "1201");
		insert(db, "company_booth", "3262", 1, "1305");
		insert(db, "company_booth", "3262", 2, "2300");
		insert(db, "product", 10, "Hydrant Valve", "<p>A valve.</p>", "", "products/valve.png", 1);
		insert(db, "product", 11, "Pump Seal", "<p>A seal.</p>", "", "products/seal.png", 1);
		insert(db, "product", 12, "Turnout Coat", "<p>A coat.</p>", "", "products/coat.png", 2);
		// Sessions 100, 101 and 102 share one start time, and session 103 starts on the following
		// day.
		insert(db, "session", 100, "Ventilation Tactics", "<p>Opening the roof.</p>", "2016-04-18T13:00:00Z",
				"2016-04-18T14:30:00Z", "2016-04-18", "Truck", "Lecture", 0, "Room 101", 0, 1);
		insert(db, "session", 101, "Hose Handling", "<p>Moving lines.</p>", "2016-04-18T13:00:00Z",
				"2016-04-18T14:30:00Z", "2016-04-18", "Engine", "Workshop", 0, "Room 102", 0, 2);
		insert(db, "session", 102, "Pump Math", "<p>Friction loss.</p>", "2016-04-18T13:00:00Z",
				"2016-04-18T13:30:00Z", "2016-04-18", "Engine", "Paper", 0, "Room 102", 101, 1);
		insert(db, "session", 103, "Leadership", "<p>Command.</p>", "2016-04-19T09:00:00Z", "2016-04-19T10:00:00Z",
				"2016-04-19", "Officer", "Lecture", 0, "Hall A", 0, 3);
		insert(db, "speaker", 500, "Metro Fire", "Dana", "Smith", "Captain", "<p>Twenty years on the truck.</p>",
				"5 Station Rd", "", "Columbus", "OH", "43004", "USA", "dana@metro.example");
		insert(db, "speaker", 501, "County Fire", "Lee", "Jones", "Chief", "<p>Training officer.</p>",
				"", "", "Reno", "NV", "89501", "USA", "lee@county.example");
		insert(db, "session_speaker_link", 100, 500, "Speaker");
		insert(db, "session_speaker_link", 101, 501, "Moderator");
		insert(db, "session_speaker_link", 103, 500, "Speaker");
		// Closing releases the file before the application opens it.
		db.close();
	}

	/**
	 * Runs the event service the intent starts (download, update, deletion) as the system would, on
	 * a copy of the intent and its event; returns the broadcast it sent.
	 */
	@SuppressWarnings("unchecked")
	public static Intent runService(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The broadcast count is taken before the run, so the new broadcast is found by its index
		// and broadcasts from earlier in the same test do not interfere.
		int sent = shadowOf(app).getBroadcastIntents().size();
		// The service class comes from the intent's component, so the intent must be explicit; a
		// null component throws NullPointerException here.
		Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent()
				.getClassName());
		// A write-and-read round trip through a Parcel gives the service new intent and event
		// objects, as a real service start would.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The read position is rewound to the start; without this, createFromParcel would read
		// past the written data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// Bundle extras are unparcelled lazily with this class loader, which is the one that can
		// resolve the PWEvent extra.
		copy.setExtrasClassLoader(PWEvent.class.getClassLoader());
		// create followed by handleIntent runs onHandleIntent synchronously on the test thread,
		// not on a worker thread.
		Robolectric.buildIntentService(service, copy).create().handleIntent();
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Exactly one new broadcast is required; if there is none, or more than one, the test
		// fails.
		assertEquals(sent + 1, broadcasts.size());
		return broadcasts.get(sent);
	}

	/**
	 * One placeholder per value, so three values give "?, ?, ?". A call with no values still
	 * produces a single "?".
	 */
	private static void insert(SQLiteDatabase db, String table, Object... values) {
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < values.length; i++) {
			marks.append(", ?");
		}
		// Values are bound, not spliced into the SQL, so quotes in text need no escaping; only the
		// table name is concatenated.
		db.execSQL("INSERT INTO " + table + " VALUES (" + marks + ")", values);
	}
}
