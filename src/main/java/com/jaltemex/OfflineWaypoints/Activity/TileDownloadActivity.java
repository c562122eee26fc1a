/*
 * Activity with no layout of its own that starts the tile download selection as soon as it is
 * created; it has no help screen, no dialogs and ignores dialog results.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.os.Bundle;

import com.jaltemex.OfflineWaypoints.Dialogs.OWAlertDialog;

public class TileDownloadActivity extends BaseActivity{
	public TileDownloadActivity(){

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    startTileDownloadSelect();
	}
	
	@Override
	protected int getActivityID() {
		return ACTIVITY_TILEDOWNLOAD;
	}
	@Override
	public void runHelpScreen(){
		
	}
	@Override
	protected OWAlertDialog CreateAlertDialog(int id) {
	    OWAlertDialog dialog = null;
	    switch(id) {
	    default:
	    	break;
	    }
	    return dialog;
	}
	@Override
	protected void setDialogReturn(boolean pValue, String pExtra, int pDialog) {
		
	}

}
