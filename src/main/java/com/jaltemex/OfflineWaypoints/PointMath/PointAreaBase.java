/*
 * Shared base for areas built from the current waypoints. It caps the zoom at 18, loads the
 * waypoint GeoPoints once at construction, and keeps per-zoom lists of rectangles built by
 * subclasses. Each subclass defines MapAreaRect to turn one point at one zoom into a rectangle,
 * and GetRectsForThisZoom applies it to every point in waypoint order. getTileCorners is the
 * common step that finds the inclusive range of tiles covering a point's distance area at a zoom.
 */
package com.jaltemex.OfflineWaypoints.PointMath;

import android.graphics.Point;
import android.graphics.Rect;

import com.jaltemex.OfflineWaypoints.Globals;

import java.util.ArrayList;
import java.util.List;

import microsoft.mappoint.TileSystem;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.util.constants.MapViewConstants;

abstract class PointAreaBase implements MapViewConstants
  {
  protected List<GeoPoint> mPoints = new ArrayList<>();
  protected List<List<Rect>> mRects = new ArrayList<>();
  protected int mMaxZoom = 18;

  public PointAreaBase(int pMaxZoomForTileSource)
    {
    if (pMaxZoomForTileSource > 18)
      {
      mMaxZoom = 18;
      }
    else
      {
      mMaxZoom = pMaxZoomForTileSource;
      }

    mPoints = Globals.getWPStyles().toGeoPoints();
    }

  /**
   * Not every slider gets a list (ScreenPointArea skips some), so this check guards index lookups.
   */
  public boolean SliderHasRects(int pSlider)
    {
    return pSlider < mRects.size();
    }

  public List<Rect> getZoomRects(int index) { return mRects.get(index); }

  public List<List<Rect>> getRects()
    {
    return mRects;
    }

  protected List<Rect> GetRectsForThisZoom(int pZoom)
    {
    List<Rect> lRects = new ArrayList<>();

    for (GeoPoint lPoint : mPoints)
      {
      Rect lNewRect = MapAreaRect(lPoint, pZoom);
      lRects.add(lNewRect);
      }

    return lRects;
    }

  protected abstract Rect MapAreaRect(GeoPoint pPoint, int pZoom);

  protected void getTileCorners(GeoPoint pPoint, int pZoom, Point pTileTopLeft, Point pTileBottomRight)
    {
    Point lMapCoordTopLeft = new Point();
    Point lMapCoordBottomRight = new Point();

    // get NW/SE points
    GeoPointArea lArea = new GeoPointArea(pPoint, pZoom);

    // get map coord
    TileSystem.LatLongToPixelXY(lArea.NorthWestPoint.getLatitude(), lArea.NorthWestPoint.getLongitude(), pZoom, lMapCoordTopLeft);
    TileSystem.LatLongToPixelXY(lArea.SouthEastPoint.getLatitude(), lArea.SouthEastPoint.getLongitude(), pZoom, lMapCoordBottomRight);

    // Pushing the SE pixel one tile further adds the tile beyond the area's corner, so the range
    // reaches past the edge.
    lMapCoordBottomRight.x += TileSystem.getTileSize();
    lMapCoordBottomRight.y += TileSystem.getTileSize();

    // convert to tiles
    TileSystem.PixelXYToTileXY(lMapCoordTopLeft.x, lMapCoordTopLeft.y, pTileTopLeft);
    TileSystem.PixelXYToTileXY(lMapCoordBottomRight.x, lMapCoordBottomRight.y, pTileBottomRight);

    // Tiles per side: with 256-pixel tiles, zoom 2 gives 1024 / 256 = 4, so a bottom-right index
    // of 4 is clamped to 3.
    int mapSize = TileSystem.MapSize(pZoom) / TileSystem.getTileSize();

    if (pTileBottomRight.x >= mapSize)
      {
      pTileBottomRight.x = mapSize - 1;
      }

    if (pTileBottomRight.y >= mapSize)
      {
      pTileBottomRight.y = mapSize - 1;
      }
    }

  }
