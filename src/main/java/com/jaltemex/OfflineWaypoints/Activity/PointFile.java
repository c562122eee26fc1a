/*
 * Manages the waypoint trip file: loading a .poi file, starting a new file or saving under a new
 * name, and importing waypoints from a local kml, kmz or gpx file or from a URL. Buttons call the
 * public handlers; file picks go through FileDialog and come back in onActivityResult, while names
 * and URLs come from PromptDialogs built in CreateAlertDialog and reported through
 * setDialogReturn. Imports run in the ImportPOI background task, which saves the waypoint file and
 * reopens the map with a message. The radio buttons choose URL or local import, and the checkbox
 * decides whether an import starts a new file.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltemex.OfflineWaypoints.Dialogs.DialogAsyncTask;
import com.jaltemex.OfflineWaypoints.Dialogs.PromptDialog;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.MyApplication;
import com.jaltemex.OfflineWaypoints.PointImporter;
import com.jaltemex.OfflineWaypoints.R;

import java.io.File;

import org.osmdroid.tileprovider.constants.SharedConfig;

public class PointFile extends BaseActivity{
	/**
	 * Passed to every import; set by the checkbox and forced true in onCreate when no file is
	 * loaded.
	 */
	private boolean mNewFile = false;
	/**
	 * Set by the radio buttons; ImportPOIFile uses it to choose between the URL prompt and the
	 * local file picker.
	 */
	private boolean mInternet = false;
	private CheckBox mNewFileCheckBox = null;
	/**
	 * The two request codes tell onActivityResult whether a .poi file to load or a file to import
	 * came back.
	 */
	private static final int REQUEST_LOAD = 2001;
	private static final int REQUEST_LOAD_POI = 2002;
	
	/**
	 * Set by SaveAsFile and read and cleared in the new-file prompt's OK handler, so one prompt
	 * serves both new file and save-as.
	 */
	private boolean mSaveAs = false;
	
	public PointFile(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.pointfile);
	    SetFileNameView();
	    
	    mNewFileCheckBox = (CheckBox)findViewById(R.id.chkNewFile);
	    // With no file loaded the box is ticked and locked, so imports are always passed true for
	    // a new file.
	    if(Globals.getWPStyles().getWaypointFileLoaded()){
	    	mNewFileCheckBox.setEnabled(true);
	    	mNewFile = false;
	    }
	    else{
	    	mNewFileCheckBox.setChecked(true);
	    	mNewFileCheckBox.setEnabled(false);
	    	mNewFile = true;
	    }
	    
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	public void NewFile(View view) {
		AddAlertDialog(DIALOG_NEWFILE);
	}

	/**
	 * Runs the importer off the UI thread behind the DIALOG_IMPORTING dialog; one of mImportFile
	 * and mURL is set and the other is null.
	 */
	public class ImportPOI extends DialogAsyncTask{
		PointImporter mImport = new PointImporter();
		File mImportFile = null;
		int mReturnMessage = 0;
		boolean mNewFile;
		String mURL;
		
		public ImportPOI(BaseActivity pActivity, MyApplication pMyApplication, File pFile, String pURL, boolean pNewFile){
			super(pActivity, pMyApplication, DIALOG_IMPORTING,0);
			mImportFile = pFile;
			mNewFile = pNewFile;
			mURL = pURL;
		}
		@Override
		protected String doInBackground(final Object... parametros) {
			try {
				// The importer's return value is a string id later shown by the map.
				mReturnMessage = 
					mImport.importWaypointFile(
							mImportFile, 
							mURL, 
							mNewFile,
							(MyApplication) PointFile.this.mActivity.getApplicationContext());
			}
			catch(final Exception e) {
				// A file that can't be read as waypoints throws; the map is told so (a message id
				// of 0 is no string and would stop the map).
				e.printStackTrace();
				mReturnMessage = R.string.invalidwaypointfile;
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the import: the waypoint file is saved first, then the
			// map opens showing mReturnMessage.
			Globals.getWPStyles().SaveWaypointFile(PointFile.this.mActivity);
			PointFile.this.OpenMap(false,true,false,false, mReturnMessage,null);
		}
	}
	
	@Override
	protected AlertDialog CreateAlertDialog(int id) {
	    AlertDialog dialog = null;
	    switch(id) {
	    
	    case DIALOG_NEWFILE:
	    	// show() displays the prompt and returns the AlertDialog that is handed back.
	    	dialog = getNewFileDialog().show();
	    	break;
	    	
	    case DIALOG_GETURL:
	    	dialog = getURLDialog().show();
			break;

	    case DIALOG_HELP_POINTFILE:
	    	dialog = new OKDialog(this.mActivity).getDialog(R.string.pointfilehelptitle, R.string.pointfilehelp, android.R.string.ok);
	    	break;
	    default:
	    	break;
	    }
	    return dialog;
	}
	@Override
	protected int getActivityID() {
		return ACTIVITY_POINTFILE;
	}
	@Override
	public void setDialogReturn(boolean pValue, String pExtra,int pDialog){
		// Each branch answers the dialog identified by pDialog; other ids do nothing.
		switch(pDialog){
		case DIALOG_GETURL:
			// Receives the URL typed in the URL dialog. The file argument is null because the source is
			// the URL.
			ImportPOI lImportPOI = new ImportPOI(this, mMyApplication, null
					, pExtra, mNewFile);
			// From Honeycomb on, AsyncTasks run one at a time by default, so the thread pool
			// executor lets this import run beside other tasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        lImportPOI.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    } else {
		        lImportPOI.execute(null, null, null);
		    }
			// The label is refreshed at once, before the import finishes; the map opens from
			// onPostExecute.
			SetFileNameView();
			break;
		case DIALOG_IMPORTING:
			SetFileNameView();
			OpenMap(false,true,false,false,R.string.waypointsimported,null);
			break;
			
		case DIALOG_NEWFILE:
			SetFileNameView();
			// pExtra is the new file's name, formatted into the saved-to message.
			OpenMap(R.string.nullvalue,getString(R.string.filesavedto, pExtra));	
			break;
		}
	}
	public void LoadFile(View view){
		LoadFile();
	}
	public void SaveAsFile(View view){
		SaveAsFile();
	}
	/**
	 * The picker starts in the trip file folder, can't leave it and lists only .poi files; the
	 * answer comes back under REQUEST_LOAD.
	 */
	public void LoadFile(){
		Intent intent = new Intent(this, FileDialog.class);
		intent.putExtra("START_PATH", SharedConfig.APPPOIPATH.toString());
		
		
		intent.putExtra("CAN_CHANGE_DIR", false);
		intent.putExtra("FORMAT_FILTER", new String[] { "poi" });
		startActivityForResult(intent, REQUEST_LOAD);
	}
	
	public void ImportLocalPOIFile(){
		Intent intent = new Intent(this, FileDialog.class);
		// Starts in the last import folder, or the external storage root when none is stored.
		String lKMLFolder = SharedConfig.SharedPrefs.getString(Globals.LOADKMLFOLDER, "");
		if(lKMLFolder == "")
			lKMLFolder = Environment.getExternalStorageDirectory().getPath(); 
		intent.putExtra("START_PATH", lKMLFolder);
		
		
		intent.putExtra("CAN_CHANGE_DIR", true);
		// Unlike LoadFile, the user may move between folders, and kml, kmz and gpx files are
		// listed.
		intent.putExtra("FORMAT_FILTER", new String[] { "kml", "kmz", "gpx" });
		startActivityForResult(intent, REQUEST_LOAD_POI);
		
	}
	
	
	public void ImportPOIFile(View view){
		if(mInternet){
			AddAlertDialog(DIALOG_GETURL);
		}
		else{
			ImportLocalPOIFile();
		}
	}
	
    /**
     * Checking one radio button sets mInternet and unticks the other one by hand.
     */
    public void onRadioButtonClicked(View view) {
        
    	boolean checked = ((RadioButton) view).isChecked();
        
    	RadioButton lUncheck = null;
    	switch(view.getId()) {
            case R.id.radio_local:
            	
                if (checked){
                	mInternet = false;
                	lUncheck = (RadioButton) findViewById(R.id.radio_internet); 
                }
                break;
            case R.id.radio_internet:
            	
                if (checked){
                	mInternet = true;
                	lUncheck = (RadioButton) findViewById(R.id.radio_local); 
                }
                break;
    	}
    	
    	lUncheck.setChecked(false);
    }
	public void onCheckboxClick(View v) {
		mNewFile = ((CheckBox) v).isChecked();
	}
	
	/**
	 * Shows the loaded file's name or a placeholder.
	 */
	public void SetFileNameView(){
		TextView lCurrentFile = (TextView) findViewById(R.id.wpcurrentfile);
	    if(Globals.getWPStyles().getWaypointFileLoaded()){
	    	lCurrentFile.setText(Globals.getWPStyles().getName());
	    }
	    else{
	    	lCurrentFile.setText("(No File Loaded)");
	    }
	}
	public void runHelpScreen(View view){
		runHelpScreen();
	}
	@Override
	public void runHelpScreen(){
	    AddAlertDialog(DIALOG_HELP_POINTFILE);
	}
	
	@Override
	public synchronized void onActivityResult(final int requestCode,
	    	      int resultCode, final Intent data) {
		
		if (resultCode == RESULT_OK) {
			
			String lPath = data.getStringExtra("RESULT_PATH");
			if(requestCode == REQUEST_LOAD){
				// A chosen .poi file is loaded directly on the UI thread before the map reopens.
				Globals.getWPStyles().LoadWaypointFile(new File(lPath));
				OpenMap(false,true,false,false,R.string.pointfileloaded,null);
			}
			
			else if(requestCode == REQUEST_LOAD_POI){
				// The chosen file's folder is remembered for the next local import; picking
				// /sdcard/Download/a.gpx stores /sdcard/Download.
				Globals.saveShared(Globals.LOADKMLFOLDER, new File(lPath).getParent().toString());
				mMyApplication.setCurrentActivity(this, true);
				ImportPOI lImportPOI = new ImportPOI(this, mMyApplication, new File(lPath)
					, null, mNewFile);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        lImportPOI.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			    } else {
			        lImportPOI.execute(null, null, null);
			    }
			}
		}
	}
	private PromptDialog getNewFileDialog() {
		// The prompt is prefilled with mSavedData.
		PromptDialog dlg = new PromptDialog(this,R.string.filename, R.string.namethistripfile, mSavedData, false) {
			@Override public void onOkClicked(String input) {
				String lFileName = input;
				// An empty name does nothing beyond the reset below; a name refused by
				// StartNewWaypointCollection shows a toast instead of the saved message.
				if (!lFileName.equals("")) {
					if(Globals.getWPStyles().StartNewWaypointCollection(PointFile.this.mSaveAs,lFileName, PointFile.this.mActivity)){
						PointFile.this.setDialogReturn(true, Globals.getWPStyles().getName(),DIALOG_NEWFILE);
					}
					else{
						Toast.makeText(PointFile.this.mActivity, R.string.illegalfilenameorfileexists, Toast.LENGTH_SHORT).show();
					}
				}
				// Reset after every OK so a later plain New File isn't treated as save-as.
				PointFile.this.mSaveAs = false;
				PointFile.this.mSavedData = "";
				Globals.PDM.DismissAlertDialog(true);
			}  
		};
		mCurrentPromptDialog = dlg;
		return dlg;
	}
	private PromptDialog getURLDialog() {
		if(mSavedData.equals("")){
			mSavedData = "http://";
		}
		PromptDialog dlg = new PromptDialog(this,R.string.url, R.string.enterurl, mSavedData, false) {
			@Override public void onOkClicked(String input) {
				
				String lURL = input;
				if (!lURL.equals("")) {
					PointFile.this.setDialogReturn(true, lURL,DIALOG_GETURL);
				}
				PointFile.this.mSavedData = "";
				Globals.PDM.DismissAlertDialog(true);
			}  
		};
		mCurrentPromptDialog = dlg;
		return dlg;
	}
	/**
	 * Sets the save-as flag, then opens the same prompt as NewFile.
	 */
	private void SaveAsFile() {
		mSaveAs = true;
		AddAlertDialog(DIALOG_NEWFILE);
	}
}
