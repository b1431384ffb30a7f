/*
 * Covers the settings tab: the background choice, backup export and import, the four-digit code
 * lock, and the privacy and imprint pages. Helpers read state three ways: settings() gives the
 * model's settings container, stored() the value row of one name in the Settings table, and
 * backgroundResId() the resource behind the main view's first child. Relaunch tests destroy the
 * activity, build a new MainActivity with a VIEW intent and reassign controller and activity, so
 * that later helper calls search the new window.
 */
package com.alsator.p537;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.alsator.p537.model.Database;
import com.alsator.p537.model.Model;
import com.alsator.p537.valueObjects.ContainerImprint;
import com.alsator.p537.valueObjects.ContainerPrivacy;
import com.alsator.p537.valueObjects.ContainerSettings;
import com.alsator.p537.view.DialogView;
import com.alsator.p537.view.MainView;
import com.alsator.p537.view.templates.ContainerSettingsBackgroundTemplate;
import com.alsator.p537.view.templates.ContainerSettingsPasswordTemplate;
import com.dorviza.cedapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase
{
	private ContainerSettings settings()
	{
		return Model.getInstance().getSettingsContainer();
	}

	private String stored(String name)
	{
		// With no row for the name, null comes back, so a setting never saved reads as null and
		// not as a default.
		ArrayList<ContentValues> rows = Database.getInstance().select("Settings", "name='" + name + "'");
		return rows.isEmpty() ? null : rows.get(0).getAsString("value");
	}

	private int backgroundResId()
	{
		// The background is read as the main view's first child, cast to ImageView.
		ImageView background = (ImageView)findView(activity.getWindow().getDecorView(), MainView.class).getChildAt(0);
		return shadowOf(background.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void backgroundIsChosenAndShown()
	{
		tapTab(2);
		tap(R.string.SettingsBackground);
		// A choice that is not saved (the strip saves every tap, so it is set on the container) is
		// dropped when the screen is left and nothing was ever stored.
		settings().setBackgroundImageNumber(5);
		tapHeader(2);
		// With nothing stored, leaving resets the number to 0, shown as bg_1; in this test number
		// n shows bg_(n+1), so 3 shows bg_4.
		assertEquals(0, settings().getBackgroundImageNumber());
		assertEquals(R.drawable.bg_1, backgroundResId());

		tap(R.string.SettingsBackground);
		View template = findView(activity.getWindow().getDecorView(), ContainerSettingsBackgroundTemplate.class);
		ViewGroup strip = (ViewGroup)findView(template, HorizontalScrollView.class).getChildAt(0);
		// Child 3 of the strip is the fourth image, stored as "3".
		strip.getChildAt(3).performClick();
		idle();
		assertEquals("3", stored("backgroundImageNumber"));
		assertEquals(R.drawable.bg_4, backgroundResId());
		tapHeader(2);
		assertEquals(3, settings().getBackgroundImageNumber());
	}

	/**
	 * Takes names and values in turn: row("date", 100, "name", "Kept") puts date=100 and
	 * name="Kept"; an odd count throws on the last name for lack of a value.
	 */
	private static ContentValues row(Object... pairs)
	{
		ContentValues row = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			Database.putObject(row, (String)pairs[i], pairs[i + 1]);
		return row;
	}

	@Test
	public void backupIsExportedAndImported() throws Exception
	{
		Database database = Database.getInstance();
		database.save("Note", row("date", 100, "savedOn", 100, "categoryId", 1, "name", "Kept", "text", "kept note"));
		database.save("Doctors", row("date", 200, "savedOn", 200, "name", "Dr. Berg"));

		tapTab(2);
		tap(R.string.SettingsBackup);
		tap(R.string.SettingsBackupCreate);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri archive = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The archive name must be Backup_, eight digits, an underscore, four digits and ".ced";
		// the name itself is the failure message.
		assertTrue(archive.getLastPathSegment(), archive.getLastPathSegment().matches("Backup_\\d{8}_\\d{4}\\.ced"));
		int tables = 0;
		for (String table : database.getTableNames())
			if (database.rowCount(table) > 0)
				tables++;
		// One zip entry per table with rows, so the entry count equals the number of non-empty
		// tables counted above.
		try (ZipFile zip = new ZipFile(archive.getPath()))
		{
			assertEquals(tables, zip.size());
		}

		// A note added and the doctors removed after the export must both be undone by the import,
		// leaving only the exported note and doctor.
		database.save("Note", row("date", 300, "savedOn", 300, "categoryId", 1, "name", "Later", "text", "later note"));
		database.remove("Doctors");

		// The app is opened with the archive.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, archive)).setup();
		activity = controller.get();
		idle();
		// The import first asks for confirmation; the positive button accepts it.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		database = Database.getInstance();
		ArrayList<ContentValues> notes = database.select("Note");
		assertEquals(1, notes.size());
		assertEquals("Kept", notes.get(0).getAsString("name"));
		ArrayList<ContentValues> doctors = database.select("Doctors");
		assertEquals(1, doctors.size());
		assertEquals("Dr. Berg", doctors.get(0).getAsString("name"));
	}

	/** The app opened with a backup archive that cannot be read: the import is confirmed, the data stays. */
	@Test
	public void unreadableBackupKeepsTheData()
	{
		Database.getInstance().save("Note", row("date", 100, "savedOn", 100, "categoryId", 1, "name", "Kept", "text", "kept note"));

		controller.pause().stop().destroy();
		// The archive file is never written, so the import is confirmed on a path with no file
		// behind it.
		Uri archive = Uri.fromFile(new File(activity.getExternalCacheDir(), "Backup_20260101_1200.ced"));
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, archive)).setup();
		activity = controller.get();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(1, Database.getInstance().rowCount("Note"));
	}

	private void enterCode(String code)
	{
		// Writes one digit per shown field of the dialog, in order; a code longer than the fields
		// throws on get.
		List<EditText> fields = shown(findView(activity.getWindow().getDecorView(), DialogView.class), EditText.class);
		for (int i = 0; i < code.length(); i++)
			fields.get(i).setText(code.substring(i, i + 1));
		idle();
	}

	@Test
	public void codeLockAsksForTheCodeOnResume()
	{
		tapTab(2);
		tap(R.string.SettingsPassword);
		View template = findView(activity.getWindow().getDecorView(), ContainerSettingsPasswordTemplate.class);
		findView(template, CheckBox.class).performClick();
		idle();
		assertShown(text(R.string.SettingsPasswordCodeCreate));
		enterCode("4711");
		assertShown(text(R.string.SettingsPasswordCodeConfirm));
		enterCode("4711");
		// A second matching entry closes the dialog and stores the code.
		assertNull(Model.getInstance().getVisibleDialog());
		assertEquals("4711", stored("appCode"));

		// A pause and resume alone is enough for the code to be asked again.
		controller.pause().resume();
		idle();
		assertShown(text(R.string.SettingsPasswordCodeStartup));
		enterCode("1234");
		// A wrong code keeps the dialog open, now with the wrong-code text.
		assertShown(text(R.string.SettingsPasswordCodeStartupWrong));
		enterCode("4711");
		assertNull(Model.getInstance().getVisibleDialog());
	}

	/** A digit typed into a field that already holds one leaves that field at one digit. */
	@Test
	public void codeFieldsHoldOneDigitEach()
	{
		tapTab(2);
		tap(R.string.SettingsPassword);
		findView(findView(activity.getWindow().getDecorView(), ContainerSettingsPasswordTemplate.class), CheckBox.class).performClick();
		idle();
		enterCode("471");
		List<EditText> fields = shown(findView(activity.getWindow().getDecorView(), DialogView.class), EditText.class);
		fields.get(0).requestFocus();
		// Appending to a field that already holds a digit would make two characters; the stored
		// "4711" after the full entry below shows each field kept one.
		fields.get(0).append("2");
		fields.get(3).requestFocus();
		fields.get(3).setText("1");
		idle();
		enterCode("4711");
		assertEquals("4711", stored("appCode"));
	}

	@Test
	public void privacyAndImprintAreShown()
	{
		tapTab(2);
		tap(R.string.InfosPrivacy);
		// Each page is checked both as the top container type and by its text on screen.
		assertTrue(top() instanceof ContainerPrivacy);
		assertShown(text(R.string.PrivacyText));
		tapHeader(2);
		tap(R.string.InfosImprint);
		assertTrue(top() instanceof ContainerImprint);
		assertShown(text(R.string.ImprintText));
	}
}
