/*
 * Holds flags and a toast message for the map screen. reset returns every field to its default,
 * and setOptions replaces all six fields in one call.
 */
package com.jaltemex.OfflineWaypoints;

public	class MapOptions {
	// Options keywords
	public static String		PREVIEWMODE = "PREVIEWMODE";
	public static String		MOVETOPOINTS = "MOVETOPOINTS";
	public static String		TOASTONOPENREF = "TOASTONOPENREF";
	public static String		TOASTONOPENSTR = "TOASTONOPENSTR";
	public static String		MAPCANCELDELETEASK = "MAPCANCELDELETEASK";
	public static String		REFRESHSCREEN = "REFRESHSCREEN";

	public MapOptions() {
		super();
		// The constructor calls reset so that the defaults live in one place, including the toast
		// resource that the field initializers do not set.
		reset();
	}
	
	// Boolean to indicate if it should be in preview mode.
	public boolean				inPreviewmode = false;
	public boolean				moveToPoints = false;
	public boolean				mapCancelDeleteAsk = false;
	public boolean				refreshscreen = false;
	public int					toastOnOpenRef;
	public String				toastOnOpenString;

	public	void reset() {
		inPreviewmode = false;
		moveToPoints = false;
		mapCancelDeleteAsk = false;
		refreshscreen = false;
		toastOnOpenString = null;
		// The toast reference defaults to the nullvalue string resource rather than 0, and the
		// text defaults to null.
		toastOnOpenRef = R.string.nullvalue;
	}

	public void setOptions(boolean pPreviewMode, boolean pMoveToPoints,	boolean pAskCancelDelete, boolean pRefreshScreen, int pToastOnOpenRef, String pToastOnOpenString) {
		inPreviewmode = pPreviewMode;
		moveToPoints = pMoveToPoints;
		mapCancelDeleteAsk = pAskCancelDelete;
		refreshscreen = pRefreshScreen;
		toastOnOpenRef = pToastOnOpenRef;
		toastOnOpenString = pToastOnOpenString;
	}
}
