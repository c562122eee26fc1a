/*
 * Stores a coordinate as integer microdegrees (degrees times 1,000,000) plus an integer altitude.
 * The double constructor and setLocation scale and truncate toward zero, and the double getters
 * divide back. For example, latitude 52.3676543 becomes 52367654 and reads back as 52.367654.
 */
package org.osmdroid.util;

public class BaseGeoPoint {
    protected int mAltitude;
    protected int mLatitudeE6;
    protected int mLongitudeE6;

    /**
     * Only latitude and longitude are copied; mAltitude stays 0.
     */
    public BaseGeoPoint(GeoPoint pPoint) {
        this.mLongitudeE6 = pPoint.getLongitudeE6();
        this.mLatitudeE6 = pPoint.getLatitudeE6();
    }

    public BaseGeoPoint(double aLatitude, double aLongitude) {
        this.mLatitudeE6 = (int) (1000000.0d * aLatitude);
        this.mLongitudeE6 = (int) (1000000.0d * aLongitude);
    }

    public BaseGeoPoint() {
    }

    public final void setLocation(double pLatitude, double pLongitude) {
        this.mLatitudeE6 = (int) (1000000.0d * pLatitude);
        this.mLongitudeE6 = (int) (1000000.0d * pLongitude);
    }

    public final void setElevation(int pElevation) {
        this.mAltitude = pElevation;
    }

    public final void setElevation(double pElevation) {
        // The cast drops the fraction, so 12.9 becomes 12.
        this.mAltitude = (int) pElevation;
    }

    public final int getLongitudeE6() {
        return this.mLongitudeE6;
    }

    public final int getLatitudeE6() {
        return this.mLatitudeE6;
    }

    public final double getLongitude() {
        return this.mLongitudeE6 / 1000000.0d;
    }

    public final double getLatitude() {
        return this.mLatitudeE6 / 1000000.0d;
    }
}
