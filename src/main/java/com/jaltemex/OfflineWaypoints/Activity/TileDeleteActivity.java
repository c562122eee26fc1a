/*
 * Has no layout of its own: as soon as it is created it reopens the map with the message that
 * tiles are being deleted. TileDeleteService's ongoing notification opens it; it has no help
 * screen, dialogs or dialog results.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.os.Bundle;

import com.jaltemex.OfflineWaypoints.Dialogs.OWAlertDialog;
import com.jaltemex.OfflineWaypoints.R;

public class TileDeleteActivity extends BaseActivity{
	
	public TileDeleteActivity(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    OpenMap(false,false,true,false,R.string.tilesarebeingdeleted, null);
	}
	
	@Override
	protected int getActivityID() {
		return ACTIVITY_TILEDELETE;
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
