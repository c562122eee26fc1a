/*
 * Pairs a button's image with its help message id for the help list.
 */
package com.jaltemex.OfflineWaypoints.views;

import android.graphics.drawable.BitmapDrawable;

public class HelpListItem
	{
		public HelpListItem(BitmapDrawable pimage, int pstring)
			{
				image = pimage;
				string = pstring;
			}
		
		public int						string;
		public BitmapDrawable	image;
	}
