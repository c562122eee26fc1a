/*
 * Main icon picker. It shows a grid of icons already in use, the first style category inline, and
 * one button per style category except the one whose name matches R.string.pointers. A tap in
 * either grid returns at once through BaseChooseIcon's shared listener. A category button opens
 * ChooseIcon2, and a pick made there is passed back as this activity's own result. No dialogs or
 * help screen are provided.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jaltemex.OfflineWaypoints.Adapters.CurrentStylesAdapter;
import com.jaltemex.OfflineWaypoints.Controls.ExpandableHeightGridView;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.MyApplication;
import com.jaltemex.OfflineWaypoints.Parsers.StyleCategory;
import com.jaltemex.OfflineWaypoints.R;

public class ChooseIcon extends BaseChooseIcon {

    /**
     * This is empty because this screen shows no dialogs.
     */
    @Override
    protected void setDialogReturn(boolean pOKValue, String pName,
			int pDialogID) {
		
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseicon);
        ExpandableHeightGridView gridviewused = (ExpandableHeightGridView)findViewById(R.id.gridviewused);
        // ID USEDICONS marks a pick from the used-icons grid in the ICONTYPE result. It sits just below
        // the 4001+ IDs given to category grids.
        gridviewused.setId(WaypointEdit.USEDICONS);
        gridviewused.setAdapter(new CurrentStylesAdapter((MyApplication)getApplicationContext()));
        gridviewused.setExpanded(true);
        gridviewused.setOnItemClickListener(mClick);
        
        LinearLayout lLayout = (LinearLayout)findViewById(R.id.basegridlayout);
        // Category index 0 gives this grid the view ID USEDICONS + 1, which is what a tap in it
        // returns as ICONTYPE.
        lLayout.addView(GetIconGroup(0,Globals.GlobalIconStyleCategories.get(0), mClick));
        
        LoadMoreButtons();
    }
    
    public void LoadMoreButtons(){
        LinearLayout lLayout = (LinearLayout)findViewById(R.id.buttonlayout);
        // lIndex starts at 1 and advances only when a button is added, so button IDs stay
        // consecutive. For example, categories A, pointers, B give button A the ID 1 and button B
        // the ID 2.
        int lIndex = 1;
        for (StyleCategory lCategory : Globals.GlobalIconStyleCategories){
        	if (!lCategory.name.equals(getString(R.string.pointers))) {
				Button lButton = new Button(this);
				lButton.setText(lCategory.name);
				lButton.setId(lIndex);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The button's view ID becomes the ICONTYPE extra, which ChooseIcon2 uses
						// as an index into GlobalIconStyleCategories.
						OpenIconSelect2(view.getId());
					}
				});
				lLayout.addView(lButton, lp);
				lIndex++;
        	}
        }
    }
    
    public void OpenIconSelect2(int pIconCategory){
   		Intent intent = new Intent(this, ChooseIcon2.class);
   		intent.putExtra(WaypointEdit.ICONTYPE, pIconCategory);
   		startActivityForResult(intent, ACTIVITY_CHOOSEICON);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // requestCode and resultCode are not checked. When the user backs out of ChooseIcon2
         // without picking, no result intent is set, data is null, and this picker stays open.
         if (data != null){
        	 if (data.getExtras().containsKey(WaypointEdit.PHOTOID)){
        		 int lPhotoID = data.getIntExtra(WaypointEdit.PHOTOID, 0);
        		 // If ICONTYPE is missing, the icon type falls back to 0.
        		 int lIconType = data.getIntExtra(WaypointEdit.ICONTYPE, 0); 
                 Intent i = getIntent();
                 i.putExtra(WaypointEdit.ICONTYPE, lIconType);
                 i.putExtra(WaypointEdit.PHOTOID, lPhotoID);
                 setResult(RESULT_OK, i);
                 finish();
        	 }
         }
    }

	@Override
	protected int getActivityID() {
		return ACTIVITY_CHOOSEICON;
	}

	@Override
	protected AlertDialog CreateAlertDialog(int id) {
		// Returning null means AddAlertDialog never shows anything on this screen.
		return null;
	}

	@Override
	public void runHelpScreen() {
		
	}
    
}
