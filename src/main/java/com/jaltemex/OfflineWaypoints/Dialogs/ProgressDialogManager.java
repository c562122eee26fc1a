/*
 * Tracks at most one progress dialog and one alert dialog, each with an ID, plus the activity that
 * showed them; an ID above zero means that dialog counts as open. Setting either kind first
 * dismisses the other kind, so only one of them shows at a time. Dismissing clears the ID when
 * asked and forgets the activity once neither ID is set. getCalledActivity and setMax wait until a
 * progress ID or an activity exists, for up to lTimeOut milliseconds.
 */
package com.jaltemex.OfflineWaypoints.Dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Globals;

public class ProgressDialogManager
{
	private ProgressDialog mProgressDialog = null;
	private int mProgressDialogID = 0;
	
	private Dialog mLastAlertDialog = null;
	private int mLastAlertDialogID = 0;

	public int getLastAlertDialogID() { return mLastAlertDialogID; } 
	public int getCurrentProgressDialogID() { return mProgressDialogID; }	
	
	public void setActivity(BaseActivity pActivity, boolean pForceSetActivity) 
	{
		// Without the force flag, the activity is replaced only while a dialog is recorded as
		// open.
		if (getHasCurrentDialog() || pForceSetActivity)
		{
			mActivity = pActivity;
		}
	}
	
	public void setProgressDialog(BaseActivity pActivity, ProgressDialog pDialog, int pProgressDialogID)
	{
		DismissAlertDialog(true);

		mProgressDialog = pDialog;
		mProgressDialogID = pProgressDialogID;		
		mActivity = pActivity;	
	}
	
	public BaseActivity getCalledActivity()
	{
		waitUntilReady();

		return mActivity;
	}
	
	public void setAlertDialog(BaseActivity pActivity, Dialog pDialog, int pLastCalledID)
	{		
		DismissProgressDialog(true);
		
		// A previous alert is dismissed before it is replaced; DismissAlertDialog does nothing
		// when the stored ID is already 0.
		if (mLastAlertDialog != null)
		{
			DismissAlertDialog(true);
		}

		mLastAlertDialog = pDialog;
		mLastAlertDialogID = pLastCalledID;
		mActivity = pActivity;
	}
	
	public void CheckClearActivity()
	{
		if (!getHasCurrentDialog())
		{				
			mActivity =  null;
		}
	}
		
	public boolean getHasCurrentDialog()
	{
		return (mLastAlertDialogID > 0) || (mProgressDialogID > 0);
	}
	
	public void DismissAlertDialog(boolean pClear)
	{		
		if (mLastAlertDialogID > 0)
		{
			if (mLastAlertDialog != null)
			{
				mLastAlertDialog.dismiss();
				mLastAlertDialog = null;
			}			

			// With pClear false the ID survives, so getHasCurrentDialog stays true and
			// CheckClearActivity keeps the activity.
			if (pClear)
			{
				mLastAlertDialogID = 0;
			}
		
			CheckClearActivity();				
		}
	}	
	
	public void DismissProgressDialog(boolean pClear)
	{
		if (mProgressDialogID > 0)
		{						
			mProgressDialog.dismiss(); mProgressDialog = null; 	
			
			if (pClear)
			{
				mProgressDialogID = 0;
			}
			
			CheckClearActivity();
		}
	}
	
	// Busy-waits until a progress dialog or activity is set, or the timeout elapses
	public void waitUntilReady()
	{
		long lCurrentTime = System.currentTimeMillis();
		
		while ((mProgressDialogID == 0) && (mActivity == null) && (System.currentTimeMillis() - lCurrentTime <= lTimeOut))
		{
		}
	}
		
	public static long lTimeOut = 10000;
	public void updateProgress(int pProgress)
	{
		if (mProgressDialog != null )
		{
			// Throttles updates to one per Globals.ONE_SECOND; a call that arrives sooner after
			// the last applied update is dropped, not queued.
			if ((mLasttime + Globals.ONE_SECOND) < System.currentTimeMillis()  )
			{
				mLasttime = System.currentTimeMillis();
				
				try
				{
					mProgressDialog.setProgress(pProgress);
				} catch (Exception e)
				{
					if (e.getMessage() == "") { }
				}
			}
		}
	}

	long mLasttime = System.currentTimeMillis();
	public void setMax(int pMax)
	{
		waitUntilReady();
		
		if (mProgressDialogID > 0)
		{	
			if (!mProgressDialog.isIndeterminate())
			{				
				mProgressDialog.setMax(pMax); 
			}
		}
	}
	
	BaseActivity mActivity = null;

}
