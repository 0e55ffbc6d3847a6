/*
 * Reports the result of an event update. On RESULT_OK it posts a notification and a toast. Tapping
 * the notification opens PWEventHomeActivity for the event, with its declared parent chain on the
 * back stack. Unlike the download and deletion receivers, it shows the raw event string rather
 * than the navigation name. On any other result it only writes an error log entry, so the user
 * sees nothing.
 */
package com.fendavan.receivers;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.fendavan.activities.PWEventHomeActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

public class PWEventUpdateCompleteReceiver extends BroadcastReceiver{
	
	private static final String TAG = "PWEventUpdateCompleteReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// Extras are required. Without them nothing happens, and a null event extra would throw
		// when the event string is read.
		if (bundle != null) {
			PWEvent event = bundle.getParcelable("event");
			// A missing "result" extra gives 0, which is RESULT_CANCELED, so the failure branch
			// runs.
			int resultCode = bundle.getInt("result");
			if (resultCode == Activity.RESULT_OK) {
				// The helper is fetched only on success, because only the notification needs the
				// icon ID.
				PWEventHelper eventHelper = PWEventHelper.getPwEventHelper(context, event.getEventString());
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
	                    context)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), eventHelper.getEventMenuIconId(event.getEventString())))
					.setSmallIcon(R.drawable.event_about_icon)
					.setContentTitle(event.getEventString() + " Event Content");

				mBuilder.setContentText("Update Complete!");
				Intent resultIntent = new Intent(context, PWEventHomeActivity.class);
				resultIntent.putExtra("event",event);
				TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
				stackBuilder.addParentStack(PWEventHomeActivity.class);
				stackBuilder.addNextIntent(resultIntent);
				
				// Request code 0 with FLAG_UPDATE_CURRENT refreshes the extras of the same
				// PendingIntent on every post.
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// ID 1 is shared with the download and deletion receivers, so this notification
				// replaces theirs.
				mNotificationManager.notify(1, mBuilder.build());
				String toast;

				toast = "Update complete for " + event.getEventString();
				Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
			} else {
				// Failures are only logged here; no toast or notification is shown.
				Log.e(TAG, event.getEventString() + " update failed.");
			}
		}
	}
}
