/*
 * Keeps the current activity and the map activity for other code to reach through the static
 * instance set in the constructor. setCurrentActivity also passes the activity on to Globals.PDM.
 */
package com.jaltemex.OfflineWaypoints;

import android.app.Application;

import com.jaltemex.OfflineWaypoints.Activity.BaseActivity;
import com.jaltemex.OfflineWaypoints.Activity.MapActivity;

/**
 * Class contains key application data
 */

public class MyApplication extends Application {

    private static MyApplication instance;

    BaseActivity mCurrentActivity;
    MapActivity mMapActivity;

    public MyApplication() {

        // getInstance returns null until this constructor has run.
        instance = this;


    }

    public static MyApplication getInstance(){

        return instance;

    }

    public BaseActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(BaseActivity pCurrentActivity,boolean pForceSetActivity) {
        mCurrentActivity = pCurrentActivity;
        Globals.PDM.setActivity(pCurrentActivity,pForceSetActivity);
    }

    public void clearCurrentActivity() {
        mCurrentActivity = null;
    }

    public MapActivity getMapActivity() {
        // May return null if no map activity is set within the wait.
        waitUntilHasActivity();
        return mMapActivity;
    }
    public static long lTimeOut = 10000;

    public void waitUntilHasActivity() {
        final long lCurrentTime = System.currentTimeMillis();
        // Spins without sleeping until a map activity is set or lTimeOut milliseconds pass, 10000
        // by default, and returns either way.
        while(mMapActivity == null) {
            if (System.currentTimeMillis() - lCurrentTime > lTimeOut)
                break;
        }
    }

    public void setMapActivity(MapActivity pMapActivity) {
        mMapActivity = pMapActivity;
    }

    public void clearMapActivity() {
        mMapActivity = null;
    }
}
