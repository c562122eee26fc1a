package com.jaltemex.OfflineWaypoints.Tiles;

import android.content.Context;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Database.TileDatabase;
import com.jaltemex.OfflineWaypoints.Database.TileProvider;
import com.jaltemex.OfflineWaypoints.Globals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class OWTileSourceFactoryTest {

	/**
	 * The built-in sources with a provider row are registered in row order (StamenTerrain has a
	 * row but no source); a source added for a new row is found by name, the saved choice is the
	 * current source, and an unknown name throws.
	 */
	@Test
	public void providerRowsRegisterSources() {
		Context lApp = RuntimeEnvironment.getApplication();
		SharedConfig.SharedPrefs = lApp.getSharedPreferences(BaseActivity.PREFS_NAME, 0);
		Globals.checkStorageLocation();
		SharedConfig.APPDBPATH.mkdirs();
		Globals.LocalDatabase = new TileDatabase(lApp);
		OWTileSourceFactory.InitTileSources(lApp);
		assertEquals(Arrays.asList("Mapnik", "PublicTransport", "CycleMap", "Outdoors", "MapquestOSM", "MapquestAerial",
				"EsriWorldTopo", "EsriWorldImagery", "EsriNatGeo", "StamenBW"), OWTileSourceFactory.getTileSourceStrings());
		assertSame(OWTileSourceFactory.MAPQUESTOSM, OWTileSourceFactory.getCurrentTileSource());

		Globals.LocalDatabase.addTileProvider(new TileProvider(0, "Local", true));
		WebTileSourceBase lLocal = new WebTileSourceBase("Local", ResourceProxy.string.unknown, 0, 18, 256, ".png", 2, "http://127.0.0.1:1/");
		OWTileSourceFactory.addTileSource(lLocal);
		Globals.saveShared("tilesource", "Local");
		assertSame(lLocal, OWTileSourceFactory.getCurrentTileSource());
		try {
			OWTileSourceFactory.getTileSource("StamenTerrain");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
