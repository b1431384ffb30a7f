package com.alsator.p537;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alsator.p537.globals.Globals;
import com.alsator.p537.model.Model;
import com.alsator.p537.valueObjects.ContainerFolder;
import com.alsator.p537.valueObjects.ContainerPDF;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The content tree that DataHandler builds from the shipped data.xml. The content server here serves
 * nothing, so the shipped content stays and the file it leaves out stays missing.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTreeTest
{
	@Test
	public void shippedDataGivesTheTreeAndLeavesOneFileMissing() throws Exception
	{
		StubServer server = AppTestBase.startServer();
		System.setProperty("cedapp.interfaceURL", "http://127.0.0.1:" + server.getPort() + "/nothing/");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppTestBase.idle();

		ContainerFolder root = Model.getInstance().getRootContainer();
		ContainerFolder library = (ContainerFolder)root.getChildren()[0];
		assertEquals("Bibliothek", library.getTitle());
		assertEquals(3, library.getItems().size());
		// The shipped PDFs are copied from the assets; the third, left out of them, stays missing.
		for (int i = 0; i < 3; i++)
		{
			File file = new File(((ContainerPDF)library.getItems().get(i)).getPathPDF());
			assertEquals(Globals.directoryFiles(), file.getParentFile());
			assertEquals(i < 2, file.exists());
		}
		ContainerPDF dictionary = (ContainerPDF)((ContainerFolder)root.getChildren()[1]).getItems().get(0);
		assertEquals("Medizinisches Wörterbuch", dictionary.getTitle());
		assertTrue(new File(dictionary.getPathPDF()).exists());

		controller.pause().stop().destroy();
		server.stop();
	}
}
