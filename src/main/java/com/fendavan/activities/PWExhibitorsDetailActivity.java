/*
 * Shows one exhibitor's details in a fragment inside the sliding-menu frame. onCreate reads the
 * event from the intent, builds its PWEventHelper and passes the event's detail style to the base
 * onCreate. setUpDesign then styles the left navigation and the detail fragment's background. The
 * action bar, sliding menu, nav list and tracking hooks all delegate to the helper, keyed by the
 * event string. Both back and home return to the previous screen with a push-left animation.
 */
package com.fendavan.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWExhibitor;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.util.HashMap;

public class PWExhibitorsDetailActivity extends PWSlidingFragmentActivity {

    private static final String TAG = "PWExhibitorsDetailActivity";

    private PWExhibitor exhibitor;

    protected PWEventHelper eventHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        event = getIntent().getParcelableExtra("event");
        eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());

        // This screen uses getDetailStyle, not the event style; eventHelper must exist before this
        // call because it supplies that style.
        super.onCreate(savedInstanceState,
                R.layout.event_exhibitor_detail_activity,
                R.layout.event_left_nav,
                eventHelper.getDetailStyle(event.getEventString()));

        pwApp.setUpEvents(
                pwApp,
                pwApp.getConfig(),
                PWFileUtility.getPwFileUtility(getApplicationContext()),
                prefs.getString("event_path", ""));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is handled as back, and the item is then also passed to the base handler.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The push-left pair animates the return to the previous screen; no explicit finish call
        // follows here.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void setUpDesign(Context _context) {
        eventHelper.initLeftNavigationView(
                event.getEventString(),
                findViewById(R.id.nav_list),
                (TextView) findViewById(R.id.navigation_header));

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.exhibitordetail_fragment);
        // The background is set on the fragment's root view, using the event's detail body image.
        View exhibitorDetailLayout = fragment.getView();
        exhibitorDetailLayout.setBackgroundResource(eventHelper.getExhibitorDetailBodyBG(event.getEventString()));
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
        AppMeasurement siteCat = pwApp.getSiteCat();
        siteCat.account = config.get("sitecat-account");
        // For an app name "App" this gives "App-Exhibitor Detail " with a trailing space.
        siteCat.pageName = getString(R.string.app_name) + "-Exhibitor Detail ";  // Page Name
        siteCat.track();
    }

    @Override
    public void setUpFlurry(HashMap<String, String> configIn) {
        initFlurry(event, "Exhibitor Detail");
    }

    public PWExhibitor getCurrentExhibitor() {

        return exhibitor;
    }

}
