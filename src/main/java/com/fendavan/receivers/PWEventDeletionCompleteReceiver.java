/*
 * Handles the broadcast EventDeletionService sends when a deletion finishes. It reads the event
 * and the result code from the extras and uses PWEventHelper to look up the event's display name
 * and menu icon. On RESULT_OK it posts a notification and shows a toast. Tapping the notification
 * opens PWDownloadEventContentActivity with PWEventHomeActivity's declared parent chain beneath
 * it. Any other result only shows a retry toast.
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

import com.fendavan.activities.PWDownloadEventContentActivity;
import com.fendavan.activities.PWEventHomeActivity;
import com.fendavan.data.PWEvent;
import com.fendavan.ffn.R;
import com.fendavan.services.EventDeletionService;
import com.fendavan.utils.PWEventHelper;

public class PWEventDeletionCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// A broadcast with no extras is ignored entirely.
		if (bundle != null) {
			// The event extra must be present; if it is null, the next line throws.
			PWEvent event = bundle.getParcelable("event");
			PWEventHelper eventHelper = PWEventHelper.getPwEventHelper(context, event.getEventString());
			String eventName = eventHelper.getNavEventName(event.getEventString());

			// If the result extra is missing, getInt returns 0, which equals RESULT_CANCELED, so
			// the failure toast is shown.
			int resultCode = bundle.getInt(EventDeletionService.RESULT);
			if (resultCode == Activity.RESULT_OK) {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
	                    context)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), eventHelper.getEventMenuIconId(event.getEventString())))
					.setSmallIcon(R.drawable.event_about_icon)
					.setContentTitle(eventName + " Event Content")
					.setContentText("Deleted");
				Intent resultIntent = new Intent(context, PWDownloadEventContentActivity.class);
				resultIntent.putExtra("event",event);
				// Builds a back stack so that pressing back from the opened screen goes through
				// the parents declared for PWEventHomeActivity, not out of the app.
				TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
				stackBuilder.addParentStack(PWEventHomeActivity.class);
				stackBuilder.addNextIntent(resultIntent);
				
				// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent
				// keeps its identity but gets this event extra.
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
				NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Notification ID 1 is also used by the download and update receivers, so each new
				// notification replaces the previous one.
				mNotificationManager.notify(1, mBuilder.build());
				Toast.makeText(context, "Content deletion complete for " + eventName, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "Deletion failed for " + eventName + ", please try again.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
