/*
 * Base builder for the app's dialogs: every dialog built from OWBuilder reports a cancel to
 * Globals.PDM, which dismisses the current alert dialog and clears its record.
 */
package com.jaltemex.OfflineWaypoints.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jaltemex.OfflineWaypoints.Globals;

public class OWAlertDialog extends AlertDialog  
{

	public OWAlertDialog(Context context) 
	{
		super(context);
	}
	
	public static class OWBuilder extends AlertDialog.Builder
	{
		public OWBuilder(Context pContext) 
		{
			super(pContext);
			
			setOnCancelListener(new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					Globals.PDM.DismissAlertDialog(true);
				}
			});
		}
	}
}
