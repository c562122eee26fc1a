/*
 * Robolectric test of deleting tiles, run against a LocalServer that serves black PNG tiles under
 * the Local source. It draws the map until it is steady and records a finished Mapnik download in
 * the database. It then drives the DeleteTiles screen through deleting expired tiles, cancelling a
 * running deletion from its notification, deleting the earlier download, running two deletions at
 * once and deleting the tiles on screen. The helpers answer the newest dialog, measure a folder,
 * open the screen from the map menu and run the TileDeleteService that the screen started.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Database.TileProvider;
import com.jaltemex.OfflineWaypoints.Database.TileQueue;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.LocalServer;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;
import com.jaltemex.OfflineWaypoints.Tiles.WebTileSourceBase;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.jaltemex.OfflineWaypoints.Activity.TileDeleteServiceTest.TILES;
import static com.jaltemex.OfflineWaypoints.Activity.TileDeleteServiceTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeleteTilesTest {

	/**
	 * Clicks Yes or No on the newest dialog, then calls MapScreen.idle.
	 */
	static void answer(boolean pYes) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(pYes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		MapScreen.idle();
	}

	/**
	 * Counts the bytes of a file, or the sum over a folder's whole tree; a path that is neither a
	 * file nor a folder counts as 0.
	 */
	static long size(File pFile) {
		long lSize = pFile.isFile() ? pFile.length() : 0;
		for (File lChild : pFile.isDirectory() ? pFile.listFiles() : new File[0]) {
			lSize += size(lChild);
		}
		return lSize;
	}

	/** Draws the map until it asked for tiles, saved each, and asks for no more. */
	static void settle(MapScreen pScreen, LocalServer pServer) throws Exception {
		int lSteady = 0;
		// lAsked holds the request count of the previous pass and starts at -1, so the first pass
		// is never steady; six steady passes in a row end the wait, with at most 100 passes of 50
		// ms.
		for (int x = 0, lAsked = -1; x < 100 && lSteady < 6; x++, lAsked = pServer.requests.size()) {
			Thread.sleep(50);
			MapScreen.idle();
			pScreen.draw();
			// A pass is steady only when some tile was asked for, no new request came since the
			// last pass, and every asked path exists as a .tile file under the Local folder.
			boolean lSaved = !pServer.requests.isEmpty() && lAsked == pServer.requests.size();
			for (String lPath : pServer.requests) {
				lSaved &= new File(SharedConfig.TILE_PATH_BASE, "Local" + lPath + ".tile").exists();
			}
			lSteady = lSaved ? lSteady + 1 : 0;
		}
	}

	/** Menu Delete tiles on the map. */
	static DeleteTiles open(MapScreen pScreen) {
		shadowOf(pScreen.activity).clickMenuItem(3);
		// The map is paused before the delete screen is built from the intent it started.
		pScreen.controller.pause();
		return Robolectric.buildActivity(DeleteTiles.class, shadowOf(pScreen.activity).getNextStartedActivity()).setup().get();
	}

	/** Runs the service the delete screen started, until it stops itself. */
	static TileDeleteService runService() throws Exception {
		Intent lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		TileDeleteService lService = Robolectric.buildService(TileDeleteService.class, lIntent).create().startCommand(0, 1).get();
		// Waits at most 100 times 20 ms for the service to stop itself.
		for (int x = 0; x < 100 && !shadowOf(lService).isStoppedBySelf(); x++) {
			Thread.sleep(20);
		}
		return lService;
	}

	/** A queue of pProviderID over the rects of the download list; the intent that deletes it. */
	static Intent queue(long pProviderID) {
		// The new queue row's ID and the provider ID go into the intent.
		TileQueue lQueue = new TileQueue();
		lQueue.setProviderID(pProviderID);
		Globals.LocalDatabase.addQueueItems(lQueue);
		return new Intent(RuntimeEnvironment.getApplication(), TileDeleteService.class).putExtra(TileDeleteService.QUEUEID, lQueue.getTileQueueID()).putExtra(TileDeleteService.TILEPROVIDERID, pProviderID);
	}

	/** Cache size, delete expired (24), delete an earlier download (26), cancel question (25), delete on screen. */
	@Test
	public void deleteTilesJob() throws Exception {
		// Only lOld is removed by delete expired below; lQueued lies at zoom 5, x 10, y 12, inside
		// the earlier download.
		File lOld = write(TILES + "Mapnik/5/1/1.png.tile", 1000, 100), lFresh = write(TILES + "Mapnik/5/1/2.png.tile", 1000, 0), lQueued = write(TILES + "Mapnik/5/10/12.png.tile", 1000, 0);
		try (LocalServer lServer = new LocalServer()) {
			// Sixteen tiles of zoom 2, served as /2/(x/4)/(x%4).png; x = 6, for example, gives
			// /2/1/2.png.
			for (int x = 0; x < 16; x++) {
				lServer.files.put("/2/" + x / 4 + "/" + x % 4 + ".png", MapScreen.png(Color.BLACK));
			}
			// The map opens on the Local source, which is registered in the database and in the
			// factory before the activity starts.
			RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0).edit().putString("tilesource", "Local").commit();
			ActivityController<MapActivity> lController = Robolectric.buildActivity(MapActivity.class).create();
			Globals.LocalDatabase.addTileProvider(new TileProvider(0, "Local", true));
			// Local serves zooms 0 to 18 as 256-pixel tiles with two threads, from the local
			// server's URL.
			OWTileSourceFactory.addTileSource(new WebTileSourceBase("Local", ResourceProxy.string.unknown, 0, 18, 256, ".png", 2, lServer.url()));
			MapScreen lScreen = new MapScreen(lController.start().postCreate(null).resume().visible());
			answer(false);
			settle(lScreen, lServer);
			// an earlier finished download of zoom 5, x 10-11, y 12, written as the download path does
			List<List<Rect>> lRects = new ArrayList<>();
			for (int x = 0; x < 18; x++) {
				lRects.add(new ArrayList<Rect>());
			}
			// Rect(10, 12, 11, 12) spans x 10 to 11 on row 12 and is read for zoom 5.
			lRects.get(4).add(new Rect(10, 12, 11, 12));
			Globals.getTileList().setRects(lRects);
			Globals.getTileList().initTileDownloadList(OWTileSourceFactory.MAPNIK);
			Globals.getTileList().AddAllTilesForZoom(5);
			TileQueue lQueue = new TileQueue();
			lQueue.setProviderID(1);
			// The queue size comes from the tile list just built, and the spinner later shows it
			// as 1 tiles.
			lQueue.setQueueSize(Globals.getMapTiles().size());
			Globals.LocalDatabase.addQueueItems(lQueue);
			Globals.LocalDatabase.updateQueue(lQueue.getTileQueueID(), "success", System.currentTimeMillis());
			// Marked success and with its tile rows deleted, so only the queue row is left, as
			// after a finished download.
			Globals.LocalDatabase.deleteTilesByQueueID(lQueue.getTileQueueID());

			DeleteTiles lDelete = open(lScreen);
			// The label must show the size of the whole tile folder, as measured by size.
			assertEquals(lDelete.getString(R.string.currentcachesize, Globals.readableFileSize(size(SharedConfig.TILE_PATH_BASE))), ((TextView) lDelete.findViewById(R.id.lblcachesize)).getText().toString());
			Spinner lSpinner = lDelete.findViewById(11001);
			assertEquals(1, lSpinner.getCount());
			assertTrue(lSpinner.getSelectedItem().toString().startsWith("1 tiles, Mapnik, "));

			MapScreen.click(lDelete, lDelete.getString(R.string.deleteexpired));
			answer(false);
			// No starts no service; only Yes does.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
			MapScreen.click(lDelete, lDelete.getString(R.string.deleteexpired));
			answer(true);
			TileDeleteService lService = runService();
			assertFalse(lOld.exists());
			// Only the expired tile goes; the fresh and queued tiles stay.
			assertTrue(lFresh.exists() && lQueued.exists());

			// the notification opens TileDeleteActivity, which returns to the map and asks
			Intent lNotified = shadowOf(shadowOf(lService).getLastForegroundNotification().contentIntent).getSavedIntent();
			// The notification's intent opens TileDeleteActivity, whose next activity is handed to
			// the map as a new intent; the map then asks whether to cancel, and Yes stops the
			// service.
			TileDeleteActivity lReturn = Robolectric.buildActivity(TileDeleteActivity.class, lNotified).setup().get();
			lController.newIntent(shadowOf(lReturn).getNextStartedActivity()).resume();
			AlertDialog lAsk = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(lAsk.getContext().getString(R.string.canceltiledelete), ((TextView) lAsk.findViewById(android.R.id.message)).getText().toString());
			answer(true);
			assertEquals(TileDeleteService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

			lDelete = open(lScreen);
			MapScreen.click(lDelete, lDelete.getString(R.string.deletedownload));
			answer(true);
			runService();
			assertFalse(lQueued.exists());
			assertTrue(lFresh.exists());
			// Deleting the download also removes its queue row.
			assertTrue(Globals.LocalDatabase.getAllTileQueues().isEmpty());

			// a second download's deletion while the first runs: each deletes its own tiles and rows
			File lMapnik = write(TILES + "Mapnik/5/10/12.png.tile", 1000, 0), lCycle = write(TILES + "CycleMap/5/10/12.png.tile", 1000, 0);
			ServiceController<TileDeleteService> lBoth = Robolectric.buildService(TileDeleteService.class, queue(1)).create();
			// Both start commands are issued while the test holds the lock on
			// Globals.LocalDatabase, so neither deletion can take that lock until both have
			// started.
			synchronized (Globals.LocalDatabase) {
				lBoth.startCommand(0, 1);
				lBoth.withIntent(queue(3)).startCommand(0, 2);
			}
			// Waits at most 100 times 20 ms for both queue rows to go.
			for (int x = 0; x < 100 && !Globals.LocalDatabase.getAllTileQueues().isEmpty(); x++) {
				Thread.sleep(20);
			}
			assertFalse(lMapnik.exists() || lCycle.exists());
			assertTrue(Globals.LocalDatabase.getAllTileQueues().isEmpty());

			// the tiles on screen are removed, so the map asks for each of them again
			Set<String> lShown = new HashSet<>(lServer.requests);
			// but the prefetched ring (the row and column 3 below and right of the view) stays
			lShown.removeIf(lPath -> lPath.startsWith("/2/3/") || lPath.endsWith("/3.png"));
			// Cleared so that only the requests made after the on-screen delete are compared.
			lServer.requests.clear();
			lDelete = open(lScreen);
			// with no earlier download left, Yes deletes nothing
			MapScreen.click(lDelete, lDelete.getString(R.string.deletedownload));
			answer(true);
			// No service is started.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
			MapScreen.click(lDelete, lDelete.getString(R.string.deleteonscreen));
			// The intent that Delete on screen starts is delivered to the map, and settle then
			// lets the map fetch its tiles again.
			lController.newIntent(shadowOf(lDelete).getNextStartedActivity()).resume();
			settle(lScreen, lServer);
			// The tiles asked for again must be exactly the shown ones, less the prefetched ring.
			assertEquals(lShown, new HashSet<>(lServer.requests));
		}
	}
}
