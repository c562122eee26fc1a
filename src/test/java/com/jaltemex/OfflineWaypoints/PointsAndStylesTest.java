package com.jaltemex.OfflineWaypoints;

import com.jaltemex.OfflineWaypoints.Parsers.Style;
import com.jaltemex.OfflineWaypoints.Parsers.Waypoint;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;

import static org.junit.Assert.assertEquals;

public class PointsAndStylesTest {

	/**
	 * An equal style (same object or getIsEqual) is used again and a new one appended; removing the
	 * last waypoint of a style drops it and moves the later waypoints' indexes down with it.
	 */
	@Test
	public void styleListAndRemoval() {
		PointsAndStyles lTrip = new PointsAndStyles();
		Style lPin = new Style();
		lPin.setName("pin");
		Style lFlag = new Style();
		lFlag.setName("flag");
		Waypoint[] lPoints = { new Waypoint("A", "", new GeoPoint(1.0, 1.0)), new Waypoint("B", "", new GeoPoint(2.0, 2.0)), new Waypoint("C", "", new GeoPoint(3.0, 3.0)) };
		lTrip.AddWaypoint(lPoints[0], lPin);
		lTrip.AddWaypoint(lPoints[1], lFlag);
		lTrip.AddWaypoint(lPoints[2], new Style(lFlag));
		assertEquals(2, lTrip.GetStyleCount());
		assertEquals(1, lTrip.getStyleListIndex(lFlag));

		lTrip.RemoveWaypoint(lPoints[0]);
		assertEquals("flag", lTrip.GetStyle(0).getName());
		lTrip.RemoveWaypoint(lPoints[1]);
		assertEquals(1, lTrip.GetStyleCount());
		lTrip.RemoveWaypoint(lPoints[2]);
		assertEquals(0, lTrip.GetStyleCount());
	}
}
