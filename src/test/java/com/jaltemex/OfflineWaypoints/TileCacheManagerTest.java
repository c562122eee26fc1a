/*
 * Builds a cache folder on Robolectric's external storage with tile files in nested folders plus a
 * symbolic link to another folder, then checks that calculateDirectorySize adds only the three
 * real tiles, 100 + 200 + 300 = 600 bytes, into the static mUsedCacheSpace.
 */
package com.jaltemex.OfflineWaypoints;

import android.os.Environment;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.jaltemex.OfflineWaypoints.Activity.TileDeleteServiceTest.write;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TileCacheManagerTest {

	/** The cache size sums the files of every folder below, but not what a folder linked from elsewhere holds. */
	@Test
	public void sizeSumsNestedFilesAndSkipsLinkedFolders() throws Exception {
		SharedConfig.SharedPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0);
		write("cache/Mapnik/5/1/1.png.tile", 100, 0);
		write("cache/Mapnik/5/2/1.png.tile", 200, 0);
		write("cache/CycleMap/9/7/3.png.tile", 300, 0);
		// These 5000 bytes sit outside the cache and are reachable only through the link.
		write("other/big.tile", 5000, 0);
		File lCache = new File(Environment.getExternalStorageDirectory(), "cache");
		// A link named "linked" inside the cache points at "other"; counting it would give 5600.
		Files.createSymbolicLink(new File(lCache, "linked").toPath(), new File(Environment.getExternalStorageDirectory(), "other").toPath());
		TileCacheManager lManager = new TileCacheManager();
		// The total is a static field that calculateDirectorySize adds to, so it is reset before
		// the call.
		TileCacheManager.mUsedCacheSpace = 0;
		lManager.calculateDirectorySize(lCache);
		assertEquals(600, TileCacheManager.mUsedCacheSpace);
	}
}
