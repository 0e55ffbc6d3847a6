package com.fendavan.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.slidingmenu.lib.app.SlidingActivityBase;

import org.robolectric.Robolectric;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Steps shared by the event screen tests: the event home offline, and its left navigation. */
final class EventNavigation {

	private EventNavigation() {
	}

	/**
	 * Runs the main looper and the AsyncTasks it starts, which run one after the other on the
	 * serial executor, until the tasks' results have been shown.
	 */
	static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			FutureTask<Void> queued = new FutureTask<Void>(new Runnable() {
				@Override
				public void run() {
				}
			}, null);
			AsyncTask.SERIAL_EXECUTOR.execute(queued);
			queued.get(10, TimeUnit.SECONDS);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The event home of the downloaded FDIC event, offline so that no ad is fetched. */
	static Activity home(Context context, PWEvent event) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(context, PWEventHomeActivity.class).putExtra("event", event);
		return Robolectric.buildActivity(PWEventHomeActivity.class, intent).setup().get();
	}

	/** Taps the entry navText in the activity's left navigation; returns the intent it starts. */
	static Intent open(Activity activity, String navText) throws Exception {
		((SlidingActivityBase) activity).showMenu();
		ListView nav = (ListView) activity.findViewById(R.id.nav_list);
		for (int i = 0; i < nav.getAdapter().getCount(); i++) {
			if (((PWLeftNavigationItem) nav.getAdapter().getItem(i)).getNavText().equals(navText)) {
				nav.performItemClick(null, i, i);
			}
		}
		settle();
		return shadowOf(activity).getNextStartedActivity();
	}
}
