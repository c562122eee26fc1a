package com.jaltemex.OfflineWaypoints.views;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ButtonManagerTest {

	/** Only a touch down within a shown button's drawn place, edges included, presses it; of the two buttons drawn at one place, the shown one takes it. */
	@Test
	public void pressesTheShownButtonWithinItsDrawnPlace() throws Exception {
		MapScreen lMap = MapScreen.startWithTripFile();
		Rect lGps = lMap.place(R.string.helpdlistenablegps);
		lMap.touch(MotionEvent.ACTION_UP, lGps.centerX(), lGps.centerY());
		lMap.touch(MotionEvent.ACTION_DOWN, lGps.right + 1, lGps.centerY());
		lMap.touch(MotionEvent.ACTION_DOWN, lGps.centerX(), lGps.top - 1);
		assertFalse(Globals.Sensors.isMyLocationEnabled());

		lMap.press(lGps.right, lGps.bottom);
		assertTrue(Globals.Sensors.isMyLocationEnabled());
		lMap.draw();
		lMap.press(lGps.left, lGps.top);
		assertFalse(Globals.Sensors.isMyLocationEnabled());
	}
}
