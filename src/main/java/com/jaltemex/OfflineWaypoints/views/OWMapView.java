/*
 * Map view that draws its tiles through its own OWTilesOverlay and an overlay manager built around
 * that overlay. It passes the overlay's settings through: data-connection use, zoom range and
 * loading background colour. Tile sources are looked up by name through OWTileSourceFactory.
 * refreshScreen loops over the tiles visible at the overlay's zoom, deletes each stored copy for
 * the current source through Globals, and invalidates once the loop ends.
 */
package com.jaltemex.OfflineWaypoints.views;

import android.content.Context;
import android.graphics.Canvas;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;
import com.jaltemex.OfflineWaypoints.Tiles.OWTilesOverlay;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.TileLooper;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayManager;

public class OWMapView extends MapView {
	
	private final OWTilesOverlay mMapOverlay;
	private final OverlayManager mOverlayManager;

	public OWMapView(final Context pContext, final int tileSizePixels, final ResourceProxy resourceProxy, final MapTileProviderBase aTileProvider) {
		super(pContext, tileSizePixels, resourceProxy, aTileProvider, null);
	
		mMapOverlay = new OWTilesOverlay(pContext, getTileProvider(), getResourceProxy());
		
		mOverlayManager = new OverlayManager(mMapOverlay);
	}

	/**
	 * Returns the manager built around mMapOverlay, so overlays added through it are layered over
	 * that tile overlay.
	 */
	@Override
	public OverlayManager getOverlayManager() {
		return mOverlayManager;
	}
	
	public ITileSource getTileSource(final String pTileSourceAttr) {
		return OWTileSourceFactory.getTileSource(pTileSourceAttr);
	}
	
	//Deletes the visible tiles of the current tile source and redraws the map.
	public void refreshScreen() {
		// handleTile never draws, which is why the loop below can pass a null canvas.
		final TileLooper lTileLooper = new TileLooper() {

			@Override
			public void initialiseLoop(int pZoomLevel, int pTileSizePx) { }

			@Override
			public void handleTile(Canvas pCanvas, int pTileSizePx, MapTile pTile, int pX, int pY) { 
				Globals.deleteTile(pTile, getTileProvider().getTileSource());
			}

			@Override
			public void finaliseLoop() { 
				// Runs once after every visible tile has been deleted, so the map is redrawn a
				// single time.
				invalidate();
			}
		};
		
		lTileLooper.loop(null, mMapOverlay.getZoom(), getTileProvider().getTileSource().getTileSizePixels(), mMapOverlay.getViewPort());
	}
	
	public void clearTileCache() {
		
		getTileProvider().clearTileCache();

	}
	
	public boolean useDataConnection() {
		return mMapOverlay.useDataConnection();
	}
	
	public void setUseDataConnection(boolean aMode) {
		mMapOverlay.setUseDataConnection(aMode);
	}
	
	public int getMinZoomLevel() {
		return mMapOverlay.getMinimumZoomLevel();
	}
	
	public int getMaxZoomLevel() {
		return mMapOverlay.getMaximumZoomLevel();
	}
	
	/**
	 * Sets the colour shown behind tiles still loading, not the view's own background.
	 */
	public void setBackgroundColor(int pColor) {
		mMapOverlay.setLoadingBackgroundColor(pColor);
		invalidate();
	}
}
