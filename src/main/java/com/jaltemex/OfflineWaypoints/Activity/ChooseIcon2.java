/*
 * Second-level picker that shows one icon style category. The category is chosen by the ICONTYPE
 * extra, used as an index into GlobalIconStyleCategories and defaulting to 0 when absent. The grid
 * gets the view ID index + USEDICONS + 1, so a tap returns that value as ICONTYPE through
 * BaseChooseIcon's listener, and ChooseIcon forwards it.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.jaltemex.OfflineWaypoints.Dialogs.OWAlertDialog;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;

public class ChooseIcon2 extends BaseChooseIcon {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseicon2);
        int lIconType = getIntent().getIntExtra(WaypointEdit.ICONTYPE, 0);
        LinearLayout lLayout = (LinearLayout)findViewById(R.id.baseiconlayout);
        lLayout.addView(GetIconGroup(lIconType,Globals.GlobalIconStyleCategories.get(lIconType), mClick));
    }

	@Override
	protected int getActivityID() {
		return ACTIVITY_CHOOSEICON2;
	}

	@Override
	protected void setDialogReturn(boolean pOKValue, String pName, int pDialogID) {
		
	}

	@Override
	public void runHelpScreen() {
		
	}

	/**
	 * Declaring OWAlertDialog as the return type narrows the base's AlertDialog return, which Java
	 * allows for a subtype.
	 */
	@Override
	protected OWAlertDialog CreateAlertDialog(int id) {
		return null;
	}
}
