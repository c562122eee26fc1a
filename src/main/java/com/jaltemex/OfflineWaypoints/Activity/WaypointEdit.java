/*
 * Lets the user edit the waypoint held in Globals.CurrentWaypoint: its name, its description
 * through a prompt dialog, and its icon style picked in ChooseIcon. The activity keeps a reference
 * to that same waypoint object, so name and description changes go straight to it. The chosen
 * style is held as a StyleDrawable until SaveWaypoint hands it to the waypoint style store. Saving
 * or a confirmed deletion returns to the map; dialogs are requested through the base activity,
 * built in CreateAlertDialog, and answered through setDialogReturn.
 */
package com.jaltemex.OfflineWaypoints.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Dialogs.PromptDialog;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.Parsers.MapWaypoint;
import com.jaltemex.OfflineWaypoints.Parsers.Style;
import com.jaltemex.OfflineWaypoints.Parsers.StyleDrawable;
import com.jaltemex.OfflineWaypoints.R;

public class WaypointEdit extends BaseActivity {
	/**
	 * ICONTYPE value meaning PHOTOID indexes the saved waypoint styles; any other value makes it
	 * an index into GlobalIconStyles.
	 */
	public static final int USEDICONS = 4000;
	public static final String PHOTOID = "PHOTOID";
	public static final String ICONTYPE = "ICONTYPE";

	private MapWaypoint mLoadedWaypoint = new MapWaypoint();
	private StyleDrawable mLoadedStyle;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Assigns the shared waypoint itself, not a copy, so the setters below change
         // Globals.CurrentWaypoint directly.
         mLoadedWaypoint = Globals.CurrentWaypoint;
         // A style index of -1 means the waypoint has no stored style yet, so the first global
         // icon style is used.
         if (mLoadedWaypoint.getStyleIndex() == -1) {
        	 mLoadedStyle = new StyleDrawable(Globals.GlobalIconStyles.get(0));
         }
         else {
        	 setLoadedStyleWithIndex(mLoadedWaypoint.getStyleIndex());
         }
         setContentView(R.layout.waypointedit);
 		 LoadWaypoint();
    }

   	/**
   	 * Copies the stored style at pStyleIndex and attaches its drawable from the style store, so
   	 * the icon button can show it.
   	 */
   	public void setLoadedStyleWithIndex(int pStyleIndex) {
   		mLoadedStyle = new StyleDrawable(Globals.getWPStyles().GetStyle(pStyleIndex));
   		mLoadedStyle.setDrawable(Globals.getWPStyles().GetStyleDrawable(pStyleIndex, this));
   	}
    
	public void LoadWaypoint() {
		TextView lLatLonText = (TextView) findViewById(R.id.wplatLon);
		lLatLonText.setText(mLoadedWaypoint.getLatLonString());
		TextView lTitle = (TextView) findViewById(R.id.wpname);
		lTitle.setSelectAllOnFocus(true);
		lTitle.setText(mLoadedWaypoint.getName());
		loadImageButton();
	}

	public void loadImageButton() {
		ImageButton lButton = (ImageButton) findViewById(R.id.iconbutton);
		lButton.setImageDrawable(mLoadedStyle.getDrawable(this));
	}

	/**
	 * The View-taking methods ignore their argument and forward to the matching action.
	 */
	public void EditDescription(View view) {
		AddAlertDialog(DIALOG_WAYPOINTDESCEDIT);
	}

	public void OpenIconSelect(View view) {
		OpenIconSelect();
	}

	public void SaveWaypoint(View view) {
		SaveWaypoint();
	}

	public void DeleteWaypoint(View view) {
		AddAlertDialog(DIALOG_DELETEWAYPOINT);
	}

	public void SaveWaypoint() {
		TextView lName = (TextView) findViewById(R.id.wpname);
		mLoadedWaypoint.setName(lName.getText().toString());
		Style lStyle = new Style(mLoadedStyle);
		// A waypoint not yet known to the style store is added with the style; a known one only
		// has its style replaced.
		if (Globals.getWPStyles().IndexOf(mLoadedWaypoint) < 0) {
			Globals.getWPStyles().AddWaypoint(mLoadedWaypoint, lStyle);
		} else {
			Globals.getWPStyles().ChangeWaypointStyle(mLoadedWaypoint, lStyle);
		}
		OpenMap(R.string.waypointsaved, null);
	}
	
	public void OpenIconSelect() {
		Intent intent = new Intent(this, ChooseIcon.class);
		startActivityForResult(intent, ACTIVITY_WAYPOINTEDIT);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Only results carrying PHOTOID change the icon; a missing ICONTYPE defaults to 0,
			// which picks from GlobalIconStyles.
			if (data.getExtras().containsKey(PHOTOID)) {
				int lPhotoID = data.getIntExtra(PHOTOID, 0);
				int lIconType = data.getIntExtra(ICONTYPE, 0);
				switch (lIconType){
					case USEDICONS:
						setLoadedStyleWithIndex(lPhotoID);
						break;
					default:
						mLoadedStyle = new StyleDrawable(Globals.GlobalIconStyles.get(lPhotoID));
				}
				loadImageButton();
			}
		}
	}

	protected void setDialogReturn(boolean pValue, String pExtra, int pDialog) {
		switch (pDialog) {
		case DIALOG_WAYPOINTDESCEDIT:
			mLoadedWaypoint.setDescription(pExtra);
			break;
		case DIALOG_DELETEWAYPOINT:
			// Deletion happens only on a yes answer, and CurrentWaypoint is cleared before
			// returning to the map.
			if (pValue) {
				Globals.getWPStyles().RemoveWaypoint(mLoadedWaypoint);
				Globals.CurrentWaypoint = null;
				OpenMap();
			}
			break;
		}
	}

	protected AlertDialog CreateAlertDialog(final int id) {
		AlertDialog dialog;
		switch (id) {
		case DIALOG_WAYPOINTDESCEDIT:
			dialog = getEditDescription().show();
			break;
		case DIALOG_DELETEWAYPOINT:
			dialog = (new YesNoDialog(this, id)).getDialog(R.string.surewantdeletewaypoint);
			break;
		case DIALOG_HELP_WAYPOINTEDIT:
			dialog = (new OKDialog(mActivity)).getDialog(R.string.waypointedithelptitle, R.string.waypointedithelp, android.R.string.ok);
			break;

		// Unknown ids yield no dialog.
		default:
			dialog = null;
			break;
		}
		return dialog;
	}


	protected int getActivityID() {
		return ACTIVITY_WAYPOINTEDIT;
	}


	private PromptDialog getEditDescription() {
		String lDefault;
		// Text kept in mSavedData is offered first; otherwise the prompt starts with the
		// waypoint's current description.
		if (mSavedData.equals("")) {
			lDefault = mLoadedWaypoint.getDescription();
		}
		else {
			lDefault = mSavedData;
		}
		PromptDialog dlg = new PromptDialog(WaypointEdit.this, R.string.nullvalue, R.string.nullvalue, lDefault, true) {
			@Override
			public void onOkClicked(String input) {
				String lDescription = input;
				// Empty or null input leaves the description unchanged; the kept text is cleared
				// either way before the dialog is dismissed.
				if (lDescription != null && !lDescription.equals("")) {
					setDialogReturn(true, lDescription, DIALOG_WAYPOINTDESCEDIT);
				}
				mSavedData = "";
				Globals.PDM.DismissAlertDialog(true);
			}
		};
		mCurrentPromptDialog = dlg;
		return dlg;
	}
	
	public void runHelpScreen() {
		AddAlertDialog(DIALOG_HELP_WAYPOINTEDIT);
	}
	
	public void runHelpScreen(View view) {
		runHelpScreen();
	}
}
