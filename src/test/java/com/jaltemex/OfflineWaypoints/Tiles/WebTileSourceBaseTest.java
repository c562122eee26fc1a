/*
 * Tests how the tile source builds tile URLs. With several base URLs, each call takes the next one
 * and wraps back to the first. The reverse source puts y before x and adds no ending. The second
 * test has two threads ask one source for URLs at the same time.
 */
package com.jaltemex.OfflineWaypoints.Tiles;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

import static org.junit.Assert.assertEquals;

public class WebTileSourceBaseTest {

	/** Tile URLs are base + zoom/x/y + ending (Esri: zoom/y/x, no ending); each call takes the next base URL, wrapping round. */
	@Test
	public void tileUrlsRotateThroughBaseUrls() {
		// Read as zoom 5, x 10, y 12, as the expected strings "5/10/12" show.
		MapTile lTile = new MapTile(5, 10, 12);
		WebTileSourceBase lSource = new WebTileSourceBase("T", ResourceProxy.string.unknown, 0, 18, 256, ".png", 2, "http://a/", "http://b/", "http://c/");
		assertEquals("http://a/5/10/12.png", lSource.getTileURLString(lTile));
		assertEquals("http://b/5/10/12.png", lSource.getTileURLString(lTile));
		assertEquals("http://c/5/10/12.png", lSource.getTileURLString(lTile));
		assertEquals("http://a/5/10/12.png", lSource.getTileURLString(lTile));

		WebTileSourceBase lReverse = new WebTileSourceReverse("R", ResourceProxy.string.unknown, 0, 18, 256, ".jpg", 6, "http://e/tile/");
		// The same tile gives "5/12/10": y 12 comes before x 10, and the ".jpg" passed in is not
		// appended.
		assertEquals("http://e/tile/5/12/10", lReverse.getTileURLString(lTile));
		// With a single base URL, rotating always lands on the same one.
		assertEquals("http://e/tile/5/12/10", lReverse.getTileURLString(lTile));
	}

	/** Download threads asking for URLs at once keep to the base URLs. */
	@Test
	public void concurrentUrlsStayInRange() throws Exception {
		// Nothing here compares the URLs returned; the test only requires that no call throws.
		final WebTileSourceBase lSource = new WebTileSourceBase("T", ResourceProxy.string.unknown, 0, 18, 256, ".png", 2, "http://a/", "http://b/", "http://c/");
		ExecutorService lThreads = Executors.newFixedThreadPool(2);
		List<Future<?>> lRuns = new ArrayList<>();
		for (int x = 0; x < 2; x++) {
			lRuns.add(lThreads.submit(() -> {
				// Two million calls per thread, four million in all, so the two threads are very
				// likely to read and advance the rotation at the same moment.
				for (int y = 0; y < 2000000; y++) {
					lSource.getTileURLString(new MapTile(5, 10, 12));
				}
			}));
		}
		for (Future<?> lRun : lRuns) {
			// get() waits for the thread and rethrows any exception from it, wrapped in an
			// ExecutionException, so the test fails if any call throws.
			lRun.get();
		}
		lThreads.shutdown();
	}
}
