package com.fendavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fendavan.PWApplication;
import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * get and process the config to check if a new config is available
 */
public class PWConfigUtil {
	private Context context;
	private SharedPreferences prefs;
	private String configFileName;
	private PWApplication pwApp;

	/**The log tag for the class*/
	private static final String TAG = "PWConfigUtil";
    private PWFileUtility fileUtility;

	/**
	 * Constructor for class
	 */
	public PWConfigUtil(Context context, PWApplication pwApp) {
		this.context = context;
		// The same local file name is used for both the downloaded config and the bundled
		// fallback, so either one replaces the other.
		this.configFileName = context.getString(R.string.local_config_file_name);
		this.pwApp = pwApp;
		prefs = pwApp.getSharedPreferences("PWNewsReaderPrefs",Context.MODE_PRIVATE);
        fileUtility = PWFileUtility.getPwFileUtility(context);
	}

	/**
	 * Download the Config if possible.
	 * @param remoteConfigURL url of config on server
	 * @return config file
	 */
	public File downloadConfig(URL remoteConfigURL) {
        File configToSave;
		boolean online = pwApp.isOnline();
		SharedPreferences.Editor editor = prefs.edit();

		PWFileUtility myFileUtility = PWFileUtility.getPwFileUtility(context);

			// offline, or the download failed: fall back to the bundled config
			if(!online) {
				// With no connection the bundled copy is used, and configDatabasePath is left
				// unchanged.
				configToSave = myFileUtility.readRawResourceIntoFile(configFileName, R.raw.config);
			}
			else{
				try {
					configToSave = myFileUtility.downloadFile(remoteConfigURL, configFileName);
				}
				catch(IOException e){
					// A failed download also falls back to the bundled copy. Its path is still
					// recorded below.
					configToSave = myFileUtility.readRawResourceIntoFile(configFileName, R.raw.config);
				}

				editor.putString("configDatabasePath", configToSave.getPath());
				editor.commit();
			}

		return configToSave;
	}


	/**
	 * Checks to see which version of config is available online
	 * @param versionFileURLString url of config on server
	 * @return True if current version == latest version. False if new version available
	 */
	public Boolean isAtLatestVersion(String versionFileURLString) {
		String currentVersionDefaultName = "Not Found";
		String currentVersionNumber = prefs.getString("currentConfigVersion", currentVersionDefaultName);

		boolean response = false;
		StringBuilder latestVersionNumber = new StringBuilder();

		SharedPreferences.Editor editor = prefs.edit();

		if(!pwApp.isOnline()){
			// The first check made offline records version "1" so later checks have a stored value
			// to compare against.
			if(currentVersionNumber.equals(currentVersionDefaultName)){
				editor.putString("currentConfigVersion", "1");
				editor.commit();
			}
			return response;
		}
		else{
			URL versionFileURL;
			BufferedReader in = null;
			try {
				versionFileURL = new URL(versionFileURLString);
				in = new BufferedReader(new InputStreamReader(versionFileURL.openStream()),8192);

				String inputLine;
				while ((inputLine = in.readLine()) != null)
					latestVersionNumber.append(inputLine);

				String latest = latestVersionNumber.toString();
				latest = latest.trim();

				// The comparison ignores case. A differing version is kept only as
				// tempConfigVersion, and currentConfigVersion is not changed here.
				if(!currentVersionNumber.equalsIgnoreCase(latest)){
					editor.putString("tempConfigVersion", latest);
					editor.commit();
					response = false;
				}
				else{
					response = true;
				}

			} catch (MalformedURLException e) {
				Log.e(TAG, "Malformed URL Exception in Check Version: ", e);
				response = false;
			} catch (IOException e) {
				Log.e(TAG, "Exception: ", e);
				response = false;
			} finally{
				// The reader is closed on every path after it is opened. A close failure is only
				// logged.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Log.e(TAG, "Exception: ", e);
					}
				}
			}
			return response;
		}
	}


    /**
     * Stores the highest tile column and row numbers of each zoom level of the map
     *
     * @param event the event
     * @param mapId maps folder id
     */
    public void setFloorPlanTileCoordinates(PWEvent event, final String mapId) {
        // levels and sizes are paired by index: tile files named with level "250" are stored under
        // size key "25", and so on.
        String[] levels = { "125", "250", "500", "1000" };
        String[] sizes = { "125", "25", "5", "1" };

        final String path = event.getFloorPlanPath() + "maps/" + mapId + "/tiles";

        final SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < levels.length; i++) {
            final String level = levels[i];

            File dir = new File(path);
            if (dir.exists()) {
                // The prefix is built from mapId without escaping, so regex characters in mapId
                // change the match.
                final String nameRegex = "map-" + mapId + "_" + level + "_";
                String[] names = dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.matches(nameRegex + ".*");
                    }
                });

                if (names != null && names.length > 0) {
                    // Group 1 captures the first number after the level, the row index (tiles are
                    // named _<row>_<col>).
                    final Pattern p = Pattern.compile(nameRegex + "(\\d+)_[\\d]+.*");

                    // find max row number
                    int rownum = -1;
                    for (final String file : names) {
                        int r = getRowFromName(p, file);
                        if (r > rownum)
                            rownum = r;
                    }
                    // When no file name yields a row number, no keys are written for that level.
                    if (rownum > -1) {
                        // This assumes a full grid. For example, 12 tiles with a highest row of 2
                        // gives 3 rows, and 12/3 - 1 = 3 as the highest column.
                        int colnum = (names.length / (rownum + 1)) -1;  // r and c are 0 - num_rows/columns
                        String prefKey = event.getEventString() + "_event_floorplan_max_x_" + sizes[i] + "_" + mapId;
                        editor.putInt(prefKey, colnum);

                        prefKey = event.getEventString() + "_event_floorplan_max_y_" + sizes[i] + "_" + mapId;
                        editor.putInt(prefKey, rownum);
                    }
                }
            }
        }
		editor.commit();
    }

    private int getRowFromName(Pattern p, final String file) {
        final Matcher m = p.matcher(file);
        // A name the pattern does not match returns -1, so it never raises the maximum.
        if (m.find()) {
            String r = m.group(1);
            return Integer.decode(r);
        }
        return -1;
    }

    /**
     * Set width and height preferences for the specified map
     * @param event the event
     * @param mapId the map id
     */
    public void setFloorplanMapDimensions(PWEvent event, String mapId) {
        String[] sizes = { "125", "25", "5", "1" };

        SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < sizes.length; i++) {
            String tileScale = sizes[i];
            // The first three scales get a "0." prefix, so the files looked up are
            // map-<id>-0.125.png, -0.25.png, -0.5.png and -1.png.
            String fileScale = (i < 3 ? "0." : "") + tileScale;

            String path = event.getFloorPlanPath() + "maps/" + mapId + "/map-" + mapId + "-" + fileScale + ".png";

            File f = new File(path);
            // A missing image leaves the stored values for that scale untouched.
            if (f.exists()) {
                // The second argument selects the dimension: 0 for width, 1 for height.
                int width = fileUtility.getImageWidthOrHeight(path, 0);
                int height = fileUtility.getImageWidthOrHeight(path, 1);

                String prefkey = event.getEventString() + "_event_floorplan_width_" + tileScale + "_" + mapId;
                editor.putInt(prefkey, width);

                prefkey = event.getEventString() + "_event_floorplan_height_" + tileScale + "_" + mapId;
                editor.putInt(prefkey, height);
            }
        }

		editor.commit();

        // Tile coordinates are committed in a separate edit after the dimensions, so the
        // dimensions are saved even if this step fails.
        setFloorPlanTileCoordinates(event, mapId);
    }
}
