/*
 * Base for tile-loading modules that keep storage checks in step with media changes and feed
 * queued tile requests to worker runnables. The constructor runs Globals.checkStorageLocation once
 * and registers a receiver that runs it again on each media mount or unmount. Each TileLoader
 * repeatedly claims an unclaimed pending request under mQueueLockObject by copying it into
 * mWorking, then hands it to the subclass's ProcessRequest until none remain. detach unregisters
 * the receiver and empties both queues, and setTileSource keeps only WebTileSourceBase sources.
 */
package com.jaltemex.OfflineWaypoints.Tiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jaltemex.OfflineWaypoints.Globals;

import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public abstract class OWMapTileModuleProviderBase extends MapTileModuleProviderBase {

	public class CantContinueException extends Exception {
		private static final long serialVersionUID = 146526524087765133L;

		public CantContinueException(final String pDetailMessage) {
			super(pDetailMessage);
		}

		public CantContinueException(final Throwable pThrowable) {
			super(pThrowable);
		}
	}
    /**
     * Registered in the constructor for media mount and unmount broadcasts; each one re-runs the
     * storage location check.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            Globals.checkStorageLocation();
        }
    }

	/** Your subclass of {@link TileLoader} will be your own inner class within your subclass. */
	protected abstract class TileLoader implements Runnable {

		/**
		 * Scans every pending tile and keeps the last one, in key iteration order, that no loader
		 * has claimed yet. That tile is copied into mWorking but also stays in mPending, so both
		 * maps hold it until removeTileFromQueues runs. Returns null when every pending tile is
		 * already being worked, which ends run.
		 */
		private MapTileRequestState nextTile() {
            synchronized (mQueueLockObject) {
				MapTile result = null;
				for (final MapTile pendingTile : mPending.keySet()) {
					if (!mWorking.containsKey(pendingTile)) {
						result = pendingTile;
					}
				}
				if (result != null) {
					mWorking.put(result, mPending.get(result));
				}
				return result != null ? mPending.get(result) : null;
			}
		}

		/**
		 * Drops the tile from both queues first, then reports the failure to the request's own
		 * callback.
		 */
		protected void tileLoadedFailed(final MapTileRequestState pState) {
			removeTileFromQueues(pState.getMapTile());
			pState.getCallback().mapTileRequestFailed(pState);
		}

		@Override
		public final void run() {
			MapTileRequestState state;
			// Each loader keeps pulling until nextTile finds nothing unclaimed, then calls
			// onTileLoaderShutdown exactly once.
			while ((state = nextTile()) != null) {
				ProcessRequest(state);
			}

			onTileLoaderShutdown();
		}

		public abstract void ProcessRequest(MapTileRequestState pState);

		protected abstract void onTileLoaderShutdown();
	}

	@Override
	protected abstract String getName();

	@Override
	protected abstract String getThreadGroupName();

	@Override
	protected abstract Runnable getTileLoader();

	@Override
	public abstract boolean getUsesDataConnection();

	@Override
	public abstract void loadMapTileAsync(final MapTileRequestState pState);

	@Override
	public int getMinimumZoomLevel() {
		// With no tile source set, the zoom limits fall back to the full range.
		return mTileSource != null ? mTileSource.getMinimumZoomLevel() : MINIMUM_ZOOMLEVEL;
	}

	@Override
	public int getMaximumZoomLevel() {
		return mTileSource != null ? mTileSource.getMaximumZoomLevel() : MAXIMUM_ZOOMLEVEL;
	}

	public WebTileSourceBase getTileSource() {
		return mTileSource;
	}

	@Override
	public void setTileSource(final ITileSource tileSource) {
		// Any source that is not a WebTileSourceBase clears mTileSource, so getTileSource returns
		// null and both zoom limits use the library defaults.
		if (tileSource instanceof WebTileSourceBase) {
			mTileSource = (WebTileSourceBase) tileSource;
		}
		else {
			mTileSource = null;
		}
	}

    private final IRegisterReceiver mRegisterReceiver;
    private MyBroadcastReceiver mBroadcastReceiver;

	protected WebTileSourceBase mTileSource;

	public OWMapTileModuleProviderBase(final IRegisterReceiver pRegisterReceiver,
                               final WebTileSourceBase pTileSource, final int pPendingQueueSize) {
		// pTileSource must be non-null, because its getMaxThreads sets the worker thread count
		// before anything else runs.
		super(pTileSource.getMaxThreads(), pPendingQueueSize);
        Globals.checkStorageLocation();
        mRegisterReceiver = pRegisterReceiver;
        mBroadcastReceiver =new MyBroadcastReceiver();
        final IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file URI, and a filter without a data scheme does not match
        // intents that have data.
        mediaFilter.addDataScheme("file");
        pRegisterReceiver.registerReceiver(mBroadcastReceiver, mediaFilter);
        setTileSource(pTileSource);
	}

    @Override
    public void detach() {
        // The null check lets detach be called more than once without unregistering twice.
        if (mBroadcastReceiver != null) {
            mRegisterReceiver.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        clearQueue();
    }

	/**
	 * Takes the same lock as nextTile, so a loader never claims a tile while it is being removed.
	 */
	void removeTileFromQueues(final MapTile mapTile) {
		synchronized (mQueueLockObject) {
			mPending.remove(mapTile);
			mWorking.remove(mapTile);
		}
	}

	/**
	 * Used by detach. Loaders then find an empty queue on their next nextTile call and shut down.
	 */
	private void clearQueue() {
		synchronized (mQueueLockObject) {
			mPending.clear();
			mWorking.clear();
		}
	}
}
