/*
 * Saves downloaded map tiles into osmdroid's file cache. saveFile builds the tile's path under the
 * shared tile base folder and makes any missing parent folders through
 * createFolderAndCheckIfExists. It then copies the stream into the file and adds the byte count to
 * the app's used cache total. Success is reported as a boolean rather than as an exception.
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

public class TileWriter implements IFilesystemCache, OpenStreetMapTileProviderConstants
	{
		@Override
		public boolean saveFile(ITileSource pTileSource, MapTile pTile, InputStream pStream)
			{
				boolean success = false;
				
				// The path is the base folder, then the source's relative name for the tile, then
				// the tile extension, so each source and tile position maps to one file.
				final File file = new File(SharedConfig.TILE_PATH_BASE, pTileSource.getTileRelativeFilenameString(pTile) + TILE_PATH_EXTENSION);
				File parent = file.getParentFile();
				if (!parent.exists())
					if (!createFolderAndCheckIfExists(parent))
						return false;
				BufferedOutputStream outputStream = null;
				try
					{
						outputStream = new BufferedOutputStream(new FileOutputStream(file.getPath()), StreamUtils.IO_BUFFER_SIZE);
						long length = StreamUtils.copy(pStream, outputStream);
						
						// The running total only grows when it is already above zero; a value of
						// zero or less is left unchanged.
						if (Globals.UsedCacheSpace > 0)
							Globals.UsedCacheSpace += length;
						
						// This is set only after the copy finishes. An IOException while opening
						// or copying leaves it false, and the method then returns false.
						success = true;
					}
				catch (final IOException e)
					{
						
					}
				finally
					{
						if (outputStream != null)
							{
								StreamUtils.closeStream(outputStream);
							}
					}
				
				return success;
			}
		
		/**
		 * Returns true when mkdirs makes the folder. When mkdirs returns false, the folder counts
		 * as made only if it exists after half a second.
		 */
		private boolean createFolderAndCheckIfExists(File pFile)
			{
				if (!pFile.mkdirs())
					{
						try
							{
								// mkdirs can return false even though the folder got created,
								// so wait a moment and check again
								Thread.sleep(500);
							}
						catch (InterruptedException e)
							{
							}
						if (!pFile.exists())
							{
								return false;
							}
					}
				return true;
			}
	}
