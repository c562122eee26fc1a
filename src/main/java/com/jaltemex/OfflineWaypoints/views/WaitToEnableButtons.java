/*
 * Background task that waits half a second and then, on the UI thread, clears the overlay's
 * pressing-button flag, so point view buttons respond again.
 */
package com.jaltemex.OfflineWaypoints.views;

import android.os.AsyncTask;

public class WaitToEnableButtons extends AsyncTask<Object, Void, String> {
    
	OWOverlay mPointViewOverlay;
	
    @Override
    protected void onPreExecute() {
    }

    public WaitToEnableButtons(OWOverlay pPointViewOverlay) {
    	mPointViewOverlay = pPointViewOverlay;
    }
    
    @Override
    protected String doInBackground(Object... params) {
    	//So the user can't spam the point view buttons
		try {
			// An interruption ends the wait early but still returns "success", so the flag is
			// cleared anyway.
			Thread.sleep(500L);
		} catch (InterruptedException e) {
		}
		
		return "success";
    }

    @Override
    protected void onPostExecute(String result) { 
    	if (result.equals("success")) {	
    		mPointViewOverlay.setPressingButton(false);
    	}
    }
}
