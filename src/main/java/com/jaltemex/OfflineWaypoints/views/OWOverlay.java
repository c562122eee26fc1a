/*
 * Draws the map's on-screen buttons and decorations and routes touches to them, in one of two
 * modes chosen by setPreviewMode. In normal mode, draw builds the waypoint and location buttons,
 * the user's position marker, a crosshair and a distance circle. In preview mode it builds the
 * download and zoom-layer buttons and paints a cached, translucent bitmap of coloured zoom-region
 * rectangles. Each button set is built on the first draw that needs it, because its positions
 * depend on the canvas density and view size. Touch handling, setupEditButtons and getHelpOptions
 * work on those sets afterwards. Sensor state in Globals.Sensors, together with mFollow and
 * mHasLocation, decides which edit buttons are enabled.
 */
package com.jaltemex.OfflineWaypoints.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.Toast;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.MyApplication;
import com.jaltemex.OfflineWaypoints.PointMath.ScreenPointArea;
import com.jaltemex.OfflineWaypoints.R;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;
import com.jaltemex.OfflineWaypoints.utils.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

import microsoft.mappoint.TileSystem;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.util.constants.MapViewConstants;

/**
 * The superclass supplies mMapView, mScale, mFollow, mMapCoords, mMapController and the marker
 * bitmaps and paints used below.
 */
public class OWOverlay extends LocationOverlay {

	private ButtonManager mWPAddButtons; //these are the disappearing buttons
	/**
	 * Selects which button set draw and onTouchEvent use; changed only through setPreviewMode.
	 */
	private boolean mPreviewMode = false;
	/**
	 * While true, onTouchEvent consumes every event without passing it to the map. It is set when
	 * a button takes a press and cleared only by setPressingButton(false).
	 */
	private boolean IsPressingButton = false;
	private final Paint mPaint = new Paint();
	/**
	 * Its alpha of 50 out of 255 makes the zoom-region bitmap translucent when it is painted over
	 * the tiles.
	 */
	private final Paint mCanvasPaint = new Paint();
	private final Paint mTextPaint = new Paint();
	/**
	 * Scratch storage reused by every drawMyLocation call to read the canvas scale without
	 * allocating.
	 */
	private final float[] mMatrixValues = new float[9];
	private final Matrix mMatrix = new Matrix();
	private ButtonManager mStaticButtonManager; //the buttons that stay static
	/**
	 * Cached drawing of the zoom-region rectangles. drawTileDownloadSquares rebuilds it only when
	 * the zoom, a large scroll or a reset requires it, and paints it on every frame.
	 */
	private Bitmap mAreaOverlay = null;
	/**
	 * One scaled bitmap per zoom region, filled by createPreviewButtons in the constructor.
	 * setupPreviewButtons reads them, so they must exist before the first preview draw.
	 */
	private Bitmap[] mPreviewBitmaps = new Bitmap[Globals.TotalZoomRegions];
	private ScreenPointArea mPointArea = null;
	private ButtonManager mPreviewButtons;
	private ButtonManager.ViewCanvasButton mAddByCurserButton, mAddByLocationButton,
			mStartLocationButton, mStopLocationButton, mFollowButton,
			mStopFollowButton;
	
	/**
	 * -1 makes the first comparison with a real zoom difference fail, so the first preview draw
	 * builds mPointArea and the bitmap. mLastX and mLastY record the scroll position at the last
	 * rebuild.
	 */
	private int mLastZoomDiff = -1;
	private int mLastX = -1, mLastY = -1;

	/**
	 * Unscaled size of a zoom-layer button; createPreviewButtons multiplies both dimensions by
	 * mScale.
	 */
	private final int ZoomButtonHeight = 50;
	private final int ZoomButtonWidth = 60;
	private final int ALPHAVALUE = 50;
	/**
	 * Map-pixel rectangle covered by mAreaOverlay. It sets where the bitmap is painted, and
	 * DrawRectsOnCanvas uses it to skip rectangles outside the bitmap.
	 */
	private Rect mBMRect = new Rect(0, 0, 0, 0);
	private final float mBorderSize = 2;
	private final float ButtonSpacing = 50;
	/**
	 * mCrosshairEnabled is recomputed by setupEditButtons; mDrawAccuracyEnabled is false only in
	 * preview mode.
	 */
	private boolean mDrawAccuracyEnabled = true, mCrosshairEnabled = true;
	private boolean mCompassAccurate = false, mHasLocation = false;
	private String mCompassAccuracyText = null;
	/**
	 * Set by resetTileScreenArea and cleared at the end of drawTileDownloadSquares. It forces one
	 * full recalculation of the zoom-region bitmap.
	 */
	private boolean mResetTileCalc = false;
	/**
	 * Extra top offset used only when the canvas reports no density; getLayerButtonTop divides it
	 * by mScale.
	 */
	private float mHeightDiff = 70;
	private MyApplication mMyApplication;

	/**
	 * mMyApplication must be assigned before createPreviewButtons, because getZoomText reads
	 * strings through it. mScale comes from the superclass constructor, which has already run at
	 * that point.
	 */
	public OWOverlay(MyApplication pMyApplication, OWMapView pOsmv, ResourceProxy pResourceProxy) {
		super(pMyApplication, pOsmv, pResourceProxy);
		mCanvasPaint.setAlpha(ALPHAVALUE);
		mMyApplication = pMyApplication;
		createPreviewButtons();
		//compass accuracy text
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(16);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTypeface(Typeface.MONOSPACE);
		// Shows the unreliable label until the first accuracy report arrives.
		mCompassAccuracyText = pMyApplication.getString(R.string.none);
	}
	
	/** Here we just pass on the info about the Compass returned from 
	 * the Compass listener*/	
	public void setCompassAccurate(int pValue){
		// Maps the four sensor accuracy levels to a label and a flag; medium and high count as
		// accurate. Any other value leaves both unchanged.
		switch (pValue)
		{
		case SensorManager.SENSOR_STATUS_UNRELIABLE:
			mCompassAccurate = false;
			mCompassAccuracyText = mMyApplication.getString(R.string.none);
			break;
		case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
			mCompassAccuracyText = mMyApplication.getString(R.string.low);
			mCompassAccurate = false;
			break;
		case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
			mCompassAccuracyText = mMyApplication.getString(R.string.medium);
			mCompassAccurate = true;
			break;
		case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
			mCompassAccuracyText = mMyApplication.getString(R.string.high);
			mCompassAccurate = true;
			break;		
		}
		//Display an alert about the Compass being bad first time in.
		if (Globals.Sensors.isMyLocationEnabled() && !mCompassAccurate 
				&& !Globals.CompassAccurateMessageDisplayed){
			Toast.makeText(mMyApplication.getMapActivity(), R.string.compassisnotaccurate, Toast.LENGTH_LONG).show();
			Globals.CompassAccurateMessageDisplayed = true;
		}
		// Redraw so the accuracy text and the choice between arrow and person marker follow the
		// new state.
		mMapView.invalidate();
	}
	
	/**
	 * Sensors are resumed only outside preview mode, matching setPreviewMode, which pauses them
	 * while previewing.
	 */
	public void onResume() {
		if (!mPreviewMode)
			Globals.Sensors.resumeUpdates(this);
		
		// Location is also re-enabled when the GPS was paused rather than turned off.
		if (Globals.Sensors.getLocationEnabled() || Globals.Sensors.getGPSPaused())
			enableMyLocation();
		
		if (mFollow)
			enableFollowLocation();
			
		setupEditButtons();
	}
	
	public void onPause(){
		Globals.Sensors.pauseUpdates();
	}
	
	public OWMapView getMapView(){
		return mMapView;
	}
	
	/**
	 * Returns the density multiplier of the canvas, or the overlay scale if the
	 * canvas has no density
	 * 
	 * @param pCanvus
	 *            The Canvas
	 */
	public float getDensityMult(Canvas pCanvus) {
		// A 320 dpi canvas gives 320 / 160 = 2.0; button coordinates elsewhere are the view size
		// divided by this.
		if (pCanvus.getDensity() > 0) {
			return pCanvus.getDensity() / 160.0f;
		} 
		
		// Used when the canvas has no density, so positions then fall back to the overlay's own
		// scale.
		return mScale;
	}
	
	/**
	 * static buttons
	 * 
	 * @param pCanvas
	 *            The Canvas
	 */
	private void setupWPStaticButton(final Canvas pCanvas) {
		// Built once on the first draw; later view-size changes do not move these buttons.
		if (mStaticButtonManager == null) {
			mStaticButtonManager = new ButtonManager(mMapView);
			// setup the buttons
			// static button 0 is change the tile source
			mStaticButtonManager.addButton(mStaticButtonManager.new ViewCanvasButton(mMyApplication,
					BitmapFactory.decodeResource(mMyApplication.getResources(),
							R.drawable.maptiles),
							R.string.helpdlistmapsource,
					getLeftOfScreen(pCanvas, ButtonSpacing), getTopBasedOnOrientation(pCanvas, mBorderSize),
					0,
					mPaint) {
				@Override
				public void onClick() {
					mMyApplication.getMapActivity().AddAlertDialog(BaseActivity.DIALOG_CHOOSE_MAPSOURCE);
					WaitToEnableButtons();
				}

				
			});

			
			// static button 1 is the help screen
			mStaticButtonManager.addButton(mStaticButtonManager.new ViewCanvasButton(mMyApplication,
					BitmapFactory.decodeResource(mMyApplication.getResources(),
							R.drawable.questionmark_48),
							R.string.helpdlisthelp, 
					mBorderSize, getTopBasedOnOrientation(pCanvas, 200), 0,
					mPaint) {
				@Override
				public void onClick() {
					mMyApplication.getMapActivity().runHelpScreen();
					WaitToEnableButtons();
				}
			});

		}
	}
	

	
	/**
	 * Creates the buttons and sets them up
	 * 
	 * @param pCanvas
	 *            The Canvas
	 */
	private void setupWPAddButtons(Canvas pCanvas) {
		// Buttons 2 to 6 are built and stored in fields first and added together at the end.
		// setupEditButtons, called last, dereferences all of those fields.
		if (mWPAddButtons == null) {
			mWPAddButtons = new ButtonManager(mMapView);

			// Add Buttons

			//button 0 is the download button
			mWPAddButtons.addButton(mWPAddButtons.new ViewCanvasButton(mMyApplication,
					BitmapFactory.decodeResource(mMyApplication.getResources(),
							R.drawable.download_tiles_48),
							R.string.helpdlistdownloadmap,
					getLeftOfScreen(pCanvas, ButtonSpacing), getTopBasedOnOrientation(pCanvas, ButtonSpacing),
					0,
					mPaint) {
				@Override
				public void onClick() {
					mMyApplication.getMapActivity().startTileDownloadSelect(false);
					WaitToEnableButtons();
				}
			});
			
			// button 1 is add by cursor
			mAddByCurserButton = mWPAddButtons.new ViewCanvasButton(mMyApplication,
					BitmapFactory.decodeResource(mMyApplication.getResources(),
							R.drawable.add_48),
							R.string.helpdlistaddwpbycenter,
					mBorderSize, getTopBasedOnOrientation(pCanvas, mBorderSize), 0,
					mPaint) {
				@Override
				public void onClick() {
					// When no waypoint file is loaded, checkForWPFile shows its own dialog and
					// WaitToEnableButtons is not started.
					if (checkForWPFile()){
						mMyApplication.getMapActivity().AddAlertDialog(BaseActivity.DIALOG_ADDWAYPOINTBYCURSER);
						WaitToEnableButtons();
					}
						
				}
			};
			
			mWPAddButtons.addButton(mAddByCurserButton);

			// button 2 is add by location
			mAddByLocationButton = mWPAddButtons.new ViewCanvasButton(mMyApplication,
					BitmapFactory.decodeResource(mMyApplication.getResources(),
							R.drawable.add_bylocation_48),
							R.string.helpdlistaddwpbygps,
					mBorderSize, getTopBasedOnOrientation(pCanvas,  ButtonSpacing), 0,
					mPaint) {
				@Override
				public void onClick() {
					if (checkForWPFile()){
						mMyApplication.getMapActivity().AddAlertDialog(BaseActivity.DIALOG_ADDWAYPOINTBYLOCATION);
						WaitToEnableButtons();
					}
				}
			};			

			// button 3 is enable location
			mStartLocationButton = mWPAddButtons.new ViewCanvasButton(mMyApplication,
					BitmapFactory.decodeResource(mMyApplication.getResources(),
							R.drawable.enable_location_48), 
							R.string.helpdlistenablegps,
							mBorderSize, getTopBasedOnOrientation(pCanvas, 100), 0,
					mPaint) {
				@Override
				public void onClick() {
		    		Toast.makeText(mMyApplication.getMapActivity(), R.string.gpsenabled, Toast.LENGTH_SHORT).show();
					enableMyLocation();
					WaitToEnableButtons();
				}
			};

			// button 4 is stop location
			mStopLocationButton = mWPAddButtons.new ViewCanvasButton(mMyApplication,
					BitmapFactory.decodeResource(mMyApplication.getResources(),
							R.drawable.stop_location_48), 
							R.string.helpdlistdisablegps,
							mBorderSize, getTopBasedOnOrientation(pCanvas, 100), 0,
					mPaint) {
				@Override
				public void onClick() {
		    		Toast.makeText(mMyApplication.getMapActivity(), R.string.gpsdisabled, Toast.LENGTH_SHORT).show();
					disableMyLocation();
					WaitToEnableButtons();
				}
			};

			// button 5 is enable follow
			mFollowButton = mWPAddButtons.new ViewCanvasButton(mMyApplication,
					BitmapFactory.decodeResource(mMyApplication.getResources(),
							R.drawable.follow_48), 
							R.string.helpdlistenablefollow,
							mBorderSize, getTopBasedOnOrientation(pCanvas, 150), 0,
					mPaint) {
				@Override
				public void onClick() {
		    		Toast.makeText(mMyApplication.getMapActivity(), R.string.followingenabled, Toast.LENGTH_SHORT).show();
					enableFollowLocation();
					WaitToEnableButtons();
				}
			};
			
			// button 6 is disable follow
			mStopFollowButton = mWPAddButtons.new ViewCanvasButton(mMyApplication,
					BitmapFactory.decodeResource(mMyApplication.getResources(),
							R.drawable.stop_follow_48), 
							R.string.helpdlistdisablefollow,
							mBorderSize, getTopBasedOnOrientation(pCanvas, 150), 0,
					mPaint) {
				@Override
				public void onClick() {
		    		Toast.makeText(mMyApplication.getMapActivity(), R.string.followingdisabled, Toast.LENGTH_SHORT).show();
					disableFollowLocation();
					WaitToEnableButtons();
				}
			};

			mWPAddButtons.addButton(mAddByLocationButton);
			mWPAddButtons.addButton(mStartLocationButton);
			mWPAddButtons.addButton(mStopLocationButton);
			mWPAddButtons.addButton(mFollowButton);
			mWPAddButtons.addButton(mStopFollowButton);
			setupEditButtons();
		}
	}
	
	/**
	 * Setup what edit buttons are enabled
	 */
	synchronized public void setupEditButtons(){
		// Does nothing until setupWPAddButtons has created the add buttons. It is synchronized
		// because sensor callbacks and UI clicks both call it.
		if (mWPAddButtons!=null){
			//Setup the buttons depending on what is enabled and if we have a lock.
			mCrosshairEnabled = !mFollow || !Globals.Sensors.isMyLocationEnabled();
			mAddByCurserButton.setEnabled(mCrosshairEnabled);
			// With location on, follow and stop-follow need a fix, and stop-follow is enabled only
			// while following. With location off, only the start button is usable.
			if (Globals.Sensors.isMyLocationEnabled()) {
				mAddByLocationButton.setEnabled(mHasLocation);
				mStartLocationButton.setEnabled(false);
				mStopLocationButton.setEnabled(true);
				mFollowButton.setEnabled(!mFollow && mHasLocation);
				mStopFollowButton.setEnabled(mFollow && mHasLocation);
			} else {
				mAddByLocationButton.setEnabled(false);
				mStartLocationButton.setEnabled(true);
				mStopLocationButton.setEnabled(false);
				mFollowButton.setEnabled(false);
				mStopFollowButton.setEnabled(false);
			}
	        mMapView.invalidate();
		}
	}
	
	/**
	 * Setup the preview buttons
	 * 
	 * @param pCanvas
	 *            the canvas
	 */
	private void setupPreviewButtons(final Canvas pCanvas) {

		// Built on the first preview-mode draw; requires mPreviewBitmaps from the constructor.
		if (mPreviewButtons == null) {
			mPreviewButtons = new ButtonManager(mMapView);
			//button  0 is floppy disk button
			mPreviewButtons.addButton(mPreviewButtons.new ViewCanvasButton(mMyApplication,
					BitmapFactory.decodeResource(mMyApplication.getResources(),
							R.drawable.floppy_disk_48),
							R.string.helpdlistdownloadtiles,
					mBorderSize, getTopBasedOnOrientation(pCanvas, mBorderSize), 0,
					mPaint) {
				@Override
				public void onClick() {
					if (Globals.DownloadServiceRunning) // see if it's already running
						mMyApplication.getMapActivity().AddAlertDialog(BaseActivity.DIALOG_ASKCANCELDOWNLOADANDSTARTNEW);  //tries again later
					else
						mMyApplication.getMapActivity().AddAlertDialog(BaseActivity.DIALOG_ASKDOWNLOADTILES);
					WaitToEnableButtons();
				}
			});

			//button 1 is cancel
			mPreviewButtons.addButton(mPreviewButtons.new ViewCanvasButton(mMyApplication,
					BitmapFactory.decodeResource(mMyApplication.getResources(),
							R.drawable.icon),
							R.string.helpdlistcanceldownload,
					mBorderSize, getTopBasedOnOrientation(pCanvas, ButtonSpacing), 0,
					mPaint) {
				@Override
				public void onClick() {
					mMyApplication.getMapActivity().AddAlertDialog(BaseActivity.DIALOG_ASKRETURNMAP);
					WaitToEnableButtons();
				}
			});

			//button 2-5 are the layers
			for (int x = 0; x < Globals.TotalZoomRegions; x++) {
				int lStringRes = 0;
				switch (x) {
				case 0:
					lStringRes = R.string.helpdlistregion;
					break;
				case 1:
					lStringRes = R.string.helpdlistcity;
					break;
				case 2:
					lStringRes = R.string.helpdlistlocal;
					break;
				case 3:
					lStringRes = R.string.helpdliststreet;
					break;
				}

				mPreviewButtons.addButton(mPreviewButtons.new ViewCanvasButton(mMyApplication,
						mPreviewBitmaps[x], lStringRes, getLeftOfScreen(pCanvas, ZoomButtonWidth),
						getLayerButtonTop(x, pCanvas), x, mPaint) {
					@Override
					public void onClick() {
						int lDialogID = 0;
						
						// IDs 0 to 3 are the layer index given at construction and map to the zoom
						// dialogs 0 to 3.
						switch(this.getID()){
						case 0: lDialogID = BaseActivity.DIALOG_ZOOMDIALOG0; break;
						case 1: lDialogID = BaseActivity.DIALOG_ZOOMDIALOG1; break;
						case 2: lDialogID = BaseActivity.DIALOG_ZOOMDIALOG2; break;
						case 3: lDialogID = BaseActivity.DIALOG_ZOOMDIALOG3; break;
						}
						// Marks the press so touches that arrive while the zoom dialog closes are
						// ignored.
						setPressingButton(true);
						
						mMyApplication.getMapActivity().AddAlertDialog(lDialogID);
						WaitToEnableButtons();
					}
				});
			}
			
		}
	}
	
	/**
	 * Used to position stuff based on what orientation the screen is
	 * 
	 * @param pCanvas
	 * @param pStart
	 * @return
	 */
	private float getTopBasedOnOrientation(Canvas pCanvas, float pStart) {
		// Portrait adds 100 * mScale; for example, pStart 50 with mScale 2 gives 250. Landscape
		// adds mHeightDiff only when the canvas has no density, and otherwise returns pStart
		// unchanged.
		if (getScreenVertical()) { //if we are vertical move a little bit down
			pStart += 100 * mScale;
		} else if (pCanvas.getDensity() <= 0) {
			pStart += mHeightDiff;
		}
		return pStart;
	}
	
	/**
	 * @param x
	 * @param pCanvas
	 * @return
	 */
	private float getLayerButtonTop(int x, Canvas pCanvas) {
		float lHeight = 0;
		
		// Stacks the layer buttons upward from the bottom edge, one button height apart. For
		// example, a 1280 px view at density 2.0 is 640 units tall, so x = 1 gives 640 - 3 * 50 =
		// 490 and x = 3 gives 590.
		if (pCanvas.getDensity() > 0)
			lHeight = (mMapView.getHeight() / getDensityMult(pCanvas) - (4 - x) * ZoomButtonHeight);
		else
			lHeight =( mMapView.getHeight() / getDensityMult(pCanvas) - (4 - x) * ZoomButtonHeight) + (mHeightDiff / mScale);
		return lHeight;
	}


	/**
	 * @param pCanvas
	 * @param pButtonSpacing
	 * @return
	 */
	private float getLeftOfScreen(Canvas pCanvas, float pButtonSpacing) {
		// For example, a 720 px wide view at density 2.0 with spacing 50 gives 360 - 50 = 310.
		return (mMapView.getWidth() / getDensityMult(pCanvas))
				- pButtonSpacing;
	}
	
	/**
	 * Enables the buttons again after a wait
	 */
	public void WaitToEnableButtons() {

		// A new task is made each time, because an AsyncTask instance can run only once. From
		// Honeycomb onward the thread pool runs it in parallel rather than queued behind other
		// tasks.
		WaitToEnableButtons lWait = new WaitToEnableButtons(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			lWait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			lWait.execute(null, null, null);
		}
	}
	
	
	
	/**Method to check the file and gives a dialog error if not loaded*/
	public boolean checkForWPFile(){
		if (!Globals.getWPStyles().getWaypointFileLoaded()){
			mMyApplication.getMapActivity().AddAlertDialog(BaseActivity.DIALOG_ASKABOUTNOFILE);
			return false;
		} else
			return true;
		
	}

	/**
	 * Creates the bitmaps used for the preview buttons This has to be done
	 * before anything else in the preview is run
	 */

	public void createPreviewButtons() {
		// RGB_565 is opaque, so each button is a solid block of its layer colour.
		Bitmap.Config conf = Bitmap.Config.RGB_565;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setTextSize(14);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.MONOSPACE);

		for (int x = 0; x < Globals.TotalZoomRegions; x++) {
			// Drawn at 60 x 50 with the label at (4, 25), then scaled by mScale. For example,
			// mScale 1.5 gives a 90 x 75 bitmap.
			Bitmap lTempBitmap = Bitmap.createBitmap(ZoomButtonWidth,
					ZoomButtonHeight, conf); // this creates a MUTABLE bitmap
			Canvas lCanvas = new Canvas(lTempBitmap);
			Paint lPaintBrush = new Paint();
			lPaintBrush.setStyle(Paint.Style.FILL);
			lPaintBrush.setColor(Globals.LayerColorValues[x]);
			lCanvas.drawRect(0, 0, ZoomButtonWidth, ZoomButtonHeight, lPaintBrush);
			lCanvas.drawText(getZoomText(x), 4, 25, paint);
			mPreviewBitmaps[x] = BitmapHelper.scaleToFill(lTempBitmap,
					(int) (ZoomButtonWidth * mScale),
					(int) (ZoomButtonHeight * mScale));
		}

	}

	/**
	 * Returns the Zoom button text from the resource
	 * 
	 * @param pButton
	 *            the button to display
	 * @return the string
	 */
	public String getZoomText(int pButton) {
		// Indices outside 0 to 3 return an empty label.
		String text = "";
		switch (pButton) {
		case 0:
			text = mMyApplication.getString(R.string.zoomslider1name);
			break;
		case 1:
			text = mMyApplication.getString(R.string.zoomslider2name);
			break;
		case 2:
			text = mMyApplication.getString(R.string.zoomslider3name);
			break;
		case 3:
			text = mMyApplication.getString(R.string.zoomslider4name);
			break;
		}

		return text;
	}
	
	/**
	 * Called to Set the OWOverlay into Preview Mode
	 * @param pPreviewMode
	 */
	public void setPreviewMode(boolean pPreviewMode){
		// Entering preview pauses sensor updates and hides the accuracy circle; leaving restores
		// both. Globals.InPreviewMode mirrors the flag for code outside this class.
		mPreviewMode = pPreviewMode;
		//Change the Sensor Listeners if needed.
		if (mPreviewMode){
			Globals.Sensors.pauseUpdates();
			Globals.InPreviewMode = true;
			mDrawAccuracyEnabled = false;
		} else {
			Globals.Sensors.resumeUpdates(this);
			Globals.InPreviewMode = false;
			mDrawAccuracyEnabled = true;
		}
		mMapView.invalidate();
	}
	
	/**
	 * Prevents the presses from happening when the other dialogs get closed
	 * @param value
	 */
	public void setPressingButton(boolean value) {
		IsPressingButton = value;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// Defaults to true, so while a press is pending every event is consumed and the map does
		// not scroll.
		boolean handled = true;

		if (!IsPressingButton) {
			// Only ACTION_DOWN is tested against buttons, with the current mode's buttons checked
			// before the static ones. A hit returns before the map sees the event. Both managers
			// must have been built by an earlier draw in this mode.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mPreviewMode) {
					if (mPreviewButtons.ClickButton(event.getX(),
							event.getY())) {
						setPressingButton(true);
						return (handled);
					}
				} else {
					if (mWPAddButtons.ClickButton(event.getX(), event.getY())) {
						setPressingButton(true);
						return (handled);
					}
				}

				if (mStaticButtonManager.ClickButton(event.getX(),
						event.getY())) {
					setPressingButton(true);
					return (handled);
				}
			}
			// Events that miss the buttons, and any action other than DOWN, go to the superclass
			// for normal map handling.
			handled = super.onTouchEvent(event, mapView);
		}
		return (handled);
	}
	
	public boolean enableMyLocation() {
        // the compass is only enabled when the location could be enabled
        boolean enabled = Globals.Sensors.enableMyLocation() && Globals.Sensors.enableCompass();

        // Re-applies follow so the map recentres on the newest fix once location comes back.
        if (mFollow)
                enableFollowLocation();

        setupEditButtons();
        return enabled;
	}
	
	public void disableMyLocation() {
        //stop receiving location updates
		Globals.Sensors.disableMyLocation();
		Globals.Sensors.disableCompass();
	    setupEditButtons();
	}

	public void enableFollowLocation() {
		// Saved under FOLLOWON so the follow setting persists in shared preferences.
		mFollow = true;

		Globals.saveShared(FOLLOWON, mFollow); //save FOLLOW LOCATION
		Location lLocation = Globals.Sensors.getLastFix();
		if (lLocation != null) {
			// Converts the fix to pixels at the maximum zoom, then moves the origin to the world
			// centre by subtracting half the world size. This matches drawMyLocation, which shifts
			// these coordinates right by the zoom difference; a difference of 3 divides them by 8.
			TileSystem.LatLongToPixelXY(lLocation.getLatitude(), lLocation
					.getLongitude(), MapViewConstants.MAXIMUM_ZOOMLEVEL, mMapCoords);
			int worldSize_2 = TileSystem.MapSize(MapViewConstants.MAXIMUM_ZOOMLEVEL) / 2;
			mMapCoords.offset(-worldSize_2, -worldSize_2);
			mMapController.animateTo(new GeoPoint(lLocation));
		}
		
		setupEditButtons();
	}
	
	@Override
	public void disableFollowLocation() {
		super.disableFollowLocation();
		setupEditButtons();
	}
	
	public void setHasLocation(boolean pHasLocation){
		// In preview mode the flag is stored but the buttons are not refreshed, since they are
		// hidden.
		mHasLocation = pHasLocation;
		if (!mPreviewMode)
			setupEditButtons();
	}
	
	@Override
	protected void draw(Canvas pCanvas, MapView pMapView, boolean shadow) {
		// Only the non-shadow pass draws anything. The static buttons are built first but painted
		// after the mode's content, so they stay on top; the text info is painted last.
		if (!shadow) {
			
			setupWPStaticButton(pCanvas);
			if (mPreviewMode) {
				setupPreviewButtons(pCanvas);
				drawTileDownloadSquares(pCanvas, pMapView);
				mPreviewButtons.drawButtons(mScale, pCanvas);
			} else {
				setupWPAddButtons(pCanvas);
				// Without a fix, add-by-location is disabled each frame and no position marker is
				// drawn.
				if (Globals.Sensors.getLocationEnabled() && mHasLocation)
					drawMyLocation(pCanvas, pMapView, Globals.Sensors.getLastFix());
				else
					mAddByLocationButton.setEnabled(false);
				mWPAddButtons.drawButtons(mScale, pCanvas);
				if (mCrosshairEnabled)
					drawCrosshair(pCanvas);
				  drawRadius(pCanvas);
			}
			mStaticButtonManager.drawButtons(mScale, pCanvas);
			drawTextInfo(pCanvas);
		}
	}
	
	
	/**
	 * Portrait here means the view is narrower than it is tall.
	 */
	private boolean getScreenVertical(){
		return mMapView.getWidth() < mMapView.getHeight(); 
	}
	
	protected void drawTextInfo(Canvas pCanvas) {
		String lCompassString = null, lZoomString;
	
		lZoomString = mMyApplication.getString(R.string.zoomdisplay, String.valueOf(super.mMapView.getZoomLevel()));

		int lTop, lLeft;
		
		// The text x is half the view width minus 20 (portrait) or 40 (landscape) left of the
		// scroll X. The text y is half the view height minus 100 or 30 below the scroll Y, and the
		// compass line sits 20 px below the zoom line.
		if (getScreenVertical()){ //if vertical
			lTop = mMapView.getScrollY() + mMapView.getHeight() / 2 - 100;
			lLeft = mMapView.getScrollX() - (mMapView.getWidth() / 2 - 20);
		} else { //horizontal
			lTop = mMapView.getScrollY() + mMapView.getHeight() / 2 - 30;
			lLeft = mMapView.getScrollX() - (mMapView.getWidth() / 2 - 40);
		}
		
		//draw the compass only if location is enabled
		if (Globals.Sensors.isMyLocationEnabled()){
			lCompassString = mMyApplication.getString(R.string.compassaccuracy, mCompassAccuracyText);
			pCanvas.drawText(lCompassString, lLeft,
					lTop + 20, mTextPaint);
		}
		pCanvas.drawText(lZoomString, lLeft,
				lTop, mTextPaint);

	}
	
      /**
     * Draws the user location to a Canvas
     * 
     * @param pCanvas
     *            Canvas to draw
     * @param mapView
     *            MapView
     * @param lastFix
     *            Location to draw
     */
	protected void drawMyLocation(Canvas pCanvas, MapView mapView, Location lastFix) {
		mAddByLocationButton.setEnabled(mHasLocation);
    	Matrix lDirectionRotater = new Matrix();
    	MapView.Projection pj = mapView.getProjection();

        // Number of halvings from the maximum-zoom pixel coordinates in mMapCoords down to the
        // current zoom.
        int zoomDiff = MapViewConstants.MAXIMUM_ZOOMLEVEL - pj.getZoomLevel();

        if (mDrawAccuracyEnabled){
	        // Draw the accuracy circle of the GPS
	        final float radius = lastFix.getAccuracy() / (float) TileSystem.GroundResolution(lastFix.getLatitude(), mapView.getZoomLevel());
	
	        mCirclePaint.setAlpha(50);
	        mCirclePaint.setStyle(Paint.Style.FILL);
	        pCanvas.drawCircle(mMapCoords.x >> zoomDiff, mMapCoords.y >> zoomDiff, radius, mCirclePaint);
	
	        mCirclePaint.setAlpha(150);
	        mCirclePaint.setStyle(Paint.Style.STROKE);
	        pCanvas.drawCircle(mMapCoords.x >> zoomDiff, mMapCoords.y >> zoomDiff, radius, mCirclePaint);
        }

    	// Grab and unscale the canvas matrix
        pCanvas.getMatrix(mMatrix);
        // Values 0 and 4 are the canvas x and y scale. Scaling the marker by their inverses keeps
        // it the same on-screen size while the canvas is zoomed.
        mMatrix.getValues(mMatrixValues);

        // Grab orientation
    	float lBearing = Globals.Sensors.getOrientation() * 360 / 6.28318f + getDisplayOrientation();

    	// Can override bearing based on GPS fix
		if (lastFix.hasBearing()) {
			lBearing = lastFix.getBearing();
		}
		

	    	// Reset and apply a new transform for the bitmap
	    	if (!mCompassAccurate && !lastFix.hasBearing()){
	        	lDirectionRotater.postTranslate(-mPersonCenterX, -mPersonCenterY);
	    	} else {
	    		lDirectionRotater.setRotate(lBearing, mDirectionArrowCenterX, mDirectionArrowCenterY);
	    		lDirectionRotater.postTranslate(-mDirectionArrowCenterX, -mDirectionArrowCenterY);
	    	}
		
        // Shift the bitmap scaling to the correct zoom level 
        lDirectionRotater.postScale(1 / mMatrixValues[0], 1 / mMatrixValues[4]);

        // Apply the canvas transform
        lDirectionRotater.postTranslate(mMapCoords.x >> zoomDiff, mMapCoords.y >> zoomDiff);
    	
            //finally draw the bitmap
        	if (!mCompassAccurate && !lastFix.hasBearing())
        		pCanvas.drawBitmap(mPerson, lDirectionRotater, mPaint);
        	else
        		pCanvas.drawBitmap(mDirectionArrow, lDirectionRotater, mPaint);
    }
    
    /**Creates the maximum boundaries of the biggest possible scrolled to area*/
    public Rect getMaxBitmapArea(Rect pScreenRect){
    	// Grows the screen rect by a quarter of its size on each side, giving 1.5 times the width
    	// and height; 800 x 480 becomes 1200 x 720.
    	Rect lRect = new Rect(0, 0, 0, 0);
    	lRect.left = pScreenRect.left - pScreenRect.width()/4;
    	lRect.right = pScreenRect.right + pScreenRect.width()/4;
    	lRect.top = pScreenRect.top - pScreenRect.height()/4;
    	lRect.bottom = pScreenRect.bottom + pScreenRect.height()/4;
    	return lRect;
    }
    
    public Canvas CreateNewBitMap() {
		try {
			Bitmap.Config conf = Bitmap.Config.ARGB_4444;
			// Dropping the old bitmap reference first lets it be reclaimed before the new
			// allocation.
			mAreaOverlay = null;
			mAreaOverlay = Bitmap.createBitmap(mBMRect.width(), mBMRect.height(), conf);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
			}
			// The same area falls back to RGB_565; an OutOfMemoryError from that is not caught and
			// propagates to the caller. The tile area is never tried instead: the caller only
			// picks another area when the tile area is the larger one.
			// RGB_565 has no alpha channel. Translucency then comes only from mCanvasPaint, at
			// alpha 50 of 255.
			mAreaOverlay= Bitmap.createBitmap(mBMRect.width(),
					mBMRect.height(), Bitmap.Config.RGB_565);
		}
		// draw on a canvus
		return new Canvas(mAreaOverlay);
	}
    
    public void resetTileScreenArea(){
		// The next preview draw rebuilds mPointArea and the bitmap even if the zoom and scroll
		// have not changed.
		mResetTileCalc = true;
	}
    
    /**
     * Draws the tile zoom squares onto the tiles
     *  
     * @param mapView
     */
    private void drawTileDownloadSquares(Canvas pCanvas, MapView mapView) {
    	MapView.Projection pj = mapView.getProjection();
        int lZoomDiff = MapViewConstants.MAXIMUM_ZOOMLEVEL - pj.getZoomLevel();

		// With no waypoints, nothing is drawn and mResetTileCalc stays set until waypoints exist.
		if (Globals.getWPStyles().HasWaypoints()) {
			// Recalculating the point area is the costly step, so it runs only when the zoom
			// changes or a reset is requested.
			if (lZoomDiff != mLastZoomDiff || mResetTileCalc) {
				mPointArea = new ScreenPointArea(lZoomDiff,
						OWTileSourceFactory.getCurrentTileSource().getMaximumZoomLevel());
			}

			Rect lScreenRect = new Rect(0, 0, 0, 0);

			mMapView.getScreenRect(lScreenRect);

			Rect lMaxBMRect = getMaxBitmapArea(lScreenRect);

			if (mPointArea.ScreenFrameArea.width() > 0
					&& mPointArea.ScreenFrameArea.height() > 0
					|| mResetTileCalc) {
			}

			// A rebuild happens on a zoom change, on a reset, or when the full frame is too big
			// for one bitmap and the view has moved more than a quarter screen since the last
			// rebuild. For example, with an 800 px screen and a 2000 px frame, which is larger
			// than 1200, a 250 px scroll exceeds 200 and triggers a rebuild.
			if (lZoomDiff != mLastZoomDiff
					|| ((mPointArea.ScreenFrameArea.width() > lMaxBMRect
							.width()
							|| mPointArea.ScreenFrameArea.height() > lMaxBMRect
									.height()) && (Math.abs(mLastX
							- mMapView.getScrollX()) > lScreenRect.width() / 4 || Math
							.abs(mLastY - mMapView.getScrollY()) > lScreenRect
							.height() / 4)) || mResetTileCalc) {
				mLastZoomDiff = lZoomDiff;
				mLastX = mMapView.getScrollX();
				mLastY = mMapView.getScrollY();
				// When the whole frame fits within the enlarged screen area it is drawn once and
				// later scrolling needs no rebuild. Otherwise only the area around the current
				// screen is drawn.
				if (mPointArea.ScreenFrameArea.width() <= lMaxBMRect.width()
						&& mPointArea.ScreenFrameArea.height() <= lMaxBMRect
								.height()) {
					mBMRect = mPointArea.ScreenFrameArea;
				} else {
					mBMRect = lMaxBMRect;
				}
				
				Canvas lDrawingCanvas = CreateNewBitMap();
				
				// left and right offset
				int lBMOffsetLeft = mBMRect.left
						- mPointArea.ScreenFrameArea.left;
				int lBMOffsetTop = mBMRect.top - mPointArea.ScreenFrameArea.top;
				
				Paint lBoxPaintBrush = new Paint();
				lBoxPaintBrush.setStyle(Paint.Style.FILL);

				for (int x = 0; x < Globals.TotalZoomRegions; x++) {
					lBoxPaintBrush.setColor(Globals.LayerColorValues[x]);
					
					//leave if there are no rects for the layer
					if (!mPointArea.SliderHasRects(x)){
						break;
					}
					
					DrawRectsOnCanvas(mPointArea.getZoomRects(x),
							lBoxPaintBrush, mPointArea.ScreenFrameArea, lBMOffsetLeft, lBMOffsetTop, lDrawingCanvas);
				}
			}
			
			// The cached bitmap is painted on every frame at its map position, even when no
			// rebuild happened.
			if (mAreaOverlay != null)
				pCanvas.drawBitmap(mAreaOverlay, mBMRect.left, mBMRect.top, mCanvasPaint);
			mResetTileCalc = false;
		}
    }
    
    /**
     * Maps each rectangle from map pixels to bitmap pixels. For example, with frame left 1000,
     * rect left 1300 and bitmap left 1200 (offset 200), it is drawn at -200 + 300 = 100.
     */
    private void DrawRectsOnCanvas(List<Rect> pRects, Paint pPaint, Rect pDrawingBox, int pOffsetLeft,
    							   int pOffsetTop, Canvas pCanvas){
    	for (Rect lRect : pRects) {
    		//Draw with this information
			int lLeftDiff = Math.abs(lRect.left - pDrawingBox.left);
			int lTopDiff = Math.abs(lRect.top - pDrawingBox.top);
			
			// Rectangles outside the bitmap's area, or 2 px or less in either dimension, are
			// skipped.
			if (Rect.intersects(mBMRect, lRect) && lRect.width() > 2 && lRect.height() > 2)
				pCanvas.drawRect(pOffsetLeft * -1 + lLeftDiff, pOffsetTop * -1 + lTopDiff, pOffsetLeft * -1 + lLeftDiff + lRect.width(),
								pOffsetTop * -1 + lTopDiff + lRect.height(), pPaint);
		}
    }


    /**
     * Finds the point the zoom's radius distance due north of the view centre. The vertical pixel
     * gap between that point and the scroll Y is the on-screen radius.
     */
    protected float getRadius(MapView.Projection pj, int pZoom){
        //pixel radius of the distance for the zoom level, measured north from the screen center
        GeoPoint lCenterPoint=pj.getBoundingBox().getCenter();
        GeoPoint lFarPoint = lCenterPoint.destinationPoint(Globals.getRadiusDistanceMeters(pZoom), 0);
        //get the xy coords of the new geo point
        Point lPointToDraw = new Point();
        pj.toMapPixels(lFarPoint, lPointToDraw);
        return Math.abs(lPointToDraw.y - mMapView.getScrollY());
    }

    protected void drawRadius(Canvas pCanvas) {
    	MapView.Projection pj = mMapView.getProjection();
        int zoomDiff = MapViewConstants.MAXIMUM_ZOOMLEVEL - pj.getZoomLevel();
        int ZoomToUse = pj.getZoomLevel();
        
        // No circle is drawn at zoom level 4 or below.
        if (pj.getZoomLevel() > 4){ //we don't draw if we are in continent view.
            float radius = getRadius(pj, ZoomToUse);
        	// Raises the zoom whose distance is used until its circle is at most 265 px, stopping
        	// at zoom 25. ZoomToUse then picks the label, so the text names the distance the
        	// circle actually shows.
        	while (radius> 265 && ++ZoomToUse <= 25){
        		radius = getRadius(pj, ZoomToUse);
        	}
        	
	        // One paint serves both the outline circle and the label, so each style is set before
	        // its draw.
	        mCircleRadius.setStyle(Paint.Style.STROKE);
	        mCircleRadius.setAlpha(200);
	        mCircleRadius.setARGB(255, 61, 242, 160);
	        mCircleRadius.setStrokeWidth(6);
	        pCanvas.drawCircle(mMapView.getScrollX(), mMapView.getScrollY(), radius, mCircleRadius);
	        mCircleRadius.setAlpha(255);
	        mCircleRadius.setStyle(Paint.Style.FILL);
	        mCircleRadius.setARGB(255, 60, 130, 242);
	        mCircleRadius.setTextSize(32);
	        mCircleRadius.setTextAlign(Paint.Align.CENTER);
	        mCircleRadius.setStrokeWidth(1);
	        // The label is centred 10 px above the top of the circle.
	        pCanvas.drawText(
	        		Globals.getRadiusDistanceString(ZoomToUse), 
	        		mMapView.getScrollX(), 
	        		mMapView.getScrollY() - (10 + radius), 
	        		mCircleRadius);
        }
    }

    protected void drawCrosshair(Canvas canvas) {
    	// A default paint, so the cross is black: two 50 px strokes at the scroll position.
    	Paint lPaint = new Paint();
    	lPaint.setStrokeWidth(4);

        canvas.drawLine(mMapView.getScrollX() - 25, mMapView.getScrollY(), mMapView.getScrollX() + 25,
                mMapView.getScrollY(), lPaint);
        canvas.drawLine(mMapView.getScrollX(), mMapView.getScrollY() - 25, mMapView.getScrollX(),
                mMapView.getScrollY() + 25, lPaint);
    }
    
	public List<HelpListItem> getHelpOptions() {
		// Static button help comes first, then the help for the current mode's buttons. Both
		// managers must have been built by an earlier draw in this mode.
		List<HelpListItem> lHelpItems = new ArrayList<HelpListItem>();
		lHelpItems.addAll(mStaticButtonManager.getHelpOptions());
		if (mPreviewMode)
			lHelpItems.addAll(mPreviewButtons.getHelpOptions());
		else
			lHelpItems.addAll(mWPAddButtons.getHelpOptions());
		return lHelpItems;
	}
}
