/*
 * Keeps the app's storage locations as static paths, all derived from one root folder.
 * InitSharedConfig reads that root from the "FILEPATH" preference, falling back to external
 * storage, so SharedPrefs must be assigned before it is called. setAllFolders rebuilds every
 * subfolder under root/OfflineWaypoints, so any change of FOLDERPATH must be followed by it, as
 * setBaseLocation does.
 */
package org.osmdroid.tileprovider.constants;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class SharedConfig {
    public static File OSMDROID_PATH;
    public static File TILE_PATH_BASE;
    public static File FOLDERPATH = null;
    public static File BASEPATH = null;
    public static File APPDBPATH = null;
    public static File APPERRORPATH = null;
    public static File APPPOIPATH = null;
    public static File APPWAYPOINTPATH = null;

    public static SharedPreferences SharedPrefs = null;

    public static int InitSharedConfig() {
        FOLDERPATH = new File(SharedPrefs.getString("FILEPATH", Environment.getExternalStorageDirectory().toString()));
        setAllFolders();
        // The result is always 0; a missing preference is covered by the default path rather than
        // reported here.
        return 0;
    }

    public static void setAllFolders() {
        BASEPATH = new File(FOLDERPATH + "/OfflineWaypoints/");
        // OSMDROID_PATH is the same folder as BASEPATH, so tiles sit inside it.
        OSMDROID_PATH = BASEPATH;
        TILE_PATH_BASE = new File(BASEPATH, "tiles");
        APPDBPATH = new File(BASEPATH, "db");
        APPPOIPATH = new File(BASEPATH, "poi");
        APPERRORPATH = new File(BASEPATH, "errorlog");
        APPWAYPOINTPATH = new File(BASEPATH, "wpfiles");
    }

    public static void setBaseLocation(String pNewPath) {
        FOLDERPATH = new File(pNewPath);
        setAllFolders();
    }
}
