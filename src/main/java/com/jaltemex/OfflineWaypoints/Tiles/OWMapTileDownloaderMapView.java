package com.jaltemex.OfflineWaypoints.Tiles;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;

/**
 * The map's own downloads. They run at priority, so batch downloads of the same source wait
 * while the map fetches what it shows.
 */
public class OWMapTileDownloaderMapView extends OWMapTileDownloaderBase {

	public OWMapTileDownloaderMapView(final IRegisterReceiver pRegisterReceiver, final WebTileSourceBase pTileSource,
			final IFilesystemCache pFilesystemCache, final INetworkAvailablityCheck pNetworkAvailablityCheck) {
		super(pRegisterReceiver, pTileSource, pFilesystemCache, pNetworkAvailablityCheck, true);
	}
}
