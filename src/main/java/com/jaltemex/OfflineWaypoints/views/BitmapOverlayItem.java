package com.jaltemex.OfflineWaypoints.views;

import android.graphics.drawable.Drawable;

import com.jaltemex.OfflineWaypoints.Parsers.MapWaypoint;

import org.osmdroid.views.overlay.OverlayItem;

/**
 * This class extends {@link OverlayItem} and keeps the {@link MapWaypoint} it shows, using the given icon as marker.
 */
public class BitmapOverlayItem extends OverlayItem
	{
		private MapWaypoint mWaypoint;
		
		public BitmapOverlayItem(MapWaypoint pWaypoint, Drawable pIcon)
			{
				// Empty uid; the title is the waypoint name and the snippet is its abbreviated
				// description.
				super("", pWaypoint.getName(), pWaypoint.getAbbvDescription(), pWaypoint.ToGeoPoint());
				
				mWaypoint = pWaypoint;
				// Replaces the marker field so the waypoint's own icon is drawn.
				mMarker = pIcon;
			}
		
		public MapWaypoint getMapWaypoint()
			{
				return mWaypoint;
			}
	}
