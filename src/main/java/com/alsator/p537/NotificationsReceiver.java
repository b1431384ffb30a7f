/*
 * Turns a broadcast carrying a notification id and name into a posted system notification whose
 * tap opens ImportDataActivity with that id.
 */
package com.alsator.p537;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorviza.cedapp.R;
import com.alsator.p537.globals.Globals;

public class NotificationsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		
		 // The broadcast must carry extras; a missing id key reads as 0.
		 int notificationId = receivedIntent.getExtras().getInt(Globals.notificationsIdKey());
		 String notificationName = (String)receivedIntent.getExtras().get(Globals.notificationsNameKey());
				
		 // prepare intent which is triggered if the
		 // notification is selected
		 Intent intent = new Intent(context, ImportDataActivity.class);
		 intent.putExtra(Globals.notificationsIdKey(), notificationId);
		 // The hash of the id's decimal string is both the PendingIntent request code and the
		 // notification id, so a repeated id replaces the earlier notification; for example id 42
		 // gives "42".hashCode() = 52*31+50 = 1662.
		 PendingIntent pendingIntent = PendingIntent.getActivity(context, String.valueOf(notificationId).hashCode(), intent, 0);
		 
		 int icon = R.mipmap.ic_launcher;
		 // The name serves as both ticker and body text, while the title is always the app name.
		 CharSequence tickerText = notificationName;
		 long when = System.currentTimeMillis();
		 
		 Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when);
		 CharSequence contentTitle = context.getText(R.string.app_name);
		 CharSequence contentText = notificationName;
		 
		 Notification notification = builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendingIntent).build();
		 NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		 notificationManager.notify(String.valueOf(notificationId).hashCode(), notification);
	}
}
