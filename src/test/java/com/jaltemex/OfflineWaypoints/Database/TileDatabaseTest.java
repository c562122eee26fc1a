/*
 * Drives TileDatabase directly: it stores a queue built from the tiles in Globals, then reads it
 * back in batches, marks batches downloaded, pauses it and cancels it. A second test compares
 * presets. The database is opened only after SharedConfig has set up and created its path.
 */
package com.jaltemex.OfflineWaypoints.Database;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Globals;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TileDatabaseTest {

	/**
	 * A queue is stored with its tiles; batches hold at most the size asked and come again until
	 * the downloaded ones are deleted; it stays unfinished (end 0) until it is closed or cancelled,
	 * which drops its tiles.
	 */
	@Test
	public void queueBatchesAndStatus() {
		SharedConfig.SharedPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0);
		SharedConfig.InitSharedConfig();
		SharedConfig.APPDBPATH.mkdirs();
		Globals.LocalDatabase = new TileDatabase(RuntimeEnvironment.getApplication());
		// These three tiles at zoom 5 are the ones the queue stored next picks up.
		Globals.getMapTiles().addAll(Arrays.asList(new MapTile(5, 10, 12), new MapTile(5, 11, 12), new MapTile(5, 12, 12)));
		TileQueue lQueue = new TileQueue();
		Globals.LocalDatabase.addQueueItems(lQueue);
		long lID = lQueue.getTileQueueID();
		assertEquals(lID, Globals.LocalDatabase.getUnfinishedQueue().getTileQueueID());

		Queue<OWMapTile> lBatch = new LinkedList<>();
		Globals.LocalDatabase.addNextDBTileBatch(lID, 2, lBatch);
		// Nothing is marked downloaded between the two calls, so both return the same first two
		// tiles, which gives 4 entries.
		Globals.LocalDatabase.addNextDBTileBatch(lID, 2, lBatch);
		assertEquals(4, lBatch.size());
		Globals.LocalDatabase.setAsDownloadedBatch(lBatch);
		assertTrue(lBatch.isEmpty());
		// Marking those entries drops 2 of the 3 tiles, leaving 1.
		assertEquals(1, Globals.LocalDatabase.getTileCount(lID));
		Globals.LocalDatabase.addNextDBTileBatch(lID, 2, lBatch);
		// Only 1 tile is left, so the batch holds 1 although 2 were asked for.
		assertEquals(1, lBatch.size());

		// The status changes but the end stays 0, so the queue still counts as unfinished.
		Globals.LocalDatabase.updateQueue(lID, "paused", 0);
		assertEquals("paused", Globals.LocalDatabase.getUnfinishedQueue().getStatus());
		Globals.LocalDatabase.cancelUnfinishedQueue();
		assertNull(Globals.LocalDatabase.getUnfinishedQueue());
		assertEquals(0, Globals.LocalDatabase.getTileCount(lID));
		// Cancelling clears the remaining tiles and the unfinished state but leaves the stored
		// status paused.
		assertEquals("paused", Globals.LocalDatabase.getAllTileQueues().get(0).getStatus());
	}

	/** Presets match on their four sliders and source name, whatever their id and name. */
	@Test
	public void presetsMatchOnSlidersAndSource() {
		Preset lHike = new Preset(3, "Hike", new int[] { 25, 25, 50, 50 }, new TileProvider(1, "Mapnik", true));
		// The entries 100 and 75 beyond the first four, and the different provider ids 1 and 9, do
		// not affect the match.
		assertTrue(lHike.settingsEqual(new Preset(0, "Custom", new int[] { 25, 25, 50, 50, 100, 75 }, new TileProvider(9, "Mapnik", true))));
		assertFalse(lHike.settingsEqual(new Preset(3, "Hike", new int[] { 25, 25, 50, 51 }, lHike.getTileProvider())));
		assertFalse(lHike.settingsEqual(new Preset(3, "Hike", new int[] { 25, 25, 50, 50 }, new TileProvider(1, "CycleMap", true))));
	}
}
