package com.jaltemex.OfflineWaypoints.Tiles;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;

/**
 * A web tile source whose servers take the row before the column, as the Esri MapServer tiles do.
 */
public class WebTileSourceReverse extends WebTileSourceBase
	{
		public WebTileSourceReverse(final String aName, final ResourceProxy.string aResourceId, final int aZoomMinLevel, final int aZoomMaxLevel, final int aTileSizePixels, final String aImageFilenameEnding, final int pMaxthreads, final String... aBaseUrl)
			{
				super(aName, aResourceId, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, pMaxthreads, aBaseUrl);
			}
		
		@Override
		public String getTileURLString(MapTile aTile)
			{
				// For zoom 5, x 10, y 12 this gives base + "5/12/10", with no file ending.
				return getBaseUrl() + aTile.getZoomLevel() + "/" + aTile.getY() + "/" + aTile.getX();
			}
	}
