package com.jaltemex.OfflineWaypoints.Activity;

import android.graphics.Color;
import android.widget.ListView;

import com.jaltemex.OfflineWaypoints.LocalServer;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.Tiles.MapTilesTest;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapSourceTest {

	/** Waits until the map shows pColor at 100,210 (tile 1/1 at zoom 2), for at most 5 s. */
	private static int shown(MapScreen pScreen, int pColor) throws Exception {
		for (int x = 0; x < 50 && pScreen.draw().getPixel(100, 210) != pColor; x++) {
			Thread.sleep(100);
			MapScreen.idle();
		}
		return pScreen.draw().getPixel(100, 210);
	}

	/** The map-source button lists the sources (dialog 35); the one picked is drawn and stays after pause and restart. */
	@Test
	public void pickedSourceIsShownAndRemembered() throws Exception {
		try (LocalServer lServer = new LocalServer()) {
			MapScreen lScreen = MapTilesTest.startWithLocalSource(lServer);
			MapTilesTest.cache("1/1", Color.RED);
			lScreen.tap(R.string.helpdlistmapsource);
			ListView lList = ShadowAlertDialog.getLatestAlertDialog().getListView();
			// the built-in sources with a provider row, then the local one
			assertEquals(11, lList.getCount());
			assertEquals("Mapnik", lList.getItemAtPosition(0));
			assertEquals("Local", lList.getItemAtPosition(10));

			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
			MapScreen.idle();
			assertEquals(Color.RED, shown(lScreen, Color.RED));

			lScreen.controller.pause().resume();
			MapScreen.idle();
			assertEquals("Local", lScreen.map.getTileProvider().getTileSource().name());
			lScreen.controller.pause().stop().destroy();
			lScreen = MapScreen.start();
			assertEquals("Local", lScreen.map.getTileProvider().getTileSource().name());
			assertEquals(Color.RED, shown(lScreen, Color.RED));
		}
	}
}
