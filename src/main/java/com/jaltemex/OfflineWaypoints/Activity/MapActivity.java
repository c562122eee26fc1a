package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jaltemex.OfflineWaypoints.Dialogs.IconHelpDialog;
import com.jaltemex.OfflineWaypoints.Dialogs.OWAlertDialog;
import com.jaltemex.OfflineWaypoints.Dialogs.SliderDialog;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.MyApplication;
import com.jaltemex.OfflineWaypoints.Parsers.MapWaypoint;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.ResourceProxyImpl;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileProvider;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;
import com.jaltemex.OfflineWaypoints.Tiles.WebTileSourceBase;
import com.jaltemex.OfflineWaypoints.constants.OpenStreetMapConstants;
import com.jaltemex.OfflineWaypoints.views.BitmapItemizedOverlayWithFocus;
import com.jaltemex.OfflineWaypoints.views.BitmapOverlayItem;
import com.jaltemex.OfflineWaypoints.views.OWMapView;
import com.jaltemex.OfflineWaypoints.views.OWOverlay;
import com.jaltemex.OfflineWaypoints.views.WaitToGetTop;
import com.jaltemex.OfflineWaypoints.views.WaitToZoomIn;

import java.util.Calendar;
import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.TilesOverlay;

public class MapActivity extends BaseActivity implements OpenStreetMapConstants {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final int MENU_POINT_FILE = 2;
	/**
	 * Custom ids are chained so each is one above the last. MENU_LAST_ID must stay above all of
	 * them, because overlay items are numbered from it and would otherwise clash.
	 */
	private static final int MENU_TILE_DELETE = MENU_POINT_FILE + 1;
	private static final int MENU_OPTIONS = MENU_TILE_DELETE + 1;
	private static final int MENU_ABOUT = MENU_OPTIONS + 1;
	private static final int MENU_LAST_ID = MENU_ABOUT + 1; // Always set to last
															// unused id

	// ===========================================================
	// Fields
	// ===========================================================

	private OWMapView mOsmv;
	private ResourceProxy mResourceProxy;
	private BitmapItemizedOverlayWithFocus<BitmapOverlayItem> mWaypointOverlay;
	private OWOverlay mPointViewOverlay;
	private Calendar CalExpDate = Calendar.getInstance();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Globals.checkStorageLocation();

		// When storage is unreadable, mOsmv and the overlays are never created. onPause, onResume,
		// onDestroy and the menu methods check the same flag before touching them.
		if(!Globals.CanReadStorageArea){
			// external storage is not available
			AddAlertDialog(DIALOG_NOSDCARD);
		}else{
			SharedConfig.APPPOIPATH.mkdirs();
			SharedConfig.APPDBPATH.mkdirs();
			mResourceProxy = new ResourceProxyImpl(getApplicationContext());
			Globals.InitAllValues(this);

			final RelativeLayout rl = new RelativeLayout(getApplicationContext());

			final OWTileProvider lProvider = new OWTileProvider(this.getApplicationContext(), getLastUsedtileSource());
			// Tiles are 256 pixels square.
			mOsmv = new OWMapView(getApplicationContext(), 256, mResourceProxy, lProvider);
			mPointViewOverlay = new OWOverlay((MyApplication) getApplicationContext(), mOsmv, mResourceProxy);
			mOsmv.setBuiltInZoomControls(true);
			mOsmv.setMultiTouchControls(true);
			mOsmv.getOverlays().add(mPointViewOverlay);
			rl.addView(mOsmv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

			this.setContentView(rl);
			// Setting the zoom already asks for tiles, so the saved online mode is set first.
			mOsmv.setUseDataConnection(SharedConfig.SharedPrefs.getBoolean("onlineMode", true));
			// Zoom is restored before scrolling. The saved scroll values were read at the saved
			// zoom level in onPause.
			mOsmv.getController().setZoom(SharedConfig.SharedPrefs.getInt("zoomLevel", 2));
			mOsmv.scrollTo(SharedConfig.SharedPrefs.getInt("scrollX", 0), SharedConfig.SharedPrefs.getInt("scrollY",
					0));

			// Find the right startup Waypoint file to load/start with

			Globals.getWPStyles().LoadLastWaypointFile(this.getApplicationContext());
			if (!Globals.getWPStyles().getWaypointFileLoaded()) {
				// ask for a waypoint file
				AddAlertDialog(DIALOG_ASKABOUTNOFILE);
			}
			// if we're the free version
			if (getPackageName().endsWith(".Free")) {
				// flag that we're the free version
				Globals.AdVersion = true;

				// start the ads
				startAds(rl);
			}
		}
	}

	/**
	 * Takes a layout and places a horizontally centered adview in it, then launches an ad request.
	 * 
	 * @param rl
	 */
	public void startAds(final RelativeLayout rl) {

		// Create the adView.
		final AdView adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		adView.setAdSize(AdSize.BANNER);

		// Add the AdView to the view hierarchy.
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rl.setGravity(Gravity.CENTER_HORIZONTAL);
		rl.addView(adView, layoutParams);
		rl.invalidate();

		// Initiate a generic request to load it with an ad.
		final AdRequest adRequest = new AdRequest.Builder().addKeyword("Travel").build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
		// Skipped when storage was unreadable, because mOsmv is null in that case.
		if (Globals.CanReadStorageArea) {
			mOsmv.clearTileCache();
			// The 100 ms pause follows the tile-cache clear; an interrupt only ends it early.
			System.gc();
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
			}
			Globals.Sensors.clearPointViewOverlay();
		}
		// kill off all used classes
		mOsmv = null;
		mWaypointOverlay = null;
		mPointViewOverlay = null;
		mResourceProxy = null;
		CalExpDate = null;
		// clear references in other places
		mMyApplication.clearMapActivity();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// nothing was set up when the storage area was unavailable
		if (Globals.CanReadStorageArea) {
			// save the current map tilesource
			Globals.saveShared("tilesource", mOsmv.getTileProvider().getTileSource().name());

			// save map position and zoom level
			Globals.saveShared("scrollX", mOsmv.getScrollX());
			Globals.saveShared("scrollY", mOsmv.getScrollY());
			Globals.saveShared("zoomLevel", mOsmv.getZoomLevel());
			Globals.saveShared("onlineMode", mOsmv.useDataConnection());
			Globals.saveShared(Globals.LOCATION_ENABLED, Globals.Sensors.isMyLocationEnabled());

			// save our current waypoint file
			if (Globals.getWPStyles().getWaypointFileLoaded()) {
				Globals.getWPStyles().SaveWaypointFile(this.getApplicationContext());
			}
			// stop the pointview
			mPointViewOverlay.onPause();

			// Clear the activity from mMyApplication
			mMyApplication.clearMapActivity();

			// Stored so the used cache size is available on the next start.
			Globals.saveShared(Globals.LAST_CACHE_SIZE, Globals.UsedCacheSpace);
		}

		// call the super
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Globals.CanReadStorageArea) {

			// Add the activity to mMyApplication
			mMyApplication.setMapActivity(this);

			// do the options
			applyMapOptions();

			// resume the pointviewer
			mPointViewOverlay.onResume();

			// Start a thread to get the top location.
			final WaitToGetTop lWaitToGetTop = new WaitToGetTop(mOsmv);
			// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
			// executor. The thread pool lets this wait run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				lWaitToGetTop.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				lWaitToGetTop.execute(null, null, null);
		}
	}

	// ===========================================================
	// Custom Functions
	// ===========================================================

	/**
	 * Configurable options that can be set on the activity.
	 */
	public void applyMapOptions() {

		// Options that require notification once returned.
		// These are set to be false back at where they are used.
		if (Globals.Options.mapCancelDeleteAsk) {
			// ask whether to cancel the tile delete
			AddAlertDialog(DIALOG_ASKCANCELDELETE);
			// This flag is one-shot: it is cleared as soon as the dialog is queued, so later calls
			// do not ask again.
			Globals.Options.mapCancelDeleteAsk = false; // signal we've accounted for it
		}

		// Force a refresh of the whole screen.
		if (Globals.Options.refreshscreen) {
			mOsmv.refreshScreen();
			Globals.Options.refreshscreen = false; // Set false - we've done it
		}

		// Show any pending message once
		if (Globals.Options.toastOnOpenRef != R.string.nullvalue) {
			Toast.makeText(this, Globals.Options.toastOnOpenRef, Toast.LENGTH_LONG).show();
			Globals.Options.toastOnOpenRef = R.string.nullvalue;
		}
		// Show any pending message once
		if (Globals.Options.toastOnOpenString != null && Globals.Options.toastOnOpenString != "") {
			Toast.makeText(this, Globals.Options.toastOnOpenString, Toast.LENGTH_LONG).show();
			// Cleared after showing so the same text is not shown on the next resume.
			Globals.Options.toastOnOpenString = "";
		}

		// On returning to the main screen put out pointer out of action.
		resetAddingPoint();

		// Set the mapview to use the correct tiles.
		mOsmv.setTileSource(getLastUsedtileSource());

		resetWaypoints();

		mPointViewOverlay.setPreviewMode(Globals.Options.inPreviewmode);

		// Start a thread to zoom in and center the waypoints into view
		if (Globals.Options.moveToPoints && Globals.getWPStyles().HasWaypoints()) {
			final WaitToZoomIn lZoomIn = new WaitToZoomIn(mOsmv);
			// Same executor choice as in onResume, so the zoom-in wait does not queue behind the
			// top-location wait.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				lZoomIn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				lZoomIn.execute(null, null, null);
		}

		// Defaults to online when nothing has been saved yet. The value is written in onPause from
		// useDataConnection().
		final boolean useDataConnection = SharedConfig.SharedPrefs.getBoolean("onlineMode", true);
		mOsmv.setUseDataConnection(useDataConnection);
	}

	/**
	 * Return last used map tile source (remote data) stored in a preference
	 */
	public WebTileSourceBase getLastUsedtileSource() {
		// The name saved in onPause is looked up again here. An unknown name makes the factory
		// throw IllegalArgumentException, and the default source is used instead.
		final String tileSourceName = SharedConfig.SharedPrefs.getString("tilesource",
				OWTileSourceFactory.DEFAULT_TILE_SOURCE.name());
		WebTileSourceBase tileSource;
		try {
			tileSource = (WebTileSourceBase) OWTileSourceFactory.getTileSource(tileSourceName);
		} catch (final IllegalArgumentException e) {
			tileSource = OWTileSourceFactory.DEFAULT_TILE_SOURCE;
		}
		return tileSource;
	}

	/**
	 * Remove the existing waypoints from the map view, and replace with the ones from the local
	 * globals file lists.
	 */
	public void resetWaypoints() {
		// if we've got one
		if (mWaypointOverlay != null) {
			// rip out all the old overlays
			mOsmv.getOverlays().remove(mWaypointOverlay);
			mWaypointOverlay = null;
		}

		// add in the selected waypoints.
		if (Globals.getWPStyles().HasWaypoints()) {
			// add icon icons
			AddWaypointIcons();
		}
	}

	public BitmapItemizedOverlayWithFocus<BitmapOverlayItem> getWaypointOverlay() {
		return mWaypointOverlay;
	}

	private void AddWaypointIcons() {

		mWaypointOverlay = new BitmapItemizedOverlayWithFocus<BitmapOverlayItem>(
				(MyApplication) getApplicationContext(),
				Globals.getWPStyles().toOverlayItems(getApplicationContext()),
				new ItemizedIconOverlay.OnItemGestureListener<BitmapOverlayItem>() {
					@Override
					public boolean onItemSingleTapUp(final int index, final BitmapOverlayItem item) {
						// A single tap is consumed here. A long press returns false and passes on
						// to later handlers.
						return true;
					}

					@Override
					public boolean onItemLongPress(final int index, final BitmapOverlayItem item) {
						return false;
					}
				}, mResourceProxy);
		// Inserting at index 0 draws the waypoints first, so they sit beneath the point-view
		// overlay added in onCreate.
		mOsmv.getOverlays().add(0, mWaypointOverlay);
	}

	// ===========================================================
	// CreateMenu Functions
	// ===========================================================

	@Override
	public boolean onCreateOptionsMenu(final Menu pMenu) {

		// We have the storage area we need AND we're NOT in a tile preview state.
		if (Globals.CanReadStorageArea && !Globals.Options.inPreviewmode) {
			pMenu.add(0, MENU_POINT_FILE, Menu.NONE, R.string.tripfile).setIcon(
					R.drawable.ic_menu_kml);
			pMenu.add(0, MENU_TILE_DELETE, Menu.NONE, R.string.deletetiles).setIcon(
					android.R.drawable.ic_menu_close_clear_cancel);
			// Overlay items are added between "delete tiles" and "settings", offset by
			// MENU_LAST_ID. The same offset must be passed in onPrepareOptionsMenu and
			// onMenuItemSelected.
			mOsmv.getOverlayManager().onCreateOptionsMenu(pMenu, MENU_LAST_ID, mOsmv);
			pMenu.add(0, MENU_OPTIONS, Menu.NONE, R.string.settings).setIcon(R.drawable.ic_menu_settings);
			pMenu.add(0, MENU_ABOUT, Menu.NONE, R.string.about).setIcon(android.R.drawable.ic_menu_info_details);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu pMenu) {
		if (Globals.CanReadStorageArea) {
			if (!Globals.Options.inPreviewmode) {
				// Set menu enabled states according to last state.
				mOsmv.getOverlayManager().onPrepareOptionsMenu(pMenu, MENU_LAST_ID, mOsmv);
				// Every item is re-enabled, including overlay items, after the overlay manager
				// sets their states.
				for (int x = 0; x < pMenu.size(); x++) {
					pMenu.getItem(x).setEnabled(true);
				}
			} else {
				// disable all menu items if we're in preview mode
				for (int x = 0; x < pMenu.size(); x++) {
					pMenu.getItem(x).setEnabled(false);
				}
			}
		}
		return super.onPrepareOptionsMenu(pMenu);
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {

		// Overlay-manager items are registered with MENU_LAST_ID added to their own ids, so
		// subtracting it gives back the ids TilesOverlay and MyLocationOverlay use. Our own ids (2
		// to 5) come out negative here and never match.
		final int ItemID = item.getItemId() - MENU_LAST_ID;
		// Report the new state of the offline option
		if (ItemID != MyLocationOverlay.MENU_MY_LOCATION && ItemID == TilesOverlay.MENU_OFFLINE) {
			Toast.makeText(
					this,
					(mOsmv.useDataConnection() ? R.string.set_mode_offline
							: R.string.set_mode_online), Toast.LENGTH_LONG).show();
		}

		// Add our custom options over the OSMDroid code
		switch (item.getItemId()) {

			case MENU_POINT_FILE:
				startPointFile();
				return true;

			case MENU_OPTIONS:
				openSettingsMenu();
				return true;

			case MENU_TILE_DELETE:
				startDeleteTiles();
				return true;

			case MENU_ABOUT:
				// about dialog
				AddAlertDialog(DIALOG_ABOUT_ID);
				return true;
		}

		// on the off chance that the user has loaded some other system of
		// overlay menu options, check them here.
		return mOsmv.getOverlayManager().onOptionsItemSelected(item, MENU_LAST_ID, mOsmv);
	}

	// ===========================================================
	// Motion Event
	// ===========================================================

	@Override
	public boolean onTrackballEvent(final MotionEvent event) {
		return this.mOsmv.onTrackballEvent(event);
	}

	// ===========================================================
	// Button Event handlers
	// ===========================================================

	@Override
	public void runHelpScreen() {
		// help dialog
		AddAlertDialog(DIALOG_HELP_MAP);
	}

	/* floating dialog */
	@Override
	protected void setDialogReturn(final boolean pValue, final String pExtra, final int pDialog) {

		// These ids are the same ones CreateAlertDialog builds. A dialog added there needs a
		// matching case here if its answer matters.
		switch (pDialog) {
			case DIALOG_ASKABOUTNOFILE: // need a waypoint file
				if (pValue) {
					startPointFile();
				}
				break;
			case DIALOG_ADDWAYPOINTBYCURSER: // add waypoint at crosshair
				if (pValue) {
					// get a new waypoint at the current screen center
					Globals.CurrentWaypoint = new MapWaypoint((GeoPoint) mOsmv.getMapCenter());
					// launch the actual editing sequence
					startWaypointEdit();
				}
				break;
			case DIALOG_ASKDOWNLOADTILES: // ask to download tiles
				if (pValue) {
					startCalcTiles();
				}
				break;
			case DIALOG_WAYPOINTVIEW: // waypoint view
				// The positive button (OK) only closes the view. The negative button, labelled
				// Edit, arrives as false and opens the editor.
				if (!pValue) {
					startWaypointEdit();
				}
				break;
			case DIALOG_ASKDOWNLOADUNFINISHEDQUEUE: // unfinished tile queue
				if (pValue) {
					// Yes resumes the saved queue. No offers to delete it so the
					// question is not asked again.
					StartDownloadService(Globals.LocalDatabase.getUnfinishedQueue());
				} else {
					// ask to remove the queue from the offending data
					AddAlertDialog(DIALOG_ASKREMOVEUNFINISHEDQUEUE);
				}
				break;
			case DIALOG_ASKREMOVEUNFINISHEDQUEUE: // delete tile queue
				if (pValue) {
					Globals.LocalDatabase.cancelUnfinishedQueue();
				}
				break;
			case DIALOG_ADDWAYPOINTBYLOCATION: // add waypoint at current location
				if (pValue) {
					// get a new waypoint at the current location
					Globals.CurrentWaypoint = new MapWaypoint(Globals.Sensors.getMyLocation());
					// launch the actual editing sequence
					startWaypointEdit();
				}
				break;
			case DIALOG_ASKRETURNMAP: // return from preview to map view
				if (pValue) {
					// The options are reapplied at once instead of waiting for the next onResume,
					// so the map leaves preview mode immediately.
					Globals.Options.setOptions(false, false, false, false,
							R.string.previewmodecancelled, null);
					applyMapOptions();
				}
				break;
			// from applyMapOptions()...
			case DIALOG_ASKCANCELDELETE: // cancel tile delete
				// Runs whether or not the delete is cancelled. The service is stopped only on yes.
				resetAddingPoint();
				if (pValue) {
					StopDeleteService();
				}
				break;
			case DIALOG_ASKCANCELDOWNLOADANDSTARTNEW: // cancel download and start new
				// The download service is stopped before its queue is cancelled, then tiles are
				// recalculated for the new set.
				if (pValue) {
					StopDownloadService();
					Globals.LocalDatabase.cancelUnfinishedQueue();
					// restart the calculation for the new tileset
					startCalcTiles();
				}
				break;
		}
		// Return the touch state of the buttons
		resetAddingPoint();
	}

	private void resetAddingPoint() {
		mPointViewOverlay.setPressingButton(false);
	}

	// ===========================================================
	// Abstract methods
	// ===========================================================

	@Override
	protected int getActivityID() {
		return ACTIVITY_MAP;
	}

	/* Choose from a list of found locations that are simultaneously under the crosshair */
	public void showChooseMapItem(final List<BitmapOverlayItem> pSelectedItems) {
		final ListAdapter adapter = new MapIconAdapter(this.getApplicationContext(), pSelectedItems);
		final OWAlertDialog.OWBuilder lBuilder = new OWAlertDialog.OWBuilder(mActivity);
		lBuilder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// "which" is the row in the chooser list. getSelectedIndexes() maps it to the
				// item's index in the overlay, so the list passed in must be in the same order.
				final int lSelectedIndex = mWaypointOverlay.getSelectedIndexes().get(which);
				mWaypointOverlay.setFocusedItem(lSelectedIndex);
				dialog.dismiss();

				// show the waypoint view
				AddAlertDialog(DIALOG_WAYPOINTVIEW);
				mOsmv.invalidate();
			}
		});
		lBuilder.setTitle(R.string.chooseanwaypointinthisarea);
		try {
			// This blocks the calling thread for 250 ms before the chooser is shown; an interrupt
			// only shortens it.
			Thread.sleep(250);
		} catch (final InterruptedException e) {
		}

		lBuilder.show();
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	@Override
	protected AlertDialog CreateAlertDialog(final int id) {
		AlertDialog lDialog;
		switch (id) {

			case DIALOG_ASKABOUTNOFILE:
				lDialog = new YesNoDialog(MapActivity.this, id).getDialog(R.string.needawaypointfile);
				break;
			case DIALOG_ABOUT_ID:
				lDialog = new OKDialog(mActivity).getDialog(R.string.about_message,
						R.drawable.icon);
				break;
			case DIALOG_HELP_MAP:
				int lMsg = 0;
				int lMsgTitle = 0;
				// At most one of these three matches. With no file loaded and preview mode on,
				// none match and both ids stay 0.
				if (!Globals.getWPStyles().getWaypointFileLoaded() && !Globals.Options.inPreviewmode) {
					lMsg = R.string.introductionhelp;
					lMsgTitle = R.string.introductionhelptitle;
				}
				if (Globals.getWPStyles().getWaypointFileLoaded() && !Globals.Options.inPreviewmode) {
					lMsg = R.string.mainmapfile;
					lMsgTitle = R.string.mainmapfiletitle;
				}
				if (Globals.getWPStyles().getWaypointFileLoaded() && Globals.Options.inPreviewmode) {
					lMsg = R.string.tiledownloadpreviewhelp;
					lMsgTitle = R.string.tiledownloadpreviewhelptitle;
				}
				lDialog = new IconHelpDialog(this, lMsgTitle, lMsg, mPointViewOverlay
						.getHelpOptions()).getDialog();

				break;
			case DIALOG_ASKDOWNLOADTILES:
				lDialog = getAskDownloadTiles();
				break;
			case 15:
				// OK ends the whole process, not just this activity.
				lDialog = new OKDialog(mActivity, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// kills the app when beta has expired.
						System.exit(0);
					}
				}).getDialog(R.string.betaexpire,
						R.drawable.icon);
				break;
			case DIALOG_NOSDCARD:
				lDialog = new OKDialog(mActivity, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// kills the app when the external storage is not available.
						System.exit(0);
					}
				}).getDialog(R.string.theexternalstorageisnotavailable,
						R.drawable.icon);
				break;
			case DIALOG_ASKDOWNLOADUNFINISHEDQUEUE:
				lDialog = new YesNoDialog(this, id, true)
						.getDialog(R.string.atiledownloadqueuewasnotfinished);
				break;
			case DIALOG_ASKREMOVEUNFINISHEDQUEUE:
				lDialog = new YesNoDialog(this, id)
						.getDialog(R.string.removethisqueuetopreventbeingasked);
				break;
			case DIALOG_ADDWAYPOINTBYCURSER:
				lDialog = new OKCancelDialog(this, id)
						.getDialog(R.string.addwaypointcrosshair);
				break;
			case DIALOG_ADDWAYPOINTBYLOCATION:
				lDialog = new OKCancelDialog(this, id)
						.getDialog(R.string.addwaypointcurrentmarkedlocation);
				break;
			case DIALOG_WAYPOINTVIEW:
				lDialog = getWaypointView();
				break;
			case DIALOG_ASKRETURNMAP:
				lDialog = new OKCancelDialog(this, id).getDialog(R.string.returnmapview);
				break;
			case DIALOG_ZOOMDIALOG0:
				// The zoom dialogs 0 to 3 map to slider types 0 to 3.
				lDialog = getZoomDialog(0);
				break;
			case DIALOG_ZOOMDIALOG1:
				lDialog = getZoomDialog(1);
				break;
			case DIALOG_ZOOMDIALOG2:
				lDialog = getZoomDialog(2);
				break;
			case DIALOG_ZOOMDIALOG3:
				lDialog = getZoomDialog(3);
				break;
			case DIALOG_CHOOSE_MAPSOURCE:
				lDialog = getMapSourceSelectView();
				break;
			// from applyMapOptions()...
			case DIALOG_ASKCANCELDELETE:
				lDialog = new YesNoDialog(this, id).getDialog(R.string.canceltiledelete);
				break;
			case DIALOG_ASKCANCELDOWNLOADANDSTARTNEW:
				lDialog = new YesNoDialog(this, id).getDialog(R.string.cancelmapandstartnew);
				break;
			// Unknown ids give null; callers must allow for no dialog.
			default:
				lDialog = null;
				break;
		}
		return lDialog;
	}

	/**
	 * Returns the zoom dialog based on ID
	 * 
	 * @param pZoomDialog
	 *            - Integer to denote which dialog to return
	 * @return AlertDialog
	 */
	private AlertDialog getZoomDialog(final int pZoomDialog) {
		return new SliderDialog(mActivity, pZoomDialog)
				.getDialog(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						// redraw the overlay with the new screen style
						mPointViewOverlay.resetTileScreenArea();

						mOsmv.invalidate();

						// dismiss the extra materials
						Globals.PDM.DismissAlertDialog(true);
					}
				});
	}

	/**
	 * Returns the map source selector AlertDialog
	 * 
	 * @return AlertDialog
	 */
	private AlertDialog getMapSourceSelectView() {
		final OWAlertDialog.OWBuilder builder = new OWAlertDialog.OWBuilder(this);
		builder.setTitle(R.string.tilesource);
		builder.setItems(OWTileSourceFactory.getTileSourceChars(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int position) {
						// The position indexes the same factory list that getTileSourceChars()
						// supplied for the rows.
						mOsmv.setTileSource(OWTileSourceFactory.getTileSource(position));

						Globals.PDM.DismissAlertDialog(true);
					}
				});
		return builder.create();
	}

	/**
	 * Returns the waypoint view AlertDialog
	 * 
	 * @return AlertDialog
	 */
	private AlertDialog getWaypointView() {
		AlertDialog dialog = null;
		// Listener for clicking the buttons on the dialog
		final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						MapActivity.this.setDialogReturn(true, null, DIALOG_WAYPOINTVIEW);

						break;

					case DialogInterface.BUTTON_NEGATIVE:
						MapActivity.this.setDialogReturn(false, null, DIALOG_WAYPOINTVIEW);
						break;

					default:
						// Do nothing.
						break;
				}
				// Close dialog
				Globals.PDM.DismissAlertDialog(true);
			}

		};
		// Create appropriate dialog
		if (mWaypointOverlay != null) {
			// Extract our waypoint from the in-scope overlay
			final MapWaypoint lLoadedWaypoint = mWaypointOverlay.getFocusedItem()
					.getMapWaypoint();

			final OWAlertDialog.OWBuilder builder = new OWAlertDialog.OWBuilder(mActivity);
			final View viewWaypoint = View.inflate(mActivity, R.layout.view_waypoint, null);
			builder.setView(viewWaypoint);
			builder.setTitle(lLoadedWaypoint.getName());
			builder.setIcon(Globals.getWPStyles().GetStyleDrawable(lLoadedWaypoint.getStyleIndex(),
					mActivity));

			final TextView textDescription = (TextView) viewWaypoint
					.findViewById(R.id.wpdescription);
			textDescription.setText(lLoadedWaypoint.getDescription());
			// add autolinkification to any links.
			Linkify.addLinks(textDescription, Linkify.ALL);

			final TextView lLatLonText = (TextView) viewWaypoint.findViewById(R.id.wplatLon);
			lLatLonText.setText(lLoadedWaypoint.getLatLonString());

			builder.setPositiveButton(android.R.string.ok, dialogListener);
			builder.setNegativeButton(R.string.edit, dialogListener);

			dialog = builder.create();
		}
		return dialog;
	}

	static class MapIconAdapter extends ArrayAdapter<BitmapOverlayItem> {

		private final static int RESOURCE = R.layout.image_list_item;

		private LayoutInflater inflater;

		public MapIconAdapter(final Context context, final List<BitmapOverlayItem> list) {
			super(context, RESOURCE, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(RESOURCE, null);
				holder = new ViewHolder();
				holder.nameTxVw = (TextView) convertView.findViewById(R.id.rowtitle);
				holder.rowicon = (ImageView) convertView.findViewById(R.id.rowicon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final BitmapOverlayItem lItem = getItem(position);
			holder.nameTxVw.setText(lItem.getTitle());
			holder.rowicon.setImageDrawable(lItem.getDrawable());
			return convertView;
		}

		static class ViewHolder {
			TextView nameTxVw;
			ImageView rowicon;
		}
	}
}
