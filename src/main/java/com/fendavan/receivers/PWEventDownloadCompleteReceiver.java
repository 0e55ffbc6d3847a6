/*
 * Reports the outcome of an event content download or update. It reads the event, an int result
 * and an "update" flag from the broadcast extras, and resolves the event's display name and menu
 * icon through PWEventHelper. On RESULT_OK it posts a notification that opens PWEventHomeActivity
 * for that event, and shows a toast. Both the notification and the toast say "Update" or
 * "Download" according to the flag. Any other result gives a single combined failure toast.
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
import android.widget.Toast;

import com.fendavan.activities.PWEventHomeActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;
import com.fendavan.utils.PWEventHelper;

public class PWEventDownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// Broadcasts without extras are dropped. A null event extra would throw on the next line.
		if (bundle != null) {
			PWEvent event = bundle.getParcelable("event");
			PWEventHelper eventHelper = PWEventHelper.getPwEventHelper(context, event.getEventString());
			String eventName = eventHelper.getNavEventName(event.getEventString());

			// Download/Update success.
			int resultCode = bundle.getInt("result");
			if (resultCode == Activity.RESULT_OK) {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
	                    context)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), eventHelper.getEventMenuIconId(event.getEventString())))
					.setSmallIcon(R.drawable.event_about_icon)
					.setContentTitle(eventName + " Event Content");

				// getBoolean returns false when "update" is absent, so a missing flag is reported
				// as a download.
				if(bundle.getBoolean("update"))
					mBuilder.setContentText("Update Complete!");
				else
					mBuilder.setContentText("Download Complete!");
				// The tap target is PWEventHomeActivity itself, carrying the event, with its own
				// declared parents stacked beneath it.
				Intent resultIntent = new Intent(context, PWEventHomeActivity.class);
				resultIntent.putExtra("event",event);
				TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
				stackBuilder.addParentStack(PWEventHomeActivity.class);
				stackBuilder.addNextIntent(resultIntent);
				
				// Request code 0 with FLAG_UPDATE_CURRENT means that reposting updates the extras
				// of the single shared PendingIntent.
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Shares ID 1 with the deletion and update receivers, so the latest result
				// notification replaces any earlier one.
				mNotificationManager.notify(1, mBuilder.build());
				String toast;
				if(bundle.getBoolean("update"))
					toast = "Update complete for " + eventName;
				else
					toast = "Download complete for " + eventName;
				Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
			} else {
				// A missing result extra reads as 0 (RESULT_CANCELED) and ends up here.
				Toast.makeText(context, "Download/update failed for " + eventName + ", please try again.", Toast.LENGTH_LONG).show();
			}
		}
	}

}
