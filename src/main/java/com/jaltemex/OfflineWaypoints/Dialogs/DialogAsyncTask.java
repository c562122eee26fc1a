/*
 * Runs a background job behind a progress dialog held by the shared Globals.PDM manager. The
 * constructor forces the manager's activity, and onPreExecute opens the dialog and sets its
 * maximum. onPostExecute dismisses the dialog and drops the application reference; subclasses
 * supply only doInBackground.
 */
package com.jaltemex.OfflineWaypoints.Dialogs;

import android.os.AsyncTask;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.MyApplication;

public abstract class DialogAsyncTask extends AsyncTask<Object, Void, String> 
{
	protected MyApplication mMyApplication;		
	private int mDialog;
	protected int mMax;
	
	@Override
    protected void onPreExecute() 
    {
		Globals.PDM.getCalledActivity().AddProgressDialog(mDialog);
    	Globals.PDM.setMax(mMax);
    }
	
	protected DialogAsyncTask(BaseActivity pActivity, MyApplication pMyApplication, int pDialog, int pMax)
	{
		// Forcing the activity here means getCalledActivity in onPreExecute finds one at once
		// instead of waiting for the timeout.
		Globals.PDM.setActivity(pActivity, true);
				
		mMyApplication = pMyApplication;
		mDialog = pDialog;
		mMax = pMax;
	}
	
	@Override
    protected void onPostExecute(String result) 
	{
		Globals.PDM.DismissProgressDialog(true);
		mMyApplication = null;       
    }
	
	abstract protected String doInBackground(Object... args);
}
