package com.jaltemex.OfflineWaypoints;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: launches the manifest's launcher activity the way Android does, with
 * Robolectric as the device (a 720x1280 phone screen), and writes what the screen shows to target/screen.png (a dialog that
 * is open is drawn over the activity). Run with: mvn test -Dtest=StartApp [-Dzoom=N], where zoom
 * is the map's last zoom level as the app would have saved it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		Application lApp = RuntimeEnvironment.getApplication();
		Integer lZoom = Integer.getInteger("zoom");
		if (lZoom != null) {
			lApp.getSharedPreferences(BaseActivity.PREFS_NAME, 0).edit().putInt("zoomLevel", lZoom).commit();
		}
		Intent lLaunch = lApp.getPackageManager().getLaunchIntentForPackage(lApp.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> lClass = (Class<? extends Activity>) Class.forName(lLaunch.getComponent().getClassName());
		Activity lActivity = Robolectric.buildActivity(lClass, lLaunch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View lScreen = lActivity.getWindow().getDecorView();
		Bitmap lBitmap = Bitmap.createBitmap(lScreen.getWidth(), lScreen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas lCanvas = new Canvas(lBitmap);
		lScreen.draw(lCanvas);
		Dialog lDialog = ShadowDialog.getLatestDialog();
		if (lDialog != null && lDialog.isShowing()) {
			View lDialogView = lDialog.getWindow().getDecorView();
			lCanvas.translate((lScreen.getWidth() - lDialogView.getWidth()) / 2f, (lScreen.getHeight() - lDialogView.getHeight()) / 2f);
			lDialogView.draw(lCanvas);
		}
		File lFile = new File("target/screen.png");
		try (FileOutputStream lOut = new FileOutputStream(lFile)) {
			lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
		}
		System.out.println("Screen written to " + lFile.getAbsolutePath());
	}
}
