// Stand-in for Omniture's AppMeasurement (SiteCatalyst) analytics SDK, which no registry serves:
// track() only logs the variables that are set.
package com.omniture;

import android.content.Context;
import android.util.Log;

public class AppMeasurement {
	private static final String TAG = "AppMeasurement";

	public String account;
	public String pageName;
	public String prop10;

	public AppMeasurement(Context context) {
	}

	public void track() {
		Log.i(TAG, "track account=" + account + " pageName=" + pageName + " prop10=" + prop10);
	}
}
