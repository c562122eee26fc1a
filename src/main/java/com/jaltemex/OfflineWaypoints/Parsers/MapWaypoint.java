/*
 * A waypoint for map display that carries a style index, -1 until set. The copy constructor takes
 * only name, description and position, and getLatLonString gives "lat,lon".
 */
package com.jaltemex.OfflineWaypoints.Parsers;

import org.osmdroid.util.GeoPoint;

public class MapWaypoint extends Waypoint {
  private int mStyleIndex = -1;
  
  public MapWaypoint() {
    super();
  }
  
  public MapWaypoint (Waypoint pNewWaypoint) {
    super(pNewWaypoint.getName(), pNewWaypoint.getDescription(), pNewWaypoint.ToGeoPoint());
  }
  
  public MapWaypoint (GeoPoint pGeoPoint) {
    super(pGeoPoint);
  }
  
  public void setStyleIndex (int pStyleIndex) {
    mStyleIndex = pStyleIndex;
  }
  
  public int getStyleIndex () {
    return mStyleIndex;
  }
  
  public void setStyleIndexMinusOne () {
    // Lowers the index by one, so 3 becomes 2.
    mStyleIndex--;
  }

  public String getLatLonString() {
    return getLatitude() + "," + getLongitude();
  }
}
