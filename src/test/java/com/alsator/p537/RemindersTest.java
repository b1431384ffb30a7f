/*
 * Checks reminders from form to notification: a reminder saved with tomorrow's date schedules an
 * alarm, the alarm's broadcast posts a notification, and the notification's tap goes through
 * ImportDataActivity on to MainActivity. A second test checks the reminder rows after the first
 * start and again after a restart. System services are read through Robolectric shadows, so the
 * alarm and notification come from what the shadows recorded.
 */
package com.alsator.p537;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;

import com.alsator.p537.model.Database;
import com.dorviza.cedapp.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class RemindersTest extends AppTestBase
{
	/** J16: a reminder for tomorrow sets an alarm; the alarm posts a notification whose tap brings up the app. */
	@Test
	public void reminderNotifies()
	{
		nextSecond();
		tapTab(0);
		tapHeader(3);
		EditText name = (EditText)cell(R.string.RemindersName);
		name.requestFocus();
		name.setText("Tabletten");
		cell(R.string.RemindersStartsOn).performClick();
		idle();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// DatePicker months count from zero like Calendar.MONTH, so the values pass straight
		// through.
		findView(activity.getWindow().getDecorView(), DatePicker.class).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
		tap(R.string.DialogConfirm);
		tap(R.string.Save);

		ContentValues row = null;
		for (ContentValues reminder : Database.getInstance().select("Reminders"))
			if ("Tabletten".equals(reminder.getAsString("name")))
				row = reminder;
		assertTrue(row.getAsBoolean("isEnabled"));
		ScheduledAlarm alarm = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// startsOn is stored in seconds; multiplying by 1000L does the math in long, so a large
		// seconds value cannot overflow int before it meets the alarm's millisecond trigger time.
		assertEquals(row.getAsInteger("startsOn") * 1000L, alarm.getTriggerAtMs());
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(row.getAsInteger("startsOn") * 1000L);
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotificationsReceiver.class.getName(), broadcast.getComponent().getClassName());

		// The receiver is run directly with the alarm's saved intent, the intent the alarm would
		// deliver when it fires.
		new NotificationsReceiver().onReceive(activity, broadcast);
		Notification notification = shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Tabletten", shadowOf(notification).getContentText());
		Intent tapIntent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ImportDataActivity.class.getName(), tapIntent.getComponent().getClassName());

		// create alone is enough: the trampoline starts MainActivity and marks itself finishing in
		// that step.
		ImportDataActivity trampoline = Robolectric.buildActivity(ImportDataActivity.class, tapIntent).create().get();
		assertEquals(MainActivity.class.getName(), shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());
		assertTrue(trampoline.isFinishing());
	}

	/** J33: the first resume writes one disabled daily "document" reminder; once confirmed, the privacy notice stays away. */
	@Test
	public void firstStart()
	{
		// the harness's fresh start showed the notice (its tap fails otherwise) and confirmed it
		assertDocumentReminderOnly();
		// Destroying the activity and building a new one through setup replays a full start; one
		// row still there afterwards shows the first-start write is not repeated.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		assertNull(find(activity.getWindow().getDecorView(), text(R.string.PrivacyConfirm)));
		assertDocumentReminderOnly();
	}

	private void assertDocumentReminderOnly()
	{
		ArrayList<ContentValues> rows = Database.getInstance().select("Reminders");
		assertEquals(1, rows.size());
		assertEquals(text(R.string.RemindersNotificationDocumentCED), rows.get(0).getAsString("name"));
		assertFalse(rows.get(0).getAsBoolean("isEnabled"));
		// 86400 seconds is one day, so the reminder repeats daily.
		assertEquals(86400, (int)rows.get(0).getAsInteger("repeat"));
	}
}
