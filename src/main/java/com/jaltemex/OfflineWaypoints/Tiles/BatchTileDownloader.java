package com.jaltemex.OfflineWaypoints.Tiles;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jaltemex.OfflineWaypoints.Globals;

import org.osmdroid.tileprovider.IMapTileProviderCallback;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

/**
 * Downloads tiles into the tile folder outside the map's own requests. Subclasses receive each
 * tile's result and are told through executeWhenIdle when the downloader runs short of work.
 */
public abstract class BatchTileDownloader extends OWMapTileDownloaderBase implements IMapTileProviderCallback {

	public BatchTileDownloader(final Context pContext, final WebTileSourceBase pTileSource, final boolean pPriority) {
		super(new SimpleRegisterReceiver(pContext), pTileSource, new TileWriter(), null, pPriority);
	}

	/**
	 * With pCheckCache set, a tile the cache already holds fresh is not downloaded again.
	 */
	public void download(final MapTile pTile, final boolean pCheckCache) {
		if (pCheckCache && Globals.CacheManager.TileExist(pTile, mTileSource)) {
			return;
		}
		loadMapTileAsync(new MapTileRequestState(pTile, new MapTileModuleProviderBase[] { this }, this));
	}

	public abstract void executeWhenIdle();

	@Override
	public void onDownloadIdle() {
		executeWhenIdle();
	}

	@Override
	public void mapTileRequestExpiredTile(final MapTileRequestState pState, final Drawable pDrawable) {
		mapTileRequestCompleted(pState, pDrawable);
	}

	@Override
	public boolean useDataConnection() {
		return true;
	}
}
