/*
 * Stores, for each zoom from 1 to the capped maximum, one rectangle of inclusive tile indices per
 * waypoint, which MapTileList expands into tiles.
 */
package com.jaltemex.OfflineWaypoints.PointMath;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class TilePointArea extends PointAreaBase
  {

  public TilePointArea(int pMaxZoomForTileSource)
    {
    super(pMaxZoomForTileSource);
    }

  public void InitRects()
    {
    // Index x holds zoom x + 1; clearing first lets a repeat call rebuild the lists instead of
    // appending to them.
    mRects.clear();

    for (int x = 0; x < mMaxZoom; x++)
      {
      List<Rect> lRects = GetRectsForThisZoom(x + 1);
      mRects.add(lRects);
      }
    }

  @Override
  protected Rect MapAreaRect(GeoPoint pPoint, int pZoom)
    {
    Point lTileTopLeft = new Point();
    Point lTileBottomRight = new Point();

    getTileCorners(pPoint, pZoom, lTileTopLeft, lTileBottomRight);

    // create rect
    Rect lNewRect = new Rect(lTileTopLeft.x, lTileTopLeft.y, lTileBottomRight.x, lTileBottomRight.y);
    return lNewRect;
    }

  }
