package com.jaltemex.OfflineWaypoints.constants;

/**
 * Marker interface of the map classes; it declares no members.
 */
public interface OpenStreetMapConstants {
}
