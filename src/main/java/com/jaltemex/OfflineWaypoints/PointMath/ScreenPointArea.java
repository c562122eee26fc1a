/*
 * Builds screen-space rectangles for each zoom slider region from the tiles around every waypoint,
 * and keeps their union in ScreenFrameArea. Each rectangle is scaled to the deepest zoom's pixel
 * grid, moved so that the world centre is the origin, then shrunk by mZoomDiff bits.
 */
package com.jaltemex.OfflineWaypoints.PointMath;

import android.graphics.Point;
import android.graphics.Rect;

import com.jaltemex.OfflineWaypoints.Globals;

import java.util.List;

import microsoft.mappoint.TileSystem;

import org.osmdroid.util.GeoPoint;

public class ScreenPointArea extends PointAreaBase
  {
  public Rect ScreenFrameArea = null;
  private final int mWorldSize = TileSystem.MapSize(MAXIMUM_ZOOMLEVEL) / 2;
  private int mZoomDiff;

  public ScreenPointArea(int pZoomDiff, int pMaxZoomForTileSource)
    {
    super(pMaxZoomForTileSource);

    // Set before the loop because MapAreaRect, called through GetRectsForThisZoom, shifts by it.
    mZoomDiff = pZoomDiff;
    ScreenFrameArea = new Rect();

    for (int x = 0; x < Globals.TotalZoomRegions; x++)
      {
      int lMinZoomForSlider = Globals.getMinimumZoomBySliderNum(x);

      // Sliders whose minimum zoom is not below mMaxZoom get no list, so mRects can be shorter
      // than the slider count.
      if (lMinZoomForSlider < mMaxZoom)
        {
        List<Rect> lRects = GetRectsForThisZoom(lMinZoomForSlider);

        for (Rect lRect : lRects)
          {
          ScreenFrameArea.union(lRect);
          }

        mRects.add(lRects);
        }
      }
    }

  @Override
  protected Rect MapAreaRect(GeoPoint pPoint, int pZoom)
    {
    Point lTileTopLeft = new Point();
    Point lTileBottomRight = new Point();

    getTileCorners(pPoint, pZoom, lTileTopLeft, lTileBottomRight);

    // create rect
    Point lMapCoordTopLeft = new Point();
    Point lMapCoordBottomRight = new Point();

    // convert tiles to coord at map max zoom
    TileSystem.TileXYToPixelXY(lTileTopLeft.x, lTileTopLeft.y, lMapCoordTopLeft);
    TileSystem.TileXYToPixelXY(lTileBottomRight.x, lTileBottomRight.y, lMapCoordBottomRight);

    // convert to current zoom
    int lMaxZoomRect = MAXIMUM_ZOOMLEVEL - pZoom;
    // Scales by 2^(MAXIMUM_ZOOMLEVEL - pZoom); the right/bottom edges are the top-left of the last
    // tile, not its far side.
    lMapCoordTopLeft.x <<= lMaxZoomRect;
    lMapCoordTopLeft.y <<= lMaxZoomRect;
    lMapCoordBottomRight.x <<= lMaxZoomRect;
    lMapCoordBottomRight.y <<= lMaxZoomRect;

    // convert to actual coord
    lMapCoordTopLeft.offset(-mWorldSize, -mWorldSize);
    lMapCoordBottomRight.offset(-mWorldSize, -mWorldSize);

    // convert rect to zoom slider rect
    Rect lNewRect = new Rect(lMapCoordTopLeft.x >> mZoomDiff, lMapCoordTopLeft.y >> mZoomDiff,
                             lMapCoordBottomRight.x >> mZoomDiff, lMapCoordBottomRight.y >> mZoomDiff);

    return lNewRect;
    }

  }
