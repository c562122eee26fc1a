/*
 * Builds an area around a point by moving a zoom-dependent distance in each compass direction and
 * keeping the NW and SE corners.
 */
package com.jaltemex.OfflineWaypoints.PointMath;

import com.jaltemex.OfflineWaypoints.Globals;

import org.osmdroid.util.GeoPoint;

public class GeoPointArea
  {
  public final GeoPoint NorthWestPoint;
  public final GeoPoint SouthEastPoint;

  public GeoPointArea(GeoPoint pPoint, int pZoom)
    {
    NorthWestPoint = getNorthWestPoint(pPoint, pZoom);
    SouthEastPoint = getSouthEastPoint(pPoint, pZoom);
    }

  private static GeoPoint getNorthWestPoint(GeoPoint pPoint, int pZoom)
    {
    // pZoom is 1-based and must fall within Globals.ZoomTimesByTotal; the corner takes its
    // latitude from the northward move and its longitude from the westward move, so each move
    // supplies one coordinate.
    GeoPoint lNorthPoint = pPoint.destinationPoint(Globals.ZoomTimesByTotal[pZoom - 1], Globals.NORTH);
    GeoPoint lWestPoint = pPoint.destinationPoint(Globals.ZoomTimesByTotal[pZoom - 1], Globals.WEST);
    return new GeoPoint(lNorthPoint.getLatitudeE6(), lWestPoint.getLongitudeE6());
    }

  private static GeoPoint getSouthEastPoint(GeoPoint pPoint, int pZoom)
    {
    GeoPoint lEastPoint = pPoint.destinationPoint(Globals.ZoomTimesByTotal[pZoom - 1], Globals.EAST);
    GeoPoint lSouthPoint = pPoint.destinationPoint(Globals.ZoomTimesByTotal[pZoom - 1], Globals.SOUTH);
    return new GeoPoint(lSouthPoint.getLatitudeE6(), lEastPoint.getLongitudeE6());
    }
  }
