/*
 * Background task that spins until the map view has a non-zero width, which happens once layout is
 * done. It then sleeps half a second and reads the view's position on screen.
 */
package com.jaltemex.OfflineWaypoints.views;

import android.os.AsyncTask;

public class WaitToGetTop extends AsyncTask<Object, Void, String> {
    
	private OWMapView mOsmv;
	OWOverlay mPointViewOverlay;
	
    @Override
    protected void onPreExecute() {
    }

    public WaitToGetTop(OWMapView pOsmv, int pZoom, OWOverlay pPointViewOverlay) {
    	mOsmv = pOsmv;
    	mPointViewOverlay = pPointViewOverlay;
    }
    
    /**
     * Leaves mPointViewOverlay null.
     */
    public WaitToGetTop(OWMapView pOsmv) {
    	mOsmv = pOsmv;
    }
    
    @Override
    protected String doInBackground(Object... params) {
    	//Wait until the view has been laid out.
    	while (mOsmv.getWidth() == 0) { }
		
		try {
			Thread.sleep(500L);
			
			int lLocs[] = new int[2];
			mOsmv.getLocationOnScreen(lLocs);
			// Index 1 of getLocationOnScreen's result is the view's distance from the top of the
			// screen.
			int lTop = lLocs[1];
		} catch (InterruptedException e) {
		}
		
		return "success";
    }

    @Override
    protected void onPostExecute(String result) { 
    	if (result.equals("success")) {	
    	}
    }
}
