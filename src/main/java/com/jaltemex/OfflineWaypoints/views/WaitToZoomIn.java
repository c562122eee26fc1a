/*
 * Background task that waits until the map view has a non-zero width before zooming. Only when a
 * point view overlay is given does it also pause half a second. Then, on the UI thread, it builds
 * a BoundingArea for the current tile source's maximum zoom and zooms to it. It then clears the
 * overlay's pressing-button flag.
 */
package com.jaltemex.OfflineWaypoints.views;

import android.os.AsyncTask;

import com.jaltemex.OfflineWaypoints.PointMath.BoundingArea;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;

public class WaitToZoomIn extends AsyncTask<Object, Void, String> {
    
	private OWMapView mOsmv;
	OWOverlay mPointViewOverlay;
	/**
	 * -1 means no zoom was given, so all points' bounding box is used instead of a selected area.
	 */
	private int mZoom = -1;
	
    @Override
    protected void onPreExecute() {
    }

    /**
     * With this constructor mZoom stays -1 and there is no overlay, so there is no pause and no
     * flag to clear.
     */
    public WaitToZoomIn(OWMapView pOsmv) {
    	mOsmv = pOsmv;
    }
    
    public WaitToZoomIn(OWMapView pOsmv, int pZoom, OWOverlay pPointViewOverlay) {
    	mOsmv = pOsmv;
    	mZoom = pZoom;
    	mPointViewOverlay = pPointViewOverlay;
    }
    
    @Override
    protected String doInBackground(Object... params) {
    	//Wait until the view has been laid out before zooming.
    	while (mOsmv.getWidth() == 0) { }
		
		//So the user can't spam the point view buttons
    	if (mPointViewOverlay != null)
    	{
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
		}
    	}
		
		return "success";
    }

    @Override
    protected void onPostExecute(String result) { 
    	if (result.equals("success")) {	
    		
    		if (mZoom == -1) {
    			BoundingArea lArea = new BoundingArea(OWTileSourceFactory.getCurrentTileSource().getMaximumZoomLevel());
    			mOsmv.zoomToBoundingBox(lArea.GetBoundingBoxOfPoints());
    		} else {
    			BoundingArea lArea = new BoundingArea(OWTileSourceFactory.getCurrentTileSource().getMaximumZoomLevel());
    			// Zooms to the area BoundingArea selects for the requested zoom, then forces a
    			// redraw.
    			mOsmv.zoomToBoundingBox(lArea.getSelectArea(mZoom));
    			mOsmv.invalidate();
    		}
    		if (mPointViewOverlay != null)
    			mPointViewOverlay.setPressingButton(false);
    	}
    }
}
