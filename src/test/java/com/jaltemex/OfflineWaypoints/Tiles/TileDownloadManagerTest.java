/*
 * Checks how Globals.TDM groups BatchTileDownloader instances by tile source and pauses batch
 * downloads during a priority load. Downloaders from downloader block in mapTileRequestFailed
 * until the shared latch opens, and the LocalServer holds no files, so each request fails with 404
 * and the priority load stays running while pause state is checked. The test then opens the latch,
 * waits for the batch to resume, and finally switches the priority downloader's source before
 * reporting its shutdown.
 */
package com.jaltemex.OfflineWaypoints.Tiles;

import android.graphics.drawable.Drawable;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.LocalServer;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TileDownloadManagerTest {

	/**
	 * Each source allows zooms 0 to 18 with 256 px tiles, served from the local server's address.
	 */
	private static WebTileSourceBase source(String pName, LocalServer pServer) {
		return new WebTileSourceBase(pName, ResourceProxy.string.unknown, 0, 18, 256, ".png", 2, pServer.url());
	}

	/** A downloader whose failed tiles wait for pHold, so a load can be held running. */
	private static BatchTileDownloader downloader(WebTileSourceBase pSource, boolean pPriority, final CountDownLatch pHold) {
		// Completed tiles are ignored; only failures matter, since they are what blocks.
		return new BatchTileDownloader(RuntimeEnvironment.getApplication(), pSource, pPriority) {
			@Override
			public void mapTileRequestCompleted(MapTileRequestState pState, Drawable pDrawable) {
			}

			@Override
			public void mapTileRequestFailed(MapTileRequestState pState) {
				try {
					// Blocks the loading thread until the latch opens, holding the priority load
					// running.
					pHold.await();
				} catch (InterruptedException e) {
				}
			}

			// Left empty so idle work adds nothing to the test.
			@Override
			public void executeWhenIdle() {
			}
		};
	}

	/**
	 * Downloaders of one source share one executor; a priority load pauses the batch downloads of
	 * its source only, until it ends; a load that ends after its downloader switched to a source
	 * with no executor ends quietly.
	 */
	@Test
	public void priorityLoadPausesBatchOfItsSource() throws Exception {
		SharedConfig.SharedPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0);
		try (LocalServer lServer = new LocalServer()) {
			CountDownLatch lHold = new CountDownLatch(1);
			WebTileSourceBase lSource = source("A", lServer);
			BatchTileDownloader lBatch = downloader(lSource, false, lHold);
			BatchTileDownloader lOtherBatch = downloader(source("B", lServer), false, lHold);
			BatchTileDownloader lMap = downloader(lSource, true, lHold);
			Globals.TDM.registerDownloader(lBatch);
			Globals.TDM.registerDownloader(lOtherBatch);
			// lMap is never registered, yet it gets A's executor, so executors are shared by
			// source.
			assertSame(Globals.TDM.getExecutor(lBatch), Globals.TDM.getExecutor(lMap));
			assertNotSame(Globals.TDM.getExecutor(lBatch), Globals.TDM.getExecutor(lOtherBatch));

			// Tile 1/0/0 is not on the server, so its load fails and blocks on the latch;
			// meanwhile A's batch is paused and B's is not.
			lMap.download(new MapTile(1, 0, 0), false);
			assertTrue(lBatch.getIsPaused());
			assertFalse(lOtherBatch.getIsPaused());
			lHold.countDown();
			// Polls up to 50 times at 100 ms, 5 s in all, for the batch to resume after the load
			// ends.
			for (int x = 0; x < 50 && lBatch.getIsPaused(); x++) {
				Thread.sleep(100);
			}
			assertFalse(lBatch.getIsPaused());

			// C has no registered downloader and thus no executor; the shutdown must end without
			// throwing.
			lMap.setTileSource(source("C", lServer));
			Globals.TDM.onTileLoaderShutdown(lMap);
		}
	}
}
