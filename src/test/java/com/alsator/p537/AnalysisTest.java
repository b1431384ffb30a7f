/*
 * Robolectric tests that drive the analysis screen through the base class's tap, idle and view
 * lookup helpers. The first stores one pain row and one note, sets an end date, a title and two
 * documentations, and waits for the calculation to finish. It then reaches the result through
 * private fields by reflection. The second checks how a start date on the 31st bounds the end
 * date.
 */
package com.alsator.p537;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.alsator.p537.controller.AnalysisHandler;
import com.alsator.p537.controller.AnalysisHandlerPDF;
import com.alsator.p537.controller.Controller;
import com.alsator.p537.model.Database;
import com.alsator.p537.valueObjects.ContainerAnalysis;
import com.alsator.p537.valueObjects.ContainerAnalysisResult;
import com.alsator.p537.valueObjects.ContainerAnalysisResultDay;
import com.alsator.p537.valueObjects.ContainerAnalysisResultSection;
import com.alsator.p537.valueObjects.ContainerNote;
import com.alsator.p537.view.templates.ContainerAnalysisTemplate;
import com.dorviza.cedapp.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AnalysisTest extends AppTestBase
{
	/**
	 * A pain row and a note in the period; Auswertung → end date, title, Pain and Notes → calculate: the result
	 * handed to the PDF step holds them, and the refused licence leaves no PDF and starts no viewer.
	 */
	@Test
	public void analysisGathersPainAndNotesButMakesNoPdf() throws Exception
	{
		tap(R.string.MainMenuAnalysis);
		ContainerAnalysis analysis = (ContainerAnalysis)top();
		Calendar day = Calendar.getInstance();
		// The start is stored in seconds; the long literal keeps the conversion to milliseconds
		// from overflowing int.
		day.setTimeInMillis(analysis.getStartsOn() * 1000L);
		day.add(Calendar.DATE, 1);
		// Both rows fall on the day after the start, the note one hour (3600 s) later, so each
		// lies inside the analysed period.
		store("Pain", "date", (int)(day.getTimeInMillis() / 1000), "savedOn", 1, "timeOfDay", 1, "value", 3);
		store("Note", "date", (int)(day.getTimeInMillis() / 1000) + 3600, "savedOn", 1, "categoryId", 1, "name", "Frage", "text", "Cortison?");

		List<EditText> fields = fields();
		// Field 1 is the end date. Clicking it opens a date dialog, which exists only after idle
		// runs the main looper.
		fields.get(1).performClick();
		idle();
		// The end becomes start plus 9 days, so the period covers 10 days.
		day.add(Calendar.DATE, 8);
		findView(activity.getWindow().getDecorView(), DatePicker.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		tap(R.string.DialogConfirm);
		fields.get(2).setText("Bericht");
		tap(R.string.AnalysisPain);
		tap(R.string.AnalysisNotes);
		// The two documentations are bit flags: Pain is 2 and Notes is 1024, which gives 1026.
		assertEquals(2 | 1024, analysis.getDocumentations());

		tap(R.string.AnalysisCalculate);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The loop runs the looper every 20 ms until the progress dialog closes, or for at most 20
		// seconds.
		for (long end = System.currentTimeMillis() + 20000; progress.isShowing() && System.currentTimeMillis() < end; Thread.sleep(20))
			idle();
		assertFalse(progress.isShowing());

		ContainerAnalysisResult result = result();
		assertEquals("Bericht", result.getText());
		assertEquals(analysis.getStartsOn(), result.getStartsOn());
		assertEquals((int)(day.getTimeInMillis() / 1000), result.getEndsOn());
		ContainerAnalysisResultSection[] sections = result.getSections();
		assertEquals(2, sections.length);
		assertEquals(2, sections[0].getDocumentation());
		// There is one entry per day from the start to start+9, inclusive.
		assertEquals(10, sections[0].getData().length);
		for (int i = 0; i < 10; i++)
			assertEquals(i == 1, sections[0].getData()[i].getHasValue());
		assertEquals(3.0, sections[0].getData()[1].getValue(), 0);
		assertEquals(1024, sections[1].getDocumentation());
		ContainerAnalysisResultDay[] notes = sections[1].getData();
		assertEquals(1, notes.length);
		assertEquals("Frage", ((ContainerNote)notes[0].getSource()).getName());

		assertFalse(new File(activity.getExternalCacheDir(), "Analysis.pdf").exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** A start on July 31 bounds the end at September 30, both when the start is picked and in the end picker. */
	@Test
	public void startOnThe31stBoundsTheEndTwoMonthsOn()
	{
		tap(R.string.MainMenuAnalysis);
		ContainerAnalysis analysis = (ContainerAnalysis)top();
		fields().get(0).performClick();
		idle();
		findView(activity.getWindow().getDecorView(), DatePicker.class).updateDate(2025, Calendar.JULY, 31);
		tap(R.string.DialogConfirm);
		// the month's end, later than that, is pulled back
		assertEquals(new LocalDate(2025, 9, 30), new LocalDate(analysis.getEndsOn() * 1000L));
		// The end picker's maximum has to match the bound already applied to the end date.
		fields().get(1).performClick();
		idle();
		assertEquals(new LocalDate(2025, 9, 30), new LocalDate(findView(activity.getWindow().getDecorView(), DatePicker.class).getMaxDate()));
	}

	/** The template's fields in order: start, end, title. */
	private List<EditText> fields()
	{
		// The form is taken as the parent of the template's first EditText, so all three fields
		// must share that parent.
		ViewGroup form = (ViewGroup)findView(findView(activity.getWindow().getDecorView(), ContainerAnalysisTemplate.class), EditText.class).getParent();
		List<EditText> fields = new ArrayList<EditText>();
		for (int i = 0; i < form.getChildCount(); i++)
			if (form.getChildAt(i) instanceof EditText)
				fields.add((EditText)form.getChildAt(i));
		return fields;
	}

	private static void store(String table, Object... pairs)
	{
		ContentValues values = new ContentValues();
		// The arguments alternate between column name and value; an odd count throws when pairs[i
		// + 1] is read.
		for (int i = 0; i < pairs.length; i += 2)
			Database.putObject(values, (String)pairs[i], pairs[i + 1]);
		Database.getInstance().save(table, values);
	}

	/** The result the handler handed to its PDF step (no screen shows it). */
	private ContainerAnalysisResult result() throws Exception
	{
		// The handler must be an AnalysisHandlerPDF or a subclass of it, or Field.get rejects it;
		// when no analysis handler is present, null comes back.
		for (Object handler : (Iterable<?>)field(field(activity, MainActivity.class, "_controller"), Controller.class, "_handlers"))
			if (handler instanceof AnalysisHandler)
				return (ContainerAnalysisResult)field(handler, AnalysisHandlerPDF.class, "result");
		return null;
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception
	{
		// The field is looked up on the given declaring class rather than on the owner's runtime
		// class, so private fields of superclasses can be reached.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
