/*
 * Builds an OK dialog whose view holds a message and a checkbox. Ticking or unticking the box
 * stores the inverse of its state for this dialog ID through Globals.setHelpMenu. Construct it
 * first, then call getDialog with the title and message resources; OK dismisses the dialog through
 * Globals.PDM.
 */
package com.jaltemex.OfflineWaypoints.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;

public class OKDialogDismiss extends OWAlertDialog.OWBuilder implements DialogInterface.OnClickListener
{
	private final CompoundButton.OnCheckedChangeListener mCheckListener ;
	private final View mCheckBoxView;
	private int mDialogID;

	public OKDialogDismiss( final Context pContext,  int pDialogID)
	{
		super(pContext);

		mDialogID = pDialogID; 
		
		mCheckListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Example: ticking the box calls setHelpMenu(mDialogID, false), and unticking it
				// again stores true.
				Globals.setHelpMenu(mDialogID, !isChecked);		
			}
		};
		
		mCheckBoxView = View.inflate(pContext, R.layout.checkbox, null);
		CheckBox checkBox = (CheckBox) mCheckBoxView.findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(mCheckListener);
		setView(mCheckBoxView);
	}

	public AlertDialog getDialog(int pTitle, int pMsg)
	{		
		setTitle(pTitle);
		
		// The message view belongs to the inflated checkbox layout, so getDialog relies on the
		// constructor having set mCheckBoxView.
		TextView lTextbox = (TextView) mCheckBoxView.findViewById(R.id.dialogmsg);
		lTextbox.setText(pMsg);
		
		setNeutralButton(android.R.string.ok, this);
						
		return create();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Globals.PDM.DismissAlertDialog(true);		
	}
}
