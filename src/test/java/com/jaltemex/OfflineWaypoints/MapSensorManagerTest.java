/*
 * Drives the map screen through its GPS and follow controls under Robolectric and, after each
 * step, checks which of six buttons are present, encoded by shown as a string of 1s and 0s. settle
 * moves the main looper's virtual clock on and redraws, so posted work such as recentring runs.
 * The steps must go in order: location providers off then on, a reported position, follow on and
 * off, a drag, then the GPS timeout while the controller is paused. Globals.Sensors and the
 * Globals timeout setting are static state the test both sets and reads.
 */
package com.jaltemex.OfflineWaypoints;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MapSensorManager is instrumented so that its clock is Robolectric's, which the test moves on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.jaltemex.OfflineWaypoints.MapSensorManager")
public class MapSensorManagerTest {

	/** Which of add-at-crosshair, add-at-location, GPS on, GPS off, follow, stop follow show, as 1 and 0. */
	private static String shown(MapScreen pMap) throws Exception {
		// Drawing first lets the buttons reflect the latest state before they are looked up.
		pMap.draw();
		StringBuilder lShown = new StringBuilder();
		for (int lHelp : new int[] { R.string.helpdlistaddwpbycenter, R.string.helpdlistaddwpbygps, R.string.helpdlistenablegps,
				R.string.helpdlistdisablegps, R.string.helpdlistenablefollow, R.string.helpdlistdisablefollow }) {
			// The digits follow the order of the array, so "101000" means only add-at-crosshair
			// and GPS on are offered.
			lShown.append(pMap.button(lHelp) != null ? 1 : 0);
		}
		return lShown.toString();
	}

	private static void settle(MapScreen pMap, long pSeconds) {
		// Runs every main-looper task due within pSeconds of Robolectric's clock, which the
		// instrumented MapSensorManager also reads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(pSeconds));
		pMap.draw();
	}

	/** GPS starts once location is on; the buttons follow GPS and follow; the fix is drawn with its accuracy circle; follow centres new fixes and a drag ends it; paused, GPS stops after its timeout. */
	@Test
	public void gpsFollowAndTimeout() throws Exception {
		// The map reads this saved zoom on start, so the pixel offsets checked below are taken at
		// zoom 14.
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0).edit().putInt("zoomLevel", 14).commit();
		MapScreen lMap = MapScreen.startWithTripFile();
		lMap.map.getController().setCenter(new GeoPoint(47.505, 8.5));
		assertEquals("101000", shown(lMap));
		// with location off GPS stays off; once location is on, the next tap starts it
		ShadowLocationManager lLocation = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// The first pass, with providers disabled, leaves "101000"; the second gives "100100": GPS
		// is on, but add-at-location and follow wait for a position.
		for (boolean lOn : new boolean[] { false, true }) {
			lLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, lOn);
			lLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, lOn);
			lMap.tap(R.string.helpdlistenablegps);
			assertEquals(lOn ? "100100" : "101000", shown(lMap));
		}

		Bitmap lBefore = lMap.draw();
		// Once a position arrives, both add buttons and enable follow appear: "110110".
		MapScreen.fix(47.5, 8.5);
		assertEquals("110110", shown(lMap));
		Bitmap lAfter = lMap.draw();
		// point is relative to the map view, while the screenshot covers the whole window, hence
		// the offset by the view's screen position.
		Point lFix = lMap.point(new GeoPoint(47.5, 8.5));
		int[] lTop = new int[2];
		lMap.map.getLocationOnScreen(lTop);
		lFix.offset(lTop[0], lTop[1]);
		// A pixel 20 px left of the position lies inside the accuracy circle: blue outweighs red
		// there after drawing, while before it red outweighed blue.
		int lCircle = lAfter.getPixel(lFix.x - 20, lFix.y);
		assertTrue(Color.blue(lCircle) > Color.red(lCircle) && Color.red(lBefore.getPixel(lFix.x - 20, lFix.y)) > Color.blue(lBefore.getPixel(lFix.x - 20, lFix.y)));
		// The centre pixel must differ from the circle's, so something else is drawn on the
		// position itself.
		assertNotEquals(lCircle, lAfter.getPixel(lFix.x, lFix.y));

		lMap.tap(R.string.helpdlistenablefollow);
		// Two seconds of virtual time let the map recentre on the position.
		settle(lMap, 2);
		// While following, add-at-crosshair is hidden and stop follow shows: "010101".
		assertEquals("010101", shown(lMap));
		IGeoPoint lCentre = lMap.map.getMapCenter();
		// The tolerance of 0.0005 degrees allows for pixel rounding of the centre.
		assertEquals(47.5, lCentre.getLatitude(), 0.0005);
		// A new position while following moves the map centre to it.
		MapScreen.fix(47.51, 8.52);
		settle(lMap, 2);
		lCentre = lMap.map.getMapCenter();
		assertEquals(47.51, lCentre.getLatitude(), 0.0005);
		assertEquals(8.52, lCentre.getLongitude(), 0.0005);
		lMap.tap(R.string.helpdlistdisablefollow);
		assertEquals("110110", shown(lMap));
		lMap.tap(R.string.helpdlistenablefollow);
		settle(lMap, 2);
		assertEquals("010101", shown(lMap));
		// Dragging the map ends follow without turning GPS off.
		lMap.drag(40, 40);
		assertEquals("110110", shown(lMap));
		lMap.tap(R.string.helpdlistdisablegps);
		assertEquals("101000", shown(lMap));

		// With a 5-minute limit, 4 minutes must keep GPS on and 6 must stop it.
		Globals.setDisableGPSListenMinutes(5);
		lMap.tap(R.string.helpdlistenablegps);
		// The timeout applies only while the screen is paused.
		lMap.controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		// the timeout's check wakes every 5 s (real time)
		Thread.sleep(5500);
		// Runs the work the timeout check posted after its real-time wake-up; at 4 virtual minutes
		// GPS is still listening.
		MapScreen.idle();
		assertTrue(Globals.Sensors.isMyLocationEnabled());
		// Two more minutes bring virtual time to 6, past the 5-minute limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		// Polls up to 100 times at 100 ms, giving the 5 s real-time check up to 10 s to switch GPS
		// off.
		for (int x = 0; x < 100 && Globals.Sensors.isMyLocationEnabled(); x++) {
			Thread.sleep(100);
			MapScreen.idle();
		}
		assertFalse(Globals.Sensors.isMyLocationEnabled());
	}
}
