/*
 * Named, in-memory collection of map waypoints and the styles they use, with linear-search lookups
 * over both lists.
 */
package com.jaltemex.OfflineWaypoints;

import com.jaltemex.OfflineWaypoints.Parsers.MapWaypoint;
import com.jaltemex.OfflineWaypoints.Parsers.Style;
import com.jaltemex.OfflineWaypoints.Parsers.Waypoint;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class PointCollection {

    String mName = "";

    private List<MapWaypoint> mWaypoints = new ArrayList<>();
    private List<Style> mStyles = new ArrayList<>();

    public PointCollection(String pName) {
        mName = pName;
    }


    /**
     * Returns the live list, so a caller's changes alter this collection.
     */
    public final List<Style> getStyles() {
        return mStyles;
    }


    /**
     * Returns the first style whose icon href equals the argument, or null when none does.
     */
    public Style GetStyleWithUrlOf(String pURL) {

        for(Style style:mStyles) {
            if (style.getIconhref().equals(pURL))
                return style;
        }
        return null;
    }

    /**
     * First style whose ID string equals the argument, or null.
     */
    public Style GetStyleWithIDString(String pIDString) {

        for(Style style:mStyles) {
            if (style.getIDString().equals(pIDString))
                return style;
        }
        return null;
    }

    public int IndexOf(MapWaypoint pWP) {
        return mWaypoints.indexOf(pWP);
    }

    public boolean HasWaypoints() {
        return mWaypoints.size()>0;
    }

    public int WaypointsCount() {
        return mWaypoints.size();
    }

    public String getName() {
        return mName;
    }

    public void setName(String pName) {
        mName = pName;
    }

    /**
     * Builds a new list in waypoint order; later changes to it do not affect the collection.
     */
    public List<GeoPoint> toGeoPoints() {

        List<GeoPoint> lPoints = new ArrayList<>();
        for (MapWaypoint wp : mWaypoints) {
            lPoints.add(wp.ToGeoPoint());
        }
        return lPoints;
    }

    /**
     * True if any waypoint uses the given style index; it does not give a position.
     */
    public boolean wpWithStyleIndexOf(int pIndex) {

        for (MapWaypoint wp : mWaypoints) {
            if (wp.getStyleIndex() == pIndex)
                return true;
        }
        return false;

    }

    /**
     * Returns the stored waypoint that isEqual reports as matching, not a copy, or null if none
     * matches.
     */
    public MapWaypoint getWaypointClone(Waypoint pWP) {

        for(MapWaypoint waypoint:mWaypoints) {
            if (waypoint.isEqual(pWP))
                return waypoint;
        }
        return null;
    }

    /**
     * The live list, not a copy.
     */
    public List<MapWaypoint> getWaypoints() {
        return mWaypoints;
    }

}
