/*
 * Bridges Android location and motion sensors to one map overlay. Location fixes arrive through
 * onLocationChanged, and accelerometer and magnetometer readings arrive through onSensorChanged,
 * which keeps the latest of each and turns the pair into an azimuth. Both paths store their result
 * in fields and, while updates are being drawn, ask the overlay's map view to redraw.
 * resumeUpdates attaches an overlay and pauseUpdates detaches it. After a pause, a background
 * WaitToDisableGPS task turns location and compass off unless an overlay is attached again before
 * its time runs out.
 */
package com.jaltemex.OfflineWaypoints;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.jaltemex.OfflineWaypoints.views.OWOverlay;

import java.util.LinkedList;

import org.osmdroid.LocationListenerProxy;
import org.osmdroid.SensorEventListenerProxy;
import org.osmdroid.api.IMyLocationOverlay;
import org.osmdroid.tileprovider.constants.SharedConfig;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.LocationUtils;
import org.osmdroid.util.NetworkLocationIgnorer;

public class MapSensorManager implements SensorEventListener, LocationListener, IMyLocationOverlay {

    // ===========================================================
    // Fields
    // ===========================================================

    protected Location mLocation;
    /**
     * Contains a list of Runnables that need to be run on the first fix.
     */
    private final LinkedList<Runnable> mRunOnFirstFix = new LinkedList<>();

    /**
     * Non-null only while listening: enableMyLocation creates it and disableMyLocation stops and
     * clears it. runOnFirstFix reads it as the sign that updates are on.
     */
    public LocationListenerProxy mLocationListener = null;

    /**
     * The compass counts as enabled only when both proxies are set; disableCompass stops and
     * clears both.
     */
    public SensorEventListenerProxy mAccelerometer = null;
    public SensorEventListenerProxy mMagnetometer = null;
    private final NetworkLocationIgnorer mIgnorer = new NetworkLocationIgnorer();

    /**
     * Set by resumeUpdates and cleared by pauseUpdates or clearPointViewOverlay. WaitToDisableGPS
     * polls it, so a non-null value ends a pending shutdown.
     */
    OWOverlay mPointViewOverlay = null;

    /**
     * Read only when the location listener is created, so a change takes effect after the next
     * disable and enable.
     */
    protected long mLocationUpdateMinTime = 0;
    protected float mLocationUpdateMinDistance = 0;

    protected boolean mLocationEnabled = false;
    /**
     * True between resumeUpdates and pauseUpdates; it gates every redraw and the overlay updates
     * from new fixes.
     */
    protected boolean mDrawUpdates = false;

    /**
     * Set when a pause starts the shutdown wait, and cleared only by enableMyLocation.
     */
    private boolean mGPSPaused = false;

    private WaitToDisableGPS GPSWait = null;

    /**
     * Last magnetometer accuracy passed to the overlay, replayed by resumeUpdates.
     */
    private int mLastAccuracy = 0;

    // ===========================================================
    // Constructors
    // ===========================================================

    protected final LocationManager mLocationManager;
    private final SensorManager mSensorManager;

    public MapSensorManager(final MyApplication pMyApp) {

        mLocationManager = (LocationManager)pMyApp.getSystemService(Context.LOCATION_SERVICE);
        mSensorManager = (SensorManager)pMyApp.getSystemService(Context.SENSOR_SERVICE);

        // Restores the flag that enableMyLocation last saved; no listener is started here.
        mLocationEnabled = SharedConfig.SharedPrefs.getBoolean(Globals.LOCATION_ENABLED, false);

    }

    /**
     * Latest accelerometer and magnetometer value arrays; an azimuth is computed only once both
     * have arrived.
     */
    float[] mGravity = null;
    float[] mGeomagnetic = null;
    private float mAzimuth = 0;


    /**
     * postInvalidate queues the redraw on the UI thread, so this can be called from sensor and
     * location callbacks.
     */
    private void ScreenRefresh() {
        if (mDrawUpdates && mPointViewOverlay != null)
            mPointViewOverlay
                    .getMapView()
                    .postInvalidate();
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    @Override
    public boolean isMyLocationEnabled() {
        return mLocationEnabled;
    }

    /**
     * Return GeoPoint from current location.
     *
     * @return GeoPoint of current location; null if current location is unknown
     */

    public GeoPoint getMyLocation() {
        return (mLocation==null)?null:new GeoPoint(mLocation);
    }

    @Override
    public Location getLastFix() {

        // Falls back on the LocationManager's last known location before any fix is stored.
        return mLocation != null?mLocation:LocationUtils.getLastKnownLocation(mLocationManager);

    }

    @Override
    public boolean enableMyLocation() {
        boolean success = true;
        if (mLocationListener == null) {
            mLocationListener = new LocationListenerProxy(mLocationManager);
            // Uses the current minimum time and distance; calling again while a listener exists
            // leaves it unchanged.
            success = mLocationListener.startListening(this, mLocationUpdateMinTime, mLocationUpdateMinDistance);
            // A listener that could not start is dropped, so the next call tries again.
            if (!success)
                mLocationListener = null;
        }

        // Seeds mLocation from the last known location even when listening failed, and hands it to
        // the overlay as both the old and the new location.
        mLocation = LocationUtils.getLastKnownLocation(mLocationManager);
        if (mPointViewOverlay != null)
            mPointViewOverlay.onLocationChanged(mLocation, mLocation);
        ScreenRefresh();

        mGPSPaused = false;
        mLocationEnabled = success;
        // Persisted so the constructor restores it next time; disableMyLocation does not save its
        // false.
        Globals.saveShared(Globals.LOCATION_ENABLED,mLocationEnabled);
        return success;
    }

    @Override
    public void disableMyLocation() {
        if (mLocationListener != null) {
            mLocationListener.stopListening();
        }
        mLocationEnabled = false;
        mLocationListener = null;
        ScreenRefresh();
    }

    @Override
    public boolean enableCompass() {
        boolean success = true;
        if (mAccelerometer == null) {
            mAccelerometer = new SensorEventListenerProxy(mSensorManager);
            success = mAccelerometer.startListening(this, Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_UI);
        }

        // The magnetometer starts only if the accelerometer step reported success; the result is
        // that of the last step run.
        if (mMagnetometer == null && success) {
            mMagnetometer = new SensorEventListenerProxy(mSensorManager);
            success = mMagnetometer.startListening(this, Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_DELAY_UI);
        }
        return success;
    }

    @Override
    public void disableCompass() {
        if (mAccelerometer != null) {
            mAccelerometer.stopListening();
        }

        if (mMagnetometer != null) {
            mMagnetometer.stopListening();
        }
        mAccelerometer = null;
        mMagnetometer = null;
        // Resets the heading so getOrientation reads zero while the compass is off.
        mAzimuth = 0;
    }

    @Override
    public boolean isCompassEnabled() {
        return mAccelerometer != null && mMagnetometer != null;
    }

    @Override
    public float getOrientation() {
        // Azimuth in radians as produced by SensorManager.getOrientation, or zero before the first
        // reading.
        return mAzimuth;
    }

    public long getLocationUpdateMinTime() {
        return mLocationUpdateMinTime;
    }

    public void setLocationUpdateMinTime(final long milliSeconds) {
        mLocationUpdateMinTime = milliSeconds;
    }

    public float getLocationUpdateMinDistance() {
        return mLocationUpdateMinDistance;
    }

    public void setLocationUpdateMinDistance(final float meters) {
        mLocationUpdateMinDistance = meters;
    }

    public boolean getLocationEnabled() {
        return mLocationEnabled;
    }

    public boolean getGPSPaused() {
        return mGPSPaused;
    }

    public void clearPointViewOverlay() {
        mPointViewOverlay = null;
    }

    /**
     * Calls the draw method after a Location fix is obtained or is lost.
     *
     * @param location
     */
    @Override
    public void onLocationChanged(final Location location) {

        // mIgnorer judges the fix by provider and current time. A skipped fix changes nothing and
        // leaves queued runnables waiting.
        if(mIgnorer.shouldIgnore(location.getProvider(),System.currentTimeMillis())){
            return;
        }

        // ignore invalid locations
        Location old = null;
        // A fix with latitude or longitude exactly zero is not stored, so mLocation keeps the
        // previous fix and the overlay gets null as the old location. The later steps still run.
        if(location.getLatitude()!=0 && location.getLongitude()!=0){
            old = mLocation;
            mLocation = location;
        }

        if (mPointViewOverlay != null)
            mPointViewOverlay.setHasLocation(getLastFix() != null);

        if (mDrawUpdates && mPointViewOverlay != null)
            mPointViewOverlay.onLocationChanged(old, location);

        // Each queued runnable gets its own thread; the queue is cleared afterwards, so each one
        // runs once.
        for (Runnable runnable : mRunOnFirstFix) {
            final Thread thread = new Thread(runnable);
            thread.start();
        }

        ScreenRefresh();

        mRunOnFirstFix.clear();

    }

    public void resumeUpdates(OWOverlay pPointViewOverlay) {

        mDrawUpdates = true;

        mPointViewOverlay = pPointViewOverlay;

        // The wait of an earlier pause ends here; a later pause starts its own.
        if (GPSWait != null)
            GPSWait.cancel(true);

        // Replays the stored fix and the last compass accuracy so a newly attached overlay shows
        // them without waiting for new readings.
        if (mLocation != null) {
            mPointViewOverlay.onLocationChanged(mLocation, mLocation);
            mPointViewOverlay.setCompassAccurate(mLastAccuracy);
        }

    }

    public void pauseUpdates() {

        mDrawUpdates = false;

        mPointViewOverlay = null;

        // The shutdown wait starts only when location is enabled; otherwise nothing is left
        // running.
        if (Globals.Sensors.getLocationEnabled()) {
            GPSWait = new WaitToDisableGPS();

            // From Honeycomb on, the task goes on the thread pool executor so it does not queue
            // behind other serial AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                GPSWait.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                GPSWait.execute(null, null, null);

            mGPSPaused = true;
        }

    }

    @Override
    public boolean runOnFirstFix(final Runnable runnable) {
        // Runs at once only while listening with a stored fix. Otherwise the runnable waits for
        // the next accepted fix, and false tells the caller it was deferred.
        if (mLocationListener != null && mLocation != null) {
            final Thread thread = new Thread(runnable);
            thread.start();
            return true;
        } else {
            mRunOnFirstFix.addLast(runnable);
            return false;
        }
    }

    @Override
    public void onProviderDisabled(final String provider) {
    }

    @Override
    public void onProviderEnabled(final String provider) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only magnetometer accuracy counts, and only while an overlay is attached; at other times
        // mLastAccuracy keeps its earlier value.
        if(sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && mPointViewOverlay != null) {
            mPointViewOverlay.setCompassAccurate(accuracy);
            mLastAccuracy = accuracy;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values;
        }

        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values;
        }

        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            // When getRotationMatrix reports failure, mAzimuth keeps its last value; a redraw is
            // still requested.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                mAzimuth = orientation[0]; // orientation contains: azimuth, pitch and roll
            }
        }
        ScreenRefresh();
    }

    /**
     * Background countdown started by pauseUpdates. It yields "STOP" when time runs out with no
     * overlay attached, and onPostExecute then turns location and compass off.
     */
    public class WaitToDisableGPS extends AsyncTask<Object, Void, String> {

        long mStartTime = 0;
        long mTimeLeft = 0;
        long mTimeToWait = 0;

        @Override
        protected void onPreExecute() {
            mStartTime = System.currentTimeMillis();
            // The wait length is the configured minutes times Globals.ONE_MINUTE.
            mTimeToWait = (Globals.getDisableGPSListenMinutes() * Globals.ONE_MINUTE);
            mTimeLeft = mTimeToWait;
        }

        @Override
        protected String doInBackground(Object... params) {

            // Checks the overlay about every 5 seconds and recomputes the time left from the start
            // time. For a 12 second wait, the checks fall near 5, 10 and 15 seconds, and the task
            // stops after the third, when it is 3 seconds past due.
            while (mPointViewOverlay == null) {
                if (mTimeLeft > 0) {
                    try {
                        Thread.sleep(5000);
                        mTimeLeft = (mTimeToWait - (System.currentTimeMillis() - mStartTime));
                    } catch (InterruptedException ignored) {
                    }
                } else
                    return "STOP";
            }

            return "success";
        }

        @Override
        protected void onPostExecute(String s) {
            // A cancelled AsyncTask does not reach onPostExecute, so a resume that cancels the
            // wait keeps location and compass on.
            if (!s.equals("success")) {
                disableMyLocation();
                disableCompass();
            }
        }

    }
}
