package com.jaltemex.OfflineWaypoints.Activity;

import com.jaltemex.OfflineWaypoints.LocalServer;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImportUrlTest {

	/** J11: Internet, Import, URL prompt: the file is downloaded to base/wpfiles and imported; bad URLs and files say why. */
	@Test
	public void importFromUrl() throws Exception {
		try (LocalServer lServer = new LocalServer()) {
			lServer.files.put("/walk.gpx", "<gpx><wpt lat=\"47.3\" lon=\"8.5\"><name>Camp</name></wpt></gpx>".getBytes());
			lServer.files.put("/notes.txt", "hello".getBytes());
			lServer.files.put("/page.kml", "<html>".getBytes());
			MapScreen lMap = importUrl(TripFileScreen.open(), "no url");
			assertEquals(lMap.activity.getString(R.string.urlisinvalid), ShadowToast.getTextOfLatestToast());
			lMap = importUrl(TripFileScreen.open(lMap), lServer.url() + "notes.txt");
			assertEquals(lMap.activity.getString(R.string.thisisnotakml), ShadowToast.getTextOfLatestToast());
			lMap = importUrl(TripFileScreen.open(lMap), lServer.url() + "page.kml");
			assertEquals(lMap.activity.getString(R.string.invalidwaypointfile), ShadowToast.getTextOfLatestToast());
			lMap = importUrl(TripFileScreen.open(lMap), lServer.url() + "walk.gpx");
			assertEquals(lMap.activity.getString(R.string.importsuccessful), ShadowToast.getTextOfLatestToast());
			assertTrue(new File(SharedConfig.APPWAYPOINTPATH, "walk.gpx").isFile());
			assertEquals("Camp", lMap.activity.getWaypointOverlay().getItem(0).getTitle());
		}
	}

	private static MapScreen importUrl(TripFileScreen pScreen, String pURL) throws Exception {
		pScreen.press(R.string.internet);
		pScreen.press(R.string.importfile);
		TripFileScreen.answer(pURL);
		return pScreen.map();
	}
}
