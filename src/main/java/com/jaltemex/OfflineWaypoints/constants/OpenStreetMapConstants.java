package com.jaltemex.OfflineWaypoints.constants;

/**
 * Shared constants of the map screens. No member is read yet; the classes that implement it only
 * mark themselves as map code.
 */
public interface OpenStreetMapConstants {
}
