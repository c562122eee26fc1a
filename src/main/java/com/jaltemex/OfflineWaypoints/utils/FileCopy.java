package com.jaltemex.OfflineWaypoints.utils;

import com.jaltemex.OfflineWaypoints.Globals;

import java.io.File;
import java.io.IOException;

/**
 * Copies one file to another, through the same byte copy that Save As uses for icons.
 */
public class FileCopy
	{
		public static void copy(File pSource, File pDestination) throws IOException
			{
				Globals.getWPStyles().fileCopy(pSource, pDestination);
			}
	}
