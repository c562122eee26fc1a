/*
 * Abstract map overlay that tracks the device's latest fix and repaints only the screen area its
 * marker and accuracy circle cover. onLocationChanged turns each fix into pixel coordinates at the
 * maximum zoom, kept in mMapCoords relative to the world map's centre. It then asks
 * getMyLocationDrawingBounds for the old and new areas, invalidates their union and, in follow
 * mode, pans the map to the fix. Follow mode is read from shared preferences at construction and
 * turned off, and saved, when the user drags the map with auto-stop enabled. Subclasses supply
 * draw.
 */
package com.jaltemex.OfflineWaypoints.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;

import microsoft.mappoint.TileSystem;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.safecanvas.SafePaint;
import org.osmdroid.views.util.constants.MapViewConstants;

public abstract class LocationOverlay extends Overlay {
	
	/**
	 * Shared-preferences key for follow mode, read in the constructor and cleared by
	 * disableFollowLocation.
	 */
	public static final String FOLLOWON = "FOLLOWON";

	/** Location in pixels at zoom level 22, relative to the centre of the world map */
	protected final Point mMapCoords = new Point();
	private final Rect mMyLocationRect = new Rect();
	private final Rect mMyLocationPreviousRect = new Rect();
	
	protected final OWMapView mMapView;
	private final Display mDisplay;
	
	protected final MapController mMapController;
	protected final Bitmap mDirectionArrow;
	protected final Bitmap mPerson;
	protected final float mDirectionArrowCenterX;
	protected final float mDirectionArrowCenterY;
	protected final float mPersonCenterX;
	protected final float mPersonCenterY;
	
	protected final SafePaint mCirclePaint = new SafePaint();
	protected final SafePaint mCircleRadius = new SafePaint();
	
    protected final float[] mMatrixValues = new float[9];
    protected final Matrix mMatrix = new Matrix();
	
	/**
	 * When true, each non-null fix animates the map to its position.
	 */
	protected boolean mFollow;
	
	/**
	 * getSafeMenuId hands out a distinct id on each call, so these ids don't clash with other
	 * overlays' menu items.
	 */
	public static final int MENU_MY_LOCATION = getSafeMenuId();
	public static final int MENU_COMPASS = getSafeMenuId();
	
	public LocationOverlay(final Context ctx, final OWMapView mapView, final ResourceProxy pResourceProxy) {
		super(pResourceProxy);
		mMapView = mapView;
		final WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = wm.getDefaultDisplay();
		mMapController = (MapController) mapView.getController();

		mCirclePaint.setARGB(0, 100, 100, 255);
		mCirclePaint.setAntiAlias(true);
		mCircleRadius.setAntiAlias(true);

		mDirectionArrow = mResourceProxy.getBitmap(ResourceProxy.bitmap.direction_arrow);
		mPerson = mResourceProxy.getBitmap(ResourceProxy.bitmap.person);
		// Integer division runs first, so a 40-pixel-wide bitmap gives 20 - 0.5 = 19.5.
		mDirectionArrowCenterX = mDirectionArrow.getWidth() / 2 - 0.5f;
		mDirectionArrowCenterY = mDirectionArrow.getHeight() / 2 - 0.5f;
		mPersonCenterX = mPerson.getWidth() / 2 - 0.5f;
		mPersonCenterY = mPerson.getHeight() / 2 - 0.5f;
		
		mFollow = SharedConfig.SharedPrefs.getBoolean(FOLLOWON, false);
	}

	public LocationOverlay(final Context ctx, final OWMapView mapView) {
		this(ctx, mapView, new DefaultResourceProxyImpl(ctx));
	}

	/**
	 * Returns, in view pixels, the area the marker and accuracy circle take for lastFix at
	 * zoomLevel, filling reuse when given. It reads mMapCoords, so mMapCoords must still hold
	 * lastFix's position when it is called.
	 */
	protected Rect getMyLocationDrawingBounds(final int zoomLevel, final Location lastFix, Rect reuse) {
		if (reuse == null)
			reuse = new Rect();

		final int zoomDiff = MapViewConstants.MAXIMUM_ZOOMLEVEL - zoomLevel;
		// Each zoom step halves pixel coordinates, so shifting right by the zoom difference
		// rescales them; a difference of 2 turns 4000 into 1000.
		final int posX = mMapCoords.x >> zoomDiff;
		final int posY = mMapCoords.y >> zoomDiff;

		// The arrow may be rotated, so leave room for its diagonal
		if (lastFix.hasBearing()) {
			// A 40-pixel arrow needs ceil(40 × 1.414) = 57 pixels, and offsetting by -28 centres
			// that square on the position.
			final int widestEdge = (int) Math.ceil(Math.max(mDirectionArrow.getWidth(), mDirectionArrow.getHeight()) * Math.sqrt(2));
			reuse.set(posX, posY, posX + widestEdge, posY + widestEdge);
			reuse.offset(-widestEdge / 2, -widestEdge / 2);
		} else {
			// The person icon, centred on the position as it is drawn.
			reuse.set(posX, posY, posX + mPerson.getWidth(), posY + mPerson.getHeight());
			// The cast truncates, so a centre of 19.5 shifts the box by 19 pixels.
			reuse.offset((int) -mPersonCenterX, (int) -mPersonCenterY);
		}

		// Add the accuracy circle and its stroke
		if (Globals.Sensors.getLocationEnabled()) {
			// Accuracy in metres divided by metres per pixel at this latitude and zoom; 30 m at 2
			// m/pixel gives a 15-pixel radius.
			final int radius = (int) Math.ceil(lastFix.getAccuracy() / (float) TileSystem.GroundResolution(lastFix.getLatitude(), zoomLevel));
			reuse.union(posX - radius, posY - radius, posX + radius, posY + radius);
			// A stroke width of 0 still gets one pixel of margin on each side.
			final int strokeWidth = (int) Math.ceil(mCirclePaint.getStrokeWidth() == 0 ? 1 : mCirclePaint.getStrokeWidth());
			reuse.inset(-strokeWidth, -strokeWidth);
		}

		// The bounds so far are measured from the centre; adding half the view size moves the
		// origin to the top-left corner, as postInvalidate expects.
		reuse.offset(mMapView.getWidth() / 2, mMapView.getHeight() / 2);

		return reuse;
	}

	/**
	 * The old bounds are taken first, while mMapCoords still holds the old position; mMapCoords is
	 * then moved to the new fix.
	 */
	public void onLocationChanged(final Location pOldLocation, final Location pLocation) {
		if (pOldLocation != null)
			getMyLocationDrawingBounds(mMapView.getZoomLevel(), pOldLocation, mMyLocationPreviousRect);

		if (pLocation != null) {
			TileSystem.LatLongToPixelXY(pLocation.getLatitude(), pLocation.getLongitude(), MapViewConstants.MAXIMUM_ZOOMLEVEL, mMapCoords);
			final int worldSize_2 = TileSystem.MapSize(MapViewConstants.MAXIMUM_ZOOMLEVEL) / 2;
			// Subtracting half the world size makes the coordinates relative to the world map's
			// centre instead of its top-left corner.
			mMapCoords.offset(-worldSize_2, -worldSize_2);
			getMyLocationDrawingBounds(mMapView.getZoomLevel(), pLocation, mMyLocationRect);

			if (pOldLocation != null)
				mMyLocationRect.union(mMyLocationPreviousRect);

			mMapView.postInvalidate(mMyLocationRect.left, mMyLocationRect.top, mMyLocationRect.right, mMyLocationRect.bottom);
			if (mFollow)
				mMapController.animateTo(new GeoPoint(pLocation.getLatitude(), pLocation.getLongitude()));
		} else {
			// A null new fix only shows a message; nothing is redrawn and follow mode is
			// unchanged.
			Toast.makeText(mMapView.getContext(), R.string.locationcannotbedetermined, Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean onTouchEvent(final MotionEvent event, final MapView mapView) {
		//Disable follow location if we should and the user touched the map.
		if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if (Globals.getAutoStopFollow())
				disableFollowLocation();
		}
		
		return super.onTouchEvent(event, mapView);
	}
	
	/**
	 * disabled follow the location
	 */
	public void disableFollowLocation() {
		mFollow = false;
		// Saved so follow mode also starts off the next time an overlay is constructed.
		Globals.saveShared(FOLLOWON, false);
	}
	
	/**
	 * Maps the display's rotation constant to degrees; any unlisted value counts as 0.
	 */
	protected int getDisplayOrientation() {
		final int orientation;
		switch (mDisplay.getRotation()) {
			case Surface.ROTATION_90:
				orientation = 90;
				break;
			case Surface.ROTATION_180:
				orientation = 180;
				break;
			case Surface.ROTATION_270:
				orientation = 270;
				break;
			case Surface.ROTATION_0:
			default:
				orientation = 0;
				break;
		}
		return orientation;
	}

	@Override
	protected abstract void draw(final Canvas c, final MapView mapView, final boolean shadow);
		
}
