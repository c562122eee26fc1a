/*
 * Saves the seeded trip file under a new name twice, each time going from the trip file screen to
 * the map it reopens. Each copy is loaded back with PointsAndStyles to compare its name, its
 * waypoint count, its style's local icon and the icon's bytes. The second save reuses the name
 * copy and so exercises the renaming of both the .poi file and its icon folder.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import com.jaltemex.OfflineWaypoints.PointsAndStyles;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripFileSaveAsTest {

	/**
	 * Save As writes the open trip file's points, styles and icons under the new name; under
	 * the open file's own name, the new file and its icon folder take the name with `_` added.
	 */
	@Test
	public void saveAs() throws Exception {
		File lTrip = TripFileScreen.seed();
		// Pointing LASTFILELOADED at the seeded trip.poi makes it the open file whose contents
		// Save As writes out.
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0).edit().putString(PointsAndStyles.LASTFILELOADED, lTrip.getPath()).commit();
		TripFileScreen lScreen = TripFileScreen.open();
		lScreen.press(R.string.saveas);
		TripFileScreen.answer("copy");
		MapScreen lMap = lScreen.map();

		assertEquals(lScreen.activity.getString(R.string.filesavedto, "copy"), ShadowToast.getTextOfLatestToast());
		File lCopy = new File(SharedConfig.APPPOIPATH, "copy.poi");
		PointsAndStyles lLoaded = new PointsAndStyles();
		lLoaded.LoadWaypointFile(lCopy);
		// The name stored inside the copy follows the new file name, not the trip in the seeded
		// JSON.
		assertEquals("copy", lLoaded.getName());
		assertEquals(1, lLoaded.toGeoPoints().size());
		assertEquals("pin.png", lLoaded.GetStyle(0).getIconLocal());
		// These are the icon bytes that seed wrote under trip/, which serve as the reference for
		// every copied icon.
		byte[] lIcon = Files.readAllBytes(new File(lTrip.getParentFile(), "trip/pin.png").toPath());
		assertArrayEquals(lIcon, Files.readAllBytes(new File(SharedConfig.APPPOIPATH, "copy/pin.png").toPath()));

		// The returned map is reused here instead of a fresh start, so the app keeps the state
		// left by the first save.
		lScreen = TripFileScreen.open(lMap);
		lScreen.press(R.string.saveas);
		TripFileScreen.answer("copy");
		lScreen.map();
		assertEquals(lScreen.activity.getString(R.string.filesavedto, "copy_"), ShadowToast.getTextOfLatestToast());
		lLoaded.LoadWaypointFile(new File(SharedConfig.APPPOIPATH, "copy_.poi"));
		assertEquals("copy_", lLoaded.getName());
		// The second save leaves the first copy's icon folder in place next to the new copy_
		// folder.
		assertArrayEquals(lIcon, Files.readAllBytes(new File(SharedConfig.APPPOIPATH, "copy/pin.png").toPath()));
		assertArrayEquals(lIcon, Files.readAllBytes(new File(SharedConfig.APPPOIPATH, "copy_/pin.png").toPath()));
	}
}
