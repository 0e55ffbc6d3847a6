/*
 * Shows a pull-to-refresh grid of an event's videos. The list is read from a local SQLite database
 * that is unpacked from a downloaded content pack, and tapping a cell opens a player. onStart
 * first shows any list cached in the application object, then starts LoadVideosAsync when that
 * cache is empty or thirty minutes old. LoadVideosAsync updates the pack through a binary patch or
 * a full download, unzips it, reads the video table into the application cache, and hands the
 * result to the adapter in onPostExecute. The search menu item queries the same database by title,
 * and the database field is shared by the search listeners and the lifecycle methods, which close
 * it on pause and stop; the task reads through a handle of its own.
 */
package com.fendavan.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.PWApplication;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.data.PWVideo;
import com.fendavan.ffn.R;
import com.fendavan.pwpulltorefresh.library.PullToRefreshBase;
import com.fendavan.pwpulltorefresh.library.PullToRefreshGridView;
import com.fendavan.utils.OpenVCDiffWrapper;
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWBinaryDiffUtil;
import com.fendavan.utils.PWCompressionManager;
import com.fendavan.utils.PWEventHelper;
import com.fendavan.utils.PWFileUtility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PWEventVideosActivity extends PWSlidingFragmentActivity {
    private static final String TAG = "PWEventVideosActivity";
    /**
     * localDBPath and videosLocalPath are filled in onCreate from config and must be set before
     * the search item or LoadVideosAsync run, since both build File objects from them.
     */
    protected String localDBPath;
    protected String videosLocalPath;
    protected String videosDBVersionUrl;
    protected String remoteVideosDBFile;
    protected PWEventHelper eventHelper;
    /**
     * Resolved once in onCreate from the event's standard text color and applied to every grid
     * cell's title in the adapter.
     */
    private int standardTextColor;
    private PWEvent event;

    protected PWEventVideosAdapter pwVideosAdapter;
    protected PullToRefreshGridView gridView;
    /**
     * Read-only handle to the local videos database for the search. It is reopened on demand,
     * closed after each query and again in onPause and onStop, so every user checks isOpen before
     * querying. LoadVideosAsync opens its own, which the main thread never closes.
     */
    protected SQLiteDatabase database;
    /**
     * Holds the list last taken from the application cache.
     */
    protected ArrayList<PWVideo> playlist = new ArrayList<PWVideo>();
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The event must be read before super.onCreate, because the base call needs the event's
        // style and every later helper call is keyed on its event string.
        event = getIntent().getParcelableExtra("event");

        eventHelper = PWEventHelper.getPwEventHelper(getApplicationContext(), event.getEventString());
        standardTextColor = eventHelper.convertToColorResourceId(eventHelper.getStandardTextColor(event.getEventString()));

        super.onCreate(savedInstanceState, R.layout.pw_videos, R.layout.event_left_nav, eventHelper.getEventStyle(event.getEventString()));

        gridView = (PullToRefreshGridView) findViewById(R.id.pw_videos_gridview);
        gridView.setEmptyView(findViewById(R.id.emptyview));

        // When offline, the empty view explains the missing connection instead of showing its
        // default text.
        if (!pwApp.isOnline()) {
            TextView emptyView = (TextView) findViewById(R.id.emptyview);
            emptyView.setText(getText(R.string.empty_videos_no_connection));
        }

        /* Initialize Local Storage Strings */
        localDBPath = config.get("event-videos-local-db-path")
                .replaceAll("~", getFilesDir().getPath());
        // Every "~" in the configured paths, here and in the database path above, is replaced with
        // the app's files directory. A value like "~/videos" becomes the files directory followed
        // by "/videos".
        videosLocalPath = config.get("event-videos-local-path")
                .replaceAll("~", getFilesDir().getPath());
        videosDBVersionUrl = config.get("event-videos-version-url");
        remoteVideosDBFile = config.get("event-videos-db-file");

        // The adapter receives the list object itself. Its setVideos clears and refills whatever
        // list it holds, so the adapter keeps a single backing list for its lifetime.
        pwVideosAdapter = new PWEventVideosAdapter(this, playlist);
        gridView.getRefreshableView().setAdapter(pwVideosAdapter);
        gridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(PWEventVideosActivity.this, PWEventVideoPlayer.class);
                // The position is read from the adapter, which also holds search results.
                intent.putExtra("videourl", pwVideosAdapter.getItem(i).getVideoFullLengthPath());
                intent.putExtra("videotitle", pwVideosAdapter.getItem(i).getTitle());
                intent.putExtra("event", event);
                startActivity(intent);
                // Same slide animation as onBackPressed, so opening and leaving screens look
                // consistent.
                overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always starts a fresh load, without the thirty-minute limit used in
                // onStart. The task's onPostExecute ends the refresh animation.
                new LoadVideosAsync().execute();
            }
        });

        // Any change or invalidation of the adapter's data forces the grid to redraw.
        pwVideosAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                gridView.invalidate();
            }

            @Override
            public void onInvalidated() {
                gridView.invalidate();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // The menu resource that holds the search item is chosen per event.
        inflater.inflate(eventHelper.getEventSearchMenu(event.getEventString()), menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toggle the visibility of the sliding menu
            case android.R.id.home:
                showMenu();
                break;

            case R.id.search_tab:
                //Start the search drawer thing
                File test = new File(localDBPath);
                if (test.exists()) {
                    if (database == null || !database.isOpen()) {
                        database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    }

                    // Each tap of the search item reveals the box and cancel button and attaches
                    // fresh listeners, replacing the ones set by an earlier tap.
                    final EditText searchBox = (EditText) findViewById(R.id.EditText);
                    final ImageButton cancelSearchButton = (ImageButton) findViewById(R.id.cancelButton);
                    final TextView emptyView = (TextView) findViewById(R.id.emptyview);
                    searchBox.setVisibility(View.VISIBLE);
                    cancelSearchButton.setVisibility(View.VISIBLE);
                    cancelSearchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchBox.clearComposingText();
                            searchBox.setText("");
                            searchBox.setVisibility(View.GONE);
                            cancelSearchButton.setVisibility(View.GONE);
                            emptyView.setText(R.string.empty_list_text);
                            //Get the cursor and set the adapter
                            if (database == null || !database.isOpen()) {
                                database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                            }
                            // Cancel restores the full list with the same columns and newest-first
                            // order that LoadVideosAsync reads. The database is closed afterward,
                            // so the next use reopens it.
                            final Cursor c = database.query("video", new String[]{"idx", "thumbpath", "videostillurl", "videoFullLength", "title", "description", "length", "pubdate"}, null, null, null, null, "pubdate DESC", null);
                            pwVideosAdapter.setVideos(PWVideo.READ_FROM_CURSOR(c));
                            c.close();
                            database.close();
                        }
                    });

                    searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (database == null || !database.isOpen()) {
                                database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                            }

                            String tableName = "video";
                            // The search text is bound as a parameter, not concatenated into the SQL
                            String query = "Select * FROM " + tableName + " WHERE title LIKE ? ORDER BY pubdate DESC;";
                            // The typed text is wrapped in wildcards, so typing "fish" binds
                            // "%fish%" and matches any title that contains it, newest first.
                            final Cursor c = database.rawQuery(query, new String[]{"%" + v.getText() + "%"});
                            // On zero matches the empty-view text changes. The adapter is then
                            // emptied by setVideos, so that message becomes visible.
                            if (c.getCount() == 0) {
                                emptyView.setText(R.string.no_video_search_results_text);
                            }
                            pwVideosAdapter.setVideos(PWVideo.READ_FROM_CURSOR(c));
                            c.close();
                            database.close();
                            // Returning false leaves the default handling of the editor action to
                            // the framework.
                            return false;
                        }
                    });
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // pwApp is refreshed from the application object on every start, before the ad task, the
        // cache lookup and the timing check use it.
        pwApp = (PWApplication) this.getApplication();

        // Async load ad banner
        (new LoadAdAsync()).execute();

        // The same preferences file is used by LoadVideosAsync for versions, download paths and
        // the last-updated time.
        prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);

        // Grab the playlist from the app
        playlist = pwApp.getVideosList(event.getEventString());
        // The cached list is shown at once, so the grid is not blank while a refresh runs.
        if (playlist != null && !playlist.isEmpty()) {
            pwVideosAdapter.setVideos(playlist);
        }

        long thirtyMins = 1000 * 60 * 30; // 1000ms/sec * 60sec/min * 30min
        long currenttime = System.currentTimeMillis();
        // With no stored timestamp the default is now minus thirty minutes, so elapsedTime equals
        // exactly thirtyMins and a load starts. A timestamp stored ten minutes ago gives 600000 ms
        // against 1800000 ms, so no load runs unless the cache is empty.
        long elapsedTime = currenttime - prefs.getLong(event.getEventString() + "_eventVideosLastUpdated", currenttime - thirtyMins);
        if ((elapsedTime >= thirtyMins || playlist == null || playlist.isEmpty()) && pwApp != null) {
            new LoadVideosAsync().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Any handle left open by a search is released when the activity leaves the
        // foreground.
        if (database != null && database.isOpen()) {
            database.close();
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (database != null && database.isOpen()) {
            database.close();
        }

        // When the application flags needsConfig, this activity finishes on stop instead of
        // staying in the back stack.
        if (PWApplication.needsConfig) {
            finish();
        }

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden after the base call, so leaving uses the same slide as
        // opening a video.
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setUpDesign(Context context) {
        // Navigation, header colors, icons and backgrounds all come from eventHelper, keyed on the
        // event string.
        eventHelper.initLeftNavigationView(event.getEventString(), findViewById(R.id.nav_list), (TextView) findViewById(R.id.navigation_header));

        int headerTextColor = getResources().getColor(eventHelper.getHeaderTextColor(event.getEventString()));
        // The header font is loaded from the app's assets on every call.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        TextView tv = (TextView) findViewById(R.id.video_list_header_text);
        tv.setTypeface(tf);
        tv.setTextColor(headerTextColor);
        tv.setText(R.string.videos_event_title);

        // Apply styles to the videos grid and header views
        View videoListHeader = findViewById(R.id.video_list_header);
        View videoGridView = findViewById(R.id.pw_videos_gridview);
        ImageView videoListHeaderIcon = (ImageView) findViewById(R.id.video_list_header_icon);

        videoListHeader.setVisibility(View.VISIBLE);
        videoListHeaderIcon.setImageResource(eventHelper.getVideoListingIcon(event.getEventString()));
        videoListHeader.setBackgroundResource(eventHelper.getExhibitorsHeaderBG(event.getEventString()));
        videoGridView.setBackgroundResource(eventHelper.getExhibitorsBodyBG(event.getEventString()));
    }

    @Override
    public void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        eventHelper.initEventActionBar(event, actionBar);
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
        // The account comes from config, while the page name is fixed for this screen before the
        // hit is sent.
        AppMeasurement siteCatalyst = pwApp.getSiteCat();
        siteCatalyst.account = config.get("sitecat-account");
        siteCatalyst.pageName = "Android - Event Videos";
        siteCatalyst.track();
    }

    @Override
    public void setUpFlurry(HashMap<String, String> config) {
        // The passed map is not read here. Tracking is keyed on the event and a fixed screen name.
        initFlurry(event, "Event Videos");
    }

    // ****************************************************** //
    //                  PRIVATE INNER CLASSES                 //
    // ****************************************************** //

    private class PWEventVideosAdapter extends BaseAdapter {

        /**
         * Replaced by the constructor argument, so this initial empty list is only a placeholder.
         */
        private ArrayList<PWVideo> videos = new ArrayList<PWVideo>();
        private Context videoContext;

        public PWEventVideosAdapter(Context videoContext, ArrayList<PWVideo> videos) {
            this.videoContext = videoContext;
            this.videos = videos;

        }

        public ArrayList<PWVideo> getVideos() {
            return videos;
        }

        /**
         * The list is filled in place, so the object passed to the constructor keeps backing the
         * grid. A null argument would throw at addAll.
         */
        public void setVideos(ArrayList<PWVideo> videos) {
            this.videos.clear();
            this.videos.addAll(videos);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public PWVideo getItem(int i) {
            return videos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids cannot tell rows apart. The click handler relies on
            // the position instead.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View v = convertView;

            // A recycled cell is reused as is; a new one is inflated only when none is supplied.
            if (v == null) {
                LayoutInflater vi = getLayoutInflater();
                v = vi.inflate(R.layout.reader_videos_grid_view_cell, null);
            }

            PWVideo video = videos.get(i);

            TextView tv = (TextView) v.findViewById(R.id.grid_item_text);
            tv.setText(video.getTitle());
            tv.setTextColor(standardTextColor);

            ImageView iv = (ImageView) v.findViewById(R.id.grid_item_image);
            // Picasso fetches the still in the background and scales it to 250 by 200 pixels
            // before placing it in the cell.
            Picasso.with(getApplicationContext())
                    .load(video.getVideoStillUrl())
                    .resize(250, 200)
                    .into(iv);

            return v;
        }
    }

    /**
     * Fetches the video advertisement off the main thread. Only when that succeeds does it bind
     * the ad into the ad WebView on the main thread.
     */
    private class LoadAdAsync extends AsyncTask<java.net.URL, Integer, Boolean> {

        private PWAdUtil adUtil;

        @Override
        protected Boolean doInBackground(java.net.URL... urls) {
            boolean success = false;
            // Do we have a connection?
            if (pwApp.isOnline()) {
                // When offline, adUtil stays null and success stays false, so onPostExecute leaves
                // the WebView untouched.
                adUtil = new PWAdUtil(getApplicationContext(), getString(R.string.videos_ad_string));
                success = adUtil.loadAdvertisement(config.get(getString(R.string.videos_advertisement)));
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (aBoolean && adUtil != null) {
                // Get access to the WebView for later.
                webView = (WebView) findViewById(R.id.videoadwebview);

                // The WebView reference is kept in the activity field once an ad has loaded.
                adUtil.loadWebView(webView);
            }
        }
    }

    /**
     * Brings the local video pack up to date and rebuilds the cached list. It prefers a binary
     * patch against the last full download, falls back to a full download, and always reads the
     * database when one exists.
     */
    private class LoadVideosAsync extends AsyncTask<URL, Integer, Boolean> {
        private ProgressDialog dialog;
        private PWFileUtility fileUtility;
        private String pwVideosVersionPath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(java.net.URL... params) {
            boolean success = false;

            // The task can outlive the activity state it needs. If any of these are gone, it
            // returns false without touching files.
            if (pwApp == null || event == null || config == null) {
                Log.d(TAG, "........context lost");

                return success;
            }

            // Grab an instance of the PWFileUtility class
            Context ctx = getApplicationContext();
            fileUtility = PWFileUtility.getPwFileUtility(ctx);
            PWBinaryDiffUtil binaryDiffUtil = PWBinaryDiffUtil.getPwBinaryDiffUtil(ctx);

            prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            File tempFile = null;

            // Output path for the patched pack; only when applyPatch reports success does it
            // replace the earlier pack, which then becomes the file to unzip.
            File patchedFile = new File(getFilesDir() + "patched.zip");
            boolean patchSuccessful = false;
            String eventString = event.getEventString();

            if (pwApp.isOnline()) {
                // Check database version
                String versionCheckUrl = config.get("binary-diff-version-url");
                String appkey = getString(R.string.appkey);
                String contentType = getString(R.string.content_type_videos);
                String fileName = config.get("event-videos-file-name");
                // An empty version is sent when no pack has been recorded for this event yet.
                String currentVersion = prefs.getString(eventString + "_eventVideosLatestVersion", "");

                String versionCheckJson = binaryDiffUtil.checkVersion(versionCheckUrl, appkey, contentType, fileName, currentVersion);
                Log.d(TAG, "BINARY-DIFF - Event Video Version Check: " + versionCheckJson);

                try {
                    // processResponse decides whether a newer pack exists. The patch URL, binary
                    // path and full-pack URL used below are then read from preferences.
                    boolean needsUpdate = binaryDiffUtil.processResponse(versionCheckJson, R.string.videostype, event);

                    if (needsUpdate) {
                        // Attempt to apply patch
                        String patchFileUrl = prefs.getString(eventString + "_eventVideosPatchFileUrl", "");
                        String localBinaryPath = prefs.getString(eventString + "_eventFullVideosBinaryPath", "");

                        // A patch is tried only when both a patch URL and the path of an earlier
                        // full pack are known. Otherwise patchSuccessful stays false and the full
                        // download below runs.
                        if (localBinaryPath.length() > 0 && patchFileUrl.length() > 0) {
                            File patchFile = fileUtility.downloadFile(new URL(patchFileUrl), "videos-patch-file.patch");

                            OpenVCDiffWrapper vcDiff = null;

                            // If the diff wrapper cannot be created, patchFile is set to null, so
                            // no patch is applied and the full download is used instead.
                            try {
                                vcDiff = new OpenVCDiffWrapper();
                            } catch (Throwable throwable) {
                                Log.e(TAG, "---- doInBackground: exception opening OpenVCDiffWrapper ", throwable);
                                patchFile = null;
                            }

                            if (patchFile != null && localBinaryPath.length() > 0) {
                                // The patch is applied only when both the downloaded patch and the
                                // earlier full pack exist on disk.
                                if (patchFile.exists() && (new File(localBinaryPath)).exists()) {
                                    patchSuccessful = vcDiff.applyPatch(localBinaryPath, patchFile.getAbsolutePath(), patchedFile.getAbsolutePath());
                                }

                                if (patchSuccessful) {
                                    // The version staged under <ev>_tempEventVideosVersion is
                                    // recorded. The editor is committed later, when the extraction
                                    // step finishes.
                                    String tempDownloadedVersion = prefs.getString(eventString + "_tempEventVideosVersion", "");
                                    if (tempDownloadedVersion.length() > 0) {
                                        editor.putString(eventString + "_eventVideosLatestVersion", tempDownloadedVersion);
                                    }
                                    // The patched pack takes the old one's place, as the base of
                                    // the next patch.
                                    patchedFile.renameTo(new File(localBinaryPath));
                                    tempFile = new File(localBinaryPath);
                                }
                            }
                        }
                    } else if (pwApp.getVideosList(eventString) != null && pwApp.getVideosList(eventString).size() != 0) {
                        Log.d(TAG, "Videos are up to date, no need to download");
                        return success;
                    }

                    if (!patchSuccessful) {
                        // Download the full content pack
                        Log.d(TAG, "BINARY-DIFF - Patch unsuccessful, need to download full content pack");
                        String fullFileUrl = prefs.getString(eventString + "_eventFullVideosContentPackUrl", "");
                        // An empty stored URL makes the URL constructor throw
                        // MalformedURLException, an IOException that is caught below, leaving
                        // tempFile null.
                        File fullDownloadedFile = fileUtility.downloadFile(new URL(fullFileUrl), config.get("event-videos-file-name") + ".zip");
                        Log.d(TAG, "Downloaded full file, does it exist? " + (fullDownloadedFile.exists()));

                        // The path of this full pack is stored, so the next patch is applied
                        // against it.
                        editor.putString(eventString + "_eventFullVideosBinaryPath", fullDownloadedFile.getPath());
                        editor.commit();

                        tempFile = fullDownloadedFile;
                    }
                } catch (IOException ex) {
                    Log.e(TAG, "Error: " + ex.getMessage());
                }
            }

            // The previous unpacked folder is deleted before unzipping, so no stale files remain.
            // The latest version is recorded only if the unzip does not throw.
            if (tempFile != null && tempFile.exists()) {
                try {
                    fileUtility.deleteRecursive(videosLocalPath);

                    PWCompressionManager compressionManager = new PWCompressionManager(tempFile.getPath(), videosLocalPath);
                    compressionManager.unzip();
                    editor.putString(eventString + "_eventVideosLatestVersion", prefs.getString(eventString + "_tempEventVideosVersion", ""));
                    editor.commit();
                } catch (IOException ex) {
                    Log.e(TAG, "IOException while unzipping file: " + ex.getMessage());
                }
            }

            // The database is read even when nothing was downloaded, for example when offline, so
            // an existing pack still fills the cache.
            // It is read whenever its file exists, also after a search has closed the handle.
            if (!new File(localDBPath).exists()) {
                Log.e(TAG, "Database not initialized, possible config error?");
            } else {
                SQLiteDatabase database = SQLiteDatabase.openDatabase(localDBPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                ArrayList<PWVideo> videos = new ArrayList<PWVideo>();

                String tableName = "video";
                Cursor c = database.query(tableName, new String[]{"idx", "thumbpath", "videostillurl", "videoFullLength", "title", "description", "length", "pubdate"}, null, null, null, null, "pubdate DESC", null);
                // success becomes true only when the table has at least one row. An empty table
                // leaves the application cache unchanged.
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        PWVideo video = new PWVideo(c);
                        videos.add(video);
                        // Moves the cursor forward one row; the loop stops once the cursor passes
                        // the last row.
                        c.move(1);
                    }

                    pwApp.setVideosList(videos, eventString);

                    c.close();
                    database.close();

                    success = true;
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Guards against state lost while the task ran in the background, and also skips
            // ending the refresh animation.
            if (event == null || pwApp == null || pwVideosAdapter == null || prefs == null) {
                Log.d(TAG, "---- LoadVideosAsync.onPostExecute context lost");
                return;
            }

            String eventString = event.getEventString();
            playlist = pwApp.getVideosList(eventString);
            // The last-updated time is saved only when a non-empty list is shown, so onStart keeps
            // retrying while the list stays empty.
            if (playlist != null && !playlist.isEmpty()) {
                pwVideosAdapter.setVideos(playlist);

                // Save preference for last updated
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(eventString + "_eventVideosLastUpdated", System.currentTimeMillis());
                editor.commit();
            }

            // If no time was ever saved, the current time is shown instead.
            long lastUpdate = prefs.getLong(eventString + "_eventVideosLastUpdated", System.currentTimeMillis());
            TextView ptrUpdated = (TextView) findViewById(R.id.pull_to_refresh_updated_at);
            // The time is formatted with the default locale's short date and time styles.
            ptrUpdated.setText("Last Updated: " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(lastUpdate));

            PullToRefreshGridView gridView = (PullToRefreshGridView) findViewById(R.id.pw_videos_gridview);
            // Ends the pull-to-refresh animation, whether it came from a pull or from onStart.
            gridView.onRefreshComplete();
        }
    }
}
