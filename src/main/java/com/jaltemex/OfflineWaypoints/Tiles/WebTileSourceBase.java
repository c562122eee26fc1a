/*
 * Extends osmdroid's XY tile source with a per-source thread count and a list of base URLs that
 * tile requests rotate through. Each tile URL is the next base URL followed by zoom, x, y and the
 * file ending.
 */
package com.jaltemex.OfflineWaypoints.Tiles;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

public class WebTileSourceBase extends XYTileSource
	{
		final private int mMaxThreads;
		final private String[] mBaseUrls;
		
		public WebTileSourceBase(final String aName, final ResourceProxy.string aResourceId, final int aZoomMinLevel, final int aZoomMaxLevel, final int aTileSizePixels, final String aImageFilenameEnding, final int pMaxthreads, final String... aBaseUrl)
			{
				super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
				mMaxThreads = pMaxthreads;
				mBaseUrls = aBaseUrl;
			}
		
		public int getMaxThreads()
			{
				return mMaxThreads;
			}
		
		private int mURLCounter = 0;
		
		@Override
		public String getTileURLString(MapTile aTile)
			{
				// For zoom 12, x 5, y 7 this gives the next base URL, then "12/5/7", then the
				// image ending; no slash is added after the base URL.
				return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getX() + "/" + aTile.getY() + mImageFilenameEnding;
			}
		
		// Cycles through the base URLs on each call
		@Override
		protected synchronized String getBaseUrl()
			{
				// With three base URLs, successive calls return indexes 0, 1, 2, 0 and so on,
				// because the counter wraps to 0 as soon as it reaches the array length.
				// Synchronized so that concurrent callers each read and advance the counter in one
				// step.
				int lCounter = mURLCounter;
				mURLCounter++;
				
				if (mURLCounter == mBaseUrls.length)
					{
						mURLCounter = 0;
					}
				
				return mBaseUrls[lCounter];
			}
		
		public int getBaseURLsLength()
			{
				return mBaseUrls.length;
			}
	}
