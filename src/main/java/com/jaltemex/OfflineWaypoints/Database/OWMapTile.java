package com.jaltemex.OfflineWaypoints.Database;

import org.osmdroid.tileprovider.MapTile;

/**
 * Adds a row id, a queue id and a failure counter to an osmdroid MapTile.
 */
public class OWMapTile extends MapTile {

	private long mID;
	private long mQueueID;
	private int mErrors = 0;
	
	public OWMapTile(long pID, long pQueueID, int pX, int pY, int pZoom) 
	{
		// MapTile takes zoom, x, y, while this constructor takes x, y, zoom.
		super(pZoom, pX, pY);
		mID = pID;
		mQueueID = pQueueID;
	}
	
	/**
	 * Here the queue id comes before the id, the reverse of the other constructor.
	 */
	public OWMapTile(MapTile pMapTile, long pQueueID, long pID)
	{
		super(pMapTile.getZoomLevel(), pMapTile.getX(), pMapTile.getY());
		mID = pID;
		mQueueID = pQueueID;
	}
	
	public void AddToError() {mErrors++;}
	public int getErrors() { return mErrors; }
	public long getID() {return mID;}
}
