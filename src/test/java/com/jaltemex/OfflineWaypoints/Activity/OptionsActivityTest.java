/*
 * Holds two tests of OptionsActivity. The first walks the settings flow from the map menu: stored
 * spinner values, both help dialogs, the imperial toggle, picking a folder through FileDialog,
 * Save, and a new trip file landing in the new folder. The second checks that the spinner entries
 * line up with the value arrays and with getIndex. message and edit are package-visible helpers
 * for reading dialogs.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.jaltemex.OfflineWaypoints.Activity.DeleteTilesTest.answer;
import static com.jaltemex.OfflineWaypoints.views.MapScreen.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	/**
	 * Reads the message view of the latest AlertDialog. The cast and getText throw if that dialog
	 * has no android.R.id.message view.
	 */
	static String message() {
		AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) lDialog.findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Depth-first search for the first EditText in a view tree, returning null if there is none. A
	 * view that is itself an EditText is returned at once.
	 */
	static EditText edit(View pView) {
		if (pView instanceof EditText) {
			return (EditText) pView;
		}
		EditText lEdit = null;
		// The loop runs only for ViewGroups and stops at the first child subtree that yields an
		// EditText.
		for (int x = 0; pView instanceof ViewGroup && lEdit == null && x < ((ViewGroup) pView).getChildCount(); x++) {
			lEdit = edit(((ViewGroup) pView).getChildAt(x));
		}
		return lEdit;
	}

	/** Stored values shown, help dialogs 29 and 30, imperial units, a folder from FileDialog, Save, the new folder in use. */
	@Test
	public void settingsJob() throws Exception {
		// Seeds a 15-minute GPS timeout and a cache age of 365 * ONE_DAY before the map starts, so
		// the options screen has stored values to display.
		RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0).edit().putInt(Globals.DISABLEGPSLISTENINMINUTES, 15).putLong(Globals.MAXIMUM_CACHED_FILE_AGE, 365 * Globals.ONE_DAY).commit();
		MapScreen lScreen = MapScreen.start();
		// Declines the dialog left open by the map's start, so the menu can be used.
		answer(false);
		// Menu item 4 opens the options screen, and its intent is taken from the next started
		// activity.
		shadowOf(lScreen.activity).clickMenuItem(4);
		lScreen.controller.pause();
		OptionsActivity lOptions = Robolectric.buildActivity(OptionsActivity.class, shadowOf(lScreen.activity).getNextStartedActivity()).setup().get();
		Spinner lGps = lOptions.findViewById(10001), lExpire = lOptions.findViewById(10002);
		assertEquals("15 minutes", lGps.getSelectedItem());
		assertEquals("365 days", lExpire.getSelectedItem());
		click((View) lGps.getParent(), "Help");
		assertEquals(lOptions.getString(R.string.gpstimeoutoption), message());
		answer(true);
		click((View) lExpire.getParent(), "Help");
		assertEquals(lOptions.getString(R.string.maptileexpireoption), message());
		answer(true);
		// Positions 2 and 0 are the values that read back after Save as 10 minutes and 30 days.
		lGps.setSelection(2);
		lExpire.setSelection(0);
		lOptions.findViewById(R.id.chkImperial).performClick();
		MapScreen.idle();
		// Imperial units apply as soon as the box is clicked, before Save.
		assertEquals("5 miles", Globals.getRadiusDistanceString(12));

		File lCard = new File(Environment.getExternalStorageDirectory(), "card2");
		lCard.mkdirs();
		// A plain file in the storage root gives the chooser something it must leave out, which
		// the loop below checks.
		new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();
		click(lOptions.getWindow().getDecorView(), lOptions.getString(R.string.choosefolder));
		Intent lChoose = shadowOf(lOptions).getNextStartedActivityForResult().intent;
		FileDialog lChooser = Robolectric.buildActivity(FileDialog.class, lChoose).setup().get();
		ListView lList = lChooser.getListView();
		int lCardRow = 0;
		// Row 0 is skipped. Each later row must not be notes.txt, and the row labelled "card2/" is
		// remembered; if no row matches, lCardRow stays 0.
		for (int x = 1; x < lList.getAdapter().getCount(); x++) {
			assertFalse("notes.txt".equals(lList.getAdapter().getItem(x)));
			lCardRow = "card2/".equals(lList.getAdapter().getItem(x)) ? x : lCardRow;
		}
		MapScreen.idle();
		shadowOf(lList).performItemClick(lCardRow);
		MapScreen.idle();
		click(lChooser.getWindow().getDecorView(), lOptions.getString(R.string.selectfolder));
		// The chooser's result code and intent are passed to OptionsActivity here, together with
		// the request intent it was started with.
		shadowOf(lOptions).receiveResult(lChoose, shadowOf(lChooser).getResultCode(), shadowOf(lChooser).getResultIntent());
		assertEquals(lCard.getPath(), ((TextView) lOptions.findViewById(R.id.lblFilePathSettings)).getText().toString());

		click(lOptions.getWindow().getDecorView(), lOptions.getString(R.string.save));
		// The intent started by Save is delivered to the paused map as a new intent, and the map
		// is then resumed.
		lScreen.controller.newIntent(shadowOf(lOptions).getNextStartedActivity()).resume();
		assertEquals(lOptions.getString(R.string.settingssaved), ShadowToast.getTextOfLatestToast());
		assertEquals(10, Globals.getDisableGPSListenMinutes());
		assertEquals(30, Globals.getMaxCachedFileAgeinDays());
		assertEquals(lCard.getPath(), SharedConfig.SharedPrefs.getString("FILEPATH", ""));
		// The tile base path follows the chosen folder: lCard/OfflineWaypoints/tiles.
		assertEquals(new File(lCard, "OfflineWaypoints/tiles"), SharedConfig.TILE_PATH_BASE);

		// a new trip file goes to the new folder
		shadowOf(lScreen.activity).clickMenuItem(2);
		// Menu item 2 opens PointFile, built from the intent the map started.
		PointFile lTripFile = Robolectric.buildActivity(PointFile.class, shadowOf(lScreen.activity).getNextStartedActivity()).setup().get();
		click(lTripFile.getWindow().getDecorView(), lOptions.getString(R.string.newfile));
		// The name is typed into the first EditText found in the new-file dialog.
		edit(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setText("trip");
		answer(true);
		// The trip file "trip" must be created as trip.poi under the new folder's
		// OfflineWaypoints/poi, not under the old base path.
		assertTrue(new File(lCard, "OfflineWaypoints/poi/trip.poi").exists());
	}

	/** Spinner positions and values map both ways: the entries are in the order of the value arrays; an unknown value has no position. */
	@Test
	public void spinnerPositionsMatchStoredValues() {
		// Built without a lifecycle, since only its value arrays and getIndex are used.
		OptionsActivity lOptions = new OptionsActivity();
		String[][] lEntries = { RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.gpstimeoutminutes), RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.tileexpiredays) };
		int[][] lValues = { lOptions.mGPSTimeOutMinutes, lOptions.mTileExpireDays };
		for (int x = 0; x < 2; x++) {
			assertEquals(lValues[x].length, lEntries[x].length);
			for (int p = 0; p < lValues[x].length; p++) {
				// Each entry starts with its value and a space, for example a value of 15 gives an
				// entry beginning "15 ".
				assertTrue(lEntries[x][p].startsWith(lValues[x][p] + " "));
				// getIndex must return the position p at which the value sits.
				assertEquals(p, lOptions.getIndex(lValues[x], lValues[x][p]));
			}
		}
		// 60 is not among the tile expiry values, so getIndex returns -1.
		assertEquals(-1, lOptions.getIndex(lOptions.mTileExpireDays, 60));
	}
}
