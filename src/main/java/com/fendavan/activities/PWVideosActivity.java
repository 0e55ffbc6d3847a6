/*
 * Shows a grid of videos that is filled from a local SQLite database, which is kept current by
 * downloading a binary patch or a full zipped content pack. On start, the activity shows the list
 * cached in the application object. If that list is empty or the last refresh was 30 or more
 * minutes ago, it runs LoadVideosAsync, and pull-to-refresh runs the same task. That task unzips a
 * new pack into videosLocalPath, reads the "video" table newest first, and stores the result back
 * in the application object for onPostExecute to push into the adapter. The action bar search
 * queries the same database by title, and the shared database handle is closed after each use and
 * again on pause and stop.
 */
package com.fendavan.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.omniture.AppMeasurement;
import com.fendavan.PWApplication;
import com.fendavan.adapters.PWLeftNavListAdapter;
import com.fendavan.custom.PWSlidingFragmentActivity;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.data.PWVideo;
import com.fendavan.ffn.R;
import com.fendavan.pwpulltorefresh.library.PullToRefreshBase;
import com.fendavan.pwpulltorefresh.library.PullToRefreshGridView;
import com.fendavan.utils.OpenVCDiffWrapper;
import com.fendavan.utils.PWAdUtil;
import com.fendavan.utils.PWBinaryDiffUtil;
import com.fendavan.utils.PWCompressionManager;
import com.fendavan.utils.PWFileUtility;
import com.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/** * Presents videos in a pull-to-refresh grid. */
public class PWVideosActivity extends PWSlidingFragmentActivity {

    private static final String TAG = "PWVideosActivity";
    /**
     * Pull-to-refresh wrapper; the real GridView is reached through getRefreshableView().
     */
    protected PullToRefreshGridView gridView;
    /**
     * Path of the SQLite file read by search and by LoadVideosAsync, built in onCreate from the
     * "videos-local-db-path" config entry.
     */
    protected String localDBPath;
    /**
     * Directory that each new content pack is unzipped into after its old contents are deleted.
     */
    protected String videosLocalPath;
    protected String videosDBVersionUrl;
    protected String remoteVideosDBFile;
    /**
     * Read-only handle of the search, opened lazily wherever a query runs and closed after each
     * query as well as in onPause and onStop, so every user reopens it when it is null or closed.
     * LoadVideosAsync opens its own, which the main thread never closes.
     */
    protected SQLiteDatabase database;
    /**
     * Activity-side list of the videos; it is replaced with the application's cached list in
     * onStart and onPostExecute.
     */
    protected ArrayList<PWVideo> playlist = new ArrayList<PWVideo>();
    protected PWCloudVideosAdapter pwVideosAdapter;
    /**
     * Copy of the application's nav list, made in setUpNavList for the left menu adapter.
     */
    private ArrayList<PWLeftNavigationItem> navList;
    /**
     * Holds the ad view once LoadAdAsync has loaded an advertisement into it.
     */
    private WebView webView;

    //====================================
    // Lifecyle Methods
    // =============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class receives both the grid layout and the left navigation layout.
        super.onCreate(savedInstanceState,R.layout.pw_videos,R.layout.reader_left_nav);


        gridView = (PullToRefreshGridView) findViewById(R.id.pw_videos_gridview);
        // The grid shows this view whenever the adapter reports zero items.
        gridView.setEmptyView(findViewById(R.id.emptyview));

        // When offline, the empty view text explains that there is no connection instead of
        // showing the default message.
        if (!pwApp.isOnline()) {
            TextView emptyView = (TextView) findViewById(R.id.emptyview);
            emptyView.setText(getText(R.string.empty_videos_no_connection));
        }
        // Every "~" in the configured path becomes the app's internal files directory, so
        // "~/v/videos.db" turns into filesDir + "/v/videos.db".
        localDBPath = config.get("videos-local-db-path")
                .replaceAll("~", getFilesDir().getPath());
        videosLocalPath = config.get("videos-local-path")
                .replaceAll("~", getFilesDir().getPath());
        videosDBVersionUrl = config.get("videos-version-url");
        remoteVideosDBFile = config.get("videos-db-file");

        // The adapter starts out wrapping the playlist field's list object.
        pwVideosAdapter = new PWCloudVideosAdapter(this, playlist);
        gridView.getRefreshableView().setAdapter(pwVideosAdapter);

        gridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The player intent is built first and may be swapped below for an interstitial.
                Intent intent = new Intent(PWVideosActivity.this, PWVideoPlayer.class);
                //if a timered interstitial hasn't been shown yet show the interstitial when enter app
                PWAdUtil adUtil = new PWAdUtil(PWVideosActivity.this.getApplicationContext(),
                        "", PWVideosActivity.this.pwApp);
                // When the interstitial timer check passes, the interstitial activity is launched
                // instead and receives the player's class name so it can continue to the player.
                // The video extras are added to whichever intent was chosen.
                if (adUtil.interstitialTimerCheck()) {
                    intent = new Intent(PWVideosActivity.this, PWTimedInterstitialActivity.class);
                    intent.putExtra("nextactivity", "com.fendavan.activities.PWVideoPlayer");

                }

                // The position indexes the grid's own list, which holds the search results too.
                intent.putExtra("videourl", pwVideosAdapter.getItem(position).getVideoFullLengthPath());
                intent.putExtra("videotitle", pwVideosAdapter.getItem(position).getTitle());
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
            }
        });
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The URL argument is empty because doInBackground never reads its parameters.
                new PWVideosActivity.LoadVideosAsync().execute(new URL[0]);
            }
        });
        //This gets called after refreshing the gridview.  For some reason the gridView doesn't know to fill all the cells without
        //it being nudged.

        pwVideosAdapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                gridView.invalidate();
            }
            public void onInvalidated() {
                gridView.invalidate();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the search_tab item handled below.
        getSupportMenuInflater().inflate(R.menu.pw_video_action_bar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the sliding menu open. Search does something only if the database file
        // already exists on disk.
        switch (item.getItemId()) {
            case android.R.id.home:
                showMenu();
                break;
            case R.id.search_tab:
                //Open the database if necessary
                File dbFile = new File(localDBPath);
                if (dbFile.exists()) {
                    // An existing open handle is reused, and a null or closed one is reopened
                    // read-only.
                    if (database == null || !database.isOpen())
                        database = SQLiteDatabase
                                .openDatabase(localDBPath, null,
                                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    final EditText searchBox = (EditText) findViewById(R.id.EditText);
                    final ImageButton cancelSearchButton = (ImageButton) findViewById(R.id.cancelButton);
                    final TextView emptyView = (TextView) findViewById(R.id.emptyview);
                    // displays the editview and cancel button
                    // setting the visibility to gone when clicking on cancel
                    //will reset the query filter
                    searchBox.setVisibility(View.VISIBLE);
                    cancelSearchButton.setVisibility(View.VISIBLE);
                    // Cancel leaves search mode, restores the default empty text, reloads every
                    // row newest first and closes the database. The handle is reopened first
                    // because an earlier search closed it.
                    cancelSearchButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchBox.clearComposingText();
                            searchBox.setText("");
                            searchBox.setVisibility(View.GONE);
                            cancelSearchButton.setVisibility(View.GONE);
                            emptyView.setText(R.string.empty_list_text);
                            if (database == null || !database.isOpen())
                                database = SQLiteDatabase
                                        .openDatabase(localDBPath, null,
                                                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                            // These columns match what PWVideo.READ_FROM_CURSOR and the PWVideo
                            // cursor constructor read.
                            Cursor cursor = database.query("video", new String[] {"idx", "thumbpath", "videostillurl", "videoFullLength", "title",
                                    "description", "length", "pubdate"}, null, null, null, null, "pubdate DESC", null);
                            pwVideosAdapter.setVideos(PWVideo.READ_FROM_CURSOR(cursor));
                            cursor.close();
                            database.close();
                        }
                    });

                    // Runs on any editor action, such as the keyboard's enter or search key, and
                    // performs a fresh query each time.
                    searchBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                            String rawQuery;

                            if (database == null || !database.isOpen())
                                database = SQLiteDatabase
                                        .openDatabase(localDBPath, null,
                                                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                            // The term is bound as a parameter and wrapped as "%term%", so typing
                            // "fire" matches any title containing "fire". SQLite LIKE ignores case
                            // for ASCII letters.
                            rawQuery = "Select * FROM video WHERE title LIKE ? ORDER BY pubdate DESC;";
                            Cursor cursor = database.rawQuery(rawQuery, new String[] {"%" + textView.getText() + "%"});
                            // An empty result empties the adapter, which brings up the empty view,
                            // so its text is changed to the no-results message first.
                            if (cursor.getCount() == 0)
                                emptyView.setText(R.string.no_video_search_results_text);
                            pwVideosAdapter.setVideos(PWVideo.READ_FROM_CURSOR(cursor));
                            cursor.close();
                            database.close();
                            // Returning false leaves the editor action unconsumed, so the
                            // keyboard's default handling still runs.
                            return false;
                        }
                    });
                }
                break;
            default:
                break;
        }
        // Every item, handled or not, is passed on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The application and preferences are fetched again on each start, before the refresh
        // check below uses them.
        pwApp = (PWApplication) getApplication();
        prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);

        //load the advertisements if needed
        new LoadAdAsync().execute(new URL[]{});

        //Load the playlist kept in memory
        playlist = pwApp.getVideosList(null);

        // The adapter is updated only when the cache has rows, so an empty cache keeps the current
        // grid and its empty view.
        if(playlist!=null && !playlist.isEmpty()){
            pwVideosAdapter.setVideos(playlist);
        }

        //refresh only after 30 mins to minimize database hits
        //download the list of videos if it doesn't exist or if it has expired
        long thirtyMins = 1800000;
        long currenttime = System.currentTimeMillis();
        // If "lastVideosUpdate" has never been stored, the default makes elapsedTime exactly
        // 1800000, which forces a refresh. If the last update was 10 minutes ago, elapsedTime is
        // 600000 and a refresh happens only when the cached list is null or empty.
        long elapsedTime = currenttime - prefs.getLong("lastVideosUpdate", currenttime - thirtyMins);
        if (elapsedTime >= thirtyMins || playlist == null || playlist.isEmpty()) {
            // The download task reads pwApp from the activity, so it is started only when pwApp is
            // set.
            if (pwApp != null) {
                new LoadVideosAsync().execute(new URL[]{});
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the search's handle while the activity is in the background. Later users reopen
        // it when needed.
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
        // When the application flags that configuration is needed, this activity finishes instead
        // of staying in the back stack.
        if (PWApplication.needsConfig) {
            finish();
        }
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and a confirmation dialog is shown instead. Yes sends the task to the
        // background and finishes the activity, while No only closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.DialogBaseTheme);
            new AlertDialog.Builder(ctw)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.quitMessage)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
							/*
							 * User confirmed quitting
							 */
                            moveTaskToBack(true);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    //===================================
    // Misc Methods
    // ==============================================================================================

    private class LoadAdAsync extends AsyncTask<URL, Integer, Boolean> {
        private PWAdUtil adUtil;

        @Override
        protected Boolean doInBackground(URL... params) {
            Boolean result = false;
            // Offline, nothing is loaded and the result stays false.
            if (pwApp.isOnline()) {
                adUtil = new PWAdUtil(getApplicationContext(), getString(R.string.videos_ad_string));
                result = adUtil.loadAdvertisement(config.get(getString(R.string.videos_advertisement)));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // adUtil is null whenever the background step skipped loading, so both checks are
            // needed before touching the WebView.
            if (result && adUtil != null) {
                webView = (WebView) findViewById(R.id.videoadwebview);
                adUtil.loadWebView(webView);
            }
        }
    }

    /**
     * Brings the local video database up to date and caches its rows in the application. It tries,
     * in order: a patch applied to the last full binary, then a full content pack download, then
     * reading whatever database already exists.
     */
    private class LoadVideosAsync extends AsyncTask<URL, Integer, Boolean> {
        private ProgressDialog dialog;
        private String pwVideosVersionPath;
        private PWFileUtility fileUtility;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(URL... videosVersionUrls) {
            // Without the application or the config nothing runs and the result is false, which is
            // logged as a lost context.
            if (pwApp != null && config != null) {
                Context appContext = getApplicationContext();
                fileUtility = PWFileUtility.getPwFileUtility(appContext);
                PWBinaryDiffUtil binaryDiffUtil = PWBinaryDiffUtil.getPwBinaryDiffUtil(appContext);
                prefs = getSharedPreferences("PWNewsReaderPrefs", Context.MODE_PRIVATE);
                // One editor collects version and path updates made across the steps below.
                SharedPreferences.Editor prefsEdit = prefs.edit();

                boolean patchSuccessful = false;
                File dbBinary = null;
                // Target file for the patch output; when patching succeeds it replaces the old pack,
                // which is then unzipped.
                File patchedDbZip = new File(getFilesDir() + "patched.zip");


                // Offline, dbBinary stays null, so nothing is unzipped and only the existing local
                // database is read.
                if (pwApp.isOnline()) {

                    String versionUrl = config.get("binary-diff-version-url");
                    String appKey = getString(R.string.appkey);
                    String contentType = getString(R.string.content_type_videos);
                    String contentName = config.get("videos-file-name");
                    // The version recorded from the last successful update goes to the version
                    // service, with an empty string when none has been recorded yet.
                    String latestDBVersion = prefs.getString("videosLatestVersion", "");
                    String response = binaryDiffUtil.checkVersion(
                            versionUrl, appKey, contentType, contentName, latestDBVersion);
                    Log.d(TAG, "BINARY-DIFF - Video Version Check: " + response);

                    try {
                        // A true result leads to the patch attempt. A false one returns early if
                        // the app already holds videos and otherwise falls through to the full
                        // download.
                        if (binaryDiffUtil.processResponse(response, R.string.videostype)) {

                            String patchFileURL = prefs.getString("videosPatchFileUrl", "");
                            String currentVideosPath = prefs.getString("fullVideosBinaryPath", "");

                            // Patching needs both a patch URL and a previously saved full binary.
                            // If either preference is empty, the full pack is downloaded instead.
                            if (currentVideosPath.length() > 0 && patchFileURL.length() > 0) {
                                File patchFile = fileUtility.downloadFile(
                                        new URL(patchFileURL), "videos-patch-file.patch");
                                Log.d(TAG, "BINARY-DIFF - Patch File downloaded: " + patchFile.getPath());
                                OpenVCDiffWrapper openVCDiffWrapper = null;
                                // Any Throwable from creating the wrapper, including errors,
                                // clears patchFile so no patch is attempted and the full download
                                // below runs.
                                try {
                                    openVCDiffWrapper = new OpenVCDiffWrapper();
                                } catch (Throwable t) {
                                    Log.e(TAG, "---- doInBackground: exception opening OpenVCDiffWrapper ", t);
                                    patchFile = null;
                                }

                                if (patchFile != null && currentVideosPath.length() > 0) {
                                    // The patch is applied only when both the downloaded patch and
                                    // the old full binary are present on disk. Otherwise
                                    // patchSuccessful stays false.
                                    if (patchFile.exists() &&
                                            new File(currentVideosPath).exists()) {
                                        patchSuccessful = openVCDiffWrapper.applyPatch(currentVideosPath,
                                                patchFile.getAbsolutePath(),
                                                patchedDbZip.getAbsolutePath());
                                        Log.d(TAG, "BINARY-DIFF - JNI applyPatch called: " + patchFile.getPath());
                                    }

                                    if (patchSuccessful) {
                                        // On success, the pending version in "tempVideosVersion"
                                        // becomes the latest version if one is stored.
                                        String tempDBVersion = prefs.getString("tempVideosVersion", "");
                                        if (tempDBVersion.length() > 0) {
                                            prefsEdit.putString("videosLatestVersion", tempDBVersion);
                                        }
                                        // The patched pack takes the old one's place, as the base
                                        // of the next patch.
                                        patchedDbZip.renameTo(new File(currentVideosPath));
                                        dbBinary = new File(currentVideosPath);
                                    }
                                }
                            }
                        } else {
                            //if database is already up to date and occupied with videos, we don't need
                            //to download anything
                            if (pwApp.getVideosList(null) != null && pwApp.getVideosList(null).size() != 0) {
                                Log.d(TAG, "Videos are up to date, no need to download");
                                // Returning here skips unzipping and the database read.
                                // onPostExecute still refreshes the grid from the cached list.
                                return false;
                            }
                        }

                        // Reached when no patch was attempted, when patching failed, or when the
                        // version check returned false and the cache was empty.
                        if (!patchSuccessful) {
                            //If patch fails, we need to download the full DB content pack.
                            Log.d(TAG, "BINARY-DIFF - Patch unsuccessful, need to download full content pack");
                            String fullFileUrl = prefs.getString("fullVideosContentPackUrl", "");
                            File fullFile = fileUtility.downloadFile(
                                    new URL(fullFileUrl), config.get("videos-file-name") + ".zip");
                            Log.d(TAG, "Downloaded full file, does it exist? " + fullFile.exists());
                            // The full binary's path is saved as the base that a future patch will
                            // be applied to.
                            prefsEdit.putString("fullVideosBinaryPath", fullFile.getPath());
                            prefsEdit.commit();
                            dbBinary = fullFile;
                        }
                    } catch (IOException e) {
                        // An IOException here skips the rest of the download path. dbBinary may
                        // stay null, and then only the existing database is read.
                        Log.e(TAG, "Error: " + e.getMessage());
                    }
                }

                if (dbBinary != null && dbBinary.exists()) {
                    try {

                        // The old directory is removed before unzipping so that files from a
                        // previous pack cannot remain next to the new ones.
                        fileUtility.deleteRecursive(videosLocalPath);
                        new PWCompressionManager(dbBinary.getPath(), videosLocalPath).unzip();
                        // After a successful unzip, the pending version is recorded as the latest.
                        // The value is empty if no pending version was stored.
                        prefsEdit.putString("videosLatestVersion",
                                prefs.getString("tempVideosVersion", ""));
                        prefsEdit.commit();
                    } catch (IOException e) {
                        Log.e(TAG, "IOException while unzipping file: " + e.getMessage());
                    }

                }

                // Update data layer
                // It is read whenever its file exists, also after a search has closed the handle.
                if (!new File(localDBPath).exists()) {
                    Log.e(TAG, "Database not initialized, possible config error?");
                } else {
                    File videosFile = new File(localDBPath);
                    if (videosFile.exists()) {
                        // Opened read-only. Rows are copied into PWVideo objects newest first.
                        SQLiteDatabase database = SQLiteDatabase
                                .openDatabase(localDBPath, null,
                                        SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                        ArrayList<PWVideo> videos = new ArrayList<PWVideo>();
                        Cursor cursor = database.query("video", new String[] {"idx", "thumbpath", "videostillurl", "videoFullLength", "title",
                                "description", "length", "pubdate"}, null, null, null, null, "pubdate DESC", null);
                        // True is returned only when the table has at least one row, after those
                        // rows are stored in the application cache.
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                PWVideo video = new PWVideo(cursor);
                                videos.add(video);
                                // Advances one row. The loop ends when the cursor passes the last
                                // row.
                                cursor.move(1);
                            }

                            // Stores the rows under the null key, which is where onStart and
                            // onPostExecute read from.
                            pwApp.setVideosList(videos, null);
                            cursor.close();
                            database.close();

                            return true;
                        }

                    }
                }
            } else {
                Log.d(TAG, "........context lost");
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (pwApp != null && pwVideosAdapter != null && prefs != null) {

                // The grid is reloaded from the application cache whatever the task returned, so
                // an early up-to-date return still shows the cached list.
                playlist = pwApp.getVideosList(null);
                if (playlist != null && !playlist.isEmpty()) {
                    // The refresh time is stored only when there are videos to show, and that time
                    // is what onStart measures the 30 minutes against.
                    pwVideosAdapter.setVideos(playlist);
                    //Store when the last update grid refresh happened
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putLong("lastVideosUpdate", System.currentTimeMillis());
                    prefsEditor.commit();
                }
                // If no refresh time has ever been stored, the current time is shown.
                long longDate = prefs.getLong("lastVideosUpdate", System.currentTimeMillis());
                TextView ptrUpdated = (TextView) findViewById(R.id.pull_to_refresh_updated_at);
                // The date and time use the locale's short style, for example a two-digit year
                // with hours and minutes.
                ptrUpdated.setText("Last Updated: " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(longDate));
                PullToRefreshGridView gridView = (PullToRefreshGridView) findViewById(R.id.pw_videos_gridview);
                // Ends the pull-to-refresh spinner. This is needed for pulls the user started as
                // well as for refreshes started from onStart.
                gridView.onRefreshComplete();
            }
        }
    }


    //====================================
    // Gridview Class
    // =============================================================================================

    private class PWCloudVideosAdapter extends BaseAdapter {
        private ArrayList<PWVideo> videos = new ArrayList<PWVideo>();
        private Context videoContext;

        public PWCloudVideosAdapter(Context _videoContext, ArrayList<PWVideo> _videos) {
            this.videoContext = _videoContext;
            // The adapter keeps the passed list object itself, and setVideos changes that object
            // in place.
            this.videos = _videos;
        }

        public ArrayList<PWVideo> getVideos() {
            return videos;
        }

        public void setVideos(ArrayList<PWVideo> _videos) {

            // The internal list is cleared and refilled rather than replaced, and the change
            // notification then makes the observer registered in onCreate invalidate the grid.
            this.videos.clear();
            this.videos.addAll(_videos);
            notifyDataSetChanged();
        }

        public int getCount() {
            return videos.size();
        }

        public PWVideo getItem(int position) {
            return videos.get(position);
        }

        public long getItemId(int position) {
            // Every item reports id 0, so callers must go by position.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View gridViewCell;
            // Recycled cells are reused, and only new cells are inflated.
            if (convertView == null) {
                gridViewCell = getLayoutInflater().inflate(R.layout.reader_videos_grid_view_cell, null);
            } else {
                gridViewCell = convertView;
            }

            final PWVideo item = videos.get(position);

            final TextView tv = (TextView) gridViewCell.findViewById(R.id.grid_item_text);
            tv.setText(item.getTitle());
            final ImageView iv = (ImageView) gridViewCell.findViewById(R.id.grid_item_image);

            // Picasso loads the still image, scales it to 250 by 200 pixels, and shows it in the
            // cell. A new request on a recycled ImageView takes the place of the old one.
            Picasso.with(getApplicationContext()).load(item.getVideoStillUrl()).resize(250,200).into(iv);

            return gridViewCell;
        }

    }

    //====================================
    //   Base Activity Methods
    //====================================

    @Override
    public void setUpDesign(Context applicationContext) {

    }

    @Override
    public void setUpActionBar() {
        // The action bar shows the brand logo with a title and home-as-up enabled, so the home
        // button reaches the android.R.id.home case above.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(R.drawable.brand_logo);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.reader_actionbar_bg));
        actionBar.setTitle(R.string.videos);

    }

    @Override
    public void setUpSlidingMenu() {
        // The action bar slides along with the content, and the offset resource sets how much
        // content stays visible when the menu opens.
        setSlidingActionBarEnabled(true);
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
    }

    @Override
    public void setUpNavList() {
        // A copy of the application's navigation items backs the left menu list.
        navList = new ArrayList<PWLeftNavigationItem>(pwApp.getNavList());

        PWLeftNavListAdapter navAdapter = new PWLeftNavListAdapter(this, 0, navList);
        ListView navListView = (ListView) findViewById(R.id.nav_list);
        navListView.setAdapter(navAdapter);
        navListView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The target is read from the application's list at the clicked position. Items
                // without an intent only toggle the menu.
                final Intent intent = pwApp.getNavList().get(position).getIntent();
                // Toggles the sliding menu before any new activity is started.
                toggle();
                if (intent != null) {
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                }
            }
        });
    }

    @Override
    public void setUpSiteCatalyst() {
        // Reports a page view for the videos screen under the configured analytics account.
        AppMeasurement siteCat = pwApp.getSiteCat();
        siteCat.account = config.get("sitecat-account");
        siteCat.pageName = "Android - Videos";
        siteCat.track();
    }

    @Override
    public void setUpFlurry(HashMap<String, String> config) {
        // Starts Flurry with the app name and "Videos" as the section label.
        initFlurry(getResources().getString(R.string.news_reader_app_name), "Videos");
    }

}
