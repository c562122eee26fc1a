/*
 * Tests tapping waypoints on the map screen. Three waypoints are added to the trip file, and the
 * map is shown so that all three are in view. A tap where two markers overlap opens a list to
 * choose from, and picking one opens its details dialog. A tap on a lone marker opens its details
 * straight away; the test checks the icon, the linked description and the coordinates, then its
 * negative button must start the editor for that waypoint.
 */
package com.jaltemex.OfflineWaypoints.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Activity.WaypointEdit;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.Parsers.Waypoint;
import com.jaltemex.OfflineWaypoints.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BitmapItemizedOverlayWithFocusTest {

	/** A tap over two waypoints lists both; a tap on one opens dialog 17 with its details, and Edit opens the editor. */
	@Test
	public void tapShowsDetailsOrChooser() throws Exception {
		MapScreen lMap = MapScreen.startWithTripFile();
		// Hut and Camp are both placed at lHuts, so a tap there hits two markers; Lake lies on its
		// own, west of them.
		GeoPoint lLake = new GeoPoint(47.5, 8.52), lHuts = new GeoPoint(47.5, 8.58);
		Globals.getWPStyles().AddWaypoint(new Waypoint("Lake", "Swim, see http://example.org/lake", lLake), Globals.GlobalIconStyles.get(3));
		Globals.getWPStyles().AddWaypoint(new Waypoint("Hut", "", lHuts), Globals.GlobalIconStyles.get(6));
		Globals.getWPStyles().AddWaypoint(new Waypoint("Camp", "", lHuts), Globals.GlobalIconStyles.get(7));
		// The centre 8.55 lies halfway between 8.52 and 8.58, so at zoom 12 all three markers are
		// on screen.
		lMap.showAround(new GeoPoint(47.5, 8.55));

		lMap.tap(lHuts);
		ListView lChoices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(2, lChoices.getCount());
		// The list keeps the order the waypoints were added, so Hut comes first and Camp is at
		// position 1.
		assertEquals("Hut", ((BitmapOverlayItem) lChoices.getItemAtPosition(0)).getTitle());
		// Picking position 1, Camp, must open Camp's details rather than Hut's.
		shadowOf(lChoices).performItemClick(1);
		MapScreen.idle();
		AlertDialog lDetails = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Camp", shadowOf(lDetails).getTitle());
		lDetails.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapScreen.idle();

		lMap.tap(lLake);
		lDetails = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lake", shadowOf(lDetails).getTitle());
		// assertSame checks for the very drawable object the trip file gives for style index 0,
		// not just an equal one.
		assertSame(Globals.getWPStyles().GetStyleDrawable(0, lMap.activity), ((ImageView) lDetails.findViewById(android.R.id.icon)).getDrawable());
		TextView lDescription = lDetails.findViewById(R.id.wpdescription);
		// The URL inside the description must become a clickable link span.
		assertEquals("http://example.org/lake", ((Spanned) lDescription.getText()).getSpans(0, lDescription.length(), URLSpan.class)[0].getURL());
		assertEquals("47.5,8.52", ((TextView) lDetails.findViewById(R.id.wplatLon)).getText().toString());
		lDetails.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MapScreen.idle();
		// open() follows the last intent the map started, so this checks that the negative button
		// started the editor with Lake filled in.
		assertEquals("Lake", ((TextView) lMap.open(WaypointEdit.class).findViewById(R.id.wpname)).getText().toString());
	}
}
