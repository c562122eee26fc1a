/*
 * Measures how much disk space the tile cache under SharedConfig.TILE_PATH_BASE uses, and checks
 * whether a given tile is cached and still fresh. The constructor starts a low-priority background
 * thread that walks the directory tree and adds file sizes into the static mUsedCacheSpace. The
 * thread copies the total into Globals.UsedCacheSpace only once the walk ends, so readers see 0
 * until then.
 */
package com.jaltemex.OfflineWaypoints;

import com.jaltemex.OfflineWaypoints.Tiles.WebTileSourceBase;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.constants.SharedConfig;

public class TileCacheManager implements OpenStreetMapTileProviderConstants {
	public static long mUsedCacheSpace;

	public TileCacheManager() {
		// Both counters are reset before the thread starts, so each new instance counts from zero.
		Globals.UsedCacheSpace = 0;
		mUsedCacheSpace = 0;
		Thread t = new Thread() {
			@Override
			public void run() {
				calculateDirectorySize(SharedConfig.TILE_PATH_BASE);
				Globals.UsedCacheSpace = mUsedCacheSpace;
			}
		};
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	protected void calculateDirectorySize(final File pDirectory) {
		final File[] lFiles = pDirectory.listFiles();
		if (lFiles != null) {
			for (final File file : lFiles) {
				if (file.isFile()) {
					mUsedCacheSpace += file.length();
				}
				// Skips directories that are links elsewhere, so a link pointing back up the tree
				// cannot cause endless recursion or count files twice.
				if (file.isDirectory() && !isSymbolicDirectoryLink(pDirectory, file)) {
					calculateDirectorySize(file);
				}
			}
		}
	}

	private boolean isSymbolicDirectoryLink(File pParentDirectory, File pDirectory) {
		// A directory counts as a real child only when its canonical parent equals the parent's
		// canonical path. If resolving a path fails, the default of true treats it as a link, so
		// it is skipped.
		boolean result = true;
		try {
			String canonicalParentPath1 = pParentDirectory.getCanonicalPath();
			String canonicalParentPath2 = pDirectory.getCanonicalFile().getParent();
			if (canonicalParentPath1.equals(canonicalParentPath2))
				result = false;
		} catch (IOException | NoSuchElementException e) {}
		return result;
	}
	
	public boolean TileExist(MapTile pTile, WebTileSourceBase pTileSource)
	{
		File file = new File(SharedConfig.TILE_PATH_BASE, pTileSource.getTileRelativeFilenameString(pTile) + TILE_PATH_EXTENSION);
        // Reports a tile as present only when its file exists and Globals.isFileExpired does not
        // consider it expired.
        return file.exists() && !Globals.isFileExpired(file);
	}
}
