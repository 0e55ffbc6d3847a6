/*
 * Lists a conference's exhibitors from the event's SQLite file and, on landscape tablets, also
 * shows the selected exhibitor's details. onCreate opens the database read-only, runs the company
 * query into a cursor adapter for the list view, picks the current exhibitor and starts an
 * advertisement load. onResume reopens the database whenever the handle is null or closed, then
 * re-queries. currentExhibitor is shared state: it comes from the intent, from the first cursor
 * row or from saved instance state, and it is pushed to the detail fragment on resume. Styling,
 * menus and tracking all delegate to PWEventHelper, keyed by the event string.
 */
package com.fendavan.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWExhibitorCursorAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWExhibitor;
import com.fendavan.ffn.R;
import com.fendavan.fragments.PWExhibitorDetailFragment;
import com.fendavan.fragments.PWExhibitorListFragment;
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.fendavan.utils.PWUiUtils;

import java.io.File;
import java.util.HashMap;

public class PWExhibitorsActivity extends PWSlidingFragmentActivity {

    private static final String TAG = "PWExhibitorsActivity";

    private PWEvent event;

    /**
     * This is the exhibitor shown in the detail pane; it survives recreation through
     * onSaveInstanceState under the key "exhibitor".
     */
    private PWExhibitor currentExhibitor;

    /**
     * The handle is null when the file is missing or opening failed; onResume treats that, or a
     * closed handle, as the signal to reopen.
     */
    private SQLiteDatabase database;

    // dbid is aliased to _id for the cursor adapter
    protected final String allExhibitorsQuery = "SELECT dbid as _id, name, booth, address, city, state, zipcode, website, emailaddress, phonenumber, faxnumber, country, description, logo_path FROM company ORDER BY name;";

    private PWExhibitorCursorAdapter adapter;

    protected PWEventHelper eventHelper;

    /**
     * This is the current result cursor, replaced each time onResume reopens the database.
     */
    Cursor cursor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        event = getIntent().getParcelableExtra("event");
        eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());

        // eventHelper must exist before this call, because it supplies the event's theme style.
        super.onCreate(savedInstanceState,
                R.layout.event_exhibitors_activity,
                R.layout.event_left_nav,
                eventHelper.getEventStyle(event.getEventString()));

        File dbFile = new File(event.getDbPath());
        // When the event has no database file, the list gets no adapter and the empty-state text
        // is shown instead.
        if (dbFile.exists()) {

            try {

                // The database is opened read-only, and this screen only ever queries it.
                database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                cursor = database.rawQuery(allExhibitorsQuery, null);
                adapter = new PWExhibitorCursorAdapter(getApplicationContext(), event, cursor, 0);
                // This runs after the adapter is built, so the first-row fallback can read the
                // adapter's cursor.
                initCurrentExhibitor();

                ListView exhibitorListView = (ListView) findViewById(R.id.exhibitor_listview);
                exhibitorListView.setAdapter(adapter);

            } catch (Exception ex) {

                Log.e(TAG, "Exception: "+ex.getMessage());

                // On any failure the partial state is torn down, leaving database and cursor null
                // so that onResume retries while the file still exists.
                if (adapter!=null) {
                    adapter.changeCursor(null);
                }

                if (database!=null && database.isOpen()) {
                    database.close();
                    database = null;

                }
                cursor = null;


            }
        } else {

            TextView textview = (TextView)findViewById(R.id.exhibitor_emptyview);
            if (textview!=null) {
                textview.setVisibility(View.VISIBLE);
            }

        }

        pwApp.setUpEvents(
                pwApp,
                pwApp.getConfig(),
                PWFileUtility.getPwFileUtility(getApplicationContext()),
                prefs.getString("event_path", ""));

        // The task is started with no arguments; doInBackground ignores its parameters.
        LoadAdAsync loadAdAsync = new LoadAdAsync();
        loadAdAsync.execute();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This may store null when no exhibitor was chosen; onRestoreInstanceState ignores a null
        // value.
        outState.putParcelable("exhibitor", currentExhibitor);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onStart and before onResume. A restored exhibitor therefore
        // replaces the one set in onCreate, and because it is non-null it stops onResume from
        // picking the first row again.
        PWExhibitor thisExhibitor = savedInstanceState.getParcelable("exhibitor");
        if (thisExhibitor != null) {
            currentExhibitor = thisExhibitor;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        // The menu resource to inflate is chosen per event string.
        inflater.inflate(eventHelper.getEventSearchMenu(event.getEventString()), menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                showMenu();
                break;
            // The list fragment handles the search item first. Focus then moves to EditText01 and
            // the keyboard is requested; SHOW_IMPLICIT marks the request as not user-initiated, so
            // the system may decline to show it.
            case R.id.search_tab:
                // When the action bar search icon is tapped
                PWExhibitorListFragment listFragment = (PWExhibitorListFragment) getSupportFragmentManager().findFragmentById(R.id.exhibitorlist_fragment);
                listFragment.onOptionsItemSelected(item);

                // Focus on the edittext
                EditText editText = (EditText) findViewById(R.id.EditText01);
                editText.requestFocus();
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

                break;
        }

        // Every item is reported as handled.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // pwApp is read again from the application object on each start.
        pwApp = (PWApplication) getApplication();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");

        super.onResume();

        // && binds tighter than ||, so the database is reopened when there is no handle and the
        // file exists, or when the handle exists but is closed. For example, after onCreate's
        // failure path the handle is null, so a present file triggers a retry; with no file and no
        // handle nothing happens.
        if (database == null && (new File(event.getDbPath())).exists()
                ||(database != null && !database.isOpen())) {
            Log.d(TAG, "onResume - opening database");
            try {
                database = SQLiteDatabase.openDatabase(event.getDbPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                cursor = database.rawQuery(allExhibitorsQuery, null);
                // The existing adapter is kept and only its cursor is replaced; a new adapter is built
                // only when onCreate never made one.
                if (adapter != null) {

                    adapter.changeCursor(cursor);

                } else {
                    adapter = new PWExhibitorCursorAdapter(getApplicationContext(), event, cursor, 0);
                    ((ListView) findViewById(R.id.exhibitor_listview)).setAdapter(adapter);
                    findViewById(R.id.exhibitor_emptyview).setVisibility(View.GONE);
                }
            } catch (Exception ex) {

                Log.e(TAG, "Exception: "+ex.getMessage());

                // As in onCreate, a failed retry leaves no open handle, so the next resume tries
                // again.
                if (database!=null && database.isOpen()) {
                    database.close();
                    database = null;
                }
            }
        }

        if (currentExhibitor == null) {
            initCurrentExhibitor();
        }

        // On landscape tablets the detail fragment gets the event's body background and is
        // refreshed with currentExhibitor on every resume, so it shows a restored or newly picked
        // exhibitor; the nav list is rebuilt too.
        if (PWUiUtils.isLandscapeHoneyCombTablet(getApplicationContext())) {

            Log.d(TAG, "---- onResume-isLandscapeHoneyCombTablet");

            PWExhibitorDetailFragment exhibitorDetailFragment = (PWExhibitorDetailFragment) getSupportFragmentManager().findFragmentById(R.id.exhibitordetail_fragment);
            View exhibitorDetailLayout = exhibitorDetailFragment.getView();
            exhibitorDetailLayout.setBackgroundResource(eventHelper.getExhibitorDetailBodyBG(event.getEventString()));

            exhibitorDetailFragment.updateContent(currentExhibitor, event);
            setUpNavList();
        }

    }   // end - onResume

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (PWUiUtils.isLandscapeHoneyCombTablet(getApplicationContext())) {
            Handler handler = new Handler();
            // After a 1000 ms delay, the secondary menu opens only if the intent carried
            // showProducts=true, and only on landscape tablets.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getIntent().getBooleanExtra("showProducts", false)) {
                        showSecondaryMenu();
                    }
                }
            }, 1000);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each link of the chain is null-checked before use; on landscape tablets an open
        // secondary menu is closed back to the content view when the screen pauses.
        if (getApplicationContext()!=null && getSlidingMenu()!=null && getSlidingMenu().getSecondaryMenu()!=null) {
            if (PWUiUtils.isLandscapeHoneyCombTablet(getApplicationContext()) && getSlidingMenu().getSecondaryMenu().isShown()) {
                showContent();
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter!=null) {
            adapter.closeDatabase();
        }
    }

    public PWExhibitor getCurrentExhibitor() {
        return currentExhibitor;
    }

    public void setCurrentExhibitor(PWExhibitor currentExhibitor) {
        this.currentExhibitor = currentExhibitor;
    }

    public PWExhibitorCursorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PWExhibitorCursorAdapter adapter) {
        this.adapter = adapter;
    }

    public PWEvent getEvent() {
        return event;
    }

    public void setEvent(PWEvent event) {
        this.event = event;
    }

    @Override
    public void setUpDesign(Context _context) {

        // The helper returns a color resource id, which is resolved once to a color value for the
        // header text.
        int headerTextColor = getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString()));

        // Title text
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        TextView tv = (TextView) findViewById(R.id.exhibitor_list_header_text);
        tv.setTypeface(tf);
        tv.setTextColor(headerTextColor);

        eventHelper.initLeftNavigationView(
                event.getEventString(),
                findViewById(R.id.nav_list),
                (TextView)findViewById(R.id.navigation_header));

        View exhibitorHeader = findViewById(R.id.exhibitor_list_header);
        View exhibitorsListView = findViewById(R.id.exhibitor_listview);

        ImageView exhibitorsListIcon = (ImageView) findViewById(R.id.exhibitor_list_header_icon);

        // The header icon, header background and list background are each picked per event string.
        exhibitorsListIcon.setImageResource(eventHelper.getExhibitorListingIcon(event.getEventString()));
        exhibitorHeader.setBackgroundResource(eventHelper.getExhibitorsHeaderBG(event.getEventString()));
        exhibitorsListView.setBackgroundResource(eventHelper.getExhibitorsBodyBG(event.getEventString()));
    }

    @Override
    public void setUpActionBar() {
        ActionBar actionbar = getSupportActionBar();
        eventHelper.initEventActionBar(event,
                actionbar
        );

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
        // For an app name "App" this gives "App-Exhibitors Listing".
        siteCatalyst.pageName = getString(R.string.app_name) + "-Exhibitors Listing";
        siteCatalyst.track();

    }

    @Override
    public void setUpFlurry(HashMap<String, String> configIn) {
        initFlurry(event, "Exhibitor Listing");
    }

    /**
     * initCurrentExhibitor
     *
     * Initializes the current exhibitor from the intent extra, or else from
     * the first row of the adapter cursor.
     */
    private void initCurrentExhibitor() {

        // An exhibitor in the intent takes priority; an extra that is present but null falls
        // through to the first-row rule.
        if (getIntent().hasExtra("exhibitor")) {
            currentExhibitor = getIntent().getParcelableExtra("exhibitor");
            if(currentExhibitor !=null) {
                Log.d(TAG, "---- initCurrentExhibitor from Intent");
            }
        }

        // With no intent exhibitor and rows ordered by name, the first company in that order
        // becomes current; an empty cursor fails moveToFirst and leaves it null.
        if (currentExhibitor == null && adapter != null) {
            if (adapter.getCursor().moveToFirst()) {
                currentExhibitor = new PWExhibitor(adapter.getCursor());
            }
            if(currentExhibitor !=null) {
                Log.d(TAG, "---- initCurrentExhibitor from 1st row");
            }
        }
    }

    /**
     * LoadAdAsync
     *
     * Loads the exhibitors advertisement and shows it in the ad web view.
     */
    private class LoadAdAsync extends AsyncTask<String, Integer, Boolean> {

        private final String TAG = "PWEventExhibitorsActivity#LoadAdAsync";

        /**
         * adUtil is created in doInBackground and read in onPostExecute. It stays null when
         * offline, but then the result is false and onPostExecute never touches it.
         */
        private PWAdUtil adUtil;

        @Override
        protected Boolean doInBackground(String... p) {

            Boolean result = false;
            if (pwApp!=null && pwApp.isOnline()) {

                adUtil = new PWAdUtil(getApplicationContext(),
                        getString(R.string.eventexhibitors_ad_string));
                // The result is whatever loadAdvertisement reports for this event's "exhibitors"
                // advertisement.
                result = adUtil.loadAdvertisement(eventHelper.getEventAdvertisement(event.getEventString(), "exhibitors"));

            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The ad web view is filled only after a successful load.
            if (aBoolean && pwApp!=null) {

                WebView webView = (WebView) findViewById(R.id.exhibitorad_webview);
                adUtil.loadWebView(webView);

            }

        }
    }



}
