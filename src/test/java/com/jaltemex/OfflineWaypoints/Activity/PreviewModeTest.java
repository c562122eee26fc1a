package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.jaltemex.OfflineWaypoints.Activity.TileDownloadServiceTest.press;
import static com.jaltemex.OfflineWaypoints.Activity.TileDownloadServiceTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewModeTest {
	static final int[] LAYERS = { R.string.helpdlistregion, R.string.helpdlistcity, R.string.helpdlistlocal, R.string.helpdliststreet };

	/** The layer whose colour tints the screen here (hue 0 red: Local, 60 yellow: Street, 120 green: Region, 180 cyan: City), -1 for grey. */
	static int tint(MapScreen pMap, int pX, int pY) {
		float[] lHsv = new float[3];
		Color.colorToHSV(pMap.draw().getPixel(pX, pY), lHsv);
		return lHsv[1] < 0.1f ? -1 : new int[] { 2, 3, 0, 1 }[Math.round(lHsv[0] / 60) % 4];
	}

	/** Presses layer button pLayer; returns its slider dialog (31-34) and the distance it shows. */
	static AlertDialog layer(MapScreen pMap, int pLayer, String pDistance) throws Exception {
		pMap.tap(LAYERS[pLayer]);
		AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(" " + pDistance, ((TextView) lDialog.findViewById(R.id.distancezoom)).getText().toString());
		return lDialog;
	}

	static void close(AlertDialog pDialog) {
		pDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		MapScreen.idle();
	}

	/**
	 * Preview zooms to the waypoint with a square per layer (City walking: Region 25 km,
	 * City 12.5 km, Local 2.5 km, Street 250 m); each layer button shows its distance (imperial
	 * when set); City at 0 shrinks its square; cancel (23) returns to the map, and the download
	 * screen shows the changed settings as Custom; the preview's disk button asks (10) and counts.
	 */
	@Test
	public void previewSquaresAndSliders() throws Exception {
		MapScreen lMap = TileDownloadSelectTest.startWithWaypoint();
		TileDownloadSelect lScreen = screen(lMap);
		press(lScreen, R.string.preview);
		lMap.back(lScreen);
		assertEquals(lScreen.getString(R.string.tilepreviewmode), ShadowToast.getTextOfLatestToast());
		for (int x = 0; x < 50 && lMap.map.getZoomLevel() != 18; x++) {
			Thread.sleep(50);
			MapScreen.idle();
		}
		assertEquals(18, lMap.map.getZoomLevel());
		lMap.map.getController().setZoom(10);
		lMap.map.getController().setCenter(new GeoPoint(47.3, 8.5));
		// at the waypoint, beside it, and far off
		assertEquals(2, tint(lMap, 160, 275));
		assertEquals(1, tint(lMap, 60, 300));
		assertEquals(0, tint(lMap, 10, 440));

		String[] lDistances = { "25 kilometers", "12 kilometers", "2.5 kilometers", "250 meters" };
		for (int x = 0; x < 4; x++) {
			close(layer(lMap, x, lDistances[x]));
		}
		AlertDialog lCity = layer(lMap, 1, "12 kilometers");
		for (int x = 0; x < 5; x++) {
			((SeekBar) lCity.findViewById(R.id.barzoom)).onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		}
		assertEquals(" 0 meters", ((TextView) lCity.findViewById(R.id.distancezoom)).getText().toString());
		close(lCity);
		assertEquals(0, tint(lMap, 60, 300));
		assertEquals(2, tint(lMap, 160, 275));
		Globals.setIsMetric(false);
		close(layer(lMap, 0, "15.53 miles"));

		lMap.tap(R.string.helpdlistcanceldownload);
		MapScreen.answer(lScreen.getString(R.string.returnmapview), DialogInterface.BUTTON_POSITIVE);
		assertEquals(lScreen.getString(R.string.previewmodecancelled), ShadowToast.getTextOfLatestToast());
		lScreen = screen(lMap);
		assertEquals("Custom", ((Spinner) lScreen.findViewById(10001)).getSelectedItem());

		press(lScreen, R.string.preview);
		lMap.back(lScreen);
		lMap.tap(R.string.helpdlistdownloadtiles);
		TileDownloadServiceTest.count(lMap.activity);
		lScreen = lMap.open(TileDownloadSelect.class);
		assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()
				.startsWith(lScreen.getString(R.string.youhaveselected, String.valueOf(Globals.getMapTiles().size()))));
	}
}
