/*
 * A waypoint from KML import: KmlParser stores its styleUrl id, then the matching StyleImport,
 * which is null when none matched.
 */
package com.jaltemex.OfflineWaypoints.Parsers;

public class WaypointImport extends Waypoint {
  private StyleImport mStyle;
  private String mStyleString = "";

  public void setStyleString(String pStyle) {
    this.mStyleString = pStyle;
  }

  public String getStyleString() {
    return mStyleString;
  }

  public void setStyleImport(StyleImport style) {
    this.mStyle = style;
  }

  public StyleImport getStyleImport() {
    return mStyle;
  }
}
