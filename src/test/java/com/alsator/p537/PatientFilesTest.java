/*
 * Covers patient files: one made with a gallery photo, a photo added to a new file and then
 * removed, and a PDF the app is opened with, given by file URI or through another app's content
 * provider. Each test writes a small source file, drives the UI or relaunches the activity with a
 * VIEW intent, then checks the PatientFiles and PatientFilesResources rows and the copy under
 * Globals.directoryFiles(). The rows tie each resource to its file through patientFileId, which
 * equals the file's date, and to its stored bytes through identifier.
 */
package com.alsator.p537;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alsator.p537.globals.Globals;
import com.alsator.p537.model.Database;
import com.alsator.p537.valueObjects.ContainerPatientFile;
import com.alsator.p537.valueObjects.ContainerPatientFileResource;
import com.alsator.p537.valueObjects.ContainerPatientFiles;
import com.alsator.p537.view.DialogView;
import com.alsator.p537.view.templates.ContainerPatientFileTemplate;
import com.dorviza.cedapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class PatientFilesTest extends AppTestBase
{
	/** Befunde → "+" → name → photo from the gallery → Save, then Delete: rows and the copy come and go. */
	@Test
	public void patientFileWithPhotoIsSavedAndDeleted() throws Exception
	{
		// Three bytes are enough because the copy is compared byte for byte and never decoded as
		// an image.
		File photo = new File(activity.getCacheDir(), "knie.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });

		tap(R.string.MainMenuPatientFiles);
		assertTrue(top() instanceof ContainerPatientFiles);
		tapHeader(3);
		ContainerPatientFile file = (ContainerPatientFile)top();
		EditText name = findView(findView(activity.getWindow().getDecorView(), ContainerPatientFileTemplate.class), EditText.class);
		name.requestFocus();
		name.setText("Knie");

		tap(R.string.PatientFileChoosePicture);
		// The pick request is taken from the shadow so that receiveResult can answer that exact
		// intent with the photo's URI, as a gallery would.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
		tap(R.string.Save);

		ArrayList<ContentValues> rows = Database.getInstance().select("PatientFiles");
		assertEquals(1, rows.size());
		assertEquals("Knie", rows.get(0).getAsString("name"));
		rows = Database.getInstance().select("PatientFilesResources");
		assertEquals(1, rows.size());
		assertEquals(file.getDate(), (int)rows.get(0).getAsInteger("patientFileId"));
		// fileName keeps the source path, while identifier names the separate copy kept under
		// Globals.directoryFiles().
		assertEquals(photo.getPath(), rows.get(0).getAsString("fileName"));
		File copy = new File(Globals.directoryFiles(), rows.get(0).getAsString("identifier"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));

		// Five seconds of main-looper time let pending delayed tasks run before Delete is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		tap(R.string.Delete);
		assertTrue(top() instanceof ContainerPatientFiles);
		assertEquals(0, Database.getInstance().rowCount("PatientFiles"));
		assertEquals(0, Database.getInstance().rowCount("PatientFilesResources"));
		// Delete removes the app's copy but leaves the source photo in the cache directory.
		assertFalse(copy.exists());
		assertTrue(photo.exists());
	}

	/** The app opened with a PDF: a patient file named after it holds the PDF, and Save stores it. */
	@Test
	public void openedPdfBecomesPatientFile() throws Exception
	{
		File pdf = new File(Environment.getExternalStorageDirectory(), "befund.pdf");
		Files.write(pdf.toPath(), new byte[] { '%', 'P', 'D', 'F' });

		// Stopping, setting a new intent and restarting makes the running activity handle the
		// intent as on a return to the front, without building a new activity.
		controller.pause().stop();
		activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf)));
		controller.restart().resume();
		idle();
		ContainerPatientFile file = (ContainerPatientFile)top();
		// The new file takes the PDF's file name, extension included, as its name.
		assertEquals("befund.pdf", file.getName());
		tap(R.string.Save);

		ContentValues row = Database.getInstance().select("PatientFilesResources").get(0);
		assertTrue(row.getAsBoolean("isPdfFile"));
		assertEquals(file.getDate(), (int)row.getAsInteger("patientFileId"));
		assertTrue(new File(Globals.directoryFiles(), row.getAsString("identifier")).isFile());
	}

	/** A new file named first, then a photo added: Save turns on; the photo deleted in its dialog is gone. */
	@Test
	public void photoOfNewFileIsAddedAndDeleted() throws Exception
	{
		File photo = new File(activity.getCacheDir(), "knie.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		tap(R.string.MainMenuPatientFiles);
		tapHeader(3);
		ContainerPatientFile file = (ContainerPatientFile)top();
		type(0, "Knie");
		tap(R.string.PatientFileChoosePicture);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();
		View save = find(activity.getWindow().getDecorView(), text(R.string.Save));
		// The Save label may not hold the click listener itself, so the loop climbs parents to the
		// view that does; its isClickable tells whether Save takes taps.
		while (!save.hasOnClickListeners())
			save = (View)save.getParent();
		assertTrue(save.isClickable());

		// Only image views tagged with a ContainerPatientFileResource are photo previews; clicking
		// one opens that resource's dialog.
		for (ImageView preview : shown(ImageView.class))
			if (preview.getTag() instanceof ContainerPatientFileResource)
				preview.performClick();
		idle();
		View delete = find(findView(activity.getWindow().getDecorView(), DialogView.class), text(R.string.DialogDelete));
		while (!delete.hasOnClickListeners())
			delete = (View)delete.getParent();
		delete.performClick();
		idle();
		// After the delete, the same file container stays on top with no resources left.
		assertTrue(top() == file);
		assertEquals(0, file.getDocumentObjects().size());
	}

	/** Another app's provider: serves a file of the external cache under its name, with that display name. */
	public static class SharingApp extends ContentProvider
	{
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// A name query gets one row with only DISPLAY_NAME, taken from the URI's last segment,
			// so ".../document/befund.pdf" answers "befund.pdf".
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { uri.getLastPathSegment() });
			return cursor;
		}
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
		{
			// The same last segment picks the file in the external cache directory, opened
			// read-only, so the app can only read from it.
			return ParcelFileDescriptor.open(new File(getContext().getExternalCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		/**
		 * Every URI reports a PDF type, whatever the file holds.
		 */
		public String getType(Uri uri) { return "application/pdf"; }
		/**
		 * Writes are not served: insert returns null, delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A PDF shared by another app through a content URI: Save keeps a copy of it. */
	@Test
	public void pdfFromContentUriIsCopied() throws Exception
	{
		File pdf = new File(activity.getExternalCacheDir(), "befund.pdf");
		Files.write(pdf.toPath(), new byte[] { '%', 'P', 'D', 'F' });
		// Registers the provider under the authority named in the content URI below, so the
		// resolver sends the app's name query and file open to SharingApp.
		Robolectric.setupContentProvider(SharingApp.class, "org.example.sharing");

		controller.pause().stop();
		activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://org.example.sharing/document/befund.pdf")));
		controller.restart().resume();
		idle();
		assertEquals("befund.pdf", ((ContainerPatientFile)top()).getName());
		tap(R.string.Save);

		String identifier = Database.getInstance().select("PatientFilesResources").get(0).getAsString("identifier");
		assertNotNull(identifier);
		// The stored copy holds the bytes the provider served, so the app copied the content
		// instead of keeping only the URI.
		assertArrayEquals(new byte[] { '%', 'P', 'D', 'F' }, Files.readAllBytes(new File(Globals.directoryFiles(), identifier).toPath()));
	}
}
