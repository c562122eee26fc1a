package com.jaltemex.OfflineWaypoints;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

	/** A file is expired once older than the maximum cache age set in days; a missing file always is. */
	@Test
	public void filesExpireAfterMaxCacheAge() throws Exception {
		SharedConfig.SharedPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0);
		Globals.setMaxCachedFileAgeByDays(2);
		File lFile = File.createTempFile("tile", ".tile");
		lFile.setLastModified(System.currentTimeMillis() - Globals.ONE_DAY);
		assertFalse(Globals.isFileExpired(lFile));
		lFile.setLastModified(System.currentTimeMillis() - 3 * Globals.ONE_DAY);
		assertTrue(Globals.isFileExpired(lFile));
		assertTrue(Globals.isFileExpired(new File(lFile.getPath() + ".gone")));
	}
}
