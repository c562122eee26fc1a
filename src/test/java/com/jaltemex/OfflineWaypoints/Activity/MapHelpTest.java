/*
 * Starts the map offline and opens the help list with the ? canvas button. It checks that the row
 * titles equal the labels of the five expected canvas buttons, in order, and that each of those
 * buttons is on screen. It then closes help with the neutral button and checks the About dialog's
 * message, opened from the menu by title.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.Tiles.MapTilesTest;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MapHelpTest {

	/** The ? button lists one row per shown canvas button; menu About opens the about dialog. */
	@Test
	public void helpListsShownButtonsAndAboutOpens() throws Exception {
		MapScreen lScreen = MapTilesTest.startOffline();
		lScreen.tap(R.string.helpdlisthelp);
		AlertDialog lHelp = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout lRows = lHelp.findViewById(R.id.helplayoutcontainer);
		List<String> lListed = new ArrayList<String>();
		// Collects the rowtitle text of every child row in layout order.
		for (int x = 0; x < lRows.getChildCount(); x++) {
			lListed.add(((TextView) lRows.getChildAt(x).findViewById(R.id.rowtitle)).getText().toString());
		}
		List<String> lShown = new ArrayList<String>();
		// The expected buttons are listed in the order their help rows appear, and each must be
		// found on screen before its label is added.
		for (int lButton : new int[] { R.string.helpdlistmapsource, R.string.helpdlisthelp, R.string.helpdlistdownloadmap,
				R.string.helpdlistaddwpbycenter, R.string.helpdlistenablegps }) {
			assertNotNull(lScreen.button(lButton));
			lShown.add(lScreen.activity.getString(lButton));
		}
		// List equality compares order as well as size, so a missing, extra or reordered row
		// fails.
		assertEquals(lShown, lListed);

		// The help dialog is closed with its neutral button before the menu is used.
		lHelp.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		lScreen.menu(lScreen.activity.getString(R.string.about));
		TextView lAbout = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertEquals(lScreen.activity.getString(R.string.about_message), lAbout.getText().toString());
	}
}
