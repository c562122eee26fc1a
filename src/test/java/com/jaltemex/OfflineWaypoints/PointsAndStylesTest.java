/*
 * Exercises the style list of PointsAndStyles: when getStyleListIndex reuses an index or appends,
 * and how RemoveWaypoint keeps the waypoints' style indexes in step. style builds a style whose
 * name and internal icon name come from one word, add puts each waypoint at 47,8, and shown turns
 * toOverlayItems into "title:style" pairs, resolving each drawn waypoint's style through its
 * stored index.
 */
package com.jaltemex.OfflineWaypoints;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Parsers.Style;
import com.jaltemex.OfflineWaypoints.Parsers.Waypoint;
import com.jaltemex.OfflineWaypoints.views.BitmapOverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PointsAndStylesTest {
	/**
	 * JUnit creates a new instance for each test method, so each test starts with an empty list.
	 */
	private final PointsAndStyles mPoints = new PointsAndStyles();

	private static Style style(String pIcon) {
		Style lStyle = new Style();
		lStyle.setName(pIcon);
		lStyle.setInternalIconName("wp__places__" + pIcon);
		return lStyle;
	}

	private void add(String pName, Style pStyle) {
		mPoints.AddWaypoint(new Waypoint(pName, "", new GeoPoint(47, 8)), pStyle);
	}

	/** Each waypoint as the map draws it: name and icon. */
	private String shown() {
		StringBuilder lShown = new StringBuilder();
		for (BitmapOverlayItem lItem : mPoints.toOverlayItems(RuntimeEnvironment.getApplication())) {
			// The name comes from the index the waypoint holds, so a stale index after a removal
			// would show the wrong style name.
			lShown.append(lItem.getTitle()).append(':').append(mPoints.GetStyle(lItem.getMapWaypoint().getStyleIndex()).getName()).append(' ');
		}
		return lShown.toString().trim();
	}

	/** A style already kept, or equal to one but for colour and file, keeps its index; any other is added last. */
	@Test
	public void styleListIndexReusesEqualStylesAndAddsOthers() {
		Style lCamp = style("camp"), lCar = style("car");
		assertEquals(0, mPoints.getStyleListIndex(lCamp));
		assertEquals(1, mPoints.getStyleListIndex(lCar));
		// A copy of car differing only in colour tag and point file, which still maps to car's
		// index 1.
		Style lRedCar = new Style(lCar);
		lRedCar.setColorTag("ff0000");
		lRedCar.setPointFile("other");
		assertEquals(1, mPoints.getStyleListIndex(lRedCar));
		assertEquals(0, mPoints.getStyleListIndex(lCamp));
		// A new icon is appended at index 2, making three styles.
		assertEquals(2, mPoints.getStyleListIndex(style("house")));
		assertEquals(3, mPoints.GetStyleCount());
	}

	/** Removing a waypoint drops its style only when no other uses it; waypoints of later styles then keep their icons. */
	@Test
	public void removeWaypointDropsUnusedStyleAndShiftsLaterOnes() {
		SharedConfig.SharedPrefs = RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0);
		add("a", style("camp"));
		add("b", style("car"));
		add("c", style("car"));
		add("d", style("house"));
		// Removing b keeps car, since c still uses it, so the count stays 3.
		mPoints.RemoveWaypoint(new Waypoint("b", "", new GeoPoint(47, 8)));
		// No waypoint is named x, so this removal changes nothing, as the unchanged output shows.
		mPoints.RemoveWaypoint(new Waypoint("x", "", new GeoPoint(47, 8)));
		assertEquals("a:camp c:car d:house", shown());
		assertEquals(3, mPoints.GetStyleCount());
		// Removing c leaves car unused, so it is dropped; house moves from index 2 to 1 and d
		// still shows house.
		mPoints.RemoveWaypoint(new Waypoint("c", "", new GeoPoint(47, 8)));
		assertEquals("a:camp d:house", shown());
		assertEquals(2, mPoints.GetStyleCount());
	}
}
