package com.alsator.p537;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import com.alsator.p537.model.Database;
import com.alsator.p537.view.controls.CustomDateStepper;
import com.dorviza.cedapp.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class CalendarTest extends AppTestBase
{
	/** J15: an appointment on a day of the calendar, with its reminder one day before. */
	@Test
	public void appointmentWithReminder()
	{
		LocalDate today = new LocalDate();
		int startsOn = (int)(today.toDateTime(new LocalTime(10, 30)).getMillis() / 1000);

		nextSecond();
		tap(R.string.MainMenuCalendar);
		tap(String.valueOf(today.getDayOfMonth()));
		tapHeader(3);
		cell(R.string.DateCategory).performClick();
		idle();
		tap(R.string.DialogConfirm);
		EditText title = (EditText)cell(R.string.DateTitle);
		title.requestFocus();
		title.setText("Zahnarzt");
		cell(R.string.DateStartsOn).performClick();
		idle();
		TimePicker time = findView(activity.getWindow().getDecorView(), TimePicker.class);
		time.setHour(10);
		time.setMinute(30);
		tap(R.string.DialogConfirm);
		// the reminder switch opens the date's reminders with one reminder; back to the date and save
		((ViewGroup)cell(R.string.RemindersReminder).getParent()).getChildAt(1).performClick();
		idle();
		tapHeader(2);
		tap(R.string.Save);

		ContentValues date = Database.getInstance().select("Dates").get(0);
		assertEquals("Zahnarzt", date.getAsString("name"));
		assertEquals(1, (int)date.getAsInteger("categoryId"));
		assertEquals(startsOn, (int)date.getAsInteger("startsOn"));
		ContentValues reminder = Database.getInstance().select("Reminders", "dateId=" + date.getAsInteger("date")).get(0);
		assertEquals("Zahnarzt", reminder.getAsString("name"));
		assertEquals(startsOn - 86400, (int)reminder.getAsInteger("startsOn"));
		assertEquals(0, (int)reminder.getAsInteger("repeat"));

		// the day lists it; a title changed and cancelled leaves the stored reminder
		tapHeader(2);
		assertShown("Zahnarzt");
		tap("Zahnarzt");
		title = (EditText)cell(R.string.DateTitle);
		title.requestFocus();
		title.setText("Zahnärztin");
		tap(R.string.Cancel);
		assertEquals(1, Database.getInstance().rowCount("Reminders", "dateId=" + date.getAsInteger("date")));
	}

	/** A missed day names an untitled date after its category, not a titled one; an end taken away is saved as none. */
	@Test
	public void missedDayTitleAndEnd()
	{
		tap(R.string.MainMenuCalendar);
		tap(String.valueOf(new LocalDate().getDayOfMonth()));
		tapHeader(3);
		category(2);
		assertEquals(text(R.string.DateCategory8), ((EditText)cell(R.string.DateTitle)).getText().toString());
		EditText title = (EditText)cell(R.string.DateTitle);
		title.requestFocus();
		title.setText("Reha");
		category(3);
		assertEquals("Reha", ((EditText)cell(R.string.DateTitle)).getText().toString());

		cell(R.string.DateEndsOn).performClick();
		idle();
		tap(R.string.DialogConfirm);
		tap(R.string.Save);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, Database.getInstance().rowCount("Dates", "endsOn IS NOT NULL"));
		cell(R.string.DateEndsOn).performClick();
		idle();
		tap(R.string.DialogDelete);
		tap(R.string.Save);
		assertEquals(1, Database.getInstance().rowCount("Dates", "name='Reha' AND categoryId=4 AND endsOn IS NULL"));
	}

	private void category(int index)
	{
		cell(R.string.DateCategory).performClick();
		idle();
		pick(index);
	}

	/** A locale whose short month names have fewer than three characters ("1月"): a step back shows this month as the next one. */
	@Test
	@Config(qualifiers = "ja")
	public void stepsMonthsInALocaleWithShortMonthNames()
	{
		tap(R.string.MainMenuCalendar);
		shown(CustomDateStepper.class).get(0).getChildAt(1).performClick();
		idle();
		assertShown(new SimpleDateFormat("MMM").format(new Date()));
	}
}
