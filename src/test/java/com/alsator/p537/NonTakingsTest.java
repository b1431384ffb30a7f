package com.alsator.p537;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alsator.p537.model.Database;
import com.alsator.p537.model.Model;
import com.alsator.p537.valueObjects.DialogPickerList;
import com.alsator.p537.valueObjects.DialogPickerListItem;
import com.dorviza.cedapp.R;

import java.time.Duration;
import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class NonTakingsTest extends AppTestBase
{
	/** J13: a missed intake of the second of two stored drugs; reopening the day keeps that drug picked. */
	@Test
	public void missedIntake()
	{
		addDrug(1, "Aspirin");
		addDrug(2, "Budenofalk");
		tap(R.string.MainMenuMedicine);
		tap(R.string.MedicineNonTakings);

		// the drug picker button sits right below its title; it is empty until a drug is picked
		View title = find(activity.getWindow().getDecorView(), text(R.string.NonTakingsDrugTitle));
		ViewGroup content = (ViewGroup)title.getParent();
		content.getChildAt(content.indexOfChild(title) + 1).performClick();
		idle();
		// turns the wheel to the second drug as a swipe does (setValue alone tells no listener)
		ReflectionHelpers.callInstanceMethod(wheel(), "setValueInternal", ClassParameter.from(int.class, 1), ClassParameter.from(boolean.class, true));
		tap(R.string.DialogConfirm);
		tap(R.string.NonTakingsReason1);
		findView(activity.getWindow().getDecorView(), EditText.class).setText("Reise");
		tap(R.string.Save);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		ContentValues row = Database.getInstance().select("NonTakings").get(0);
		assertEquals((int)(new LocalDate().toDate().getTime() / 1000), (int)row.getAsInteger("date"));
		assertEquals("Budenofalk", row.getAsString("drug"));
		assertEquals(1, (int)row.getAsInteger("reason"));
		assertEquals("Reise", row.getAsString("reasonOther"));

		// the stored entry comes back with its own drug, and the picker opens on it
		tapHeader(2);
		tap(R.string.MedicineNonTakings);
		tap("Budenofalk");
		assertEquals(1, wheel().getValue());
		tap(R.string.DialogConfirm);
		tap(R.string.Save);
		assertEquals("Budenofalk", Database.getInstance().select("NonTakings").get(0).getAsString("drug"));
	}

	/** A list dialog on an empty list, which no screen opens yet, shows its wheel and can be cancelled. */
	@Test
	public void emptyListDialog()
	{
		Model.getInstance().setVisibleDialog(new DialogPickerList(new ArrayList<DialogPickerListItem>(), null));
		idle();
		assertEquals(1, shown(NumberPicker.class).size());
		tap(R.string.DialogCancel);
		assertNull(Model.getInstance().getVisibleDialog());
	}

	private void addDrug(int date, String name)
	{
		ContentValues drug = new ContentValues();
		drug.put("date", date);
		drug.put("savedOn", date);
		drug.put("name", name);
		drug.put("interval", 0);
		Database.getInstance().save("Drugs", drug);
	}

	private NumberPicker wheel()
	{
		return findView(activity.getWindow().getDecorView(), NumberPicker.class);
	}
}
