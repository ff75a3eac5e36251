package com.teldanex.mysymptoms;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A reminder's alarm has fired: posts the reminder's notification ("Remember to log your ...!")
 * that MySymptomsApplication.buildReminderNotification made, under the reminder's id.
 */
public class ReminderReceiver extends BroadcastReceiver {

	static final String NOTIFICATION = "notification";
	static final String NOTIFICATION_ID = "notificationId";

	@Override
	public void onReceive(Context context, Intent intent) {
		Notification notification = intent.getParcelableExtra(NOTIFICATION);
		if (notification == null) {
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
	}
}
