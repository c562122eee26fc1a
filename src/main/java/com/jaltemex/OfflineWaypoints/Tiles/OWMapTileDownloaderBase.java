package com.jaltemex.OfflineWaypoints.Tiles;

import android.graphics.drawable.Drawable;

import com.jaltemex.OfflineWaypoints.Globals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase.LowMemoryException;
import org.osmdroid.tileprovider.util.StreamUtils;

/**
 * Downloads tiles over HTTP on the executor Globals.TDM keeps for the tile source. Priority
 * downloaders pause the non-priority ones of the same source while they run.
 */
public abstract class OWMapTileDownloaderBase extends OWMapTileModuleProviderBase {

	private final IFilesystemCache mFilesystemCache;

	/**
	 * Null means the network is not checked before a download.
	 */
	private final INetworkAvailablityCheck mNetworkAvailablityCheck;

	private final boolean mPriority;

	private volatile boolean mPaused = false;

	public OWMapTileDownloaderBase(final IRegisterReceiver pRegisterReceiver, final WebTileSourceBase pTileSource,
			final IFilesystemCache pFilesystemCache, final INetworkAvailablityCheck pNetworkAvailablityCheck,
			final boolean pPriority) {
		super(pRegisterReceiver, pTileSource, TILE_DOWNLOAD_MAXIMUM_QUEUE_SIZE);
		mFilesystemCache = pFilesystemCache;
		mNetworkAvailablityCheck = pNetworkAvailablityCheck;
		mPriority = pPriority;
	}

	@Override
	protected Runnable getTileLoader() {
		return new TileLoader() {
			@Override
			public void ProcessRequest(final MapTileRequestState pState) {
				final WebTileSourceBase tileSource = mTileSource;
				if (tileSource == null
						|| (mNetworkAvailablityCheck != null && !mNetworkAvailablityCheck.getNetworkAvailable())) {
					tileLoadedFailed(pState);
					return;
				}
				final MapTile tile = pState.getMapTile();
				HttpURLConnection connection = null;
				InputStream in = null;
				Drawable drawable = null;
				try {
					final String url;
					// getBaseUrl steps a counter that the loader threads share.
					synchronized (tileSource) {
						url = tileSource.getTileURLString(tile);
					}
					connection = (HttpURLConnection) new URL(url).openConnection();
					// Only a 2xx response counts as a tile.
					if (connection.getResponseCode() / 100 == 2) {
						in = connection.getInputStream();
						final ByteArrayOutputStream data = new ByteArrayOutputStream();
						StreamUtils.copy(in, data);
						final ByteArrayInputStream byteStream = new ByteArrayInputStream(data.toByteArray());
						mFilesystemCache.saveFile(tileSource, tile, byteStream);
						byteStream.reset();
						drawable = tileSource.getDrawable(byteStream);
					}
				} catch (final IOException e) {
				} catch (final LowMemoryException e) {
				} finally {
					StreamUtils.closeStream(in);
					if (connection != null) {
						connection.disconnect();
					}
				}
				if (drawable == null) {
					tileLoadedFailed(pState);
				} else {
					removeTileFromQueues(tile);
					pState.getCallback().mapTileRequestCompleted(pState, drawable);
				}
			}

			@Override
			protected void onTileLoaderShutdown() {
				Globals.TDM.onTileLoaderShutdown(OWMapTileDownloaderBase.this);
			}
		};
	}

	@Override
	protected String getName() {
		return "Online Tile Download Provider";
	}

	@Override
	protected String getThreadGroupName() {
		return "downloader";
	}

	@Override
	public boolean getUsesDataConnection() {
		return true;
	}

	@Override
	public void loadMapTileAsync(final MapTileRequestState pState) {
		synchronized (mQueueLockObject) {
			mPending.put(pState.getMapTile(), pState);
		}
		Globals.TDM.execute(this);
	}

	public int getThreadCount() {
		return mTileSource.getMaxThreads();
	}

	public boolean getPriority() {
		return mPriority;
	}

	public int getPendingTiles() {
		synchronized (mQueueLockObject) {
			return mPending.size();
		}
	}

	public boolean getIsPaused() {
		return mPaused;
	}

	public void setPaused(final boolean pPaused) {
		mPaused = pPaused;
		if (!pPaused) {
			// Tiles queued while a priority download ran got no loader from Globals.TDM, so they
			// are handed over again now.
			for (int x = getPendingTiles(); x > 0; x--) {
				Globals.TDM.execute(this);
			}
		}
	}

	/**
	 * Called by Globals.TDM when a non-priority downloader has fewer tiles pending than threads.
	 */
	public void onDownloadIdle() {
	}
}
