/*
 * Holds tile rectangles per zoom and turns them into a list of map tiles to download for one tile
 * source. AddAllTilesForZoom expands one zoom's rectangles into tile coordinates, removes overlaps
 * through packed longs, and splits the tiles into cached ones, which are only counted, and missing
 * ones, which are queued. initTileDownloadList must run before adding so that the list and count
 * start empty; setRects must supply one list per zoom, indexed by zoom minus one.
 */
package com.jaltemex.OfflineWaypoints.PointMath;

import android.graphics.Rect;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.Tiles.WebTileSourceBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.osmdroid.tileprovider.MapTile;

public class MapTileList
  {
  private WebTileSourceBase mTileSource = null;
  private List<MapTile> mTileDownloadList = new ArrayList<>();
  private List<List<Rect>> mRects = new ArrayList<>();
  private int mExistingTiles = 0;

  public MapTileList()
    {
    }

  public MapTileList(WebTileSourceBase pTileSource)
    {
    initTileDownloadList(pTileSource);
    }

  public int getProgressMax()
    {
    int size = mTileDownloadList.size();
    // mRects holds one list per zoom up to the source's maximum, capped at 18; the last is taken.
    return size + mRects.get(mRects.size() - 1).size();
    }

  public List<MapTile> getMapTiles()
    {
    return mTileDownloadList;
    }

  public void setRects(List<List<Rect>> pRects)
    {
    mRects = pRects;
    }

  public List<List<Rect>> getRects()
    {
    return mRects;
    }

  public void initTileDownloadList(WebTileSourceBase pTileSource)
    {
    mTileDownloadList.clear();
    mTileSource = pTileSource;

    mExistingTiles = 0;
    }

  public WebTileSourceBase getTileSource()
    {
    return mTileSource;
    }

  /**
   * Rect bounds are inclusive tile indices, so (2,3,4,3) yields tiles x 2..4 on row 3; tiles where
   * waypoints overlap are queued once.
   */
  public void AddAllTilesForZoom(int pZoom)
    {
    List<Rect> lRects = mRects.get(pZoom - 1);
    HashSet<Long> NonDupXYSet = new HashSet<Long>();

    for (Rect lRect : lRects)
      {
      for (int x = lRect.left; x <= lRect.right; x++)
        {
        for (int y = lRect.top; y <= lRect.bottom; y++)
          {
          NonDupXYSet.add(GetLongFromXY(x, y));
          }
        }
      }

    for (Long lXY : NonDupXYSet)
      {
      MapTile lNewMapTile = getTileFromLong(pZoom, lXY);

      if (Globals.CacheManager.TileExist(lNewMapTile, mTileSource))
        {
        mExistingTiles++;
        }
      else
        {
        mTileDownloadList.add(lNewMapTile);
        }
      }
    }

  public int getExistingTiles()
    {
    return mExistingTiles;
    }

  private long GetLongFromXY(int x, int y)
    {
    // x takes the high 32 bits and y the low 32; the mask stops a negative y from sign-extending
    // over x, so (3,5) becomes 0x0000000300000005.
    return (long)x << 32 | (y & 0xFFFFFFFFL);
    }

  private MapTile getTileFromLong(int pZoom, long pXY)
    {
    int x = (int)(pXY >> 32);
    int y = (int)pXY;
    return new MapTile(pZoom, x, y);
    }
  }
