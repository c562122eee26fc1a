/*
 * Keeps the map app's shared state in static fields: constants, preference values mirrored to
 * SharedPreferences, tile-cache accounting, a zoom timing table built from preset sliders, and
 * icon styles built from drawable resources. InitAllValues must run once, with a MapActivity,
 * before presets, sliders or styles are used. Its steps depend on each other: the database is
 * opened first because loading the preset and checking for unfinished queues read from it. The
 * preset is loaded before the zoom table because the table reads the preset's slider values.
 * Setters update their static field and then write the value straight through saveShared.
 */
package com.jaltemex.OfflineWaypoints;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Activity.MapActivity;
import com.jaltemex.OfflineWaypoints.Database.CurrentPreset;
import com.jaltemex.OfflineWaypoints.Database.Preset;
import com.jaltemex.OfflineWaypoints.Database.TileDatabase;
import com.jaltemex.OfflineWaypoints.Database.TileQueue;
import com.jaltemex.OfflineWaypoints.Dialogs.ProgressDialogManager;
import com.jaltemex.OfflineWaypoints.Parsers.MapWaypoint;
import com.jaltemex.OfflineWaypoints.Parsers.Style;
import com.jaltemex.OfflineWaypoints.Parsers.StyleCategory;
import com.jaltemex.OfflineWaypoints.PointMath.MapTileList;
import com.jaltemex.OfflineWaypoints.Tiles.OWTileSourceFactory;
import com.jaltemex.OfflineWaypoints.Tiles.TileDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class Globals implements OpenStreetMapTileProviderConstants {

	// Constants and other Globals
	public static final int NORTH = 0;
	public static final int NORTHEAST = 45;
	public static final int EAST = 90;
	public static final int SOUTHEAST = 135;
	public static final int SOUTH = 180;
	public static final int SOUTHWEST = 225;
	public static final int WEST = 270;
	public static final int NORTHWEST = 315;

	public static final long ONE_MINUTE = 60000;
	public static final long ONE_HOUR = ONE_MINUTE * 60;
	public static final long ONE_DAY = ONE_HOUR * 24;
	public static final long ONE_WEEK = ONE_DAY * 7;
	public static final long ONE_YEAR = ONE_DAY * 365;
	public static final long ONE_SECOND = 1000;

	public static final int		ScreenDivid = 4;

	public static final String		CANCELLED = "cancelled";
	public static final String		PAUSED = "paused";
	public static final String		SUCESSS = "success";

	// SharedPreferences keys
	private static final String		HELPSETTINGSTART = "HELPSETTING";
	public static final String		AUTOSTOPFOLLOW = "AUTOSTOPFOLLOW";
	public static final String		DISABLEGPSLISTENINMINUTES = "DISABLEGPSLISTENINMINUTES";
	public static final String		LOADKMLFOLDER = "LastKMLFolder";
	
	public static final String		LASTUSEDPRESETID = "LASTUSEDPRESETID";

	/**
	 * Characters that MakeValidFileName replaces with an underscore.
	 */
	private static final char[]		ILLEGAL_CHARACTERS = { '/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>', '|', '\"', ':' };
	

	public static final String		LOCATION_ENABLED = "LOCATION_ENABLED";
	
	private static PointsAndStyles WaypointStyleCollection = new PointsAndStyles();
	public static List<Style> GlobalIconStyles = new ArrayList<Style>();
	public static List<StyleCategory> GlobalIconStyleCategories = new ArrayList<StyleCategory>();

	public static String TempString = null;
	
	/**
	 * Runs during class initialization, before the fields declared below it (such as CacheManager)
	 * are created, because static initializers run in textual order.
	 */
	public static final int DIRINIT = SharedConfig.InitSharedConfig();
	
	public static TileCacheManager CacheManager = new TileCacheManager();

	/**
	 * Bytes of cached tiles; seeded from LAST_CACHE_SIZE in InitAllValues and reduced by
	 * deleteTileFile on each successful delete.
	 */
	public static long UsedCacheSpace;

	/**
	 * The forward reference to DEFAULT_MAXIMUM_CACHED_FILE_AGE compiles and yields 90 days because
	 * that field is a compile-time constant built only from constants.
	 */
	private static long mMaxCachedFileAge = Globals.DEFAULT_MAXIMUM_CACHED_FILE_AGE;
	public static final long DEFAULT_MAXIMUM_CACHED_FILE_AGE = ONE_DAY * 90;
	public static final String		MAXIMUM_CACHED_FILE_AGE = "MAXFILEAGE";
	
	public static final String		LAST_CACHE_SIZE = "LAST_CACHE_SIZE";

	/**
	 * Indexes 0 to 7 are fixed by InitZoomTimesByTotals; indexes 8 to 17 are derived from the four
	 * sliders by setSliderZoom.
	 */
	public static int[] ZoomTimesByTotal = new int[18];
	public static int[] LayerColorValues = new int[4];
	public static final int TotalZoomRegions = 4;
	
	
	// Slider Keys
	public static final String SLIDER9_12 = "SLIDER9_12";
	public static final String SLIDER13_14 = "SLIDER13_14";
	public static final String SLIDER15_16 = "SLIDER15_16";
	public static final String SLIDER17_18 = "SLIDER17_18";
	
	// Slider Multiply
	public static final int SLIDERMULT9_12 = 1000;
	public static final int SLIDERMULT13_14 = 500;
	public static final int SLIDERMULT15_16 = 50;
	public static final int SLIDERMULT17_18 = 5;
	
	public static MapWaypoint CurrentWaypoint = null;
	
	private static boolean mIsMetric = true;
	public static final String ISMETRIC = "ISMETRIC";
	
	
	// Statics
	public static TileDatabase LocalDatabase = null;
	public static ProgressDialogManager PDM = new ProgressDialogManager();

	private static MapTileList mMapTiles = new MapTileList();
	
	public static MapSensorManager Sensors;
	
	public static boolean CompassAccurateMessageDisplayed = false;
	
	private static CurrentPreset mCurrentPreset;

	private static boolean mInit = false;
	
	public static MapOptions Options = new MapOptions();
	
	public static boolean InPreviewMode = false;
	
	public static TileDownloadManager TDM = new TileDownloadManager();
	
	private static final int mNumberOfHelpMenus = 10;
	/**
	 * Boolean objects rather than primitives, so that null means "not yet read from preferences".
	 */
	private static Boolean[] mHelpMenus = new Boolean[mNumberOfHelpMenus];
	private static boolean mAutoStopFollow = true;
	protected static int mDisableGPSListenMinutes = 1;
	
	public static boolean AdVersion = false;
	public static boolean DownloadServiceRunning = false;
	public static boolean DownloadPausing = false;
	public static boolean CanReadStorageArea = true;
	
	public static void checkStorageLocation() {
		// Creates the base directory when it is missing, then records whether it can be read at
		// all.
		if (!SharedConfig.BASEPATH.exists()) {
			SharedConfig.BASEPATH.mkdirs();
		}
		CanReadStorageArea = SharedConfig.BASEPATH.canRead();
	}

	// Globals Access Methods
	public static boolean getHelpEnabled(int pID) {
		// IDs are offset by 100, so only 100 to 109 are valid; for example, 103 maps to index 3
		// and preference key "HELPSETTING3". Any other ID throws ArrayIndexOutOfBoundsException.
		int lID = pID - 100;
		// Lazy load: the preference is read once, defaulting to enabled, and is then served from
		// the cache.
		if (mHelpMenus[lID] == null) {
			mHelpMenus[lID] = SharedConfig.SharedPrefs.getBoolean(HELPSETTINGSTART + String.valueOf(lID), true);
		}
		return mHelpMenus[lID];
	}

	public static void setHelpMenu(int pID, boolean pValue) {
		int lID = pID - 100;
		mHelpMenus[lID] = pValue;
		saveShared(HELPSETTINGSTART + String.valueOf(lID), pValue);
	}

	public static boolean getAutoStopFollow() {
		return mAutoStopFollow;
	}

	public static void setAutoStopFollow(boolean pValue) {
		mAutoStopFollow = pValue;
		saveShared(AUTOSTOPFOLLOW, pValue);
	}

	public static int getDisableGPSListenMinutes() {
		return mDisableGPSListenMinutes;
	}

	public static void setDisableGPSListenMinutes(int pValue) {
		mDisableGPSListenMinutes = pValue;
		saveShared(DISABLEGPSLISTENINMINUTES, pValue);
	}

	public static void InitAllValues(MapActivity pActivity) {
		// mInit makes repeat calls no-ops, so activity recreation does not reopen the database or
		// rebuild the styles.
		if (!mInit) {
			LocalDatabase = new TileDatabase(pActivity.getApplicationContext());
			OWTileSourceFactory.InitTileSources(pActivity.getApplicationContext());
			LoadCurrentPreset(pActivity);
			InitGlobalStyles(pActivity);
			InitZoomTimesByTotals();
			InitLayerColorsValues();
			// The last saved size stands in only while the TileCacheManager scan has not finished.
			if (UsedCacheSpace == 0)
				UsedCacheSpace = SharedConfig.SharedPrefs.getLong(LAST_CACHE_SIZE, 0);
			mMaxCachedFileAge = SharedConfig.SharedPrefs.getLong(MAXIMUM_CACHED_FILE_AGE, DEFAULT_MAXIMUM_CACHED_FILE_AGE);
			mDisableGPSListenMinutes = SharedConfig.SharedPrefs.getInt(DISABLEGPSLISTENINMINUTES, 1);
			mIsMetric = SharedConfig.SharedPrefs.getBoolean(ISMETRIC, true);
			checkForFailedTileDownloads(pActivity);
			mInit = true;
			
			// The application context must be a MyApplication, or this cast throws
			// ClassCastException.
			Sensors = new MapSensorManager((MyApplication) pActivity.getApplicationContext());
			mAutoStopFollow = SharedConfig.SharedPrefs.getBoolean(AUTOSTOPFOLLOW, true);
			// Sets the cached help flags from index 1 upward to null, so that getHelpEnabled
			// rereads them from preferences.
			for (int x = 1; x < mNumberOfHelpMenus; x++) {
				mHelpMenus[x] = null;
			}
		}
	}

	// Database Methods
	public static void checkForFailedTileDownloads(MapActivity pActivity) {
		// Only the existence of an unfinished queue matters here; the user is then asked through a
		// queued alert dialog.
		TileQueue lQueue = LocalDatabase.getUnfinishedQueue();
		if (lQueue != null) {
			pActivity.AddAlertDialog(BaseActivity.DIALOG_ASKDOWNLOADUNFINISHEDQUEUE);
		}
	}

	// Generic Getter/Setter Methods
	public static CurrentPreset getCurrentPreset() {
		return mCurrentPreset;
	}

	public static PointsAndStyles getWPStyles() {
		return WaypointStyleCollection;
	}

	public static List<MapTile> getMapTiles() {
		return mMapTiles.getMapTiles();
	}

	public static List<List<Rect>> getRects() {
		return mMapTiles.getRects();
	}

	public static MapTileList getTileList() {
		return mMapTiles;
	}

	// Globals Methods
	public static int BooleanInt(boolean pValue) {
		// Converts to the 1/0 form, and IntBoolean converts back; any int other than 1, such as 2,
		// reads as false.
		return (pValue ? 1 : 0);
	}

	public static boolean IntBoolean(int pValue) {
		return (pValue == 1 ? true : false);
	}
	
	public static boolean getIsMetric() {
		return mIsMetric;
	}
	
	public static void setIsMetric(boolean value) {
		mIsMetric = value;
		saveShared(ISMETRIC, value);
	}

	public static long getMaxCachedFileAge() {
		return mMaxCachedFileAge;
	}

	public static int getMaxCachedFileAgeinDays() {
		// Integer division truncates, so 90 days in milliseconds divided by ONE_DAY gives 90, and
		// a partial day is dropped.
		return (int)(mMaxCachedFileAge / ONE_DAY);
	}
	
	public static void setMaxCachedFileAgeByDays(int pDays) {
		// ONE_DAY is a long, so the product is computed in long and cannot overflow int for large
		// day counts.
		mMaxCachedFileAge = ONE_DAY * pDays;
		saveShared(MAXIMUM_CACHED_FILE_AGE, mMaxCachedFileAge);
	}

	public static void setSelectedPresetID(long pSelected) {
		saveShared(LASTUSEDPRESETID, pSelected);
	}

	public static long getSelectedPresetID()
	{
		// Defaults to preset 1 when nothing has been saved; 0 is reserved for the custom preset
		// built from the stored sliders.
		return SharedConfig.SharedPrefs.getLong(LASTUSEDPRESETID, 1);
	}


	public static void CreateNewCurrentPreset(Context pContext) {
		// Each slider falls back to 50 when it has never been saved; the custom preset gets ID 0
		// and the current tile provider.
		int[] lSliders = { SharedConfig.SharedPrefs.getInt(SLIDER9_12, 50), SharedConfig.SharedPrefs.getInt(SLIDER13_14, 50), SharedConfig.SharedPrefs.getInt(SLIDER15_16, 50), SharedConfig.SharedPrefs.getInt(SLIDER17_18, 50) };
		CreateNewCurrentPreset(new CurrentPreset(0, pContext.getString(R.string.custom), lSliders, OWTileSourceFactory.getCurrentTileProvider()));
	}


	public static void CreateNewCurrentPreset(Preset pPreset) {
		mCurrentPreset = new CurrentPreset(pPreset);

	}

	private static void LoadCurrentPreset(Context pContext) {
		long lPresetID = getSelectedPresetID();
		// ID 0 selects the custom preset rebuilt from the saved sliders; any other ID is loaded
		// from LocalDatabase, so the database must already be open.
		if (lPresetID == 0) {
			CreateNewCurrentPreset(pContext);
		} else {
			mCurrentPreset = new CurrentPreset(LocalDatabase.getPreset(lPresetID));
		}
	}

	private static void InitLayerColorsValues() {
		LayerColorValues[0] = Color.rgb(0, 200, 0);
		LayerColorValues[1] = Color.rgb(0, 255, 255);
		LayerColorValues[2] = Color.rgb(255, 0, 0);
		LayerColorValues[3] = Color.rgb(255, 255, 0);
	}

	private static void InitZoomTimesByTotals() {
		// Fixed values for indexes 0 to 7 halve at each step from index 2 onward: 12,800,000, then
		// 6,400,000, and so on down to 200,000.
		ZoomTimesByTotal[0] = 12800000;
		ZoomTimesByTotal[1] = 12800000;
		ZoomTimesByTotal[2] = 6400000;
		ZoomTimesByTotal[3] = 3200000;
		ZoomTimesByTotal[4] = 1600000;
		ZoomTimesByTotal[5] = 800000;
		ZoomTimesByTotal[6] = 400000;
		ZoomTimesByTotal[7] = 200000;

		// Fills indexes 8 to 17 from the preset's sliders without writing them back to
		// preferences; for example, slider 0 at 50 sets indexes 8 to 11 to 50,000.
		for (int x = 0; x < TotalZoomRegions; x++) {
			setSliderZoom(x, mCurrentPreset.getSlider(x), false);
		}
	}

	public static String getRadiusDistanceString(int pZoom) {
		// Labels exist only for zooms 5 to 25; any other zoom returns an empty string. The unit
		// system follows mIsMetric.
		if (mIsMetric) {
			switch (pZoom) {
			case 5:
				return "1,000km";
			case 6:
				return "500km";
			case 7:
				return "200km";
			case 8:
				return "100km";
			case 9:
				return "50km";
			case 10:
				return "40km";
			case 11:
				return "20km";
			case 12:
				return "10km";
			case 13:
				return "5km";
			case 14:
				return "2km";
			case 15:
				return "1km";
			case 16:
				return "500m";
			case 17:
				return "200m";
			case 18:
				return "100m";
			case 19:
				return "50m";
			case 20:
				return "30m";
			case 21:
				return "15m";
			case 22:
				return "10m";
			case 23:
				return "5m";
			case 24:
				return "2m";
			case 25:
				return "1m";
			}
		} else {
			switch (pZoom) {
			case 5:
				return "500 miles";
			case 6:
				return "200 miles";
			case 7:
				return "100 miles";
			case 8:
				return "50 miles";
			case 9:
				return "30 miles";
			case 10:
				return "15 miles";
			case 11:
				return "10 miles";
			case 12:
				return "5 miles";
			case 13:
				return "2 miles";
			case 14:
				return "1 mile";
			case 15:
				return "4000 feet";
			case 16:
				return "2000 feet";
			case 17:
				return "1000 feet";
			case 18:
				return "500 feet";
			case 19:
				return "250 feet";
			case 20:
				return "100 feet";
			case 21:
				return "50 feet";
			case 22:
				return "30 feet";
			case 23:
				return "15 feet";
			case 24:
				return "10 feet";
			case 25:
				return "5 feet";
			}
		}
		return "";
	}
	
	public static int getRadiusDistanceMeters(int pZoom) {
		if (mIsMetric) {
			// Returns the same radius as getRadiusDistanceString in meters, so imperial entries
			// are conversions of their labels; for example, zoom 14 "1 mile" gives 1609 and zoom
			// 15 "4000 feet" gives 1219. Unlisted zooms give 0.
			switch (pZoom) {
			case 5:
				return 1000000;
			case 6:
				return 500000;
			case 7:
				return 200000;
			case 8:
				return 100000;
			case 9:
				return 50000;
			case 10:
				return 40000;
			case 11:
				return 20000;
			case 12:
				return 10000;
			case 13:
				return 5000;
			case 14:
				return 2000;
			case 15:
				return 1000;
			case 16:
				return 500;
			case 17:
				return 200;
			case 18:
				return 100;
			case 19:
				return 50;
			case 20:
				return 30;
			case 21:
				return 15;
			case 22:
				return 10;
			case 23:
				return 5;
			case 24:
				return 2;
			case 25:
				return 1;
			}
		} else {
			switch (pZoom) {
			case 5:
				return 804672;
			case 6:
				return 321869;
			case 7:
				return 160934;
			case 8:
				return 80467;
			case 9:
				return 48280;
			case 10:
				return 24140;
			case 11:
				return 16093;
			case 12:
				return 8046;
			case 13:
				return 3218;
			case 14:
				return 1609;
			case 15:
				return 1219;
			case 16:
				return 609;
			case 17:
				return 304;
			case 18:
				return 152;
			case 19:
				return 76;
			case 20:
				return 30;
			case 21:
				return 15;
			case 22:
				return 9;
			case 23:
				return 5;
			case 24:
				return 3;
			case 25:
				return 1;
			}
		}
		return 0;
	}
	
	public static int getMinimumZoomBySliderNum(int pSliderNum) {
		// Any slider number outside 0 to 3 gives 1.
		int lZoom = 1;

		switch (pSliderNum) {
		case 0:
			lZoom = 9;
			break;
		case 1:
			lZoom = 13;
			break;
		case 2:
			lZoom = 15;
			break;
		case 3:
			lZoom = 17;
			break;
		}
		return lZoom;
	}

	/**
	 * Returns exactly the ZoomTimesByTotal indexes that setSliderZoom writes for the slider. Each
	 * starts one below getMinimumZoomBySliderNum's value, e.g. slider 0 gives indexes 8 to 11
	 * against minimum zoom 9. Unknown sliders give {0}.
	 */
	public static int[] getZoomsofSlider(int pSlider) {
		int[] lReturn;
		switch (pSlider) {
		case 0:
			lReturn = new int[] { 8, 9, 10, 11 };
			break;
		case 1:
			lReturn = new int[] { 12, 13 };
			break;
		case 2:
			lReturn = new int[] { 14, 15 };
			break;
		case 3:
			lReturn = new int[] { 16, 17 };
			break;
		default:
			lReturn = new int[] { 0 };
		}
		return lReturn;
	}

	public static void setSliderZoom(int pSlider, int pValue, boolean pSave) {
		// The preset is updated before the table, so the preset and the table stay in step; pSave
		// only controls whether the value also persists under that slider's preference key.
		mCurrentPreset.setSlider(pSlider, pValue);

		switch (pSlider) {
		case 0:
			ZoomTimesByTotal[8] = pValue * SLIDERMULT9_12;
			ZoomTimesByTotal[9] = pValue * SLIDERMULT9_12;
			ZoomTimesByTotal[10] = pValue * SLIDERMULT9_12;
			ZoomTimesByTotal[11] = pValue * SLIDERMULT9_12;
			break;
		case 1:
			ZoomTimesByTotal[12] = pValue * SLIDERMULT13_14;
			ZoomTimesByTotal[13] = pValue * SLIDERMULT13_14;
			break;
		case 2:
			ZoomTimesByTotal[14] = pValue * SLIDERMULT15_16;
			ZoomTimesByTotal[15] = pValue * SLIDERMULT15_16;
			break;
		case 3:
			// The multipliers shrink for higher zooms, so the same slider value of 50 gives 250
			// here against 50,000 for slider 0.
			ZoomTimesByTotal[16] = pValue * SLIDERMULT17_18;
			ZoomTimesByTotal[17] = pValue * SLIDERMULT17_18;
			break;
		}
		if (pSave) {
			switch (pSlider) {
			case 0:
				saveShared(SLIDER9_12, pValue);
				break;
			case 1:
				saveShared(SLIDER13_14, pValue);
				break;
			case 2:
				saveShared(SLIDER15_16, pValue);
				break;
			case 3:
				saveShared(SLIDER17_18, pValue);
				break;
			}
		}
	}


	// Style Methods
	public static Style getDefaultStyle() {
		// Throws IndexOutOfBoundsException if InitGlobalStyles found no matching drawables.
		return GlobalIconStyles.get(0);
	}

	// Utility Methods
	
	public static void saveShared(String pKey, long pValue) {
		SharedPreferences.Editor edit = SharedConfig.SharedPrefs.edit();
		edit.putLong(pKey, pValue);
		// commit writes synchronously on the calling thread; its success result is ignored by
		// every saveShared overload.
		edit.commit();
	}
	
	public static void saveShared(String pKey, String pValue) {
		SharedPreferences.Editor edit = SharedConfig.SharedPrefs.edit();
		edit.putString(pKey, pValue);
		edit.commit();
	}

	public static void saveShared(String pKey, int pValue) {
		SharedPreferences.Editor edit = SharedConfig.SharedPrefs.edit();
		edit.putInt(pKey, pValue);
		edit.commit();
	}

	public static void saveShared(String pKey, boolean pValue) {
		SharedPreferences.Editor edit = SharedConfig.SharedPrefs.edit();
		edit.putBoolean(pKey, pValue);
		edit.commit();
	}

	public static String MakeValidFileName(String pName) {
		String lFileName = pName;
		char ch = '_';
		for (int x = 0; x < ILLEGAL_CHARACTERS.length; x++) {
			// Each listed character becomes an underscore; for example, "a/b:c" becomes "a_b_c".
			lFileName = lFileName.replace(ILLEGAL_CHARACTERS[x], ch);
		}

		return lFileName;
	}

	public static File AddToFileName(File pInput) {
		// Inserts an underscore before the last dot, e.g. "/maps/trip.kml" becomes
		// "/maps/trip_.kml". A path with no dot makes lastIndexOf return -1 and substring throw.
		int i = pInput.toString().lastIndexOf('.');
		String lExtension = pInput.toString().substring(i);
		String lNewFileName = pInput.toString().substring(0, i);

		lNewFileName += "_" + lExtension;

		return new File(lNewFileName);
	}

	public static boolean isFileExpired(File pFile) {
		long now = System.currentTimeMillis();
		long lastModified = pFile.lastModified();
		// A file is expired once it is older than the maximum age (90 days by default). A missing
		// file reports lastModified 0 and so counts as expired.
		return lastModified < now - Globals.getMaxCachedFileAge();
	}

	public static int getDrawableID(Context pContext, String pName) {
		return pContext.getResources().getIdentifier(pName, "drawable", pContext.getPackageName());
	}

	public static String readableCacheSize() {
		return readableFileSize(UsedCacheSpace);
	}

	public static String readableFileSize(long size) {
		if (size <= 0)
			return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// Takes the floor of the base-1024 logarithm to pick the unit; for example, 1,572,864
		// gives 2, so the result is "1.5 MB".
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
	
	public static String MetricString(int pMeters) {
		if (pMeters <= 999) {
			return String.valueOf(pMeters) + " meters";
		} else if (999 < pMeters && pMeters < 10000) {
			// From 1,000 to 9,999 meters, one decimal is shown, e.g. 2500 gives "2.5 kilometers";
			// from 10,000 up, integer division truncates, so 12,345 gives "12 kilometers".
			return new DecimalFormat("#,##0.#").format(pMeters / 1000d) + " kilometers";
		} else if (10000 <= pMeters) {
			return new DecimalFormat("###,###,###").format(pMeters / 1000) + " kilometers";
		}
		return "";		
	}
	
	public static String ImperialString(int pMeters) {
		// Meters are converted to whole feet first; above 5,000 feet miles are shown, e.g. 2000 m
		// gives 6562 feet and "1.24 miles", and from 528,000 feet (100 miles) on without decimals.
		int lFeet = (int) Math.round((pMeters * 3.28084));
		if (lFeet <= 5000) {
			return String.valueOf(lFeet) + " feet";
		} else if (5000 < lFeet && lFeet < 528000) {
			return new DecimalFormat("###,###,###.##").format(lFeet / 5280d) + " miles";
		} else if (528000 <= lFeet) {
			return new DecimalFormat("###,###,###").format(lFeet / 5280d) + " miles";
		}
		return "";		
	}
	
	
	// Builds the list of icon styles from the wp__ and ap__ drawables.
	private static void InitGlobalStyles(Context pContext) {
		// Runs only while the list is empty, so a second call cannot add duplicate styles.
		if (GlobalIconStyles.size() == 0) {
			String lCategory;
			Field[] drawables = com.jaltemex.OfflineWaypoints.R.drawable.class.getFields();
			for (Field f : drawables) {
				try {
					// Drawable names follow prefix, category key, "__", icon name; for example,
					// "wp__food__cafe" would give category key "food" and name "cafe". Names
					// shorter than four characters throw inside substring and are skipped by the
					// catch below.
					if ((f.getName().substring(0, 4).equals("wp__") || f.getName().substring(0, 4).equals("ap__"))) {
						Style lNewStyle = new Style();
						lNewStyle.setIconhref("");
						lNewStyle.setIconLocal("");
						
						lCategory = f.getName().substring(4, f.getName().indexOf("__", 4));
						// The category key must name a string resource; if it does not,
						// getIdentifier returns 0, getString throws, and the drawable is skipped.
						lCategory = pContext.getString(pContext.getResources().getIdentifier(lCategory, "string", pContext.getPackageName()));
						addToListOfCategories(lCategory, GlobalIconStyles.size());
						lNewStyle.setCategory(lCategory);
						lNewStyle.setInternalIconName(f.getName());
						lNewStyle.setName(f.getName().substring(f.getName().lastIndexOf("__") + 2));
						GlobalIconStyles.add(lNewStyle);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void addToListOfCategories(String pName, int pIndex) {
		// A known category only moves its end index, so start to end spans its styles only when
		// they arrive one after another.
		for (StyleCategory lCategory : GlobalIconStyleCategories) {
			if (lCategory.name.equals(pName)) {
				lCategory.end = pIndex;
				return;
			}
		}

		StyleCategory lNewCategory = new StyleCategory();
		lNewCategory.name = pName;
		lNewCategory.start = pIndex;
		lNewCategory.end = pIndex;
		GlobalIconStyleCategories.add(lNewCategory);
	}

	public static int GetRandomNumber(int pMax) {
		// Result lies from 0 inclusive to pMax exclusive; pMax of 0 or less throws
		// IllegalArgumentException.
		return new Random().nextInt(pMax);
	}

	public static Intent getMapIntent(Context context) {
		Intent lIntent = new Intent(context, MapActivity.class);
		// NEW_TASK lets a non-activity context start the map screen; SINGLE_TOP reuses an instance
		// already on top instead of stacking another.
		lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return lIntent;
	}
	
	public static boolean deleteTile(MapTile pTile, ITileSource pTileSource) {
		// Rebuilds the cache path as the tile base directory plus the source's relative name plus
		// the tile extension.
		final File file = new File(SharedConfig.TILE_PATH_BASE, pTileSource.getTileRelativeFilenameString(pTile) + TILE_PATH_EXTENSION);
		return deleteTileFile(file);
	}
	
	public static boolean deleteTileFile(File pFile) {
		boolean lReturn = false;
		// The length is read before deleting because a deleted file reports 0; the cache total
		// shrinks only when the delete succeeds.
		long lLength = pFile.length();
		if (pFile.exists() && pFile.delete()) {
			UsedCacheSpace -= lLength;
			lReturn = true;
		}
		return lReturn;
	}
}
