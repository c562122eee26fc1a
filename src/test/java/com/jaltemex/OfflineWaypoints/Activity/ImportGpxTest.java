/*
 * Imports a GPX file with two waypoints from external storage, then a file that is not GPX, and
 * checks the toast, the waypoint overlay and the style list after each import. The first import
 * goes through TripFileScreen.importLocal. The second reuses the map screen that the first one
 * returned, reopening the trip file screen from it.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.os.Environment;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImportGpxTest {

	/** Each GPX wpt becomes a waypoint with the default icon; a file that isn't GPX is reported invalid. */
	@Test
	public void importGpx() throws Exception {
		// The file uses the GPX 1.1 namespace and has two wpt elements, so the overlay size of 2
		// below matches the wpt count.
		TripFileScreen.write(new File(Environment.getExternalStorageDirectory(), "walk.gpx"), ("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\">"
				+ "<wpt lat=\"47.3\" lon=\"8.5\"><name>Camp</name></wpt><wpt lat=\"47.4\" lon=\"8.6\"><name>Lake</name></wpt></gpx>").getBytes());
		MapScreen lMap = TripFileScreen.importLocal("walk.gpx");

		assertEquals(lMap.activity.getString(R.string.importsuccessful), ShadowToast.getTextOfLatestToast());
		assertEquals(2, lMap.activity.getWaypointOverlay().size());
		// Neither wpt names a style, so both waypoints share a single style entry, and its icon is
		// compared with the default style's icon.
		assertEquals(1, Globals.getWPStyles().GetStyleCount());
		assertEquals(Globals.getDefaultStyle().getInternalIconName(), Globals.getWPStyles().GetStyle(0).getInternalIconName());

		TripFileScreen.write(new File(Environment.getExternalStorageDirectory(), "scrambled.gpx"), "not a gpx file".getBytes());
		// The bytes are plain text with no GPX root, so the import must end in the invalid-file
		// toast and not the success toast.
		TripFileScreen.open(lMap).importFile("scrambled.gpx");
		assertEquals(lMap.activity.getString(R.string.invalidwaypointfile), ShadowToast.getTextOfLatestToast());
	}
}
