/*
 * Background task that builds the tile download queue while a wait dialog is shown. It computes
 * per-zoom tile rectangles for the waypoints, shares them with the given MapTileList, and fills
 * that list with tiles not yet cached. When it finishes, the calling activity is told to start
 * tile download selection.
 */
package com.jaltemex.OfflineWaypoints.PointMath;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Dialogs.DialogAsyncTask;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.MyApplication;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;
import com.jaltemex.OfflineWaypoints.Tiles.WebTileSourceBase;

public class CalcTiles extends DialogAsyncTask
  {

  /**
   * Built when the task is created, so it uses the maximum zoom of whichever tile source is
   * current at that moment.
   */
  private TilePointArea mArea = new TilePointArea(OWTileSourceFactory.getCurrentTileSource().getMaximumZoomLevel());
  private MapTileList mTileList = null;

  public CalcTiles(BaseActivity pActivity, MyApplication pMyApplication, MapTileList pMapTiles)
    {
    super(pActivity, pMyApplication, BaseActivity.DIALOG_CALCWAIT, 0);
    mTileList = pMapTiles;
    }

  @Override
  protected void onPreExecute()
    {
    super.onPreExecute();
    }

  private void InitTileDownloadQueue()
    {
    // Rects must be rebuilt before they are shared; the tile list then holds mArea's own list, and
    // zoom x reads index x - 1.
    mArea.InitRects();

    mTileList.setRects(mArea.getRects());
    mTileList.initTileDownloadList((WebTileSourceBase)OWTileSourceFactory.getCurrentTileSource());

    for (int x = 1; x <= mArea.getRects().size(); x++)
      {
      mTileList.AddAllTilesForZoom(x);
      }
    }

  @Override
  protected String doInBackground(Object... parametros)
    {
    try
      {
      InitTileDownloadQueue();
      }
    catch (Exception e)
      {
      e.printStackTrace();
      }

    return "success";
    }

  @Override
  protected void onPostExecute(String result)//Parameter of onPostExecute is result of doInBackground
    {
    /* process bar finished. */

    Globals.PDM.getCalledActivity().startTileDownloadSelect(true);

    super.onPostExecute(result);
    }
  }
