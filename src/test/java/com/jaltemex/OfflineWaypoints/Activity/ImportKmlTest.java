/*
 * Serves a white PNG from a LocalServer and writes a KML whose two styles point at that URL, one
 * of them with a colour. The KML has three placemarks, and the test imports it. It then checks the
 * waypoint count, the style count, the server's request log, the written park.poi file, and the
 * colour of the recoloured icon on disk.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.LocalServer;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportKmlTest {

	/** A local KML becomes a new trip file "park"; its http icon is downloaded once and recoloured once for the coloured style. */
	@Test
	public void importLocalKml() throws Exception {
		try (LocalServer lServer = new LocalServer()) {
			lServer.files.put("/pin.png", MapScreen.png(Color.WHITE));
			// The same fragment closes both Style elements, so both styles reference one URL. The
			// server's url() must end in a slash, since "pin.png" is appended directly and the
			// request is logged as "/pin.png".
			String lIcon = "<Icon><href>" + lServer.url() + "pin.png</href></Icon></IconStyle></Style>";
			TripFileScreen.write(new File(Environment.getExternalStorageDirectory(), "park.kml"), ("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
					+ "<Style id=\"pin\"><IconStyle>" + lIcon + "<Style id=\"red\"><IconStyle><color>ff0000ff</color>" + lIcon
					+ "<Placemark><name>Camp</name><styleUrl>#pin</styleUrl><Point><coordinates>8.5,47.3</coordinates></Point></Placemark>"
					+ "<Placemark><name>Lake</name><styleUrl>#red</styleUrl><Point><coordinates>8.6,47.4</coordinates></Point></Placemark>"
					+ "<Placemark><name>Shore</name><styleUrl>#red</styleUrl><Point><coordinates>8.7,47.4</coordinates></Point></Placemark>"
					+ "</Document></kml>").getBytes());
			MapScreen lMap = TripFileScreen.importLocal("park.kml");

			assertEquals(lMap.activity.getString(R.string.importsuccessful), ShadowToast.getTextOfLatestToast());
			assertEquals(3, lMap.activity.getWaypointOverlay().size());
			// the two red waypoints share one style and its icon, recoloured once
			assertEquals(2, Globals.getWPStyles().GetStyleCount());
			// requests logs each path served, so one entry shows the shared icon URL was fetched
			// once even though two styles use it.
			assertEquals("[/pin.png]", lServer.requests.toString());
			// The trip file takes its name from the imported file, so park.kml yields park.poi,
			// and it must not be empty.
			assertTrue(new File(SharedConfig.APPPOIPATH, "park.poi").length() > 0);
			assertEquals("pin.png", Globals.getWPStyles().GetStyle(0).getIconLocal());
			String lRed = Globals.getWPStyles().GetStyle(1).getIconLocal();
			// The red style's icon is a separate local file inside the park folder. Its first
			// pixel, white tinted by ff0000ff, reads back as Color.RED.
			assertEquals(Color.RED, BitmapFactory.decodeFile(new File(SharedConfig.APPPOIPATH, "park/" + lRed).getPath()).getPixel(0, 0));
		}
	}
}
