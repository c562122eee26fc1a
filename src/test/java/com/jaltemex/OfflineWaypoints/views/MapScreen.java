package com.jaltemex.OfflineWaypoints.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltemex.OfflineWaypoints.Activity.MapActivity;
import com.jaltemex.OfflineWaypoints.Globals;
import com.jaltemex.OfflineWaypoints.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the map screen as a user sees it. It draws the screen (which lays out the canvas
 * buttons) and presses a canvas button by touching the middle of where it was drawn.
 */
public class MapScreen {
	public final ActivityController<MapActivity> controller;
	public final MapActivity activity;
	public final OWMapView map;

	public MapScreen(ActivityController<MapActivity> pController) {
		controller = pController;
		activity = pController.get();
		map = find(activity.getWindow().getDecorView());
		draw();
	}

	public static MapScreen start() {
		ActivityController<MapActivity> lController = Robolectric.buildActivity(MapActivity.class).setup().visible();
		idle();
		return new MapScreen(lController);
	}

	/**
	 * A gap of the host: Robolectric's native graphics fill their JNI class table on the first
	 * BitmapFactory.decodeFile, and when two tile loader threads make that first call at once the
	 * JVM aborts ("Class not found: java/nio/FloatBuffer"). So the test's thread makes it once, when
	 * it first uses this helper, which every test does before a map of its reads tiles.
	 */
	static {
		File lFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "first.png");
		try (FileOutputStream lOut = new FileOutputStream(lFile)) {
			lOut.write(png(Color.WHITE));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		BitmapFactory.decodeFile(lFile.getPath());
	}

	/** Starts the map, answers No to its trip file question and makes an empty trip file as the trip file screen's New does. */
	public static MapScreen startWithTripFile() {
		MapScreen lScreen = start();
		answer(lScreen.activity.getString(R.string.needawaypointfile), DialogInterface.BUTTON_NEGATIVE);
		Globals.getWPStyles().StartNewWaypointCollection(false, "trip", lScreen.activity);
		return lScreen;
	}

	/** Checks that the open dialog asks this, then presses this button of it. */
	public static void answer(String pQuestion, int pButton) {
		AlertDialog lDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pQuestion, ((TextView) lDialog.findViewById(android.R.id.message)).getText().toString());
		lDialog.getButton(pButton).performClick();
		idle();
	}

	/** Shows the trip file's waypoints, as the map does when it comes back, at zoom 12 around this centre. */
	public void showAround(GeoPoint pCentre) {
		controller.pause().resume();
		map.getController().setZoom(12);
		map.getController().setCenter(pCentre);
		draw();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static OWMapView find(View pView) {
		if (pView instanceof OWMapView) {
			return (OWMapView) pView;
		}
		if (pView instanceof ViewGroup) {
			for (int x = 0; x < ((ViewGroup) pView).getChildCount(); x++) {
				OWMapView lMap = find(((ViewGroup) pView).getChildAt(x));
				if (lMap != null) {
					return lMap;
				}
			}
		}
		return null;
	}

	/** Draws the whole screen, as a frame shows it, and returns the picture. */
	public Bitmap draw() {
		View lScreen = activity.getWindow().getDecorView();
		Bitmap lBitmap = Bitmap.createBitmap(lScreen.getWidth(), lScreen.getHeight(), Bitmap.Config.ARGB_8888);
		lScreen.draw(new Canvas(lBitmap));
		return lBitmap;
	}

	public OWOverlay overlay() {
		for (Object lOverlay : map.getOverlays()) {
			if (lOverlay instanceof OWOverlay) {
				return (OWOverlay) lOverlay;
			}
		}
		return null;
	}

	/** The enabled canvas button with this help text, or null when none is shown. */
	public ButtonManager.ViewCanvasButton button(int pHelpMsg) throws Exception {
		for (String lManager : new String[] { "mPreviewButtons", "mWPAddButtons", "mStaticButtonManager" }) {
			ButtonManager lButtons = (ButtonManager) field(OWOverlay.class, lManager).get(overlay());
			if (lButtons == null) {
				continue;
			}
			for (ButtonManager.ViewCanvasButton lButton : lButtons.mButtons) {
				if (lButton.getEnabled() && field(ButtonManager.ViewCanvasButton.class, "mHelpMsg").getInt(lButton) == pHelpMsg) {
					return lButton;
				}
			}
		}
		return null;
	}

	/** Where the canvas button with this help text was drawn last, in map view coordinates. */
	public Rect place(int pHelpMsg) throws Exception {
		return (Rect) field(ButtonManager.ViewCanvasButton.class, "mButtonScaledRect").get(button(pHelpMsg));
	}

	/** Presses the canvas button with this help text, as drawn last. */
	public void tap(int pHelpMsg) throws Exception {
		Rect lRect = place(pHelpMsg);
		press(lRect.exactCenterX(), lRect.exactCenterY());
	}

	/** Where this point is on the map view. */
	public Point point(GeoPoint pPoint) {
		Point lPoint = map.getProjection().toMapPixels(pPoint, null);
		lPoint.offset(map.getWidth() / 2 - map.getScrollX(), map.getHeight() / 2 - map.getScrollY());
		return lPoint;
	}

	/** Taps the map just above this point, where a waypoint's marker stands, then waits a second as a user does. */
	public void tap(GeoPoint pPoint) throws Exception {
		Point lPoint = point(pPoint);
		press(lPoint.x, lPoint.y - 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Touches the map here and lifts, then waits until the overlay takes presses again. */
	public void press(float pX, float pY) throws Exception {
		touch(MotionEvent.ACTION_DOWN, pX, pY);
		touch(MotionEvent.ACTION_UP, pX, pY);
		idle();
		Field lPressing = field(OWOverlay.class, "IsPressingButton");
		for (int x = 0; x < 50 && lPressing.getBoolean(overlay()); x++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Drags the map from its middle by this many pixels, finger down, one move, up. */
	public void drag(int pDx, int pDy) {
		int lX = map.getWidth() / 2, lY = map.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, lX, lY);
		touch(MotionEvent.ACTION_MOVE, lX + pDx, lY + pDy);
		touch(MotionEvent.ACTION_UP, lX + pDx, lY + pDy);
	}

	/** Opens the options menu and picks the item with this title. */
	public void menu(String pTitle) {
		RoboMenu lMenu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(lMenu);
		activity.onPrepareOptionsMenu(lMenu);
		for (int x = 0; x < lMenu.size(); x++) {
			if (lMenu.getItem(x).getTitle().toString().equals(pTitle)) {
				activity.onMenuItemSelected(0, lMenu.getItem(x));
			}
		}
		idle();
	}

	public void touch(int pAction, float pX, float pY) {
		long lNow = SystemClock.uptimeMillis();
		MotionEvent lEvent = MotionEvent.obtain(lNow, lNow, pAction, pX, pY, 0);
		map.dispatchTouchEvent(lEvent);
		lEvent.recycle();
	}

	/** Opens the screen the map asked for last; the map pauses and stops meanwhile. */
	public <T extends Activity> T open(Class<T> pScreen) {
		Intent lIntent = shadowOf(activity).getNextStartedActivity();
		controller.pause().stop();
		return Robolectric.buildActivity(pScreen, lIntent).setup().get();
	}

	/** Brings the map back with the intent this screen opened it with, and draws it. */
	public void back(Activity pScreen) {
		controller.newIntent(shadowOf(pScreen).getNextStartedActivity()).restart().start().resume();
		idle();
		draw();
	}

	/** Clicks the view of this screen that shows exactly this text. */
	public static void click(Activity pScreen, String pText) {
		click(pScreen.getWindow().getDecorView(), pText);
	}

	/** Clicks the first view under pRoot that shows exactly this text. */
	public static void click(View pRoot, String pText) {
		ArrayList<View> lViews = new ArrayList<>();
		pRoot.findViewsWithText(lViews, pText, View.FIND_VIEWS_WITH_TEXT);
		for (View lView : lViews) {
			if (((TextView) lView).getText().toString().equals(pText)) {
				lView.performClick();
				break;
			}
		}
		idle();
	}

	/** A 256 px PNG of one colour, as tiles and icons come. */
	public static byte[] png(int pColor) {
		Bitmap lBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		lBitmap.eraseColor(pColor);
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
		return lOut.toByteArray();
	}

	/** A GPS fix arrives at the device's location manager. */
	public static void fix(double pLatitude, double pLongitude) {
		Location lFix = new Location(LocationManager.GPS_PROVIDER);
		lFix.setLatitude(pLatitude);
		lFix.setLongitude(pLongitude);
		lFix.setAccuracy(300);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lFix);
		idle();
	}

	private static Field field(Class<?> pClass, String pName) throws Exception {
		Field lField = pClass.getDeclaredField(pName);
		lField.setAccessible(true);
		return lField;
	}
}
