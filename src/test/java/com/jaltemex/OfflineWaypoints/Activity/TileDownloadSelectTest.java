package com.jaltemex.OfflineWaypoints.Activity;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.PointsAndStyles;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.jaltemex.OfflineWaypoints.Activity.TileDownloadServiceTest.press;
import static com.jaltemex.OfflineWaypoints.Activity.TileDownloadServiceTest.screen;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileDownloadSelectTest {

	/**
	 * Spinners report a selection when laid out, as on a device (Robolectric's default calls the
	 * listener from setSelection, even with -1).
	 */
	static void realSpinners() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	/** Starts the map offline with the seeded trip file (one waypoint) open, as last saved. */
	static MapScreen startWithWaypoint() throws Exception {
		realSpinners();
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0).edit().putBoolean("onlineMode", false)
				.putString(PointsAndStyles.LASTFILELOADED, TripFileScreen.seed().getPath()).commit();
		return MapScreen.start();
	}

	static List<Object> items(Spinner pSpinner) {
		List<Object> lItems = new ArrayList<>();
		for (int x = 0; x < pSpinner.getCount(); x++) {
			lItems.add(pSpinner.getItemAtPosition(x));
		}
		return lItems;
	}

	/**
	 * The 7 default presets; picking one sets the sliders and the source; help when idle;
	 * Delete preset asks (12) and removes it; a trip file without waypoints gets dialog 38.
	 */
	@Test
	public void presetsHelpAndNoWaypoints() throws Exception {
		MapScreen lMap = startWithWaypoint();
		TileDownloadSelect lScreen = screen(lMap);
		Spinner lPresets = lScreen.findViewById(10001);
		assertEquals(Arrays.asList("City walking", "Parks and tourism", "Hiking", "Biking", "Road trip", "Mapnik", "MapQuest aerial"), items(lPresets));
		lPresets.setSelection(4);
		MapScreen.idle();
		for (int x = 0; x < 4; x++) {
			assertEquals(new int[] { 100, 100, 100, 75 }[x], Globals.getCurrentPreset().getSlider(x));
		}
		assertEquals("MapquestOSM", SharedConfig.SharedPrefs.getString("tilesource", ""));
		TileDownloadServiceTest.help(lScreen, R.string.downloadhelpnodownload);

		press(lScreen, R.string.deletepreset);
		MapScreen.answer(lScreen.getString(R.string.yousuredeletepreset), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("City walking", "Parks and tourism", "Hiking", "Biking", "Mapnik", "MapQuest aerial"), items(lPresets));
		assertEquals("City walking", lPresets.getSelectedItem());
		assertEquals("PublicTransport", SharedConfig.SharedPrefs.getString("tilesource", ""));

		press(lScreen, R.string.returntomap);
		lMap.back(lScreen);
		Globals.getWPStyles().StartNewWaypointCollection(false, "empty", lMap.activity);
		screen(lMap);
		MapScreen.answer(lScreen.getString(R.string.maphasnopoints), DialogInterface.BUTTON_POSITIVE);
	}
}
