package com.jaltemex.OfflineWaypoints.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap scaling and the KML icon recolouring.
 */
public class BitmapHelper
	{
		/**
		 * Returns the bitmap stretched to exactly pWidth by pHeight pixels.
		 */
		public static Bitmap scaleToFill(Bitmap pBitmap, int pWidth, int pHeight)
			{
				return Bitmap.createScaledBitmap(pBitmap, pWidth, pHeight, true);
			}
		
		/**
		 * Writes a copy of pIcon beside it in which every pixel of pFromColor takes pToColor, scaled
		 * by pScale. Both colours are KML colours with the alpha cut off, so they read blue, green,
		 * red: "0000ff" is red. Returns the new file's name, or pIcon's own name when it can't be
		 * read or the copy can't be written.
		 */
		public static String ReplaceBitMapColorAndScale(File pIcon, String pFromColor, String pToColor, float pScale)
			{
				Bitmap lIcon = BitmapFactory.decodeFile(pIcon.toString());
				if (lIcon == null)
					return pIcon.getName();
				
				int lFrom = KmlColorToRGB(pFromColor);
				int lTo = KmlColorToRGB(pToColor);
				int lWidth = lIcon.getWidth();
				int lHeight = lIcon.getHeight();
				int[] lPixels = new int[lWidth * lHeight];
				lIcon.getPixels(lPixels, 0, lWidth, 0, 0, lWidth, lHeight);
				for (int x = 0; x < lPixels.length; x++)
					{
						// The pixel's own alpha is kept.
						if ((lPixels[x] & 0xFFFFFF) == lFrom)
							lPixels[x] = (lPixels[x] & 0xFF000000) | lTo;
					}
				Bitmap lColored = Bitmap.createBitmap(lPixels, lWidth, lHeight, Bitmap.Config.ARGB_8888);
				Bitmap lScaled = scaleToFill(lColored, Math.max(1, Math.round(lWidth * pScale)), Math.max(1, Math.round(lHeight * pScale)));
				
				String lName = pIcon.getName();
				int lDot = lName.lastIndexOf('.');
				if (lDot > 0)
					lName = lName.substring(0, lDot);
				lName += "_" + pToColor + "_" + pScale + ".png";
				
				try
					{
						FileOutputStream lOut = new FileOutputStream(new File(pIcon.getParentFile(), lName));
						lScaled.compress(Bitmap.CompressFormat.PNG, 100, lOut);
						lOut.close();
					}
				catch (IOException e)
					{
						return pIcon.getName();
					}
				return lName;
			}
		
		private static int KmlColorToRGB(String pColor)
			{
				int lColor = (int) Long.parseLong(pColor, 16);
				return Color.rgb(lColor & 0xFF, (lColor >> 8) & 0xFF, (lColor >> 16) & 0xFF) & 0xFFFFFF;
			}
	}
