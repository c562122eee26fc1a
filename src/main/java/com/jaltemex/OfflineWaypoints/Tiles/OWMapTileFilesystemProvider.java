/*
 * Serves tiles from the tile folder on a fixed pool of threads. loadMapTileAsync records the
 * request in mPending and hands the pool a loader, whose ProcessRequest reads the file through the
 * tile source and reports the tile as completed, expired or failed. A file older than
 * mMaximumCachedFileAge is still returned as a drawable, with its state set to EXPIRED. detach
 * shuts the pool down, and any request after that is stored but gets no loader.
 */
package com.jaltemex.OfflineWaypoints.Tiles;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.osmdroid.tileprovider.ExpirableBitmapDrawable;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.osmdroid.tileprovider.modules.ConfigurablePriorityThreadFactory;

/**
 * Reads tiles from the app's tile folder. Tiles older than the maximum age are handed back as
 * expired, so the next provider (the downloader) refreshes them.
 */
public class OWMapTileFilesystemProvider extends OWMapTileModuleProviderBase {

	/**
	 * In milliseconds, since it is subtracted from System.currentTimeMillis and compared with
	 * lastModified.
	 */
	private final long mMaximumCachedFileAge;

	private final ExecutorService mExecutor;

	public OWMapTileFilesystemProvider(final IRegisterReceiver pRegisterReceiver,
			final WebTileSourceBase pTileSource, final long pMaximumCachedFileAge) {
		super(pRegisterReceiver, pTileSource, TILE_FILESYSTEM_MAXIMUM_QUEUE_SIZE);
		mMaximumCachedFileAge = pMaximumCachedFileAge;
		// A pool that has been shut down rejects any further loader, which loadMapTileAsync
		// catches.
		mExecutor = Executors.newFixedThreadPool(NUMBER_OF_TILE_FILESYSTEM_THREADS,
				new ConfigurablePriorityThreadFactory(Thread.NORM_PRIORITY, getThreadGroupName()));
	}

	@Override
	protected String getName() {
		return "File System Cache Provider";
	}

	@Override
	protected String getThreadGroupName() {
		return "filesystem";
	}

	@Override
	public boolean getUsesDataConnection() {
		return false;
	}

	@Override
	protected Runnable getTileLoader() {
		return new TileLoader() {
			@Override
			public void ProcessRequest(final MapTileRequestState pState) {
				final WebTileSourceBase tileSource = mTileSource;
				final MapTile tile = pState.getMapTile();
				if (tileSource != null) {
					// SharedConfig's folder, not the osmdroid constant of the same name.
					final File file = new File(SharedConfig.TILE_PATH_BASE, tileSource.getTileRelativeFilenameString(tile) + TILE_PATH_EXTENSION);
					if (file.exists()) {
						final Drawable drawable = tileSource.getDrawable(file.getPath());
						if (drawable != null) {
							removeTileFromQueues(tile);
							// The test is strictly less-than: with a maximum age of 1000 and the
							// time at 5000, a file modified at 3999 is expired and one modified at
							// 4000 is not.
							if (file.lastModified() < System.currentTimeMillis() - mMaximumCachedFileAge) {
								drawable.setState(new int[] { ExpirableBitmapDrawable.EXPIRED });
								pState.getCallback().mapTileRequestExpiredTile(pState, drawable);
							} else {
								pState.getCallback().mapTileRequestCompleted(pState, drawable);
							}
							return;
						}
					}
				}
				// Reached when there is no tile source, no file, or a file that doesn't decode to
				// a drawable.
				tileLoadedFailed(pState);
			}

			@Override
			protected void onTileLoaderShutdown() {
			}
		};
	}

	@Override
	public void loadMapTileAsync(final MapTileRequestState pState) {
		synchronized (mQueueLockObject) {
			// The request is stored under the queue lock before its loader is submitted.
			mPending.put(pState.getMapTile(), pState);
		}
		try {
			mExecutor.execute(getTileLoader());
		} catch (final RejectedExecutionException e) {
			// The provider has been detached.
		}
	}

	@Override
	public void detach() {
		super.detach();
		// From here on, execute throws RejectedExecutionException, which loadMapTileAsync ignores.
		mExecutor.shutdown();
	}
}
