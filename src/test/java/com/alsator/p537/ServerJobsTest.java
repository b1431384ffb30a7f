/*
 * Tests the app's traffic with the harness's test server: the action log sent in batches, content
 * updated on start, and the toilet finder's markers, ratings and additions. The action tests tap
 * menus with nextSecond between taps, then compare the actions the server received with the rows
 * left in Database.TableActions. The toilet tests open the finder, feed location fixes, then reach
 * a location through its marker, whose title is an index into the top ContainerLocations list.
 * toiletMarked reads that list from the top container, so it must run while the finder or the list
 * it returns to is on top.
 */
package com.alsator.p537;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.model.Database;
import com.alsator.p537.model.Model;
import com.alsator.p537.valueObjects.ContainerFolder;
import com.alsator.p537.valueObjects.ContainerLocation;
import com.alsator.p537.valueObjects.ContainerLocations;
import com.alsator.p537.valueObjects.ContainerPDF;
import com.alsator.p537.valueObjects.ContainerToilet;
import com.alsator.p537.valueObjects.ContainerToiletCreate;
import com.dorviza.cedapp.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServerJobsTest extends AppTestBase
{
	@Test
	public void tenViewsGoToTheServerInOneBatchAndLeaveTheTable() throws Exception
	{
		int[] buttons = { R.string.MainMenuDocumentation, R.string.MainMenuInfo, R.string.MainMenuMedicine, R.string.MainMenuCalendar,
				R.string.MainMenuNutritionTips, R.string.MainMenuPatientFiles, R.string.MainMenuAnalysis,
				R.string.MainMenuDocumentation, R.string.MainMenuInfo, R.string.MainMenuMedicine };
		for (int button : buttons)
		{
			nextSecond();
			tap(button);
			// tapHeader(2) leaves the screen, so each pass starts from the main menu and the next
			// button can be found.
			tapHeader(2);
		}

		// The start (1002) and the first nine views made ten rows: one batch, acknowledged and deleted.
		assertEquals(10, server.actions.size());
		List<Object> codes = new ArrayList<Object>();
		List<Object> targets = new ArrayList<Object>();
		for (Map<String, Object> action : server.actions)
		{
			codes.add(action.get("Action"));
			targets.add(action.get("TargetIdentifier"));
		}
		// The first row is the start's and has no target; each menu view adds one row with its own
		// target.
		assertEquals(Arrays.asList(1002, 1001, 1001, 1001, 1001, 1001, 1001, 1001, 1001, 1001), codes);
		assertEquals(Arrays.asList(null, "DOKUMENTATION", "INFO", "MEDIZIN", "KALENDER", "ERNÄHRUNG", "BEFUNDE", "AUSWERTUNG", "DOKUMENTATION", "INFO"), targets);
		// Only the second action is checked for a user id; the start's row is not.
		assertNotNull(server.actions.get(1).get("UserIdentifier"));
		// Only the tenth view's row is left.
		List<ContentValues> rows = Database.getInstance().select(Database.TableActions);
		assertEquals(1, rows.size());
		assertEquals("MEDIZIN", rows.get(0).getAsString("targetIdentifier"));
	}

	@Test
	public void aDocumentShownAndLeftInOneSecondKeepsBothRows()
	{
		nextSecond();
		tap(R.string.MainMenuInfo);
		nextSecond();
		tap(R.string.InfosLibrary);
		ContainerFolder library = (ContainerFolder)top();
		// Library views and returns are logged until the table holds nine rows, so the document
		// below makes the tenth, the row that sends a batch.
		while (Database.getInstance().rowCount(Database.TableActions) < 9)
		{
			nextSecond();
			tapHeader(2);
			nextSecond();
			tap(R.string.InfosLibrary);
		}
		nextSecond();
		// The document is logged, the tenth row, which sends the batch; it is popped at once, which
		// logs the library again in the same second. Only the batch leaves the table.
		new ContainerSelectCommand().execute(library.getItems().get(0));
		idle();
		List<ContentValues> rows = Database.getInstance().select(Database.TableActions);
		assertEquals(1, rows.size());
		// The one row left is the library view logged in the same second as the batch was sent.
		assertEquals("Bibliothek", rows.get(0).getAsString("targetIdentifier"));
	}

	@Test
	public void newerContentIsAppliedAndTheMissingFileFetchedOnStart() throws Exception
	{
		// data.xml already carries version 2 here, so the newer content was written during the
		// harness's start, before any step of this test.
		String data = new String(Files.readAllBytes(new File(Globals.directoryData(), "data.xml").toPath()), "UTF-8");
		assertTrue(data.contains("version=\"2\""));
		// The root's first child is read as the library; its third item is the PDF that had to be
		// fetched.
		ContainerFolder library = (ContainerFolder)Model.getInstance().getRootContainer().getChildren()[0];
		assertEquals(3, library.getItems().size());
		File pdf = new File(Globals.directoryFiles(), "reisen_mit_ced.pdf");
		assertEquals(pdf.getPath(), ((ContainerPDF)library.getItems().get(2)).getPathPDF());
		// The fetched PDF must equal the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/stubserver/content/files/reisen_mit_ced.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
	}

	@Test
	public void toiletsNearTheUserAppearAndOpenTheirDetail()
	{
		GoogleMap map = openToiletFinder();

		// All six toilets of the server lie near Stephansplatz; five pharmacies and ten eurokey places join them.
		List<ContainerLocation> locations = ((ContainerLocations)top()).getLocations();
		int toilets = 0;
		for (Marker marker : map.getMarkers())
			if (locations.get(Integer.parseInt(marker.getTitle())) instanceof ContainerToilet)
				toilets++;
		assertEquals(6, toilets);
		// 6 + 5 + 10 makes 21 markers in all.
		assertEquals(6 + 5 + 10, map.getMarkers().size());

		toiletMarked(map, "WC Stephansplatz");
		assertTrue(find(activity.getWindow().getDecorView(), "WC Stephansplatz") != null);
	}

	@Test
	public void ratingAToiletReachesTheServer()
	{
		ContainerToilet toilet = toiletMarked(openToiletFinder(), "WC Graben");
		tap(R.string.ToiletReportDirty);

		assertEquals(1, server.ratings.size());
		Map<String, Object> rating = server.ratings.get(0);
		assertEquals("Toiletten verschmutzt", rating.get("comment"));
		// The rating's osmId arrives as a Long, so the expected value is boxed to Long for equals
		// to match.
		assertEquals(Long.valueOf(toilet.getOsmId()), rating.get("osmId"));
		// After the rating the detail is gone and the location list is on top again.
		assertTrue(top() instanceof ContainerLocations);
	}

	@Test
	public void anAddedToiletIsStoredAndFoundLater()
	{
		GoogleMap map = openToiletFinder();
		tapHeader(3);
		assertTrue(top() instanceof ContainerToiletCreate);
		// The "free" box is left untouched: it starts unticked, so the toilet is sent as not free.
		String[] values = { "WC Neu", "Kärntner Straße", "1", "1010", "Im Hof" };
		for (int i = 0; i < values.length; i++)
			type(i, values[i]);
		tap(R.string.Save);

		Map<String, Object> added = server.toilets.get(server.toilets.size() - 1);
		assertEquals("WC Neu", added.get("name"));
		assertEquals("Kärntner Straße", added.get("street"));
		// The untouched box sends fee as true.
		assertEquals(Boolean.TRUE, added.get("fee"));
		assertEquals("Im Hof", added.get("note"));
		// The new toilet takes the latitude of the fixes openToiletFinder gave, within 1e-6
		// degrees.
		assertEquals(48.2085, (Double)added.get("lat"), 1e-6);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("WC Neu"));

		// After two seconds of main-looper time, tapHeader(4) must bring the new toilet back among
		// the markers, or toiletMarked throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tapHeader(4);
		toiletMarked(map, "WC Neu");
	}

	@Test
	public void aToiletOfAKindWithoutANameOpensShowingTheKindAsMissing()
	{
		for (Map<String, Object> toilet : server.toilets)
			if ("WC Graben".equals(toilet.get("name")))
				toilet.put("amenity", "fuel");
		toiletMarked(openToiletFinder(), "WC Graben");
		// A kind with no name shows the missing-property text in the amenity cell.
		assertEquals(text(R.string.ToiletPropertyMissing), ((TextView)cell(R.string.ToiletAmenity)).getText().toString());
	}

	/** Opens the toilet finder from the main menu, and lets the device report two fixes at Stephansplatz. */
	private GoogleMap openToiletFinder()
	{
		tap(R.string.MainMenuLocations);
		assertTrue(top() instanceof ContainerLocations);
		MapFragment fragment = null;
		// The map fragment is found by type among the activity's fragments; if none matches,
		// fragment stays null and getMap below throws.
		for (android.app.Fragment each : activity.getFragmentManager().getFragments())
			if (each instanceof MapFragment)
				fragment = (MapFragment)each;
		// The first fix searches around the map's first centre (all Austria); the next, around the user.
		for (double lon : new double[] { 16.3721, 16.3722 })
		{
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(48.2085);
			location.setLongitude(lon);
			shadowOf((LocationManager)activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
			idle();
		}
		return fragment.getMap();
	}

	/** Clicks the marker of the toilet with that name; its detail is then on top. */
	private ContainerToilet toiletMarked(GoogleMap map, String name)
	{
		List<ContainerLocation> locations = ((ContainerLocations)top()).getLocations();
		for (Marker marker : map.getMarkers())
		{
			// parseInt throws if a marker's title is not a number, which would fail the test here
			// too.
			ContainerLocation location = locations.get(Integer.parseInt(marker.getTitle()));
			if (location instanceof ContainerToilet && name.equals(location.getName()))
			{
				map.clickMarker(marker);
				idle();
				assertTrue(top() == location);
				return (ContainerToilet)location;
			}
		}
		// Reaching this line means no toilet marker bears that name.
		throw new AssertionError("no marker for " + name);
	}

}
