/*
 * Shows and saves the settings: the GPS listen timeout in minutes, how many days cached map tiles
 * last, metric or imperial units, and the base folder for files. onCreate loads the current values
 * from Globals into two spinners, a checkbox and a path label, and one shared listener records
 * each spinner's position. choosePath opens FileDialog for a folder and onActivityResult puts the
 * chosen path into the label. saveValues turns positions back into minutes and days, stores them,
 * reopens the map and makes the label's path the new base location; units are stored on each
 * checkbox click instead.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;

import org.osmdroid.tileprovider.constants.SharedConfig;

public class OptionsActivity extends BaseActivity{
	/**
	 * Extra keys under which choosePath passes its options to FileDialog.
	 */
	public static final String START_PATH = "START_PATH";
	public static final String IS_DIR_MODE = "IS_DIR_MODE";
	public static final String CAN_CHANGE_DIR = "CAN_CHANGE_DIR";
	/**
	 * Request code that onActivityResult checks before taking the returned path.
	 */
	private static final int REQUEST_LOAD = 3001;
	
	CheckBox mImperial;
	TextView mFilePathTextView;
	
	Spinner mGPSTimeoutSpinner;
	/**
	 * Runtime ids given to the spinners in onCreate, replacing their layout ids, so the shared
	 * listener's switch on parent.getId() can tell them apart.
	 */
	private final int GPSTIMEOUTSPINNER = 10001;  
	Spinner mTileExpireSpinner;
	private final int TILEEXPIRESPINNER = 10002;  
	
	/**
	 * Positions into mGPSTimeOutMinutes and mTileExpireDays, not minutes or days.
	 */
	int mSelectedGPSTimeout = 0;
	int mSelectedTileExpire = 0;
	
	
	/**
	 * saveValues reads the entry at the selected position, so position 2 is stored as 10 minutes.
	 */
	int mGPSTimeOutMinutes[] = {1,5,10,15,30,60};
	/**
	 * Position 4 is stored as 730 days.
	 */
	int mTileExpireDays[] = {30,90,180,365,730};
	
	public OptionsActivity(){
		
	}
	/**
	 * Linear search that returns the first matching index, or -1 when the value is absent;
	 * getIndex(mTileExpireDays, 180) returns 2.
	 */
	public int getIndex(int[] pArray, int pValue){
		int x;
		for(x=0;x< pArray.length;x++)
			if ( pArray[x] == pValue) return x;
		return -1;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    
	    this.setContentView(R.layout.options);
	   
	    // One listener serves both spinners and only records the position, so nothing is saved
	    // until saveValues.
	    AdapterView.OnItemSelectedListener lOnItemSelectedListener = new AdapterView.OnItemSelectedListener(){

	    	@Override
	    	public void onItemSelected(AdapterView<?> parent, View view,
	    	    int position, long id) {
	    		
	    		switch(parent.getId()){
	    		case GPSTIMEOUTSPINNER:
	    			mSelectedGPSTimeout = position;
	    			break;
	    		case TILEEXPIRESPINNER:
	    			mSelectedTileExpire = position;
	    			break;
	    		}
	    	    
	    	}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			} 
	    };
	    // The stored minutes become a spinner position, e.g. 15 becomes 3.
	    mSelectedGPSTimeout = getIndex(mGPSTimeOutMinutes, Globals.getDisableGPSListenMinutes());
	    mGPSTimeoutSpinner = (Spinner)findViewById(R.id.spinnergpstimeout);
	    // The id is changed before the listener is attached and the selection set, so every
	    // callback already sees the runtime id.
	    mGPSTimeoutSpinner.setId(GPSTIMEOUTSPINNER);
	    mGPSTimeoutSpinner.setOnItemSelectedListener(lOnItemSelectedListener);
	    mGPSTimeoutSpinner.setSelection(mSelectedGPSTimeout);
	    
	    mSelectedTileExpire = getIndex(mTileExpireDays, Globals.getMaxCachedFileAgeinDays());
	    mTileExpireSpinner = (Spinner)findViewById(R.id.spinnertileexpire);
	    mTileExpireSpinner.setId(TILEEXPIRESPINNER);
	    mTileExpireSpinner.setOnItemSelectedListener(lOnItemSelectedListener);
	    mTileExpireSpinner.setSelection(mSelectedTileExpire);
	    
	    mImperial = (CheckBox)findViewById(R.id.chkImperial);
	    // The checkbox shows the inverse of the metric flag.
	    mImperial.setChecked(!Globals.getIsMetric());
	    
	    mFilePathTextView = (TextView)findViewById(R.id.lblFilePathSettings);
	    // The label starts with the current base folder; whatever it holds when saveValues runs
	    // becomes the new base location.
	    setFilePath(SharedConfig.FOLDERPATH.toString());
	    
	}
	public void setFilePath(String pPath){
		this.mFilePathTextView.setText(pPath);
	}
	public void saveValues(View view){
		Globals.setDisableGPSListenMinutes(mGPSTimeOutMinutes[mSelectedGPSTimeout]);
		Globals.setMaxCachedFileAgeByDays(mTileExpireDays[mSelectedTileExpire]);
		OpenMap(false,false,false,false, R.string.settingssaved,null);
		
		// This is either the starting folder or the one picked through choosePath.
		String lNewPath = mFilePathTextView.getText().toString();
		SharedConfig.setBaseLocation(lNewPath);
		// The map made the trip file folder at its start; the new location needs it as well.
		SharedConfig.APPPOIPATH.mkdirs();
		// The path is kept in shared storage under FILEPATH as well as applied to SharedConfig.
		Globals.saveShared("FILEPATH", lNewPath);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	


	@Override
	protected int getActivityID() {
		return ACTIVITY_OPTIONS;
	}
	
	/**
	 * Static pass-throughs to Globals, usable without an instance of this activity.
	 */
	public static boolean getAutoStopFollow(){
		return Globals.getAutoStopFollow();
	}
	public static void setAutoStopFollow(boolean pValue){
		Globals.setAutoStopFollow(pValue);
	}
	public static void setDisableGPSListenMinutes(int pValue){
		Globals.setDisableGPSListenMinutes(pValue);
	}
	public void helpGPSTimeout(View view){
		AddAlertDialog(DIALOG_GPSTIMEOUTEXPLAINED);
	}
	/**
	 * The chooser starts in the current base folder, may move between folders and picks a
	 * directory; its answer comes back to onActivityResult under REQUEST_LOAD.
	 */
	public void choosePath(View view){
		Intent intent = new Intent(this, FileDialog.class);
		intent.putExtra(START_PATH, SharedConfig.FOLDERPATH.toString());
		intent.putExtra(CAN_CHANGE_DIR, true);
		//can user select directories or not
		intent.putExtra(IS_DIR_MODE, true);
		startActivityForResult(intent, REQUEST_LOAD);
	}

	public void helpTileExpire(View view){
		AddAlertDialog(DIALOG_TILEXPIREEXPLAINED);
	}
	@Override
	protected AlertDialog CreateAlertDialog(int id) {
	    AlertDialog dialog = null;
	    switch(id) {
	    case DIALOG_GPSTIMEOUTEXPLAINED:
	    	dialog = new OKDialog(this.mActivity).getDialog(R.string.gpstimeoutoption);
	    	break;
	    case DIALOG_TILEXPIREEXPLAINED:
	    	dialog = new OKDialog(this.mActivity).getDialog(R.string.maptileexpireoption);
	    	break;
	    default:
	    	break;
	    }
	    return dialog;
	}
	@Override
	protected void setDialogReturn(boolean pValue, String pExtra, int pDialog){
		
	}

	@Override
	public void runHelpScreen(){
		
	}
	/**
	 * The unit choice is stored at once and does not wait for saveValues.
	 */
	public void onUseImperial(View v){
		Globals.setIsMetric(!mImperial.isChecked());
	}
	
	@Override
	public synchronized void onActivityResult(final int requestCode,
    	      int resultCode, final Intent data) {
		
		// A cancelled chooser leaves the label as it was; the chosen path arrives in the
		// RESULT_PATH extra.
		if (resultCode == RESULT_OK) {
			
			String lPath = data.getStringExtra("RESULT_PATH");
			if(requestCode == REQUEST_LOAD){
				setFilePath(lPath);
			}
		}
	}
}
