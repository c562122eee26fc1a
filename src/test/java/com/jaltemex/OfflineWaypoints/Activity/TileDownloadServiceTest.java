package com.jaltemex.OfflineWaypoints.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Database.TileQueue;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.LocalServer;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.Tiles.MapTilesTest;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;
import com.jaltemex.OfflineWaypoints.views.MapScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileDownloadServiceTest {
	static final String[] TILES = { "/1/0/0.png", "/1/0/1.png", "/1/1/0.png", "/1/1/1.png" };

	/** Presses the button showing this text. */
	static void press(Activity pScreen, int pText) {
		MapScreen.click(pScreen, pScreen.getString(pText));
		MapScreen.idle();
	}

	/** Tile x of TILES as cached. */
	static File cached(int x) {
		return new File(SharedConfig.TILE_PATH_BASE, "Local" + TILES[x] + ".tile");
	}

	/** The map's download button opens the download screen. */
	static TileDownloadSelect screen(MapScreen pMap) throws Exception {
		pMap.tap(R.string.helpdlistdownloadmap);
		return pMap.open(TileDownloadSelect.class);
	}

	/** Yes to count the tiles (10), then waits until pScreen has opened the download screen again with the count. */
	static void count(Activity pScreen) throws Exception {
		MapScreen.answer(pScreen.getString(R.string.downloadtheselectedtiles), DialogInterface.BUTTON_POSITIVE);
		for (int x = 0; x < 200 && shadowOf(pScreen).peekNextStartedActivity() == null; x++) {
			Thread.sleep(50);
			MapScreen.idle();
		}
	}

	/** Download on this screen; returns the download screen opened again with the count. */
	static TileDownloadSelect download(TileDownloadSelect pScreen) throws Exception {
		press(pScreen, R.string.download);
		count(pScreen);
		return Robolectric.buildActivity(TileDownloadSelect.class, shadowOf(pScreen).getNextStartedActivity()).setup().get();
	}

	/** Runs the service the screen started, as Android does on startService. */
	static ServiceController<TileDownloadService> service() throws Exception {
		Intent lIntent = null;
		for (int x = 0; x < 200 && (lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) == null; x++) {
			Thread.sleep(50);
			MapScreen.idle();
		}
		return Robolectric.buildService(TileDownloadService.class, lIntent).create().startCommand(0, 1);
	}

	/** Waits until the service's loop has ended and it stopped itself. */
	static void end(ServiceController<TileDownloadService> pService) throws Exception {
		for (int x = 0; x < 300 && !shadowOf(pService.get()).isStoppedBySelf(); x++) {
			Thread.sleep(50);
			MapScreen.idle();
		}
		assertTrue(shadowOf(pService.get()).isStoppedBySelf());
	}

	/** Help (103) shows pHelp. */
	static void help(TileDownloadSelect pScreen, int pHelp) {
		press(pScreen, R.string.help);
		MapScreen.answer(pScreen.getString(pHelp), DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * The custom settings of source Local (zoom 1 only: 4 tiles, two the server lacks):
	 * counted (10, 5), saved as a preset (36, 11), queued, fetched by the service, paused,
	 * resumed, finished; a second download counts the saved tiles and is cancelled; a third
	 * ends in Error.
	 */
	@Test
	public void downloadPauseResumeCancel() throws Exception {
		TileDownloadSelectTest.realSpinners();
		try (LocalServer lServer = new LocalServer()) {
			for (int x = 0; x < 2; x++) {
				lServer.files.put(TILES[x], MapScreen.png(Color.BLUE));
			}
			RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.PREFS_NAME, 0).edit().putLong(Globals.LASTUSEDPRESETID, 0).commit();
			MapScreen lMap = MapTilesTest.startWithLocalSource(lServer, 1);
			Globals.getWPStyles().LoadWaypointFile(TripFileScreen.seed());
			lMap.tap(R.string.helpdlistmapsource);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
			TileDownloadSelect lScreen = download(screen(lMap));
			MapScreen.answer(lScreen.getString(R.string.youhaveselected, "4") + lScreen.getString(R.string.youareabouttodownload, "39.1 KB"), DialogInterface.BUTTON_POSITIVE);
			MapScreen.answer(lScreen.getString(R.string.askifsavesettings), DialogInterface.BUTTON_POSITIVE);
			TripFileScreen.answer("Local tiles");
			lMap.back(lScreen);
			assertEquals(lScreen.getString(R.string.yourtilesaredownloading), ShadowToast.getTextOfLatestToast());
			TileQueue lQueue = Globals.LocalDatabase.getUnfinishedQueue();
			assertEquals(OWTileSourceFactory.getTileProviderByIndex(11).getProviderID(), lQueue.getProviderID());
			assertEquals(4, Globals.LocalDatabase.getTileCount(lQueue.getTileQueueID()));
			List<String> lShown = new ArrayList<>();
			for (Dialog lDialog : ShadowDialog.getShownDialogs()) {
				lShown.add(lDialog instanceof ProgressDialog ? shadowOf((ProgressDialog) lDialog).getMessage().toString() : "");
			}
			assertTrue(lShown.contains(lScreen.getString(R.string.calculatetilestodownload)) && lShown.contains(lScreen.getString(R.string.preparingtilequeuedatabase)));

			// paused once the tiles the server has are in, then resumed: the failing tiles 3 times each
			lScreen = screen(lMap);
			help(lScreen, R.string.downloadhelprunning);
			ServiceController<TileDownloadService> lService = service();
			for (int x = 0; x < 100 && !(cached(0).exists() && cached(1).exists()); x++) {
				Thread.sleep(50);
			}
			press(lScreen, R.string.pause);
			lService.destroy();
			end(lService);
			assertEquals(lQueue.getTileQueueID(), Globals.LocalDatabase.getUnfinishedQueue().getTileQueueID());
			help(lScreen, R.string.downloadhelppaused);
			int lAsked = lServer.requests.size();
			press(lScreen, R.string.resume);
			lService = service();
			end(lService);
			for (int x = 0; x < 2; x++) {
				assertEquals(1, Collections.frequency(lServer.requests, TILES[x]));
				assertTrue(cached(x).exists());
			}
			for (int x = 2; x < 4; x++) {
				assertEquals(3, Collections.frequency(lServer.requests.subList(lAsked, lServer.requests.size()), TILES[x]));
				assertFalse(cached(x).exists());
			}
			assertNull(Globals.LocalDatabase.getUnfinishedQueue());
			assertEquals("success", Globals.LocalDatabase.getAllTileQueues().get(0).getStatus());
			assertEquals(0, Globals.LocalDatabase.getTileCount(lQueue.getTileQueueID()));
			// the notification showed the progress, is gone, and opens the download screen
			Notification lNote = shadowOf(lService.get()).getLastForegroundNotification();
			assertTrue(((TextView) lNote.contentView.apply(lMap.activity, null).findViewById(R.id.status_text)).getText().toString().startsWith("Downloading Tile "));
			assertEquals(0, shadowOf((NotificationManager) lMap.activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
			Intent lNotified = shadowOf(lNote.contentIntent).getSavedIntent();
			TileDownloadActivity lOpen = Robolectric.buildActivity(TileDownloadActivity.class, lNotified).setup().get();
			assertEquals(TileDownloadSelect.class.getName(), shadowOf(lOpen).getNextStartedActivity().getComponent().getClassName());

			// again: the saved tiles are counted apart; cancelled while running
			lMap.back(lScreen);
			lScreen = download(screen(lMap));
			String lAgain = lScreen.getString(R.string.youhaveselected, "4") + lScreen.getString(R.string.downloadedpreviousbatch, "2")
					+ lScreen.getString(R.string.youareabouttodownload, "19.5 KB");
			MapScreen.answer(lAgain, DialogInterface.BUTTON_POSITIVE);
			lMap.back(lScreen);
			lScreen = screen(lMap);
			lService = service();
			press(lScreen, android.R.string.cancel);
			MapScreen.answer(lScreen.getString(R.string.canceltiledownload), DialogInterface.BUTTON_POSITIVE);
			lService.destroy();
			end(lService);
			lMap.back(lScreen);
			assertEquals(lScreen.getString(R.string.downloadcancelled), ShadowToast.getTextOfLatestToast());
			assertNull(Globals.LocalDatabase.getUnfinishedQueue());
			assertEquals("cancelled", Globals.LocalDatabase.getAllTileQueues().get(0).getStatus());

			// a third time, all its tiles fail: it stops once failures outnumber the other finished tiles
			lScreen = download(screen(lMap));
			MapScreen.answer(lAgain, DialogInterface.BUTTON_POSITIVE);
			lMap.back(lScreen);
			end(service());
			assertEquals("Error", Globals.LocalDatabase.getUnfinishedQueue().getStatus());
		}
	}
}
