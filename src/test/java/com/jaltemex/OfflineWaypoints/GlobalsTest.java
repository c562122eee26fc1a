package com.jaltemex.OfflineWaypoints;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Database.Preset;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

	@Before
	public void prefs() {
		SharedConfig.SharedPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0);
	}

	/** An import's name loses what a file name can't hold; a taken file gets "_" before its last dot. */
	@Test
	public void fileNames() {
		assertEquals("a_b_c_d_e_ f", Globals.MakeValidFileName("a/b:c?d\\e* f"));
		assertEquals(new File("/poi/trip_.poi"), Globals.AddToFileName(new File("/poi/trip.poi")));
		assertEquals(new File("/poi/pin.v2_.png"), Globals.AddToFileName(new File("/poi/pin.v2.png")));
	}

	/** Cache sizes in 1024 steps; metres below 1000 and feet up to 5000 as they are, then km and miles (decimals below 10 km and 100 miles). */
	@Test
	public void sizesAndDistancesAsShown() {
		assertEquals("0", Globals.readableFileSize(0));
		assertEquals("1,023 B", Globals.readableFileSize(1023));
		assertEquals("1.5 KB", Globals.readableFileSize(1536));
		assertEquals("1 MB", Globals.readableFileSize(1048576));
		assertEquals("999 meters", Globals.MetricString(999));
		assertEquals("1 kilometers", Globals.MetricString(1000));
		assertEquals("9.9 kilometers", Globals.MetricString(9949));
		assertEquals("12 kilometers", Globals.MetricString(12345));
		assertEquals("5000 feet", Globals.ImperialString(1524));
		assertEquals("0.95 miles", Globals.ImperialString(1525));
		assertEquals("100 miles", Globals.ImperialString(160934));
		assertEquals("124 miles", Globals.ImperialString(200000));
	}

	/** A file is expired once older than the maximum cache age set in days; a missing file always is. */
	@Test
	public void filesExpireAfterMaxCacheAge() throws Exception {
		Globals.setMaxCachedFileAgeByDays(2);
		File lFile = File.createTempFile("tile", ".tile");
		lFile.setLastModified(System.currentTimeMillis() - Globals.ONE_DAY);
		assertFalse(Globals.isFileExpired(lFile));
		lFile.setLastModified(System.currentTimeMillis() - 3 * Globals.ONE_DAY);
		assertTrue(Globals.isFileExpired(lFile));
		assertTrue(Globals.isFileExpired(new File(lFile.getPath() + ".gone")));
	}

	/** A random number (the services' notification ids) stays below the maximum asked for. */
	@Test
	public void randomNumberBelowItsMaximum() {
		for (int x = 0; x < 10; x++) {
			assertEquals(0, Globals.GetRandomNumber(1));
		}
	}

	/** Each slider sets the half-side of its own zoom group (x1000, x500, x50, x5 m), which its dialog reads, and stores it only when asked. */
	@Test
	public void slidersSetTheirZoomGroups() {
		Globals.CreateNewCurrentPreset(new Preset(0, "", new int[4], null));
		int[] lMult = { 1000, 500, 50, 5 };
		String[] lKeys = { Globals.SLIDER9_12, Globals.SLIDER13_14, Globals.SLIDER15_16, Globals.SLIDER17_18 };
		for (int x = 0; x < 4; x++) {
			Globals.setSliderZoom(x, 10 + x, x < 2);
		}
		for (int x = 0; x < 4; x++) {
			for (int lZoom : Globals.getZoomsofSlider(x)) {
				assertEquals((10 + x) * lMult[x], Globals.ZoomTimesByTotal[lZoom]);
			}
			assertTrue(Arrays.binarySearch(Globals.getZoomsofSlider(x), Globals.getMinimumZoomBySliderNum(x)) >= 0);
			assertEquals(10 + x, Globals.getCurrentPreset().getSlider(x));
			assertEquals(x < 2 ? 10 + x : -1, SharedConfig.SharedPrefs.getInt(lKeys[x], -1));
		}
	}
}
