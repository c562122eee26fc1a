/*
 * Drives Internet, then Import, then the URL prompt against a LocalServer serving a GPX file, a
 * text file and an HTML body named .kml. It checks the toast for an uncreatable download folder, a
 * malformed URL, a non-KML file and unparsable content. Finally it checks a successful import,
 * with the file saved in APPWAYPOINTPATH and its waypoint shown. Each attempt reopens the trip
 * file screen from the map that the previous attempt returned.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import com.jaltemex.OfflineWaypoints.LocalServer;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImportUrlTest {

	/** Internet, Import, URL prompt: the file is downloaded to base/wpfiles and imported; bad URLs and files say why. */
	@Test
	public void importFromUrl() throws Exception {
		try (LocalServer lServer = new LocalServer()) {
			lServer.files.put("/walk.gpx", "<gpx><wpt lat=\"47.3\" lon=\"8.5\"><name>Camp</name></wpt></gpx>".getBytes());
			lServer.files.put("/notes.txt", "hello".getBytes());
			lServer.files.put("/page.kml", "<html>".getBytes());
			TripFileScreen lScreen = TripFileScreen.open();
			// no download folder, and none can be made (a link to a path under a file): the download fails
			File lFile = TripFileScreen.write(new File(SharedConfig.BASEPATH, "file"), new byte[1]);
			// APPWAYPOINTPATH becomes a symbolic link whose target cannot be made, so saving the
			// download has to fail.
			Files.createSymbolicLink(SharedConfig.APPWAYPOINTPATH.toPath(), new File(lFile, "wpfiles").toPath());
			MapScreen lMap = importUrl(lScreen, lServer.url() + "walk.gpx");
			assertEquals(lMap.activity.getString(R.string.therewasaproblemdownloadingyourkmlfile), ShadowToast.getTextOfLatestToast());
			// File.delete on a symbolic link removes the link and not its target, which frees the
			// path so the final download can create the folder.
			SharedConfig.APPWAYPOINTPATH.delete();
			lMap = importUrl(TripFileScreen.open(lMap), "no url");
			assertEquals(lMap.activity.getString(R.string.urlisinvalid), ShadowToast.getTextOfLatestToast());
			lMap = importUrl(TripFileScreen.open(lMap), lServer.url() + "notes.txt");
			// notes.txt holds plain text, and the toast differs from the one for page.kml, which
			// has a .kml name but HTML content that fails to parse.
			assertEquals(lMap.activity.getString(R.string.thisisnotakml), ShadowToast.getTextOfLatestToast());
			lMap = importUrl(TripFileScreen.open(lMap), lServer.url() + "page.kml");
			assertEquals(lMap.activity.getString(R.string.invalidwaypointfile), ShadowToast.getTextOfLatestToast());
			lMap = importUrl(TripFileScreen.open(lMap), lServer.url() + "walk.gpx");
			assertEquals(lMap.activity.getString(R.string.importsuccessful), ShadowToast.getTextOfLatestToast());
			assertTrue(new File(SharedConfig.APPWAYPOINTPATH, "walk.gpx").isFile());
			assertEquals("Camp", lMap.activity.getWaypointOverlay().getItem(0).getTitle());
		}
	}

	/**
	 * Presses Internet and then Import on the given screen, answers the URL prompt with pURL, and
	 * returns the map screen that results. Callers pass a trip file screen opened from the latest
	 * map.
	 */
	private static MapScreen importUrl(TripFileScreen pScreen, String pURL) throws Exception {
		pScreen.press(R.string.internet);
		pScreen.press(R.string.importfile);
		TripFileScreen.answer(pURL);
		return pScreen.map();
	}
}
