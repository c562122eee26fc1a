package com.jaltemex.OfflineWaypoints.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jaltemex.OfflineWaypoints.Activity.MapActivity;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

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

	/**
	 * Presses the canvas button with this help text, as drawn last, then waits until the overlay
	 * takes presses again.
	 */
	public void tap(int pHelpMsg) throws Exception {
		Rect lRect = (Rect) field(ButtonManager.ViewCanvasButton.class, "mButtonScaledRect").get(button(pHelpMsg));
		touch(MotionEvent.ACTION_DOWN, lRect.exactCenterX(), lRect.exactCenterY());
		touch(MotionEvent.ACTION_UP, lRect.exactCenterX(), lRect.exactCenterY());
		idle();
		Field lPressing = field(OWOverlay.class, "IsPressingButton");
		for (int x = 0; x < 50 && lPressing.getBoolean(overlay()); x++) {
			Thread.sleep(50);
			idle();
		}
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

	private static Field field(Class<?> pClass, String pName) throws Exception {
		Field lField = pClass.getDeclaredField(pName);
		lField.setAccessible(true);
		return lField;
	}
}
