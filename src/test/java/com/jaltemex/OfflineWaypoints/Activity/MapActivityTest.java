/*
 * Starts MapActivity with no saved state, idles the main looper so the startup dialog is showing,
 * and checks the dialog's message. It then clicks the positive button and checks that the next
 * activity started is PointFile.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

	/** The first start has no trip file, asks for one (dialog 7), and Yes opens the trip file screen. */
	@Test
	public void firstStartAsksForTripFileAndYesOpensIt() {
		MapActivity lMap = Robolectric.buildActivity(MapActivity.class).setup().get();
		// Runs the tasks queued on the main looper, so the dialog is looked up only after they
		// have run.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView lMessage = lDialog.findViewById(android.R.id.message);
		assertEquals(lMap.getString(R.string.needawaypointfile), lMessage.getText().toString());

		lDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent's component class name is compared, so any other target activity
		// fails.
		assertEquals(PointFile.class.getName(), shadowOf(lMap).getNextStartedActivity().getComponent().getClassName());
	}
}
