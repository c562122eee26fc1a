/*
 * A named location whose description has its HTML tags removed. It can be built empty, from a
 * GeoPoint alone, or from a name, a description and a point.
 */
package com.jaltemex.OfflineWaypoints.Parsers;

import org.osmdroid.util.GeoPoint;

public class Waypoint extends LocationPoint {
  private String mName = "";
  /**
   * Null after the no-argument constructor until setDescription runs; every setDescription call
   * leaves it non-null.
   */
  private String mDescription;

  
  public Waypoint() {
    super();
  }

  public Waypoint(String pName, String pDescription, GeoPoint pGeoPoint) {
    super(pGeoPoint);
    setName(pName);
    setDescription(pDescription);
  }
  
  public Waypoint(GeoPoint mapCenter) {
    super(mapCenter);
    // Uses the coordinate text as the name.
    setName(mapCenter.toDoubleString());
    setDescription("");
  }
  
  public GeoPoint ToGeoPoint() {
    return new GeoPoint(mLatitudeE6,mLongitudeE6,mAltitude);
  }
  
  public void setName(String name) {
    this.mName = name;
  }

  public String getName() {
    return this.mName;
  }

  public void setDescription(String description) {
    if (description != null) {
      // Breaks become newlines before other tags are stripped, so "a<br><b>b</b>" becomes "a\nb";
      // in the other order the breaks would be removed too.
      this.mDescription = description.replaceAll("<br>", "\n").replaceAll("<br />", "\n").replaceAll("\\<.*?>","");
    } else {
      this.mDescription = "";
    }
  }

  public String getDescription() {
    return this.mDescription;
  }
  
  public String getAbbvDescription() {
    // Over 100 characters keeps the first 100 plus " (continued)"; a null description gives an
    // empty string.
    return ((mDescription != null)?(mDescription.length()>100)?mDescription.substring(0,100) + " (continued)":mDescription:"");
  }
  
  @SuppressWarnings("all")
  public boolean isEqual(Waypoint pPoint) {
    // Position is compared as E6 integers, and altitude is not compared.
    return (mName.equals(pPoint.getName()) &&
            mDescription.equals(pPoint.getDescription()) &&
            mLongitudeE6 == pPoint.getLongitudeE6() &&
            mLatitudeE6 == pPoint.getLatitudeE6());
  }
}
