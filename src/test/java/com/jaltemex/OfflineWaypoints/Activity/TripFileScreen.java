package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the trip file screen as a user reaches it, from the map's menu item Trip file,
 * with its buttons, its name/URL prompts and the FileDialog it starts.
 */
public class TripFileScreen {
	public final PointFile activity;

	private TripFileScreen(PointFile pActivity) {
		activity = pActivity;
	}

	/** Starts the app, answers No when it asks for a trip file, and picks menu Trip file. */
	public static TripFileScreen open() {
		MapScreen lMap = MapScreen.start();
		AlertDialog lAsk = ShadowAlertDialog.getLatestAlertDialog();
		if (lAsk != null && lAsk.isShowing()) {
			lAsk.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		return open(lMap);
	}

	/** Picks menu Trip file on this map, which then pauses. */
	public static TripFileScreen open(MapScreen pMap) {
		shadowOf(pMap.activity).clickMenuItem(2);
		Intent lIntent = shadowOf(pMap.activity).getNextStartedActivity();
		pMap.controller.pause();
		return new TripFileScreen(Robolectric.buildActivity(PointFile.class, lIntent).setup().visible().get());
	}

	/** Starts the app and imports the local file pName through Import and the FileDialog; returns the map it opens. */
	public static MapScreen importLocal(String pName) throws InterruptedException {
		return open().importFile(pName);
	}

	/** Imports the local file pName through Import and the FileDialog; returns the map it opens. */
	public MapScreen importFile(String pName) throws InterruptedException {
		press(R.string.importfile);
		pick(pName);
		return map();
	}

	/** Presses the button (or radio button, check box) showing this text. */
	public void press(int pText) {
		MapScreen.click(activity, activity.getString(pText));
	}

	/** Types the text into the open prompt and presses OK. */
	public static void answer(String pText) {
		AlertDialog lPrompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(lPrompt).getView()).setText(pText);
		lPrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MapScreen.idle();
	}

	/** The FileDialog this screen started, as a user sees it. */
	public FileDialog files() {
		return Robolectric.buildActivity(FileDialog.class, shadowOf(activity).peekNextStartedActivityForResult().intent).setup().visible().get();
	}

	/** Picks the file named pName in the FileDialog and hands its result back to this screen. */
	public void pick(String pName) {
		FileDialog lFiles = files();
		ListView lList = lFiles.getListView();
		shadowOf(lList).clickFirstItemContainingText(pName);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), shadowOf(lFiles).getResultCode(), shadowOf(lFiles).getResultIntent());
		MapScreen.idle();
	}

	/** Waits until this screen opens the map (an import runs in the background), then shows it. */
	public MapScreen map() throws InterruptedException {
		for (int x = 0; x < 1200 && shadowOf(activity).peekNextStartedActivity() == null; x++) {
			Thread.sleep(50);
			MapScreen.idle();
		}
		return new MapScreen(Robolectric.buildActivity(MapActivity.class, shadowOf(activity).getNextStartedActivity()).setup().visible());
	}

	/**
	 * Writes base/poi/trip.poi as the app saves it (waypoint "Camp", style "pin" with the local
	 * icon pin.png), its icon trip/pin.png and a notes.txt beside it; returns the .poi file.
	 */
	public static File seed() throws IOException {
		File lPoi = new File(Environment.getExternalStorageDirectory(), "OfflineWaypoints/poi");
		write(new File(lPoi, "trip/pin.png"), MapScreen.png(Color.WHITE));
		write(new File(lPoi, "notes.txt"), new byte[1]);
		return write(new File(lPoi, "trip.poi"), ("{\"mName\":\"trip\",\"mWaypoints\":[{\"mStyleIndex\":0,\"mName\":\"Camp\",\"mDescription\":\"\","
				+ "\"mLatitudeE6\":47300000,\"mLongitudeE6\":8500000}],\"mStyles\":[{\"mName\":\"pin\",\"mIconLocal\":\"pin.png\"}]}").getBytes());
	}

	/** Writes pBytes to pFile and returns it. */
	public static File write(File pFile, byte[] pBytes) throws IOException {
		pFile.getParentFile().mkdirs();
		Files.write(pFile.toPath(), pBytes);
		return pFile;
	}
}
