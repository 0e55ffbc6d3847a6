package com.fendavan.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.fendavan.data.PWEvent;
import com.fendavan.data.PWLeftNavigationItem;
import com.fendavan.ffn.R;
import com.slidingmenu.lib.app.SlidingActivityBase;

import org.robolectric.Robolectric;

/** Steps shared by the event screen tests: the event home offline, and its left navigation. */
final class EventNavigation {

	private EventNavigation() {
	}

	/** Runs the main looper until the background tasks' results have been posted. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
	}

	/** The event home of the downloaded FDIC event, offline so that no ad is fetched. */
	static Activity home(Context context, PWEvent event) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(context, PWEventHomeActivity.class).putExtra("event", event);
		return Robolectric.buildActivity(PWEventHomeActivity.class, intent).setup().get();
	}

	/** Taps the entry navText in the activity's left navigation; returns the intent it starts. */
	static Intent open(Activity activity, String navText) throws InterruptedException {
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
