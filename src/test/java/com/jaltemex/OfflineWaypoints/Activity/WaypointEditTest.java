/*
 * Adds two waypoints to a trip file and edits one of them through WaypointEdit, its description
 * prompt and the two icon choosers. It then deletes the other one. Each chooser is built from the
 * intent its parent started, and its result is handed back with receiveResult, from the inner
 * chooser outward. The waypoint overlay and the styles in Globals are checked at the end.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.Parsers.MapWaypoint;
import com.jaltemex.OfflineWaypoints.Parsers.Waypoint;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaypointEditTest {

	/** Taps the waypoint, presses Edit in its details and opens the editor. */
	private static WaypointEdit edit(MapScreen pMap, GeoPoint pWaypoint) throws Exception {
		// Tapping the point opens its details dialog. Its negative button leads to the editor.
		pMap.tap(pWaypoint);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MapScreen.idle();
		return pMap.open(WaypointEdit.class);
	}

	/** Rename, describe, pick an icon through ChooseIcon (cells sized by the screen density) and ChooseIcon2, Save; Delete asks, then removes the waypoint and its style. */
	@Test
	public void editAndDeleteWaypoints() throws Exception {
		MapScreen lMap = MapScreen.startWithTripFile();
		// Both points share a latitude, and centring on 8.55 keeps them 0.03 degrees either side
		// of the map centre, so each can be tapped.
		GeoPoint lLake = new GeoPoint(47.5, 8.52), lHut = new GeoPoint(47.5, 8.58);
		// Two different global styles give the two waypoints separate styles.
		Globals.getWPStyles().AddWaypoint(new Waypoint("Lake", "Swim", lLake), Globals.GlobalIconStyles.get(3));
		Globals.getWPStyles().AddWaypoint(new Waypoint("Hut", "", lHut), Globals.GlobalIconStyles.get(6));
		lMap.showAround(new GeoPoint(47.5, 8.55));

		WaypointEdit lEdit = edit(lMap, lLake);
		((EditText) lEdit.findViewById(R.id.wpname)).setText("Lake shore");
		// The description prompt opens already filled with the current text, Swim.
		MapScreen.click(lEdit, lEdit.getString(R.string.description));
		AlertDialog lPrompt = ShadowAlertDialog.getLatestAlertDialog();
		EditText lText = lPrompt.findViewById(R.id.edittext);
		assertEquals("Swim", lText.getText().toString());
		lText.setText("Cold water");
		lPrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapScreen.idle();

		lEdit.findViewById(R.id.iconbutton).performClick();
		// The intent is kept so that ChooseIcon's result can be returned to the editor later.
		Intent lChooseIntent = shadowOf(lEdit).getNextStartedActivityForResult().intent;
		// on a screen of density 1.5 the icon cells of 64 x 74 dp are 96 x 111 px
		RuntimeEnvironment.setQualifiers("+hdpi");
		ChooseIcon lChoose = Robolectric.buildActivity(ChooseIcon.class, lChooseIntent).setup().get();
		// The grid with view id 4000 is expected to hold two entries.
		GridView lUsed = lChoose.findViewById(4000);
		assertEquals(2, lUsed.getCount());
		LinearLayout lInline = (LinearLayout) ((LinearLayout) lChoose.findViewById(R.id.basegridlayout)).getChildAt(0);
		assertEquals(lChoose.getString(R.string.pointers), ((TextView) lInline.getChildAt(0)).getText().toString());
		GridView lPointers = (GridView) lInline.getChildAt(1);
		assertEquals(3, lPointers.getCount());
		for (GridView lGrid : new GridView[] { lUsed, lPointers }) {
			// Building a fresh cell for item 0 shows the layout size the adapter applies under the
			// hdpi qualifier.
			ViewGroup.LayoutParams lCell = lGrid.getAdapter().getView(0, null, lGrid).getLayoutParams();
			assertEquals(96, lCell.width);
			assertEquals(111, lCell.height);
		}
		// mdpi is restored before the remaining screens are built.
		RuntimeEnvironment.setQualifiers("+mdpi");
		assertEquals(2, ((LinearLayout) lChoose.findViewById(R.id.buttonlayout)).getChildCount());
		MapScreen.click(lChoose, "Places");
		Intent lChoose2Intent = shadowOf(lChoose).getNextStartedActivityForResult().intent;
		ChooseIcon2 lChoose2 = Robolectric.buildActivity(ChooseIcon2.class, lChoose2Intent).setup().get();
		GridView lPlaces = (GridView) ((LinearLayout) ((LinearLayout) lChoose2.findViewById(R.id.baseiconlayout)).getChildAt(0)).getChildAt(1);
		// Position 1 of the Places grid is the icon that the check further down expects to be the
		// car.
		lPlaces.performItemClick(null, 1, lPlaces.getItemIdAtPosition(1));
		// Results go back innermost first: ChooseIcon2 to ChooseIcon, then ChooseIcon to the
		// editor.
		shadowOf(lChoose).receiveResult(lChoose2Intent, shadowOf(lChoose2).getResultCode(), shadowOf(lChoose2).getResultIntent());
		shadowOf(lEdit).receiveResult(lChooseIntent, shadowOf(lChoose).getResultCode(), shadowOf(lChoose).getResultIntent());
		assertEquals(R.drawable.wp__places__car, shadowOf(((ImageButton) lEdit.findViewById(R.id.iconbutton)).getDrawable()).getCreatedFromResId());
		MapScreen.click(lEdit, lEdit.getString(R.string.save));
		lMap.back(lEdit);

		lEdit = edit(lMap, lHut);
		// Delete asks for confirmation first. Only the Yes answer removes the waypoint.
		MapScreen.click(lEdit, lEdit.getString(R.string.delete));
		MapScreen.answer(lEdit.getString(R.string.surewantdeletewaypoint), DialogInterface.BUTTON_POSITIVE);
		lMap.back(lEdit);
		// Only Lake shore is left after Hut is deleted.
		assertEquals(1, lMap.activity.getWaypointOverlay().size());
		MapWaypoint lSaved = lMap.activity.getWaypointOverlay().getItem(0).getMapWaypoint();
		assertEquals("Lake shore", lSaved.getName());
		assertEquals("Cold water", lSaved.getDescription());
		// The saved waypoint's style now uses the car icon chosen in ChooseIcon2.
		assertEquals("wp__places__car", Globals.getWPStyles().GetStyle(lSaved.getStyleIndex()).getInternalIconName());
		assertEquals(2, Globals.getWPStyles().GetStyleCount());
	}
}
