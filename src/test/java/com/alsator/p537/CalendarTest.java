package com.alsator.p537;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;

import com.alsator.p537.model.Database;
import com.alsator.p537.view.controls.CustomDateStepper;
import com.dorviza.cedapp.R;

import java.text.SimpleDateFormat;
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

		// the day lists it
		tapHeader(2);
		assertShown("Zahnarzt");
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
