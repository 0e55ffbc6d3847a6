/*
 * Shows one web page for an event inside the sliding-menu activity frame. onCreate reads the event
 * and the page URL from the intent, builds the event's PWEventHelper and style, and passes them to
 * the base onCreate. setUpDesign fills the left navigation and loads the URL into the main web
 * view. The action bar, sliding menu, nav list and tracking hooks all delegate to the helper,
 * keyed by the event string. An inner AsyncTask downloads advertisement HTML, caches the wrapped
 * markup in preferences and shows it in an ad web view, sharing the activity's prefs and webView
 * fields.
 */
package com.fendavan.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.custom.PWSlidingActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class PWEventWebViewActivity extends PWSlidingActivity {

    private static final String TAG = "PWEventWebViewActivity";

    private String pageUrl;

    private PWEvent event;

    protected PWEventHelper eventHelper;

    protected WebView webView;

    private AppMeasurement siteCat;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The event extra is required, because every later step keys off event.getEventString().
        event = getIntent().getParcelableExtra("event");
        eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());

        pageUrl = getIntent().getStringExtra("webviewUrl");
        Log.d(TAG, "---- onCreate pageUrl="+pageUrl);

        // eventHelper has to be built before this call because the third argument, the theme style
        // for this event, comes from it.
        super.onCreate(savedInstanceState,
                R.layout.event_webview_activity,
                R.layout.event_left_nav,
                eventHelper.getEventStyle(event.getEventString()));

        // pwApp and prefs are read only after the base onCreate has run; if no event_path has been
        // saved, setUpEvents receives an empty string.
        pwApp.setUpEvents(
                pwApp,
                pwApp.getConfig(),
                PWFileUtility.getPwFileUtility(getApplicationContext()),
                prefs.getString("event_path", ""));
        // The ad request starts only after the layout exists, because onPostExecute looks up
        // webviewtabadwebview in it.
        new LoadAdAsync().execute();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button has an action, which opens the sliding menu; true is returned for
        // every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                showMenu();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The animation is set after the back navigation and before finish, so the closing
        // transition uses the push-right pair.
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setUpDesign(Context _context) {

        eventHelper.initLeftNavigationView(
                event.getEventString(),
                findViewById(R.id.nav_list),
                (TextView)findViewById(R.id.navigation_header));

        WebView mainWebView = (WebView) findViewById(R.id.event_webview);
        mainWebView.loadUrl(pageUrl);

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

        siteCat = pwApp.getSiteCat();
        siteCat.account = config.get("sitecat-account");
        // The suffix is appended straight to the app name with no separator, so an app name "App"
        // gives the page name "AppEvent WebView".
        siteCat.pageName = getString(R.string.app_name) + "Event WebView";  // Page Name
        siteCat.track();

    }

    @Override
    public void setUpFlurry(HashMap<String, String> configIn) {
        initFlurry(event, "Event Web View");
    }

    /**
     * LoadAdAsync
     *
     * Downloads the news advertisement HTML, stores it in the preferences
     * and shows it in the ad web view.
     */
    private class LoadAdAsync extends AsyncTask<URL, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(URL... p) {

            Boolean result = false;
            // When offline nothing is fetched and result stays false, so onPostExecute leaves the
            // ad view alone.
            if (pwApp.isOnline()) {

                final String htmltemplate = "<html><head></head><body style=\"margin:0; text-align: center;\"><content></body></html>";
                final StringBuilder contentBuilder = new StringBuilder();

                InputStream in = null;
                try {

                    // This replaces the activity's shared prefs field with the private
                    // PWNewsReaderPrefs store, which onPostExecute then reads back.
                    prefs = getSharedPreferences("PWNewsReaderPrefs", MODE_PRIVATE);

                    // ------------------- load main ad content

                    URL url = new URL(config.get("latestnews-advertisement"));
                    in = url.openStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // Lines are appended without separators, so line breaks in the downloaded HTML
                    // are dropped.
                    while ((line = br.readLine()) != null) {
                        contentBuilder.append(line);
                    }

                    SharedPreferences.Editor editor = prefs.edit();
                    // The downloaded markup takes the place of the <content> placeholder inside
                    // the centered, margin-free body of the template.
                    editor.putString(
                            "newsAdString",
                            htmltemplate.replace("<content>", contentBuilder.toString()));
                    // commit writes synchronously, so the value is stored before result is set and
                    // before onPostExecute reads it.
                    editor.commit();

                    in.close();
                    // result becomes true only after the whole download and the save have
                    // succeeded; any exception caught below leaves it false.
                    result = true;
                } catch (MalformedURLException e1) {
                    Log.e(TAG, "Exception: ", e1);
                } catch (IOException e2) {
                    Log.e(TAG, "Exception: ", e2);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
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

            if (aBoolean && prefs != null) {

                webView = (WebView) findViewById(R.id.webviewtabadwebview);
                // clearCache(false) keeps disk files and drops only the in-memory cache; clearView
                // blanks the previous content before new data is loaded.
                webView.clearCache(false);
                webView.clearView();
                String html = prefs.getString("newsAdString", "");
                // HTML that contains empty.gif is treated as no advertisement, so the view is
                // neither loaded nor made visible.
                if (!html.contains("empty.gif")) {
                    webView.loadData(html, "text/html", "utf-8");
                    webView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
