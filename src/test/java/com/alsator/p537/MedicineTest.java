package com.alsator.p537;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alsator.p537.model.Database;
import com.dorviza.cedapp.R;

import java.time.Duration;
import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The medicine jobs from the main menu: doctors (J12) and drugs with their intake reminders (J11).
 */
public class MedicineTest extends AppTestBase
{
	@Test
	public void keepsDoctorsOnlyWithName()
	{
		tap(R.string.MainMenuMedicine);
		tap(R.string.MedicineDoctors);
		tapHeader(3);
		View save = find(activity.getWindow().getDecorView(), text(R.string.Save));
		while (!save.hasOnClickListeners())
			save = (View)save.getParent();
		// without a name, Save takes no taps
		type(1, "Gastroenterologie");
		assertFalse(save.isClickable());
		type(0, "Dr. Berger");
		type(3, "berger@example.org");
		assertTrue(save.isClickable());
		tap(R.string.Save);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		ArrayList<ContentValues> rows = Database.getInstance().select("Doctors");
		assertEquals(1, rows.size());
		assertEquals("Dr. Berger Gastroenterologie berger@example.org null", rows.get(0).get("name") + " " + rows.get(0).get("specialField")
				+ " " + rows.get(0).get("mail") + " " + rows.get(0).get("phone"));
	}

	@Test
	public void keepsDrugsWithIntakeReminders()
	{
		newDrug("Mesalazin");
		type(2, "500 mg");
		schedule(19);

		ArrayList<ContentValues> drugs = Database.getInstance().select("Drugs");
		assertEquals(1, drugs.size());
		assertEquals("Mesalazin 500 mg 28800 " + today(), drugs.get(0).get("name") + " " + drugs.get(0).get("dosage") + " "
				+ drugs.get(0).get("interval") + " " + drugs.get(0).get("startsOn"));
		assertEquals("6h 86400 true Mesalazin 500 mg; 14h 86400 true Mesalazin 500 mg; 22h 86400 true Mesalazin 500 mg; ", reminders());
		// the list opens the stored drug with its reminders
		tapHeader(2);
		tap("Mesalazin");
		assertShown(String.format(text(R.string.RemindersCountMultiple), 3));
	}

	@Test
	public void remindersFollowTheInterval()
	{
		newDrug("Budesonid");
		type(2, "3 mg");
		schedule(20);
		assertEquals("6h 86400 true Budesonid 3 mg; 11h 86400 true Budesonid 3 mg; 16h 86400 true Budesonid 3 mg; 21h 86400 true Budesonid 3 mg; ", reminders());
		// a new interval drops the reminders and turns the switch off; on again, a weekly intake gets one
		schedule(11);
		assertEquals("6h 604800 true Budesonid 3 mg; ", reminders());
	}

	/** A drug's name changed and then cancelled keeps its stored name and reminders. */
	@Test
	public void cancelledEditKeepsTheDrugsReminders()
	{
		newDrug("Azathioprin");
		type(2, "50 mg");
		schedule(19);
		String stored = reminders();
		type(0, "Imurek");
		tap(R.string.Cancel);
		assertEquals(stored, reminders());
		assertEquals("Azathioprin", Database.getInstance().select("Drugs").get(0).getAsString("name"));
	}

	/** A device locale that writes digits in another script still shows a stored drug's interval in the list. */
	@Test
	@Config(qualifiers = "ar")
	public void listShowsTheIntervalUnderALocaleWithOtherDigits()
	{
		ContentValues drug = new ContentValues();
		drug.put("date", 1);
		drug.put("savedOn", 1);
		drug.put("name", "Infliximab");
		drug.put("interval", 1209600);
		Database.getInstance().save("Drugs", drug);
		tap(R.string.MainMenuMedicine);
		tap(R.string.MedicineDrugs);
		assertShown(text(R.string.DrugsInterval1209600));
	}

	/** A new drug from the drug list, with its name and today as its start. */
	private void newDrug(String name)
	{
		tap(R.string.MainMenuMedicine);
		tap(R.string.MedicineDrugs);
		tapHeader(3);
		type(0, name);
		shown(EditText.class).get(4).performClick();
		tap(R.string.DialogConfirm);
	}

	/** Picks the n-th interval, switches the reminders on (which shows them), goes back and saves. */
	private void schedule(int interval)
	{
		shown(EditText.class).get(3).performClick();
		pick(interval);
		shown(CheckBox.class).get(0).performClick();
		tapHeader(2);
		tap(R.string.Save);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The stored reminders of the only drug: hour after the start, repeat, switch and name. */
	private static String reminders()
	{
		String drug = Database.getInstance().select("Drugs").get(0).getAsString("date");
		StringBuilder result = new StringBuilder();
		for (ContentValues reminder : Database.getInstance().select("Reminders", "drugId=" + drug))
			result.append((reminder.getAsInteger("startsOn") - today()) / 3600).append("h ").append(reminder.get("repeat")).append(" ")
					.append(reminder.get("isEnabled")).append(" ").append(reminder.get("name")).append("; ");
		return result.toString();
	}

	private static int today()
	{
		return (int)(new LocalDate().toDate().getTime() / 1000);
	}
}
