/*
 * Builds a KMZ archive in external storage holding doc.kml, an explicit directory entry "files/"
 * and the icon files/pin.png, then imports it. The test checks the waypoint title and the style's
 * local icon name. It also checks that the icon written under APPPOIPATH/hike matches the zipped
 * PNG byte for byte.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.graphics.Color;
import android.os.Environment;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportKmzTest {

	/** A KMZ's KML gives the waypoint and its icon file is copied out of the zip (its folder has an entry of its own). */
	@Test
	public void importKmz() throws Exception {
		// Closing the ZipOutputStream at the end of the try block writes the archive's central
		// directory. The file is only a complete zip after that, which is why the import runs
		// after the block.
		try (ZipOutputStream lZip = new ZipOutputStream(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "hike.kmz")))) {
			lZip.putNextEntry(new ZipEntry("doc.kml"));
			lZip.write(("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Style id=\"s\"><IconStyle><Icon><href>files/pin.png</href></Icon></IconStyle></Style>"
					+ "<Placemark><name>Top</name><styleUrl>#s</styleUrl><Point><coordinates>8.5,47.3</coordinates></Point></Placemark></kml>").getBytes());
			// A directory entry with no data sits between the KML and the icon, and the import
			// still has to succeed with it present.
			lZip.putNextEntry(new ZipEntry("files/"));
			lZip.putNextEntry(new ZipEntry("files/pin.png"));
			lZip.write(MapScreen.png(Color.WHITE));
		}
		MapScreen lMap = TripFileScreen.importLocal("hike.kmz");

		assertEquals(lMap.activity.getString(R.string.importsuccessful), ShadowToast.getTextOfLatestToast());
		assertEquals("Top", lMap.activity.getWaypointOverlay().getItem(0).getTitle());
		// Only the file name of the href "files/pin.png" is kept as the local icon. The bytes land
		// in hike/pin.png, in a folder named after the KMZ file.
		assertEquals("pin.png", Globals.getWPStyles().GetStyle(0).getIconLocal());
		assertArrayEquals(MapScreen.png(Color.WHITE), Files.readAllBytes(new File(SharedConfig.APPPOIPATH, "hike/pin.png").toPath()));
	}
}
