/*
 * Builds the map's tile provider chain from two modules that share one tile source: a filesystem
 * cache module first and a network downloader second. The downloader saves the tiles it fetches
 * through an OWTileWriter. MapTileProviderArray tries its modules in list order, so a tile found
 * on disk is served before any download is attempted.
 */
package com.jaltemex.OfflineWaypoints.Tiles;

import android.content.Context;

import com.jaltemex.OfflineWaypoints.Globals;

import org.osmdroid.tileprovider.IMapTileProviderCallback;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;
import org.osmdroid.tileprovider.modules.NetworkAvailabliltyCheck;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

public class OWTileProvider extends MapTileProviderArray implements IMapTileProviderCallback {
    /**
     * Convenience constructor that derives the receiver registrar and the network check from the
     * context.
     */
    public OWTileProvider(final Context pContext, final WebTileSourceBase pTileSource) {
        this(new SimpleRegisterReceiver(pContext),
                 new NetworkAvailabliltyCheck(pContext), pTileSource);
    }

    public OWTileProvider(final IRegisterReceiver pRegisterReceiver,
                               final INetworkAvailablityCheck aNetworkAvailablityCheck,
                               final WebTileSourceBase pTileSource) {
        super(pTileSource, pRegisterReceiver);

        final OWTileWriter tileWriter = new OWTileWriter();

        OWMapTileFilesystemProvider fileSystemProvider = new OWMapTileFilesystemProvider(pRegisterReceiver, pTileSource, Globals.getMaxCachedFileAge());
        mTileProviderList.add(fileSystemProvider);

        OWMapTileDownloaderMapView downloaderProvider = new OWMapTileDownloaderMapView(pRegisterReceiver, pTileSource, tileWriter,
                aNetworkAvailablityCheck);
        // Added after the filesystem module, so it is consulted only for tiles that module does
        // not supply.
        mTileProviderList.add(downloaderProvider);
    }
}
