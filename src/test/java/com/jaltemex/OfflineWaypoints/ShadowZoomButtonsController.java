package com.jaltemex.OfflineWaypoints;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's gap, not the app's: Robolectric's own shadow leaves the zoom buttons of
 * ZoomButtonsController unbuilt, so osmdroid's built-in zoom controls would fail. These calls do
 * nothing here.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController extends org.robolectric.shadows.ShadowZoomButtonsController {
	@Implementation
	protected void setZoomInEnabled(boolean pEnabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean pEnabled) {
	}

	@Implementation
	protected void setVisible(boolean pVisible) {
	}
}
