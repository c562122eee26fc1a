/*
 * Turns the base class's waypoints into a single latitude/longitude box. The box comes either from
 * distance-based corners for a zoom or from the whole tiles those corners touch. Both paths gather
 * corner GeoPoints and pass them to GetBoundingBoxOfPoints, which measures them in pixel space at
 * the deepest zoom and converts the pixel frame back to coordinates.
 */
package com.jaltemex.OfflineWaypoints.PointMath;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import microsoft.mappoint.TileSystem;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

public class BoundingArea extends PointAreaBase
  {

  public BoundingArea(int pMaxZoomForTileSource)
    {
    super(pMaxZoomForTileSource);
    }

  @Override
  protected Rect MapAreaRect(GeoPoint pPoint, int pZoom)
    {
    return null;
    }

  /**
   * Each waypoint contributes the NW and SE corners of its distance area for pZoom; zoom is
   * 1-based, because GeoPointArea indexes its distance table with pZoom - 1.
   */
  public BoundingBoxE6 GetBoundingBoxOfZoomPoints(int pZoom)
    {
    List<GeoPoint> lPoints = new ArrayList<>();

    // get GeoPoint corner points
    for (GeoPoint lGeoPoint : mPoints)
      {
      GeoPointArea lGeoPointArea = new GeoPointArea(lGeoPoint, pZoom);

      lPoints.add(lGeoPointArea.NorthWestPoint);
      lPoints.add(lGeoPointArea.SouthEastPoint);
      }

    return GetBoundingBoxOfPoints(lPoints);
    }

  /**
   * Expands each waypoint's area to whole tiles at pZoom, then converts the tile indices back to
   * latitude/longitude; the bottom-right tile contributes its own top-left pixel, so the box ends
   * where that tile starts.
   */
  public BoundingBoxE6 getSelectArea(int pZoom)
    {
    List<GeoPoint> lPoints = new ArrayList<>();

    // get tile points
    for (GeoPoint lGeoPoint : mPoints)
      {
      Point lTileTopLeft = new Point();
      Point lTileBottomRight = new Point();

      // get tile corner points
      getTileCorners(lGeoPoint, pZoom, lTileTopLeft, lTileBottomRight);

      // convert tiles to coord
      Point lMapCoordTopLeft = TileSystem.TileXYToPixelXY(lTileTopLeft.x, lTileTopLeft.y, null);
      Point lMapCoordBottomRight = TileSystem.TileXYToPixelXY(lTileBottomRight.x, lTileBottomRight.y, null);

      // get WP lat/lon
      GeoPoint lLatLonTopLeft = TileSystem.PixelXYToLatLong(lMapCoordTopLeft.x, lMapCoordTopLeft.y, pZoom, null);
      GeoPoint lLatLonBottomRight = TileSystem.PixelXYToLatLong(lMapCoordBottomRight.x, lMapCoordBottomRight.y, pZoom, null);

      lPoints.add(lLatLonTopLeft);
      lPoints.add(lLatLonBottomRight);
      }

    return GetBoundingBoxOfPoints(lPoints);
    }

  public BoundingBoxE6 GetBoundingBoxOfPoints()
    {
    return GetBoundingBoxOfPoints(mPoints);
    }

  /**
   * Expects at least one point, since the frame is created from the first one and read afterwards.
   * Pixel y grows southward, so the frame's left/top give the north-west corner and right/bottom
   * the south-east; BoundingBoxE6 takes north, east, south, west in that order.
   */
  public BoundingBoxE6 GetBoundingBoxOfPoints(List<GeoPoint> pPoints)
    {
    Rect lFrameRect = null;

    for (GeoPoint lGeoPoint : pPoints)
      {
      Point lPoint = new Point();
      TileSystem.LatLongToPixelXY(lGeoPoint.getLatitude(), lGeoPoint.getLongitude(), MAXIMUM_ZOOMLEVEL, lPoint);

      if (lFrameRect == null)
        {
        lFrameRect = new Rect(lPoint.x, lPoint.y, lPoint.x + 1, lPoint.y + 1);
        }

      lFrameRect.union(lPoint.x, lPoint.y);
      }

    GeoPoint NorthWestPoint = new GeoPoint(0, 0);
    GeoPoint SouthEastPoint = new GeoPoint(0, 0);

    TileSystem.PixelXYToLatLong(lFrameRect.left, lFrameRect.top, MAXIMUM_ZOOMLEVEL, NorthWestPoint);
    TileSystem.PixelXYToLatLong(lFrameRect.right, lFrameRect.bottom, MAXIMUM_ZOOMLEVEL, SouthEastPoint);

    BoundingBoxE6 lBox = new BoundingBoxE6(NorthWestPoint.getLatitudeE6(), SouthEastPoint.getLongitudeE6(),
                                           SouthEastPoint.getLatitudeE6(), NorthWestPoint.getLongitudeE6());

    return lBox;
    }

  }
