package com.jaltemex.OfflineWaypoints;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {

	/** Cache sizes in 1024 steps; metres below 1000 and feet up to 5000 as they are, then km and miles (decimals below 10 km and 100 miles). */
	@Test
	public void sizesAndDistancesAsShown() {
		SharedConfig.SharedPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0);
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
}
