package com.jaltemex.OfflineWaypoints.views;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Activity.WaypointEdit;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocationOverlayTest {

	/** GPS on, a fix (drawn in the same bounds each time), the add-by-location button, dialog 22, Save: the waypoint stands at the fix. */
	@Test
	public void addAtMyLocationPutsWaypointAtFix() throws Exception {
		MapScreen lMap = MapScreen.startWithTripFile();
		lMap.tap(R.string.helpdlistenablegps);
		MapScreen.fix(47.5, 8.5);
		lMap.draw();
		// a fix without bearing is bounded by the person icon each time, not by the last bounds moved on
		Rect lBounds = lMap.overlay().getMyLocationDrawingBounds(lMap.map.getZoomLevel(), Globals.Sensors.getLastFix(), null);
		assertEquals(new Rect(lBounds), lMap.overlay().getMyLocationDrawingBounds(lMap.map.getZoomLevel(), Globals.Sensors.getLastFix(), lBounds));
		lMap.tap(R.string.helpdlistaddwpbygps);
		MapScreen.answer(lMap.activity.getString(R.string.addwaypointcurrentmarkedlocation), DialogInterface.BUTTON_POSITIVE);

		WaypointEdit lEdit = lMap.open(WaypointEdit.class);
		assertEquals("47.5,8.5", ((TextView) lEdit.findViewById(R.id.wplatLon)).getText().toString());
		MapScreen.click(lEdit, lEdit.getString(R.string.save));
		lMap.back(lEdit);
		assertEquals(Collections.singletonList(new GeoPoint(47.5, 8.5)), Globals.getWPStyles().toGeoPoints());
		assertEquals(1, lMap.activity.getWaypointOverlay().size());
	}
}
