/*
 * Walks the Load button from the trip file screen through the FileDialog to the map, using the
 * files that TripFileScreen.seed writes.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.widget.ListAdapter;

import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripFileLoadTest {

	/** Load lists only the poi folder's .poi files; the one picked shows its waypoint on the map. */
	@Test
	public void loadTripFile() throws Exception {
		TripFileScreen.seed();
		TripFileScreen lScreen = TripFileScreen.open();
		lScreen.press(R.string.load);
		ListAdapter lList = lScreen.files().getListAdapter();
		// Seed also leaves notes.txt and the icon folder trip in the poi folder, so a count of 1
		// shows that neither of them is listed.
		assertEquals(1, lList.getCount());
		assertEquals("trip.poi", lList.getItem(0));

		lScreen.pick("trip.poi");
		MapScreen lMap = lScreen.map();
		assertEquals(lMap.activity.getString(R.string.pointfileloaded), ShadowToast.getTextOfLatestToast());
		// Camp is the only waypoint in the seeded JSON, so it must be item 0.
		assertEquals("Camp", lMap.activity.getWaypointOverlay().getItem(0).getTitle());
	}
}
