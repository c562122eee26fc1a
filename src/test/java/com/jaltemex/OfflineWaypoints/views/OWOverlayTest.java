/*
 * Tests adding a waypoint at the crosshair. The test taps the add-by-centre button, confirms the
 * dialog, names the waypoint in the editor and saves it, then brings the map back. It checks that
 * the map shows the new waypoint at the map centre. After the map pauses, it loads the trip file
 * from disk and checks that the file holds exactly that point.
 */
package com.jaltemex.OfflineWaypoints.views;

import android.content.DialogInterface;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Activity.WaypointEdit;
import com.jaltemex.OfflineWaypoints.PointsAndStyles;
import com.jaltemex.OfflineWaypoints.R;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OWOverlayTest {

	/** Add button, dialog 8, editor, Save: the waypoint stands at the crosshair on the map and in the trip file once the map pauses. */
	@Test
	public void addAtCrosshairShowsWaypointAndSavesIt() throws Exception {
		MapScreen lMap = MapScreen.startWithTripFile();
		lMap.map.getController().setCenter(new GeoPoint(47.5, 8.5));
		// The expected point is read back from the map, so both checks compare against the centre
		// the map actually holds.
		GeoPoint lCrosshair = (GeoPoint) lMap.map.getMapCenter();
		lMap.tap(R.string.helpdlistaddwpbycenter);
		MapScreen.answer(lMap.activity.getString(R.string.addwaypointcrosshair), DialogInterface.BUTTON_POSITIVE);

		WaypointEdit lEdit = lMap.open(WaypointEdit.class);
		((TextView) lEdit.findViewById(R.id.wpname)).setText("Camp");
		MapScreen.click(lEdit, lEdit.getString(R.string.save));
		lMap.back(lEdit);
		// The trip file started empty, so the new waypoint is item 0.
		BitmapOverlayItem lShown = lMap.activity.getWaypointOverlay().getItem(0);
		assertEquals("Camp", lShown.getTitle());
		assertEquals(lCrosshair, lShown.getPoint());

		lMap.controller.pause();
		PointsAndStyles lSaved = new PointsAndStyles();
		// Reads "trip.poi", the file that startWithTripFile created under the name "trip", into a
		// fresh PointsAndStyles, separate from the app's.
		lSaved.LoadWaypointFile(new File(SharedConfig.APPPOIPATH, "trip.poi"));
		assertEquals(Collections.singletonList(lCrosshair), lSaved.toGeoPoints());
	}
}
