/*
 * Extracts every entry of a zip archive into a TEMP folder under the shared base path and returns
 * the extracted files. The constructor makes that folder. UnzipAll then streams each entry to
 * disk, recreating its subfolders, and records in KMLIndex the position of a file whose name ends
 * in .kml. Entries that resolve outside the folder are skipped.
 */
package com.jaltemex.OfflineWaypoints.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.osmdroid.tileprovider.constants.SharedConfig;

public class ZipFile
	{
		private File _zipFile;
		private File _location;
		
		/**
		 * Index into the list UnzipAll returns. It stays 0 when no .kml entry is found, and when
		 * there are several .kml entries the last one wins.
		 */
		public int	KMLIndex = 0;
		
		public ZipFile(File zipFile)
			{
				_zipFile = zipFile;
				
				_location = new File(SharedConfig.BASEPATH.toString() + "/TEMP/");
				
				_location.mkdirs();
			}
		
		public List<File> UnzipAll()
			{
				List<File> ZipContents = new ArrayList<File>();
				
				try
					{
						// Counts only extracted files, so skipped entries and folder entries don't
						// shift KMLIndex; the count matches each file's position in ZipContents.
						int lIndex = 0;
						
						FileInputStream fin = new FileInputStream(_zipFile);
						ZipInputStream zin = new ZipInputStream(fin);
						ZipEntry ze = null;
						while ((ze = zin.getNextEntry()) != null)
							{
								Log.v("Decompress", "Unzipping " + ze.getName());
								
								File lNewFile = new File(_location.getPath() + File.separator + ze.getName());
								
								// Skip entries that would end up outside the temp folder
								if (!lNewFile.getCanonicalPath().startsWith(_location.getCanonicalPath() + File.separator))
									{
										zin.closeEntry();
										continue;
									}
								
								// A folder entry only makes its folder.
								if (ze.isDirectory())
									{
										lNewFile.mkdirs();
										zin.closeEntry();
										continue;
									}
								
								// An entry can name a file in a subfolder with no folder entry
								// before it, so the parent folders are made here.
								lNewFile.getParentFile().mkdirs();
								
								byte[] buffer = new byte[1024];
								{
									BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(lNewFile.toString()), buffer.length);
									int size;
									// Copies in 1024-byte chunks until read returns -1 at the end
									// of the current entry.
									while ((size = zin.read(buffer, 0, buffer.length)) != -1)
										{
											bos.write(buffer, 0, size);
										}
									zin.closeEntry();
									bos.flush();
									bos.close();
								}
								
								// Check for the KML file
								if (ze.getName().endsWith(".kml"))
									{
										KMLIndex = lIndex;
									}
								
								ZipContents.add(lNewFile);
								
								lIndex++;
							}
						zin.close();
					}
				catch (Exception e)
					{
						// Any error stops extraction and is only logged; files extracted before
						// the error are still returned.
						Log.e("Decompress", "unzip", e);
					}
				
				return ZipContents;
			}
	}
