package com.jaltemex.OfflineWaypoints.Parsers;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WaypointTest {

	/** A description keeps the lines of its <br> and <br /> tags and loses every other tag; none is empty. */
	@Test
	public void descriptionKeepsBreaksAndDropsTags() {
		Waypoint lWaypoint = new Waypoint();
		lWaypoint.setDescription("<b>Cold</b> water<br>deep<br />see <a href=\"http://example.org\">example.org</a>");
		assertEquals("Cold water\ndeep\nsee example.org", lWaypoint.getDescription());
		lWaypoint.setDescription(null);
		assertEquals("", lWaypoint.getDescription());
	}
}
