/*
 * Writes a downloaded tile stream to a file under SharedConfig.TILE_PATH_BASE, named by the
 * source's relative tile path plus TILE_PATH_EXTENSION, and creates missing parent folders first.
 * saveFile returns true only when the copy completes. A folder that cannot be made, or an
 * IOException, yields false, and the output stream is closed in both cases.
 */
package com.jaltemex.OfflineWaypoints.Tiles;

import com.jaltemex.OfflineWaypoints.Globals;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.util.StreamUtils;

public class OWTileWriter implements IFilesystemCache, OpenStreetMapTileProviderConstants {

	@Override
	public boolean saveFile(final ITileSource pTileSource, final MapTile pTile, final InputStream pStream) {
		final File file = new File(SharedConfig.TILE_PATH_BASE, pTileSource.getTileRelativeFilenameString(pTile) + TILE_PATH_EXTENSION);
		final File parent = file.getParentFile();
		if (!parent.exists() && !createFolderAndCheckIfExists(parent)) {
			return false;
		}

		BufferedOutputStream outputStream = null;

		try {
			outputStream = new BufferedOutputStream(new FileOutputStream(file.getPath()), StreamUtils.IO_BUFFER_SIZE);
			long length = StreamUtils.copy(pStream, outputStream); // save file
			// Copied byte counts are added only when the total is already positive, so a zero
			// total is left at zero.
			if (Globals.UsedCacheSpace > 0) {
				Globals.UsedCacheSpace += length;
			}
			return true;
		} catch (final IOException e) {
		} finally {
			if (outputStream != null) {
				StreamUtils.closeStream(outputStream);
			}
		}
		return false;
	}

	/*
	 * Creates the folder; if that fails, waits briefly and checks whether it exists anyway.
	 */
	private boolean createFolderAndCheckIfExists(final File pFile) {
		// mkdirs also returns false when the folder already exists, for example when it appeared
		// between the exists check and this call. The pause and the second check accept that case.
		if (pFile.mkdirs()) {
			return true;
		}
		// if you can't create a file and it doesn't exist, we have a problem
		try { Thread.sleep(500); } catch (InterruptedException ignored) {}
		if (!pFile.exists()) {
			return false;
		}
		return true;
	}

}
