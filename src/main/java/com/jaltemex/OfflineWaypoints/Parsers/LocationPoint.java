/*
 * Thin subclass of osmdroid BaseGeoPoint that only forwards construction, empty or from a
 * GeoPoint.
 */
package com.jaltemex.OfflineWaypoints.Parsers;

import org.osmdroid.util.BaseGeoPoint;
import org.osmdroid.util.GeoPoint;

public class LocationPoint extends BaseGeoPoint{
   
  public LocationPoint(GeoPoint mapCenter) {
    super(mapCenter);
  }
  
  public LocationPoint() {
    super();
  }

}
