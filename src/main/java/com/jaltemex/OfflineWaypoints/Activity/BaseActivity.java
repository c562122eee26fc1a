/*
 * Provides the shared base for the app's screens. Its lifecycle hooks register the activity with
 * MyApplication and re-show whichever alert or progress dialog Globals.PDM still reports. Its
 * navigation helpers replace the current screen with another, and its service helpers start or
 * stop the tile download and delete services before returning to the map. Subclasses supply their
 * activity ID and build their own alert dialogs by ID. They receive button answers through
 * setDialogReturn, which the nested YesNoDialog calls with the dialog's ID. OpenMap stores the
 * map's options in Globals.Options before the map intent is started.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;

import com.jaltemex.OfflineWaypoints.Database.TileQueue;
import com.jaltemex.OfflineWaypoints.Dialogs.OWAlertDialog;
import com.jaltemex.OfflineWaypoints.Dialogs.PromptDialog;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.MyApplication;
import com.jaltemex.OfflineWaypoints.PointMath.CalcTiles;
import com.jaltemex.OfflineWaypoints.R;

import org.osmdroid.tileprovider.constants.SharedConfig;

/**
 *  This is the base activity class that all OfflineWaypoints activities 
 *  should extend. It defines the standard methods used with controlling how
 *  activities are ran (i.e. ACTIVITY_* constants), Alert and Progress Dialogs 
 *  (DIALOG_* constants), as well as any method that performs a task that may 
 *  need to be called from multiple activities (i.e. OpenMap() and 
 *  StartDownloadService())
 */
public abstract class BaseActivity extends Activity{
	/*
	 * ***********************************************************************
	 * The following constants are used to set the activityID variable of any
	 * activity that extends this class.
	 * activityID must be unique amongst all Activities
	 * ***********************************************************************
	 */
	public static final int ACTIVITY_MAP					= 0;
	public static final int ACTIVITY_POINTFILE				= 1;
	public static final int ACTIVITY_TILEDOWNLOAD			= 2;
	public static final int ACTIVITY_TILEDOWNLOADSELECT		= 3;
	/**
	 * ChooseIcon also passes ACTIVITY_CHOOSEICON as the request code when it starts ChooseIcon2,
	 * and ChooseIcon2 reports ACTIVITY_CHOOSEICON2 from getActivityID.
	 */
	public static final int ACTIVITY_CHOOSEICON				= 4;
	public static final int ACTIVITY_WAYPOINTEDIT			= 5;
	public static final int ACTIVITY_CHANGEDOWNLOADRANGE 	= 6;
	public static final int	ACTIVITY_CHOOSEICON2			= 7;
	public static final int ACTIVITY_OPTIONS				= 9;
	public static final int ACTIVITY_DELETETILES			= 10;
	public static final int ACTIVITY_TILEDELETE				= 11;
	
	
	/*
	 * ********************************************************************* 
	 * The following are the Dialog IDs, Each Dialog should get a unique
	 * ID. This is how CreateAlertDialog and CreateProgressDialog know which
	 * dialog to build when needed.
	 * *********************************************************************
	 */
	public static final int DIALOG_ABOUT_ID					= 1;
	/**
	 * These IDs are keys for both alert and progress dialogs. Only DIALOG_IMPORTING,
	 * DIALOG_CALCWAIT and DIALOG_BUILDDB are built by CreateProgressDialog here. onCreate treats
	 * an ID of 0 or less as no dialog to restore, so every ID must stay positive.
	 */
	public static final int DIALOG_IMPORTING				= 2;
	public static final int DIALOG_NEWFILE					= 3;
	public static final int DIALOG_CALCWAIT 				= 4;
	public static final int DIALOG_ASKCALCDOWNLOAD			= 5;
	public static final int DIALOG_BUILDDB					= 6;
	public static final int DIALOG_ASKABOUTNOFILE			= 7;
	public static final int DIALOG_ADDWAYPOINTBYCURSER		= 8;
	public static final int DIALOG_ASKDOWNLOADTILES			= 10;
	public static final int	DIALOG_ADDPRESET				= 11;
	public static final int DIALOG_DELETEPRESET				= 12;
	public static final int DIALOG_DELETEWAYPOINT			= 14;
	public static final int DIALOG_EXPIRED					= 15;
	public static final int DIALOG_NOSDCARD					= 16;
	public static final int DIALOG_WAYPOINTVIEW				= 17;
	public static final int DIALOG_WAYPOINTDESCEDIT			= 18;
	public static final int DIALOG_ASKDOWNLOADUNFINISHEDQUEUE = 19;
	public static final int	DIALOG_ASKREMOVEUNFINISHEDQUEUE = 20;
	public static final int	DIALOG_ASKCANCELDOWNLOAD		= 21;
	public static final int DIALOG_ADDWAYPOINTBYLOCATION	= 22;
	public static final int DIALOG_ASKRETURNMAP				= 23;
	public static final int DIALOG_ASKDELETEEXPIREDTILES	= 24;
	public static final int	DIALOG_ASKCANCELDELETE			= 25;
	public static final int	DIALOG_ASKDELETEDOWNLOADEDTILES	= 26;
	public static final int DIALOG_GETURL					= 27;
	public static final int DIALOG_NOTHING_TO_DOWNLOAD		= 28;
	public static final int	DIALOG_GPSTIMEOUTEXPLAINED		= 29;
	public static final int	DIALOG_TILEXPIREEXPLAINED		= 30;
	public static final int	DIALOG_CHOOSE_MAPSOURCE			= 35;
	public static final int	DIALOG_ASKADDPRESET				= 36;
	public static final int DIALOG_ASKCANCELDOWNLOADANDSTARTNEW = 37;
	public static final int DIALOG_MAPHASNOPOINTS			= 38;
	/**
	 * The zoom IDs take 31 to 34, between DIALOG_TILEXPIREEXPLAINED and DIALOG_CHOOSE_MAPSOURCE,
	 * so a new ID must avoid that range as well as the ones listed above.
	 */
	public static final int DIALOG_ZOOMDIALOG0				= 31;
	public static final int DIALOG_ZOOMDIALOG1				= 32;
	public static final int DIALOG_ZOOMDIALOG2				= 33;
	public static final int DIALOG_ZOOMDIALOG3				= 34;
	
	/*
	 * ***********************************************************************
	 * The following dialog IDs are used for the help screens.
	 * ***********************************************************************
	 */
	public static final int DIALOG_HELP_MAP 				= 100;
	public static final int DIALOG_HELP_DELETETILES			= 101;
	public static final int DIALOG_HELP_POINTFILE			= 102;
	public static final int DIALOG_HELP_MAPTILESELECT		= 103;
	public static final int DIALOG_HELP_WAYPOINTEDIT		= 104;
	
	
	/*
	 * ***********************************************************************
	 * The following two constants are the shared preferences name and the
	 * key used for saving/restoring data using bundles.
	 * ***********************************************************************
	 */
	public static final String PREFS_NAME = "com.jaltemex.OfflineWaypoints";
	/**
	 * This is the bundle key under which onSaveInstanceState stores the open prompt dialog's text
	 * and onCreate reads it back into mSavedData.
	 */
	public static final String SAVEDDATA = "SAVED";
	
	/**
	 * This is set in onCreate by casting the application context, so the manifest's application
	 * class must be MyApplication or the cast throws.
	 */
	protected MyApplication mMyApplication;
	/**
	 * This holds the activity itself from onCreate until onDestroy nulls it. It is used as the
	 * Context in startTileDownloadSelect().
	 */
	protected BaseActivity mActivity;
	/**
	 * Between onCreate and onDestroy this is never null: a missing or null bundle entry becomes
	 * the empty string.
	 */
	protected String mSavedData = "";						//saved Data Bundle
	/**
	 * Only while this is set does onSaveInstanceState write the prompt's current text under
	 * SAVEDDATA.
	 */
	protected PromptDialog mCurrentPromptDialog = null;
	
	// Activity Methods
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMyApplication = (MyApplication)getApplicationContext();
		mActivity = this;
		
		// SharedConfig.SharedPrefs is a static field, so only the first activity to start fills
		// it. Mode 0 is Context.MODE_PRIVATE.
		if (SharedConfig.SharedPrefs == null)
			SharedConfig.SharedPrefs = this.getSharedPreferences(BaseActivity.PREFS_NAME, 0);
		
		// savedInstanceState is non-null only when the activity is being recreated, for example
		// after a rotation. A missing key returns null, which is replaced by the empty string.
		if (savedInstanceState != null){
			mSavedData = savedInstanceState.getString(SAVEDDATA);
			if (mSavedData == null)
				mSavedData = "";
		}
		
		//Check if a dialog needs to be restarted
		if (Globals.PDM.getLastAlertDialogID() > 0)
			AddAlertDialog(Globals.PDM.getLastAlertDialogID());
		
		// Both checks run independently, so an alert dialog and a progress dialog recorded at the
		// same time are both rebuilt by their IDs.
		if (Globals.PDM.getCurrentProgressDialogID() > 0)
			AddProgressDialog(Globals.PDM.getCurrentProgressDialogID());
	}
	
	@Override
	protected void onSaveInstanceState(Bundle pBundle){
		super.onSaveInstanceState(pBundle);
		// If no prompt is open, the key is left out and the next onCreate restores the empty
		// string.
		if (mCurrentPromptDialog != null)
			pBundle.putString(SAVEDDATA,mCurrentPromptDialog.getText());
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Dialogs are dismissed here with false, while the dialog buttons pass true. onCreate
		// re-shows whatever dialog IDs PDM still reports afterwards.
		Globals.PDM.DismissProgressDialog(false);
		Globals.PDM.DismissAlertDialog(false);
		// This drops the paused activity as MyApplication's current one. onResume registers it
		// again, and onDestroy clears it once more.
		mMyApplication.clearCurrentActivity();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		mMyApplication.setCurrentActivity(this, false);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		mActivity = null;
		mSavedData = null;
		mCurrentPromptDialog = null;
		mMyApplication.clearCurrentActivity();
	}
	
	
	/**
	 * Subclasses with no help screen implement this as an empty method, as ChooseIcon and
	 * ChooseIcon2 do.
	 */
	public abstract void runHelpScreen();

	/**
	 * This returns one of the ACTIVITY_* constants. OpenMap and openActivity compare it with
	 * ACTIVITY_MAP to decide whether to act and whether to finish.
	 */
	protected abstract int getActivityID();
	
	/**
	 * YesNoDialog calls this with true for its positive button and false for its negative one,
	 * always with a null name and the dialog's ID.
	 */
	protected abstract void setDialogReturn(boolean pOKValue, String pName, int pDialogID);
	
	/**
	 * Returning null for an unknown ID makes AddAlertDialog show nothing.
	 */
	protected abstract AlertDialog CreateAlertDialog(int id);
	
	/**
	 * The shorter overloads pass false for all four flags and R.string.nullvalue with a null
	 * string when no toast is given.
	 */
	public synchronized void OpenMap(int pToastOnOpenRef, String pToastOnOpenString){
		OpenMap(false,false,false,false, pToastOnOpenRef, pToastOnOpenString);
	}
	
	public synchronized void OpenMap(){
		OpenMap(false,false,false,false, R.string.nullvalue, null);
	}
	
	public synchronized void OpenMap(boolean pPreviewMode, boolean pMoveToPoints, boolean pAskCancelDeleted, boolean pRefreshScreen){
		OpenMap(pPreviewMode,pMoveToPoints,pAskCancelDeleted, pRefreshScreen,
				R.string.nullvalue, null);
	}
	
	/**
	 * OpenMap stores the given map options and opens the map activity. Nothing
	 * happens if the current activity is already the map activity.
	 * 
	 * @param pToastOnOpenRef	String resource shown as a toast once the map
	 * 							has opened
	 * @param pToastOnOpenString You can send a string in place of a R.string
	 * 							if desired
	 */
	public synchronized void OpenMap(boolean pPreviewMode, boolean pMoveToPoints, boolean pAskCancelDeleted,
			boolean pRefreshScreen, int pToastOnOpenRef, String pToastOnOpenString) {
		// When the map is already the current activity, the stored options are left unchanged and
		// no intent is started.
		if (getActivityID() != ACTIVITY_MAP) {
			Globals.Options.setOptions(
					pPreviewMode,
					pMoveToPoints,
					pAskCancelDeleted, 
					pRefreshScreen,
					pToastOnOpenRef,
					pToastOnOpenString);
			
			openActivity(Globals.getMapIntent(this)); 
		}
	}
	
	/**
	 * Every screen except the map finishes before the new one starts, so it leaves the back stack.
	 * For example, PointFile opening WaypointEdit drops PointFile, while the map stays beneath
	 * anything it opens.
	 */
	public void openActivity(Intent pIntent){
		if (getActivityID() != ACTIVITY_MAP)
			finish();
		startActivity(pIntent);
	}
	
	public void startPointFile(){
		openActivity(new Intent(this, PointFile.class));
	}
	
	public void startDeleteTiles(){
		openActivity(new Intent(this, DeleteTiles.class));
	}
	
	public void startTileDownloadSelect(boolean pRunDownload){
		Intent lIntent = new Intent(this, TileDownloadSelect.class);
		// The RUNDOWNLOAD extra carries the flag to TileDownloadSelect. The no-argument overload
		// below leaves this extra out.
		lIntent.putExtra(TileDownloadSelect.RUNDOWNLOAD, pRunDownload);
		openActivity(lIntent);
	}
	
	public void openSettingsMenu(){
		Intent lIntent = new Intent(this, OptionsActivity.class);
		openActivity(lIntent);		
	}
	
	public void startWaypointEdit(){
		openActivity(new Intent(this, WaypointEdit.class));
	}
	
	public void startTileDownloadSelect(){
		openActivity(new Intent(mActivity, TileDownloadSelect.class));
	}
	
	/**
	 * The service receives the queue's ID, size and provider in extras. The flag is set as soon as
	 * the start is requested, and then the map opens with a "downloading" toast, which also
	 * finishes this screen unless it is the map.
	 */
	public void StartDownloadService(TileQueue pQueue){
		Intent lIntent = new Intent(getApplicationContext(), TileDownloadService.class);
		lIntent.putExtra(TileDownloadService.QUEUEID, pQueue.getTileQueueID());
		lIntent.putExtra(TileDownloadService.TOTALTILESTODOWNLOAD, pQueue.getQueueSize());
		lIntent.putExtra(TileDownloadService.TILEPROVIDERID, pQueue.getProviderID());
		
		startService(lIntent);
		Globals.DownloadServiceRunning = true;
		OpenMap(false,false,false,false,R.string.yourtilesaredownloading, null);			
	}

	public void StartTileDeleteService(TileQueue pQueue){
		Intent lIntent = new Intent(getApplicationContext(), TileDeleteService.class);
		// A null queue sends only QUEUEID 0, with no tile count or provider extras.
		if (pQueue == null)
			lIntent.putExtra(TileDeleteService.QUEUEID, 0);
		else{
			lIntent.putExtra(TileDeleteService.QUEUEID, pQueue.getTileQueueID());
			lIntent.putExtra(TileDeleteService.TOTALTILESTODOWNLOAD, pQueue.getQueueSize());
			lIntent.putExtra(TileDeleteService.TILEPROVIDERID, pQueue.getProviderID());
		}
		
		startService(lIntent);
		OpenMap(false,false,false,false,R.string.tilesarebeingdeleted, null);			
	}
	
	public void StopDownloadService(){
		Intent lIntent = new Intent(getApplicationContext(), TileDownloadService.class);
		// Unlike StopDeleteService, this stays on the current screen after clearing the running
		// flag.
		stopService(lIntent);
		Globals.DownloadServiceRunning = false;
	}
	
	public void StopDeleteService(){
		Intent lIntent = new Intent(getApplicationContext(), TileDeleteService.class);
		stopService(lIntent);
		OpenMap(false,false,false,false,R.string.deletetilescancelled, null);			
	}
	
	/**
	 * The following method builds the Alert Dialog based on the ID passed to the method
	 * and shows it, if one is built.
	 * 
	 * @param id is the ID of the Alert Dialog to be constructed.
	 */
	public void AddAlertDialog(int id) {
		// The dialog is registered with PDM before it is shown, so onPause can dismiss it and
		// onCreate can rebuild it by ID.
		Dialog lDialog = CreateAlertDialog(id);
		if (lDialog != null){
			Globals.PDM.setAlertDialog(this, lDialog, id);
			lDialog.show();
		}	
	}
	
	/**
	 * The progress dialog goes through PDM in the same order as alert dialogs, so it is restored
	 * the same way.
	 */
	public void AddProgressDialog(int id){
		ProgressDialog lDialog = CreateProgressDialog(id);
		Globals.PDM.setProgressDialog(this, lDialog, id);
		lDialog.show();
	}
	
	protected ProgressDialog CreateProgressDialog(int id) {
		ProgressDialog lDialog = null;
		// Only these three IDs build a dialog here; any other ID yields null.
		switch (id) {
		case DIALOG_IMPORTING:
			lDialog = getImportDialog();
			break;
		case DIALOG_CALCWAIT:
			lDialog = getCalcWaitDialog();
			break;
		case DIALOG_BUILDDB:
			lDialog = getDBWaitDialog();
			break;
		}
		return lDialog;
	}

	
	public void startCalcTiles(){
		CalcTiles lCalcTiles = new CalcTiles(this, mMyApplication, Globals.getTileList());
		// From Honeycomb on, execute() runs tasks one at a time on a single background thread. The
		// thread pool executor lets the tile calculation run alongside other tasks.
		// executeOnExecutor does not exist on older releases, where execute() already used a pool.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			lCalcTiles.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			lCalcTiles.execute(null,null,null);
	}
	
	public AlertDialog getAskDownloadTiles(){
		// The user's answer reaches setDialogReturn with DIALOG_ASKDOWNLOADTILES as the ID.
		return new YesNoDialog(this, DIALOG_ASKDOWNLOADTILES).getDialog(R.string.downloadtheselectedtiles);
	}
	
	private ProgressDialog getImportDialog(){
		// ProgressDialog.show builds and shows an indeterminate dialog with an empty title in a
		// single call.
		ProgressDialog lDialog = ProgressDialog.show(this, "", getString(R.string.importingpleasewait), true);
		return lDialog;
	}

	private ProgressDialog getCalcWaitDialog(){
		ProgressDialog lDialog = new ProgressDialog(this);
		lDialog.setMessage(getString(R.string.calculatetilestodownload));
		// The dialog is not cancellable, so the back key cannot close it while the tile
		// calculation runs.
		lDialog.setCancelable(false);
		lDialog.setIndeterminate(true);
		return lDialog;
	}
	
	private ProgressDialog getDBWaitDialog(){
		ProgressDialog lDialog = new ProgressDialog(this);
		lDialog.setMessage(getString(R.string.preparingtilequeuedatabase));
		lDialog.setCancelable(false);
		lDialog.setIndeterminate(false);
		lDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The maximum is read once from the tile list when the dialog is built, and the bar starts
		// at 0.
		lDialog.setMax(Globals.getTileList().getProgressMax());
		lDialog.setProgress(0);
		return lDialog;
	}
	
	/*
	 * Helper methods for the screen dimensions
	 */
	
	public int getLeftCenter(int pWidth){
	    Display lDisplay = getWindowManager().getDefaultDisplay();
	    // For example, a 480-pixel display and a 300-pixel view give a left offset of (480 - 300)
	    // / 2 = 90.
	    return (lDisplay.getWidth() - pWidth)/2;
	}
		
	public int getScreenOrientation()
	{
	    Display lDisplay = getWindowManager().getDefaultDisplay();
	    int orientation;
	    
	    // The orientation is taken from the current display size: for example, 480 by 800 is
	    // portrait, 800 by 480 is landscape, and equal sides are square.
	    if(lDisplay.getWidth()==lDisplay.getHeight())
	        orientation = Configuration.ORIENTATION_SQUARE;
	    else
	    { 
	        if(lDisplay.getWidth() < lDisplay.getHeight())
	            orientation = Configuration.ORIENTATION_PORTRAIT;
	        else 
	            orientation = Configuration.ORIENTATION_LANDSCAPE;
	    }
	    return orientation;
	}
	
	
	/**
	 * Custom classes to create generic YesNo dialogs and OK Message dialogs.
	 *
	 */
	public class YesNoDialog extends OWAlertDialog.OWBuilder{
		private int mDialogID;
		/**
		 * When this is true, PDM dismisses the alert dialog before setDialogReturn runs; otherwise
		 * it dismisses it after.
		 */
		private boolean mDismissFirst;
		private int mPositive;
		private int mNegative;
		DialogInterface.OnClickListener mDialogListener;
		
		public YesNoDialog(Context pContext, int pDialogID){
			this(pContext, pDialogID, false, R.string.msgyes, R.string.msgno);
		}
		
		public YesNoDialog(Context pContext, int pDialogID, boolean pDismissFirst){
			this(pContext, pDialogID, pDismissFirst, R.string.msgyes, R.string.msgno);
		}
		
		public YesNoDialog(Context pContext, int pDialogID, boolean pDismissFirst, int pPositive, int pNegative) {
			super(pContext);
			mDialogID = pDialogID;
			mDismissFirst = pDismissFirst;
			mPositive = pPositive;
			mNegative = pNegative;
			// One listener serves both buttons and branches on which button was pressed, so the
			// two answers differ only in the boolean passed.
			mDialogListener = new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mDismissFirst)
						Globals.PDM.DismissAlertDialog(true);
                    // getDialog sets only a positive and a negative button, so only these two
                    // cases occur.
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                               setDialogReturn(true,null,mDialogID);
                               break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        		setDialogReturn(false,null,mDialogID);
                                break;
		            }
                    
	            	if (!mDismissFirst)
	            		Globals.PDM.DismissAlertDialog(true);
				}
			};
		}
		
		public AlertDialog getDialog(int pMsg){
			return getDialog(getString(pMsg));
		}
		
		/**
		 * Only the message and the two buttons are set; the title is left to the builder's
		 * default.
		 */
		public AlertDialog getDialog(String pMsg){
			setMessage(pMsg);
			setPositiveButton(mPositive, mDialogListener);
			setNegativeButton(mNegative, mDialogListener);				
			return create();
		}
	}
	
	/**
	 * This uses the YesNoDialog flow with dismissal after the callback, but with the platform's
	 * own yes and no strings as button labels.
	 */
	public class OKCancelDialog extends YesNoDialog{
		public OKCancelDialog(Context pContext, int pDialogID) {
			super(pContext, pDialogID, false, android.R.string.yes, android.R.string.no);
		}
	}
	
	public class OKDialog extends OWAlertDialog.OWBuilder{
		DialogInterface.OnClickListener mDialogListener;
		
		public OKDialog(Context pContext){
			this(pContext,null);
		}
		
		public OKDialog(Context pContext, DialogInterface.OnClickListener pDialogListener) {
			super(pContext);
			// A caller-supplied listener replaces this default one entirely, so PDM dismissal
			// happens only if that listener does it.
			if (pDialogListener == null){
				mDialogListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						/* User clicked OK, just close the dialog */
						Globals.PDM.DismissAlertDialog(true);
					}
				};
			}else
				mDialogListener = pDialogListener;
		}
		
		public AlertDialog getDialog(int pMsg){
			return getDialog(pMsg, 0);
		}
		
		public AlertDialog getDialog(int pMsg, int pIcon){
			// The title defaults to the app name and the button to the platform's OK string.
			return getDialog(R.string.app_name, pMsg, android.R.string.ok, pIcon);
		}
		
		public AlertDialog getDialog(int pTitle, int pMsg, int pOkMsg){
			return getDialog(pTitle, pMsg, pOkMsg, 0);
		}
		
		public AlertDialog getDialog(int pTitle, int pMsg, int pOkMsg, int pIcon){
			setTitle(pTitle);
			setMessage(pMsg);
			setPositiveButton(pOkMsg, mDialogListener);
			// An icon of 0 means no icon is set.
			if (pIcon != 0)
				setIcon(pIcon);
			return create();
		}
	}
}
