package com.jaltemex.OfflineWaypoints.PointMath;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Activity.TileDeleteServiceTest;
import com.jaltemex.OfflineWaypoints.Database.Preset;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.Parsers.Style;
import com.jaltemex.OfflineWaypoints.Parsers.Waypoint;
import com.jaltemex.OfflineWaypoints.Tiles.WebTileSourceBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapTileListTest {

	/**
	 * With every area at 0 m a waypoint takes its tile and the next one right and down (2x2),
	 * clipped at the world's edge; two waypoints in one tile list it once; a fresh cached tile is
	 * counted apart, an expired one is listed again.
	 */
	@Test
	public void tilesPerWaypointWithoutDuplicates() throws Exception {
		SharedConfig.SharedPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0);
		Globals.CreateNewCurrentPreset(new Preset(0, "", new int[4], null));
		for (GeoPoint lPoint : new GeoPoint[] { new GeoPoint(47.3, 8.5), new GeoPoint(47.3, 8.5001), new GeoPoint(-85.0, 179.99) }) {
			Globals.getWPStyles().AddWaypoint(new Waypoint("", "", lPoint), new Style());
		}
		TileDeleteServiceTest.write("OfflineWaypoints/tiles/Local/10/536/358.png.tile", 1, 0);
		TileDeleteServiceTest.write("OfflineWaypoints/tiles/Local/10/1023/1023.png.tile", 1, 100);
		TilePointArea lArea = new TilePointArea(10);
		lArea.InitRects();
		MapTileList lTiles = new MapTileList(new WebTileSourceBase("Local", ResourceProxy.string.unknown, 0, 10, 256, ".png", 2, "http://127.0.0.1/"));
		lTiles.setRects(lArea.getRects());
		lTiles.AddAllTilesForZoom(10);

		assertEquals(1, lTiles.getExistingTiles());
		assertEquals(5, lTiles.getMapTiles().size());
		for (MapTile lTile : new MapTile[] { new MapTile(10, 537, 358), new MapTile(10, 536, 359), new MapTile(10, 537, 359), new MapTile(10, 1023, 1022), new MapTile(10, 1023, 1023) }) {
			assertTrue(lTiles.getMapTiles().contains(lTile));
		}

		// a source reaching past zoom 18 still has rects up to 18 only
		TilePointArea lDeepArea = new TilePointArea(19);
		lDeepArea.InitRects();
		MapTileList lDeepTiles = new MapTileList(new WebTileSourceBase("Deep", ResourceProxy.string.unknown, 0, 19, 256, ".png", 2, "http://127.0.0.1/"));
		lDeepTiles.setRects(lDeepArea.getRects());
		assertEquals(3, lDeepTiles.getProgressMax());
	}
}
