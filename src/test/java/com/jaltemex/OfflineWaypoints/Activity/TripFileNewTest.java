/*
 * Creates trip files through New on the trip file screen, checking the poi folder's contents and
 * the toast on the map that opens afterwards.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import com.jaltemex.OfflineWaypoints.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TripFileNewTest {

	/** New asks a name; an empty one does nothing; a taken one gets "_"; the map opens saying so. */
	@Test
	public void newTripFile() throws Exception {
		TripFileScreen lScreen = TripFileScreen.open();
		lScreen.press(R.string.newfile);
		TripFileScreen.answer("");
		// No started activity means the blank name neither created a file nor opened the map.
		assertNull(shadowOf(lScreen.activity).peekNextStartedActivity());
		File lPoi = SharedConfig.APPPOIPATH;
		assertEquals(0, lPoi.list().length);

		// An empty trip.poi is enough to make the name trip taken.
		new File(lPoi, "trip.poi").createNewFile();
		lScreen.press(R.string.newfile);
		TripFileScreen.answer("trip");
		String[] lFiles = lPoi.list();
		Arrays.sort(lFiles);
		// Sorting makes the check independent of the order in which the file system lists names.
		assertEquals("[trip.poi, trip_.poi]", Arrays.toString(lFiles));
		lScreen.map();
		// The toast names the file without its .poi ending.
		assertEquals(lScreen.activity.getString(R.string.filesavedto, "trip_"), ShadowToast.getTextOfLatestToast());
	}
}
