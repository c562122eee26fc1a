package com.jaltemex.OfflineWaypoints;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GlobalsFileNameTest {

	/** An import's name loses what a file name can't hold; a taken file gets "_" before its last dot. */
	@Test
	public void fileNames() {
		SharedConfig.SharedPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0);
		assertEquals("a_b_c_d_e_ f", Globals.MakeValidFileName("a/b:c?d\\e* f"));
		assertEquals(new File("/poi/trip_.poi"), Globals.AddToFileName(new File("/poi/trip.poi")));
		assertEquals(new File("/poi/pin.v2_.png"), Globals.AddToFileName(new File("/poi/pin.v2.png")));
	}
}
