package com.jaltemex.OfflineWaypoints.Tiles;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Database.TileProvider;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.LocalServer;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTilesTest {

	/**
	 * Starts the map offline (as last saved, so no built-in server is asked) and says No to the
	 * trip file question.
	 */
	public static MapScreen startOffline() {
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0).edit().putBoolean("onlineMode", false).commit();
		MapScreen lScreen = MapScreen.start();
		MapScreen.answer(lScreen.activity.getString(R.string.needawaypointfile), DialogInterface.BUTTON_NEGATIVE);
		return lScreen;
	}

	/** startOffline, then registers a source "Local" for pServer as JOBS.md says. */
	public static MapScreen startWithLocalSource(LocalServer pServer) {
		return startWithLocalSource(pServer, 18);
	}

	/** As above, with tiles up to zoom pMaxZoom; the provider row is read back as at a start, so downloads find it. */
	public static MapScreen startWithLocalSource(LocalServer pServer, int pMaxZoom) {
		MapScreen lScreen = startOffline();
		Globals.LocalDatabase.addTileProvider(new TileProvider(0, "Local", true));
		OWTileSourceFactory.InitTileSources(lScreen.activity);
		OWTileSourceFactory.addTileSource(new WebTileSourceBase("Local", ResourceProxy.string.unknown, 0, pMaxZoom, 256, ".png", 2, pServer.url()));
		return lScreen;
	}

	/** Writes a cached tile of "Local" at zoom 2. */
	public static File cache(String pXY, int pColor) throws Exception {
		File lFile = new File(SharedConfig.TILE_PATH_BASE, "Local/2/" + pXY + ".png.tile");
		lFile.getParentFile().mkdirs();
		try (FileOutputStream lOut = new FileOutputStream(lFile)) {
			lOut.write(MapScreen.png(pColor));
		}
		return lFile;
	}

	/**
	 * Waits at most 5 s for the screen to show pWanted as the colours of the tiles x/y 1/1, 2/1,
	 * 1/2, 2/2 at zoom 2 (the screen centre is the world centre).
	 */
	private static void assertTiles(MapScreen pScreen, int... pWanted) throws Exception {
		int[] lColors = new int[4];
		for (int lTry = 0; lTry < 50 && !Arrays.equals(lColors, pWanted); lTry++) {
			Thread.sleep(lTry == 0 ? 0 : 100);
			MapScreen.idle();
			Bitmap lShot = pScreen.draw();
			for (int x = 0; x < 4; x++) {
				lColors[x] = lShot.getPixel(x % 2 == 0 ? 100 : 250, x < 2 ? 210 : 320);
			}
		}
		assertArrayEquals(pWanted, lColors);
	}

	/**
	 * Offline the cached tiles are drawn (an expired one too) and nothing is downloaded; the
	 * menu goes online: missing and expired tiles are fetched from the server, written under
	 * base/tiles and drawn, a tile the server fails stays unloaded; back offline, nothing is fetched.
	 */
	@Test
	public void mapDrawsCachedAndDownloadedTiles() throws Exception {
		try (LocalServer lServer = new LocalServer()) {
			MapScreen lScreen = startWithLocalSource(lServer);
			for (String lXY : new String[] { "0/0", "1/0", "2/0", "0/1", "2/1", "0/2", "2/2" }) {
				lServer.files.put("/2/" + lXY + ".png", MapScreen.png(Color.BLUE));
			}
			cache("1/1", Color.RED);
			cache("2/1", Color.RED).setLastModified(System.currentTimeMillis() - Globals.getMaxCachedFileAge() - Globals.ONE_DAY);
			lScreen.controller.pause().stop().destroy();
			Globals.saveShared("tilesource", "Local");
			lScreen = MapScreen.start();
			int lLoading = lScreen.draw().getPixel(100, 320);

			assertTiles(lScreen, Color.RED, Color.RED, lLoading, lLoading);
			assertTrue(lServer.requests.isEmpty());

			lScreen.menu("Online mode");
			assertEquals(lScreen.activity.getString(R.string.set_mode_online), ShadowToast.getTextOfLatestToast());
			assertTiles(lScreen, Color.RED, Color.BLUE, lLoading, Color.BLUE);
			assertTrue(new File(SharedConfig.TILE_PATH_BASE, "Local/2/2/2.png.tile").exists());
			assertFalse(Globals.isFileExpired(new File(SharedConfig.TILE_PATH_BASE, "Local/2/2/1.png.tile")));
			// the nine tiles in view but the fresh cached one, the edge ones last
			for (int x = 0; x < 50 && lServer.requests.size() < 8; x++) {
				Thread.sleep(100);
			}
			assertTrue(lServer.requests.contains("/2/1/2.png"));
			assertFalse(lServer.requests.contains("/2/1/1.png"));

			lScreen.menu("Offline mode");
			assertEquals(lScreen.activity.getString(R.string.set_mode_offline), ShadowToast.getTextOfLatestToast());
			// downloads already queued while online still finish
			Thread.sleep(500);
			lServer.requests.clear();
			lScreen.map.getController().setZoom(3);
			lScreen.draw();
			Thread.sleep(500);
			assertTrue(lServer.requests.isEmpty());
		}
	}

	/**
	 * Online, after a diagonal move the ring of tiles around the view is fetched from the
	 * source picked with the map source button and cached; offline, a move fetches nothing.
	 */
	@Test
	public void mapPrefetchesRingAroundMovedView() throws Exception {
		try (LocalServer lServer = new LocalServer()) {
			MapScreen lScreen = startWithLocalSource(lServer);
			byte[] lTile = MapScreen.png(Color.BLUE);
			for (int x = 0; x < 64 * 64; x++) {
				lServer.files.put("/6/" + x / 64 + "/" + x % 64 + ".png", lTile);
			}
			lScreen.tap(R.string.helpdlistmapsource);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
			lScreen.map.getController().setZoom(6);
			lScreen.menu("Online mode");
			lScreen.draw();
			// the view moves 300 px down and right
			lScreen.drag(-300, -300);
			lScreen.draw();
			// the row below the tiles the map loads
			Rect lView = ((OWTilesOverlay) lScreen.map.getOverlayManager().getTilesOverlay()).getViewPort();
			File lRing = new File(SharedConfig.TILE_PATH_BASE, "Local/6/" + lView.right / 256 + "/" + (lView.bottom / 256 + 1) + ".png.tile");
			for (int x = 0; x < 50 && !lRing.exists(); x++) {
				Thread.sleep(100);
				lScreen.draw();
			}
			assertTrue(lRing.exists());

			lScreen.menu("Offline mode");
			Thread.sleep(500);
			lServer.requests.clear();
			lScreen.drag(-300, -300);
			lScreen.draw();
			Thread.sleep(500);
			assertTrue(lServer.requests.isEmpty());
		}
	}
}
