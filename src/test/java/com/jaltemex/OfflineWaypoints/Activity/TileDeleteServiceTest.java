/*
 * Writes three tile files of 100, 200 and 300 bytes, aged 60, 20 and 400 days, under two
 * tile-source folders. It sets the maximum tile age to 30 days and waits for the used cache size
 * to reach 600. It then starts TileDeleteService with QUEUEID 0 and waits for the service to stop
 * itself. Finally it checks that only the 20-day tile is left and that the used size has dropped
 * to 200.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.content.Intent;
import android.os.Environment;

import com.jaltemex.OfflineWaypoints.Globals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TileDeleteServiceTest {
	/**
	 * Relative to the external storage folder, where write places its files.
	 */
	static final String TILES = "OfflineWaypoints/tiles/";

	/** A file of pBytes, pDays old, at pPath in the storage folder. */
	public static File write(String pPath, int pBytes, long pDays) throws Exception {
		// Missing parent folders are created first, so any nested tile path can be written.
		File lFile = new File(Environment.getExternalStorageDirectory(), pPath);
		lFile.getParentFile().mkdirs();
		try (FileOutputStream lOut = new FileOutputStream(lFile)) {
			lOut.write(new byte[pBytes]);
		}
		// Moves the modification time back by pDays * ONE_DAY milliseconds. For example, 60 gives
		// a file that looks 60 days old.
		lFile.setLastModified(System.currentTimeMillis() - pDays * Globals.ONE_DAY);
		return lFile;
	}

	/** The sweep (QUEUEID 0) goes through every folder, deletes the tiles older than the tile-expiry setting, keeps the rest, and takes the deleted sizes off the cache size. */
	@Test
	public void expiredSweepUsesTheExpirySetting() throws Exception {
		File lSixtyDays = write(TILES + "Mapnik/5/1/1.png.tile", 100, 60), lTwentyDays = write(TILES + "Mapnik/5/1/2.png.tile", 200, 20), lOld = write(TILES + "CycleMap/9/7/3.png.tile", 300, 400);
		// Gives SharedConfig the app's preferences before the maximum age is stored.
		SharedConfig.SharedPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0);
		Globals.setMaxCachedFileAgeByDays(30);
		// UsedCacheSpace is not filled in on this thread. The loop waits up to 100 × 20 ms for the
		// total of 100 + 200 + 300 = 600 before the sweep starts.
		for (int x = 0; x < 100 && Globals.UsedCacheSpace != 600; x++) {
			Thread.sleep(20);
		}
		Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), TileDeleteService.class).putExtra(TileDeleteService.QUEUEID, 0);
		TileDeleteService lService = Robolectric.buildService(TileDeleteService.class, lIntent).create().startCommand(0, 1).get();
		// Polls up to about 2 s for the service to stop itself. The assertion after the loop fails
		// if it never does.
		for (int x = 0; x < 100 && !shadowOf(lService).isStoppedBySelf(); x++) {
			Thread.sleep(20);
		}
		assertTrue(shadowOf(lService).isStoppedBySelf());
		assertFalse(lSixtyDays.exists() || lOld.exists());
		assertTrue(lTwentyDays.exists());
		// Both expired tiles come off the total: 600 − 100 − 300 = 200.
		assertEquals(200, Globals.UsedCacheSpace);
	}
}
