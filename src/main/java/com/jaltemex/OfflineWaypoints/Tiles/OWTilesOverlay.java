/*
 * Draws map tiles like the library overlay and, after each draw, prefetches tiles around the drawn
 * viewport through a private BatchTileDownloader whose completion and failure callbacks discard
 * their results. drawTiles records the viewport, the zoom and half the world pixel size, which
 * executeWhenIdle reads. When data use is on and the downloader has no pending tiles, drawTiles
 * points the downloader at the map's current source and starts the prefetch. The options menu
 * holds one item that toggles the map view between online and offline use.
 */
package com.jaltemex.OfflineWaypoints.Tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import microsoft.mappoint.TileSystem;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.IOverlayMenuProvider;
import org.osmdroid.views.overlay.TilesOverlay;

/**
 * An overlay that displays map tiles from a {@link MapTileProviderBase} and prefetches
 * the ring of tiles around the last drawn viewport.
 */
public class OWTilesOverlay extends TilesOverlay implements IOverlayMenuProvider {

    private BatchTileDownloader mDownloader;

    /**
     * Written by drawTiles and read by the downloader's executeWhenIdle. mPortLeft and mPortTop
     * remember the viewport corner that was last prefetched.
     */
    private Rect mPrevViewPort = null;
    private int mPortLeft = 0;
    private int mPortTop = 0;
    private int mZoomLevel = 0;
    private int mWorldSize_2;

    public OWTilesOverlay(Context pContext, final MapTileProviderBase aTileProvider, final ResourceProxy pResourceProxy) {
        super(aTileProvider, pResourceProxy);
        // The cast requires the provider's source to be a WebTileSourceBase.
        mDownloader = new BatchTileDownloader(pContext, (WebTileSourceBase) aTileProvider.getTileSource(), true) {
            @Override
            public void mapTileRequestCompleted(MapTileRequestState aState, Drawable aDrawable) {
                // Ignore, we don't need the tile
            }

            @Override
            public void mapTileRequestFailed(MapTileRequestState aState) {
                // Ignore, we don't need the tile
            }

            @Override
            public void executeWhenIdle() {
                // Prefetches only when both the left and the top edge have moved since the last
                // ring. A pan along just one axis leaves the ring unrequested.
                if (mPrevViewPort != null && mPortLeft != mPrevViewPort.left && mPortTop != mPrevViewPort.top) {
                    mPortLeft = mPrevViewPort.left;
                    mPortTop = mPrevViewPort.top;
                    // now determine next surrounding ring of tiles
                    Point lUpperLeft = new Point();
                    Point lLowerRight = new Point();
                    // Example: viewport tiles x 10..12, y 20..22 give lUpperLeft (9,19) and
                    // lLowerRight (12,22). The loops then request rows 18 and 23 for x 9..12, and
                    // columns 8 and 13 for y 19..22.
                    TileSystem.PixelXYToTileXY(mPrevViewPort.left, mPrevViewPort.top, lUpperLeft);
                    lUpperLeft.offset(- 1, - 1); // north-west
                    TileSystem.PixelXYToTileXY(mPrevViewPort.right, mPrevViewPort.bottom, lLowerRight); // south-east
                    int RowOrColumn;
                    // The top row sits two rows above the viewport because lUpperLeft was already
                    // shifted by one. Row 0 and negative rows are never requested.
                    RowOrColumn = lUpperLeft.y - 1;
                    if (RowOrColumn > 0) {
                        for (int x = lUpperLeft.x; x <= lLowerRight.x; x++) {
                            download(new MapTile(mZoomLevel, x, RowOrColumn), true);
                        }
                    }
                    RowOrColumn = lLowerRight.y + 1;
                    // The upper bound is mWorldSize_2, half the world's pixel width at this zoom,
                    // which drawTiles sets.
                    if (RowOrColumn < mWorldSize_2) {
                        for (int x = lUpperLeft.x; x <= lLowerRight.x; x++) {
                            download(new MapTile(mZoomLevel, x, RowOrColumn), true);
                        }
                    }
                    // The side columns span only lUpperLeft.y to lLowerRight.y, so the corner
                    // tiles of the ring are not requested.
                    RowOrColumn = lUpperLeft.x - 1;
                    if (RowOrColumn > 0) {
                        for (int y = lUpperLeft.y; y <= lLowerRight.y; y++) {
                            download(new MapTile(mZoomLevel, RowOrColumn, y), true);
                        }
                    }
                    RowOrColumn = lLowerRight.x + 1;
                    if (RowOrColumn < mWorldSize_2) {
                        for (int y = lUpperLeft.y; y <= lLowerRight.y; y++) {
                            download(new MapTile(mZoomLevel, RowOrColumn, y), true);
                        }
                    }
                }
            }
        };
    }

    public Rect getViewPort() {
        return mPrevViewPort;
    }

    public int getZoom() {
        return mZoomLevel;
    }

	  @Override
	  public boolean onCreateOptionsMenu(final Menu pMenu, final int pMenuIdOffset, final MapView pMapView) {
	    // The item is labelled with the mode it switches to: offline while the map is online,
	    // online while it is offline.
	    final String title = pMapView.useDataConnection()
		          ? pMapView.getResourceProxy().getString(ResourceProxy.string.offline_mode)
		          : pMapView.getResourceProxy().getString(ResourceProxy.string.online_mode);
	    final Drawable icon = pMapView.getResourceProxy().getDrawable(ResourceProxy.bitmap.ic_menu_offline);
	    pMenu.add(0, MENU_OFFLINE + pMenuIdOffset, Menu.NONE, title).setIcon(icon);
	    return true;
	  }

    @Override
    public void drawTiles(Canvas c, int zoomLevel, int tileSizePx, Rect viewPort) {
        super.drawTiles(c, zoomLevel, tileSizePx, viewPort);
        mPrevViewPort = viewPort;
        mZoomLevel = zoomLevel;
        // TileSystem.MapSize gives the world width in pixels. At zoom 3 that is 256 << 3 = 2048,
        // so mWorldSize_2 is 1024.
        mWorldSize_2 = TileSystem.MapSize(zoomLevel) >> 1;
        // Online, once the downloader has nothing pending, the ring is fetched from the map's
        // current source.
        if (useDataConnection() && mDownloader.getPendingTiles() == 0) {
            // Refreshing the source here makes the prefetch follow whichever source the map shows
            // now.
            mDownloader.setTileSource(mTileProvider.getTileSource());
            mDownloader.executeWhenIdle();
        }
    }

	  @Override
	  public boolean onPrepareOptionsMenu(final Menu pMenu, final int pMenuIdOffset,
	      final MapView pMapView) {
	    final int tileSourceIndex = OWTileSourceFactory.getTileSources().indexOf(
	        pMapView.getTileProvider().getTileSource());
	    // Relabels the item each time the menu is prepared, so the title follows a mode change
	    // made elsewhere.
	    pMenu.findItem(MENU_OFFLINE + pMenuIdOffset).setTitle(
	        pMapView.useDataConnection() ? pMapView.getResourceProxy().getString(
	            ResourceProxy.string.offline_mode) : pMapView.getResourceProxy().getString(
	            ResourceProxy.string.online_mode));

	    return true;
	  }

	  @Override
	  public boolean onOptionsItemSelected(final MenuItem pItem, final int pMenuIdOffset,
	      final MapView pMapView) {
	    // Removing the offset lets the item be recognised whatever base id the overlay was given.
	    final int menuId = pItem.getItemId() - pMenuIdOffset;
	    if (menuId == MENU_OFFLINE) {
	      // Flips the map's data-connection flag and then redraws. drawTiles prefetches only while
	      // the flag is on.
	      pMapView.setUseDataConnection(!pMapView.useDataConnection());
	      pMapView.invalidate();
	      return true;
	    }
	    return false;
	  }
}
