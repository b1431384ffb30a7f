package com.alsator.p537;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alsator.p537.model.Database;
import com.alsator.p537.model.Model;
import com.alsator.p537.valueObjects.DialogImage;
import com.alsator.p537.valueObjects.DialogPickerDate;
import com.alsator.p537.valueObjects.DialogPickerNumber;
import com.alsator.p537.view.controls.CustomDateStepper;
import com.alsator.p537.view.controls.CustomSlider;
import com.dorviza.cedapp.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * The documentation jobs (J1-J9) from the main menu, and notes by category (J14) from the notes tab.
 */
public class DocumentationTest extends AppTestBase
{
	@Test
	public void documentsEachKindOncePerDay()
	{
		open(R.string.DocumentationPain);
		slide(1);
		tap(R.string.PainMorning);
		save();
		open(R.string.DocumentationHealth);
		slide(0);
		save();
		open(R.string.DocumentationSymptoms);
		tap(R.string.SymptomsPainSkin);
		save();
		open(R.string.DocumentationSymptomsOther);
		type(0, "Kopfweh");
		save();
		open(R.string.DocumentationStool);
		tap("0");
		pick(4);
		tap(R.string.StoolTypeBloody);
		pick(2);
		save();
		open(R.string.DocumentationSleep);
		slide(1);
		tap(R.string.SleepingDisordersReasonPain);
		save();
		open(R.string.DocumentationWeight);
		tap("60,0 " + text(R.string.UnitKilogrammShort));
		pick(72, 5);
		save();
		open(R.string.DocumentationDrink);
		tap("0,0 " + text(R.string.UnitLitreShort));
		pick(1, 5);
		save();
		open(R.string.DocumentationEatingHabbits);
		shown(CheckBox.class).get(0).performClick();
		tap(R.string.EatingHabbitsReason4);
		type(0, "Stress");
		save();

		assertEquals("3 1", values("Pain", "value", "timeOfDay"));
		assertEquals("1", values("Health", "value"));
		assertEquals("2", values("Symptoms", "symptom"));
		assertEquals("Kopfweh", values("SymptomsOther", "symptoms"));
		assertEquals("4 2 0 0", values("Stool", "total", "bloody", "unformed", "night"));
		assertEquals("3 2", values("SleepingDisorders", "strongness", "reason"));
		assertEquals("72.5", values("Weight", "weight"));
		assertEquals("1.5", values("Drink", "amount"));
		assertEquals("true 4 Stress", values("EatingHabbits", "exists", "reason", "reasonOther"));

		// reopening the day reads its row back
		open(R.string.DocumentationPain);
		assertNotNull(find(shown(CustomSlider.class).get(0), "3"));
	}

	@Test
	public void keepsEntriesConsistentAndPerDay()
	{
		// lowering the stool total lowers the sub-counts above it
		open(R.string.DocumentationStool);
		tap("0");
		pick(5);
		tap(R.string.StoolTypeUnformed);
		pick(4);
		tap(R.string.StoolTypeNight);
		pick(1);
		tap("5");
		pick(2);
		tap(R.string.Save);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("2 2 0 1", values("Stool", "total", "unformed", "bloody", "night"));
		// the day before has no entry yet; stepping on to today shows today's again
		ViewGroup stepper = shown(CustomDateStepper.class).get(0);
		stepper.getChildAt(1).performClick();
		assertEquals("0", stoolTotal());
		stepper.getChildAt(2).performClick();
		assertEquals("2", stoolTotal());
		// "ate regularly" again clears the reasons given for not
		tapHeader(1);
		open(R.string.DocumentationEatingHabbits);
		CheckBox regularly = shown(CheckBox.class).get(0);
		regularly.performClick();
		tap(R.string.EatingHabbitsReason1);
		type(0, "Stress");
		regularly.performClick();
		save();
		assertEquals("false 0 ", values("EatingHabbits", "exists", "reason", "reasonOther"));
	}

	@Test
	public void keepsADayPickedInTheDateDialog()
	{
		open(R.string.DocumentationWeight);
		ViewGroup stepper = shown(CustomDateStepper.class).get(0);
		stepper.getChildAt(0).performClick();
		idle();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -3);
		findView(activity.getWindow().getDecorView(), DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		tap(R.string.DialogConfirm);
		tap("60,0 " + text(R.string.UnitKilogrammShort));
		pick(72, 5);
		save();
		// the day reached with the arrows shows the weight stored for it
		open(R.string.DocumentationWeight);
		stepper = shown(CustomDateStepper.class).get(0);
		for (int i = 0; i < 3; i++)
			stepper.getChildAt(1).performClick();
		idle();
		assertShown("72,5 " + text(R.string.UnitKilogrammShort));
	}

	/** The month dialog turned to its first year keeps the month in that year's bounds and names the month it holds. */
	@Test
	public void monthDialogKeepsToTheFirstYear()
	{
		Calendar min = Calendar.getInstance();
		min.set(2024, Calendar.APRIL, 1, 0, 0, 0);
		Calendar max = Calendar.getInstance();
		max.set(2026, Calendar.DECEMBER, 1, 0, 0, 0);
		Calendar date = Calendar.getInstance();
		date.set(2025, Calendar.FEBRUARY, 1, 0, 0, 0);
		DialogPickerDate dialog = new DialogPickerDate(date.getTimeInMillis());
		dialog.setType(DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeMonths);
		dialog.setMinDate(min.getTimeInMillis());
		dialog.setMaxDate(max.getTimeInMillis());
		Model.getInstance().setVisibleDialog(dialog);
		idle();
		NumberPicker year = shown(NumberPicker.class).get(1);
		year.setValue(2024);
		shadowOf(year).getOnValueChangeListener().onValueChange(year, 2025, 2024);
		assertEquals(min.getTimeInMillis() / 1000, dialog.getDate() / 1000);
		// the wheel names value v with the label at v less its minimum
		NumberPicker month = shown(NumberPicker.class).get(0);
		assertEquals(text(R.string.MonthAbbrApr), month.getDisplayedValues()[month.getValue() - month.getMinValue()]);
	}

	/** Dialogs on values no screen gives yet: a number a float prints as 1.2345678E7, a picture without auto-hide. */
	@Test
	public void dialogsForAnyNumberAndPicture()
	{
		DialogPickerNumber number = new DialogPickerNumber(12345678f);
		number.setMaxValue(20000000f);
		number.setNumberOfFractionDigits(1);
		Model.getInstance().setVisibleDialog(number);
		idle();
		assertEquals(12345678, shown(NumberPicker.class).get(0).getValue());
		tap(R.string.DialogCancel);
		Model.getInstance().setVisibleDialog(new DialogImage(R.drawable.infosave));
		idle();
		tap(R.string.DialogConfirm);
		assertNull(Model.getInstance().getVisibleDialog());
	}

	@Test
	public void writesNotesByCategory()
	{
		tapTab(1);
		tap(R.string.NotesCategory2);
		tapHeader(3);
		type(0, "Dosis");
		type(2, "Wie lange noch?");
		tap(R.string.Save);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		ArrayList<ContentValues> rows = Database.getInstance().select("Note");
		assertEquals(1, rows.size());
		assertEquals("2 Dosis Wie lange noch?", rows.get(0).get("categoryId") + " " + rows.get(0).get("name") + " " + rows.get(0).get("text"));
		tapHeader(2);
		assertShown("Wie lange noch?");
		tapHeader(2);
		// the badges of "all notes" and of the category count the new note
		assertEquals("1", badge(R.string.NotesCategory0));
		assertEquals("1", badge(R.string.NotesCategory2));
		assertEquals("0", badge(R.string.NotesCategory1));
	}

	private String badge(int category)
	{
		ViewGroup button = (ViewGroup)find(activity.getWindow().getDecorView(), text(category)).getParent();
		return ((TextView)button.getChildAt(button.getChildCount() - 1)).getText().toString();
	}

	/** The stool screen's total, the field under its question. */
	private String stoolTotal()
	{
		View title = find(activity.getWindow().getDecorView(), text(R.string.StoolTitleTotal));
		ViewGroup content = (ViewGroup)title.getParent();
		return ((TextView)content.getChildAt(content.indexOfChild(title) + 1)).getText().toString();
	}

	/** Opens one documentation screen from the main menu. */
	private void open(int kind)
	{
		tap(R.string.MainMenuDocumentation);
		tap(kind);
	}

	/** Saves, lets the "saved" notice hide and returns to the main menu. */
	private void save()
	{
		tap(R.string.Save);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tapHeader(1);
	}

	/** Taps the slider's left (0) or right (1) step button. */
	private void slide(int button)
	{
		CustomSlider slider = shown(CustomSlider.class).get(0);
		shown(slider, ImageButton.class).get(button).performClick();
	}

	/** The columns of the table's only row, which must be today's. */
	private static String values(String table, String... columns)
	{
		ArrayList<ContentValues> rows = Database.getInstance().select(table);
		assertEquals(table, 1, rows.size());
		assertEquals(table, (int)(new LocalDate().toDate().getTime() / 1000), (int)rows.get(0).getAsInteger("date"));
		StringBuilder result = new StringBuilder();
		for (String column : columns)
			result.append(result.length() > 0 ? " " : "").append(rows.get(0).get(column));
		return result.toString();
	}
}
